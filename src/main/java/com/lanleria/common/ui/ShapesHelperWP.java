/*
 * Helpers that shrink a Rectangle or Rect in place, or trim a Rect to a centered square, and
 * return nothing. They match ShapesHelper except the Rectangle percentage method, which applies
 * the percentage to each side instead of as a total.
 */
package com.lanleria.common.ui;

import android.graphics.Rect;

public class ShapesHelperWP {

    public static void addInnerMargin(Rectangle rect, int MarginW, int MarginH) {

        rect.X += MarginW;
        rect.Y += MarginH;

        rect.Width -= MarginW * 2;
        rect.Height -= MarginH * 2;

    }

    /**
     * Example: Width 200 at 10 gives 20 per side, so X grows by 20 and Width becomes 160, where
     * ShapesHelper gives 180. Percentages above 50 make the size negative.
     */
    public static void addInnerMarginPct(Rectangle rect, int MarginW, int MarginH) {

        MarginW = (int) (rect.Width / 100d * MarginW);
        MarginH = (int) (rect.Height / 100d * MarginH);

        rect.X += MarginW;
        rect.Y += MarginH;

        rect.Width -= MarginW * 2;
        rect.Height -= MarginH * 2;

    }

    public static void addInnerMargin(Rect rect, int MarginW, int MarginH) {

        rect.left += MarginW;
        rect.top += MarginH;

        rect.right -= MarginW;
        rect.bottom -= MarginH;

    }

    /**
     * This Rect version splits the percentage across both sides. Example: width 200 at 10 gives 10
     * per side and a width of 180, whereas the Rectangle version above gives 160 for the same
     * input.
     */
    public static void addInnerMarginPct(Rect rect, int MarginW, int MarginH) {

        MarginW = (int) (rect.width() / 100d * MarginW);
        MarginH = (int) (rect.height() / 100d * MarginH);

        rect.left += MarginW / 2;
        rect.top += MarginH / 2;

        rect.right -= MarginW / 2;
        rect.bottom -= MarginH / 2;

    }

    /**
     * Example: 120x80 gives diff 20, so left moves in by 20, right moves in by 20, and the result
     * is 80x80.
     */
    public static void makeSquare(Rect rect) {

        if (rect.width() > rect.height()) {
            int diff = (rect.width() - rect.height()) / 2;
            rect.left += diff;
            rect.right -= diff;
        } else if (rect.height() > rect.width()) {
            int diff = (rect.height() - rect.width()) / 2;
            rect.top += diff;
            rect.bottom -= diff;
        }

    }

}
