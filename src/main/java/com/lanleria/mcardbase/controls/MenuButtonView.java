/*
 * A Button whose three constructors all end by calling init, so menu buttons get the same
 * background whether inflated from a layout or built in code.
 */
package com.lanleria.mcardbase.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.lanleria.mcardbase.R;

public class MenuButtonView extends Button {

    public MenuButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MenuButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MenuButtonView(Context context) {
        super(context);
        init();
    }

    /**
     * It runs after the superclass constructor, so this drawable replaces any background from the
     * layout attributes or style.
     */
    private void init(){
    	this.setBackgroundResource(R.drawable.menu_button_background);
    }
}
