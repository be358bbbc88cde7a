package com.lanleria.common.ui;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ActivityHelper {

    /**
     * Walks the whole view tree; Buttons and EditTexts are TextViews, so they get the font too.
     */
    public static void initAllFonts(View root, Typeface tf) {
        if (root instanceof TextView) {
            ((TextView) root).setTypeface(tf);
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                initAllFonts(group.getChildAt(i), tf);
            }
        }
    }
}
