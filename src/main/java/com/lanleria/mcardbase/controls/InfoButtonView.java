/*
 * A Button that always shows the info_button_background drawable as its background.
 */
package com.lanleria.mcardbase.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.lanleria.mcardbase.R;

public class InfoButtonView extends Button {

    public InfoButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public InfoButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InfoButtonView(Context context) {
        super(context);
        init();
    }

    /**
     * Called after the superclass constructor, replacing any background supplied by XML or style.
     */
    private void init(){
    	this.setBackgroundResource(R.drawable.info_button_background);
    }
}
