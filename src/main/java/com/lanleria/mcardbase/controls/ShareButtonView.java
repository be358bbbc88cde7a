/*
 * A Button whose background is set to share_button_background by all three constructors.
 */
package com.lanleria.mcardbase.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.lanleria.mcardbase.R;

public class ShareButtonView extends Button {

    public ShareButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ShareButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShareButtonView(Context context) {
        super(context);
        init();
    }

    /**
     * Applied after super has processed attributes, so it takes precedence over an XML background.
     */
    private void init(){
    	this.setBackgroundResource(R.drawable.share_button_background);
    }
}
