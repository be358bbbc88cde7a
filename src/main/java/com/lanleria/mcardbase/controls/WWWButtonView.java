/*
 * A Button whose background is fixed to www_button_background by all three constructors.
 */
package com.lanleria.mcardbase.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.lanleria.mcardbase.R;

public class WWWButtonView extends Button {

    public WWWButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public WWWButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WWWButtonView(Context context) {
        super(context);
        init();
    }

    /**
     * Called after super, overriding any background set through layout attributes or style.
     */
    private void init(){
    	this.setBackgroundResource(R.drawable.www_button_background);
    }
}
