/*
 * A Button whose background is always top_apps_button_background, set by each constructor.
 */
package com.lanleria.mcardbase.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.lanleria.mcardbase.R;

public class TopAppsButtonView extends Button {

    public TopAppsButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TopAppsButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopAppsButtonView(Context context) {
        super(context);
        init();
    }

    /**
     * Called after super, so it overrides a background given through XML or a style.
     */
    private void init(){
    	this.setBackgroundResource(R.drawable.top_apps_button_background);
    }
}
