/*
 * A Button whose background is fixed to help_button_background by all three constructors.
 */
package com.lanleria.mcardbase.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.lanleria.mcardbase.R;

public class HelpButtonView extends Button {

    public HelpButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public HelpButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HelpButtonView(Context context) {
        super(context);
        init();
    }

    /**
     * Applied after super reads the attributes, so it overrides any android:background value.
     */
    private void init(){
    	this.setBackgroundResource(R.drawable.help_button_background);
    }
}
