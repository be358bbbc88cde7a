/*
 * A Button using the twitter_button_background drawable, whether built in code or inflated from
 * XML.
 */
package com.lanleria.mcardbase.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.lanleria.mcardbase.R;

public class TwitterButtonView extends Button {

    public TwitterButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TwitterButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TwitterButtonView(Context context) {
        super(context);
        init();
    }

    /**
     * Runs after the superclass constructor, so this drawable wins over an XML background.
     */
    private void init(){
    	this.setBackgroundResource(R.drawable.twitter_button_background);
    }
}
