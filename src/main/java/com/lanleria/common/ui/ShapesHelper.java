/*
 * Static helpers that change rectangles in place, for both this package's Rectangle and Android's
 * Rect, and one helper that trims a Rect to a centered square. Nothing is returned; the caller
 * sees the change on the object passed in. Negative margins make the rectangle larger.
 */
package com.lanleria.common.ui;

import android.graphics.Rect;

public class ShapesHelper {


    /**
     * The margin is applied on each side, so the width shrinks by twice MarginW.
     */
    public static void addInnerMargin(Rectangle rect, int MarginW, int MarginH) {

        rect.X += MarginW;
        rect.Y += MarginH;

        rect.Width -= MarginW * 2;
        rect.Height -= MarginH * 2;

    }

    /**
     * The percentage gives the total margin, split across both sides. Example: Width 200 at 10
     * gives 20, so X grows by 10 and Width becomes 180. With an odd total such as 25, X grows by
     * 12 and Width loses 25, so the far side takes 13.
     */
    public static void addInnerMarginPct(Rectangle rect, int MarginW, int MarginH) {

        MarginW = (int) (rect.Width / 100d * MarginW);
        MarginH = (int) (rect.Height / 100d * MarginH);

        rect.X += MarginW / 2;
        rect.Y += MarginH / 2;

        rect.Width -= MarginW;
        rect.Height -= MarginH;

    }

    public static void addInnerMargin(Rect rect, int MarginW, int MarginH) {

        rect.left += MarginW;
        rect.top += MarginH;

        rect.right -= MarginW;
        rect.bottom -= MarginH;

    }

    /**
     * Each side takes half of the total, so an odd total loses a pixel. Example: width 250 at 10
     * gives 25, 12 per side, and the width becomes 226.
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
     * Trims the longer dimension evenly from both ends. An odd difference leaves it one pixel
     * longer: 101x100 gives diff 0, so the Rect is unchanged.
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
