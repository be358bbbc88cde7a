/*
 * Draws an on-screen 3x3 direction pad from a background bitmap and a marker bitmap, and reads
 * touches on it. init reads widthPx, heightPx and the marker size, so setSize has to run before
 * init for the bitmaps to be requested at the intended size. onTouch claims one pointer that lands
 * inside the pad and maps its position by thirds: top third up, bottom third down, left third
 * left, right third right, so a corner gives two directions. Directions latch in stack while the
 * pressed flags track what is held. notifyInputConsumed clears latched directions that are no
 * longer held, and draw shows a marker for each latched direction.
 */
package com.lanleria.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class ScreenJoypad implements IDirectionBasicInput {
    public static final int STACK_DOWN = 3;
    public static final int STACK_LEFT = 1;
    public static final int STACK_RIGHT = 0;
    public static final int STACK_UP = 2;

    private int leftPx;
    private int topPx;
    private int widthPx;
    private int heightPx;
    private Bitmap backgroundBitmap;
    private Bitmap markerBitmap;
    private int markerWidthPx;
    private int markerHeightPx;
    private int markerMarginPx;
    private boolean leftPressed;
    private boolean rightPressed;
    private boolean downPressed;
    private boolean upPressed;
    private boolean[] stack;
    /**
     * -1 means no pointer is claimed. Only the claimed pointer's move and up events change the
     * held flags.
     */
    private int pointerId;

    public void init(Context ctxt, View parentView, int backgroundResourceId,
                     int markerResourceId, BitmapCache resourceCache) {

        this.backgroundBitmap = resourceCache.getBitmap(ctxt.getResources(), backgroundResourceId, widthPx, heightPx);
        this.markerBitmap = resourceCache.getBitmap(ctxt.getResources(), markerResourceId, markerWidthPx, markerHeightPx);
        this.pointerId = -1;
        stack = new boolean[4];

    }

    /**
     * The marker is a square a third of the pad width minus a 4px margin on each side. Example:
     * width 90 gives 90/3 - 8 = 22, so 22x22, whatever the height.
     */
    public void setSize(int widthPx, int heightPx) {

        this.widthPx = widthPx;
        this.heightPx = heightPx;
        this.markerMarginPx = 4;
        this.markerWidthPx = this.widthPx / 3 - markerMarginPx * 2;
        this.markerHeightPx = markerWidthPx;

    }

    public void setLocation(int leftPx, int topPx) {

        this.leftPx = leftPx;
        this.topPx = topPx;

    }


    /**
     * Up wins over down, and left wins over right, when both are latched; a diagonal draws two
     * markers. Example: a 90x90 pad at (10,20) with a 22px marker draws the up marker at (44,24).
     */
    public void draw(Canvas c) {
        c.drawBitmap(this.backgroundBitmap, leftPx, topPx, null);

        if (stack[STACK_UP])
            c.drawBitmap(markerBitmap, leftPx + widthPx / 2 - markerWidthPx / 2,
                    topPx + markerMarginPx, null);
        else if (stack[STACK_DOWN])
            c.drawBitmap(markerBitmap, leftPx + widthPx / 2 - markerWidthPx / 2,
                    topPx + heightPx - markerHeightPx - markerMarginPx, null);

        if (stack[STACK_LEFT])
            c.drawBitmap(markerBitmap, leftPx + markerMarginPx,
                    topPx + heightPx / 2 - markerHeightPx / 2, null);
        else if (stack[STACK_RIGHT])
            c.drawBitmap(markerBitmap, leftPx + widthPx - markerWidthPx - markerMarginPx,
                    topPx + heightPx / 2 - markerHeightPx / 2, null);

    }

    /**
     * Same latch rule as the keyboard pad: a direction latched during the cycle is reported once
     * even if it was already released.
     */
    public void notifyInputConsumed() {
        if (!rightPressed) stack[STACK_RIGHT] = false;
        if (!leftPressed) stack[STACK_LEFT] = false;
        if (!upPressed) stack[STACK_UP] = false;
        if (!downPressed) stack[STACK_DOWN] = false;
    }


    public boolean isRight() {
        return stack[STACK_RIGHT];
    }

    public boolean isLeft() {
        return stack[STACK_LEFT];
    }

    public boolean isUp() {
        return stack[STACK_UP];
    }

    public boolean isDown() {
        return stack[STACK_DOWN];
    }

    public void update() {

    }

    public boolean onTouch(View v, MotionEvent event) {

        try {

            boolean result = false;

            int action = event.getAction();
            int actionCode = action & MotionEvent.ACTION_MASK;
            // The id of the pointer whose index is in the bits above ACTION_MASK (index 0 for
            // ACTION_UP). ACTION_MOVE carries every pointer, so there the claimed id is used.
            int pId = actionCode == MotionEvent.ACTION_MOVE ? pointerId : event.getPointerId(action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);

            // The bounds test is strict, so touches exactly on an edge are ignored. Any pointer
            // that lands inside takes over the claim, even if another pointer already holds it.
            if (actionCode == MotionEvent.ACTION_DOWN ||
                    actionCode == MotionEvent.ACTION_POINTER_DOWN
                    ) {

                int index = event.findPointerIndex(pId);
                if (index >= 0) {

                    float x = event.getX(index);
                    float y = event.getY(index);

                    if (x > leftPx && x < leftPx + widthPx && y > topPx && y < topPx + heightPx) {
                        pointerId = pId;
                        result = true;

                        // The thirds use integer division. With heightPx 90, up needs y < top+30
                        // and down needs y > top+60. With heightPx 100, 100/3*2 is 66. A press in
                        // the center cell claims the pointer but sets no direction.
                        if (y < topPx + heightPx / 3) {
                            stack[STACK_UP] = true;
                            upPressed = true;
                        }
                        if (y > topPx + heightPx / 3 * 2) {
                            stack[STACK_DOWN] = true;
                            downPressed = true;
                        }
                        if (x < leftPx + widthPx / 3) {
                            stack[STACK_LEFT] = true;
                            leftPressed = true;
                        }
                        if (x > leftPx + widthPx / 3 * 2) {
                            stack[STACK_RIGHT] = true;
                            rightPressed = true;
                        }
                    }
                }

            } else if (actionCode == MotionEvent.ACTION_MOVE) {

                // For ACTION_MOVE, pId is pointerId, so this test always passes. With nothing
                // claimed, findPointerIndex(-1) gives -1 and the move is skipped.
                if (pointerId == pId) {

                    int index = event.findPointerIndex(pId);
                    if (index >= 0) {

                        float x = event.getX(index);
                        float y = event.getY(index);

                        // moves inside the pad's center cell keep the current directions
                        if (x > leftPx && x < leftPx + widthPx && y > topPx && y < topPx + heightPx
                                && (y < topPx + heightPx / 3 || y > topPx + heightPx / 3 * 2
                                || x < leftPx + widthPx / 3 || x > leftPx + widthPx / 3 * 2)) {
                            // Moves outside the pad or into the center cell leave the flags as
                            // they were. In the outer ring every held flag is recomputed, so
                            // sliding from the up-left corner to the up cell releases left. A
                            // latch set earlier in the same cycle stays set, so sliding from left
                            // to right can report both until consumed.
                            result = true;

                            if (y < topPx + heightPx / 3) {
                                stack[STACK_UP] = true;
                                upPressed = true;
                            } else {
                                upPressed = false;
                            }
                            if (y > topPx + heightPx / 3 * 2) {
                                stack[STACK_DOWN] = true;
                                downPressed = true;
                            } else {
                                downPressed = false;
                            }
                            if (x < leftPx + widthPx / 3) {
                                stack[STACK_LEFT] = true;
                                leftPressed = true;
                            } else {
                                leftPressed = false;
                            }
                            if (x > leftPx + widthPx / 3 * 2) {
                                stack[STACK_RIGHT] = true;
                                rightPressed = true;
                            } else {
                                rightPressed = false;
                            }
                        }
                    }

                }

            } else if (actionCode == MotionEvent.ACTION_UP || actionCode == MotionEvent.ACTION_POINTER_UP) {

                // Releasing the claimed pointer clears only the held flags. Latched directions are
                // still reported, and drawn, until notifyInputConsumed runs.
                if (pointerId == pId) {

                    pointerId = -1;
                    leftPressed = rightPressed = downPressed = upPressed = false;
                    result = true;
                }
            }

            return result;

        } catch (Exception ignored) {
        }

        // Any exception while reading the event drops the claim and the held flags and reports the
        // event as not handled.
        cancelTouch();
        return false;
    }

    public void cancelTouch() {

        pointerId = -1;
        rightPressed = leftPressed = downPressed = upPressed = false;
    }

    /**
     * Key events are ignored; keyboard directions come from KeyBoardJoypad.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }
}
