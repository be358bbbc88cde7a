/*
 * A Button styled with the remove_button_background drawable, whether created in code or inflated.
 */
package com.lanleria.mcardbase.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.lanleria.mcardbase.R;

public class RemoveButtonView extends Button {

    public RemoveButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public RemoveButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RemoveButtonView(Context context) {
        super(context);
        init();
    }

    /**
     * Called after the superclass constructor, so any background from the layout is replaced.
     */
    private void init(){
    	this.setBackgroundResource(R.drawable.remove_button_background);
    }
}
