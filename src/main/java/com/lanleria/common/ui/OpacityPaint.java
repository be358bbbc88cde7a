/*
 * A Paint preset that fills shapes in black at alpha 180 of 255, so they are partly see-through.
 */
package com.lanleria.common.ui;

import android.graphics.Color;
import android.graphics.Paint;

public class OpacityPaint extends Paint
{
    public OpacityPaint() {

        setStyle(Paint.Style.FILL);
        setColor(Color.BLACK);
        setAlpha(180);

    }
}
