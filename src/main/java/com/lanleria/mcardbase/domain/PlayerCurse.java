/*
 * Draws a "cursed" notice for the player or CPU side: a translucent black box over that side's
 * curse area with two centered white text lines. `init` must run before `draw`, because it builds
 * the paints, measures a sample string to pick a text size, and fixes where each line's baseline
 * sits. `dispose` clears the paints, so `draw` cannot run after it.
 */
package com.lanleria.mcardbase.domain;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.lanleria.mcardbase.common.ScreenManager;

public class PlayerCurse {

    private String line1;
    private String line2;

    private Paint infoPaint;
    private Paint opacityPaint;
    private Typeface infoTypeface;

    private Rect infoArea;
    private Point line1Location;
    private Point line2Location;

    public void init(Activity activity, boolean isPlayer, boolean isFixedValues) {

        opacityPaint = new Paint();
        opacityPaint.setStyle(Style.FILL);
        opacityPaint.setColor(Color.BLACK);
        // Alpha 170 of 255 darkens whatever lies under the curse area while leaving it partly
        // visible.
        opacityPaint.setAlpha(170);

        infoPaint = new Paint();
        infoPaint.setAntiAlias(true);
        infoPaint.setColor(Color.WHITE);
        infoPaint.setTextAlign(Align.CENTER);

        infoTypeface = Typeface.createFromAsset(activity.getAssets(), "el.ttf");
        infoPaint.setTypeface(infoTypeface);

        // The rectangle comes from `ScreenManager` as-is, so `draw` covers exactly that screen
        // region.
        infoArea = isPlayer ? ScreenManager.playerCurseArea : ScreenManager.cpuCurseArea;

        String text = "gyNO MAGIC, CURSED!"; // force bigger letters and lower text

        int textSize = 40;
        Rect textRect = new Rect();
        int margin = (int)((infoArea.height() / 100.0) * 5);
        int betweenLines = (int)((infoArea.height() / 100.0) * 5);
        // Each line gets half of what remains after two margins and the gap; for a height of 200:
        // margin 10, gap 10, (200 - 20 - 10) / 2 = 85.
        int textAreaHeight = (int)((infoArea.height() - margin * 2 - betweenLines) / 2.0);

        infoPaint.setTextSize(textSize);
        infoPaint.getTextBounds(text, 0, text.length(), textRect);

        // Steps down from 40 by 2 until the sample fits the area's width and one line's height,
        // stopping at 12 even if it still does not fit.
        while (textSize > 12 && (textRect.width() > infoArea.width() || textRect.height() > textAreaHeight)) {
            textSize -= 2;

            infoPaint.setTextSize(textSize);
            infoPaint.getTextBounds(text, 0, text.length(), textRect);
        }

        // `y` is a text baseline, so the first line ends at the bottom of its slot (top + 95 in
        // the height-200 example).
        int y = infoArea.top + margin + textAreaHeight;

        line1Location = new Point(infoArea.centerX(), y);

        // The second line moves down by the measured height of the sample text at the chosen size
        // plus the gap.
        y += textRect.height() + betweenLines;

        line2Location = new Point(infoArea.centerX(), y);


        line1 = "NO MAGIC! CURSED!";

        if (isFixedValues) {
            line2 = "Stats decreased!";
        }
        else {
            line2 = "Random value changes!";
        }
    }

    public void draw(Canvas c) {

        // The box is drawn first so the text is painted on top of it.
        c.drawRect(infoArea, opacityPaint);

        c.drawText(line1, line1Location.x, line1Location.y, infoPaint);
        c.drawText(line2, line2Location.x, line2Location.y, infoPaint);
    }

    public void dispose() {
        infoTypeface = null;
        infoPaint = null;
        opacityPaint = null;
    }
}
