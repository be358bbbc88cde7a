/*
 * Draws an on-screen action button and reads touches on it. setSize should run before init,
 * because init requests the bitmaps at the sizes setSize computes. onTouch claims a pointer that
 * goes down inside the bounds and latches stack along with a held flag. Lifting that pointer
 * clears only the held flag. notifyInputConsumed clears the latch once the button is not held, and
 * draw shows the marker while the latch is set.
 */
package com.lanleria.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class SingleScreenButton implements IActionInput {
    private static final int STACK_BUTTON = 0;

    private int leftPx;
    private int topPx;
    private int widthPx;
    private int heightPx;
    private Bitmap backgroundBitmap;
    private Bitmap markerBitmap;
    private int markerWidthPx;
    private int markerHeightPx;
    private int markerMarginPx;
    private boolean buttonPressed;
    private boolean[] stack;
    /**
     * -1 means no pointer is claimed. Only the claimed pointer's release counts.
     */
    private int pointerId;

    public void init(Context ctxt, View parentView, int backgroundResourceId,
                     int markerResourceId, BitmapCache resourceCache) {

        this.backgroundBitmap = resourceCache.getBitmap(ctxt.getResources(), backgroundResourceId, widthPx, heightPx);
        this.markerBitmap = resourceCache.getBitmap(ctxt.getResources(), markerResourceId, markerWidthPx, markerHeightPx);
        this.pointerId = -1;
        stack = new boolean[1];

    }


    /**
     * Example: width 60 gives a margin of 10 and a 40x40 marker. The marker is square and ignores
     * height, so it sits vertically centered only when the height equals the width.
     */
    public void setSize(int widthPx, int heightPx) {

        this.widthPx = widthPx;
        this.heightPx = heightPx;
        this.markerMarginPx = widthPx / 6;
        this.markerWidthPx = this.widthPx - markerMarginPx * 2;
        this.markerHeightPx = markerWidthPx;

    }

    public void setLocation(int leftPx, int topPx) {

        this.leftPx = leftPx;
        this.topPx = topPx;

    }


    public void draw(Canvas c) {
        c.drawBitmap(this.backgroundBitmap, leftPx, topPx, null);

        if (stack[STACK_BUTTON])
            c.drawBitmap(markerBitmap, leftPx + markerMarginPx, topPx + markerMarginPx, null);
    }

    public void notifyInputConsumed(){
        if(!buttonPressed) stack[STACK_BUTTON] = false;
    }

    /**
     * Only index 0 exists; any other index throws ArrayIndexOutOfBoundsException.
     */
    public boolean isAction(int index) {
        return stack[index];
    }

    public void update() {
    }

    public boolean onTouch(View v, MotionEvent event) {

        try {

            boolean result = false;

            int action = event.getAction();
            int actionCode = action & MotionEvent.ACTION_MASK;
            // The id of the pointer whose index is in the bits above ACTION_MASK (index 0 for
            // ACTION_UP).
            int pId = event.getPointerId(action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);

            // Move events are not handled, so a finger that slides off the button keeps it held
            // until it lifts.
            if (actionCode == MotionEvent.ACTION_DOWN ||
                    actionCode == MotionEvent.ACTION_POINTER_DOWN
                    ) {

                int index = event.findPointerIndex(pId);
                if (index >= 0) {

                    float x = event.getX(index);
                    float y = event.getY(index);

                    // The bounds test is strict, so edge pixels are excluded. A new pointer inside
                    // takes over the claim from any earlier one.
                    if (x > leftPx && x < leftPx + widthPx && y > topPx && y < topPx + heightPx) {

                        pointerId = pId;
                        stack[STACK_BUTTON] = true;
                        buttonPressed = true;
                        result = true;
                    }
                }

            } else if (actionCode == MotionEvent.ACTION_UP || actionCode == MotionEvent.ACTION_POINTER_UP) {

                // Lifting any other finger is ignored. The latch stays set until
                // notifyInputConsumed runs.
                if (pointerId == pId) {

                    buttonPressed = false;
                    pointerId = -1;
                    result = true;
                }
            }

            return result;

        } catch (Exception ignored) {
        }

        // An exception drops the claim and the held flag; the latch still reports once more.
        cancelTouch();
        return false;
    }

    public void cancelTouch() {

        buttonPressed = false;
        pointerId = -1;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }
}
