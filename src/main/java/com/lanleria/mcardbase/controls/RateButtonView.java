/*
 * A Button that uses rate_button_background as its background in every constructor.
 */
package com.lanleria.mcardbase.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.lanleria.mcardbase.R;

public class RateButtonView extends Button {

    public RateButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public RateButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RateButtonView(Context context) {
        super(context);
        init();
    }

    /**
     * Runs after super, so this drawable overrides any background set in XML.
     */
    private void init(){
    	this.setBackgroundResource(R.drawable.rate_button_background);
    }
}
