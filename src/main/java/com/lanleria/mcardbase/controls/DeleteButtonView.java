/*
 * A Button that uses the delete_button_background drawable as its background, from code or XML
 * inflation.
 */
package com.lanleria.mcardbase.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.lanleria.mcardbase.R;

public class DeleteButtonView extends Button {

    public DeleteButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public DeleteButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DeleteButtonView(Context context) {
        super(context);
        init();
    }

    /**
     * Called after super, so this drawable wins over any background given in the layout.
     */
    private void init(){
    	this.setBackgroundResource(R.drawable.delete_button_background);
    }
}
