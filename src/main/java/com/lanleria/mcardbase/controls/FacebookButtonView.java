/*
 * A Button drawn with the facebook_button_background drawable, however it is constructed or
 * inflated.
 */
package com.lanleria.mcardbase.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.lanleria.mcardbase.R;

public class FacebookButtonView extends Button {

    public FacebookButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public FacebookButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FacebookButtonView(Context context) {
        super(context);
        init();
    }

    /**
     * Runs last in every constructor, so a background from layout or style is replaced.
     */
    private void init(){
    	this.setBackgroundResource(R.drawable.facebook_button_background);
    }
}
