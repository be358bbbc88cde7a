/*
 * A Button whose background is set to edit_button_background in each of its three constructors.
 */
package com.lanleria.mcardbase.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.lanleria.mcardbase.R;

public class EditButtonView extends Button {

    public EditButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public EditButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditButtonView(Context context) {
        super(context);
        init();
    }

    /**
     * Applied after the superclass has read XML attributes, overriding any background there.
     */
    private void init(){
    	this.setBackgroundResource(R.drawable.edit_button_background);
    }
}
