/*
 * Turns W/A/S/D and the D-pad arrow keys into four direction flags. onKey latches a direction in
 * stack on key down and also sets a separate held flag. Key up clears only the held flag.
 * notifyInputConsumed then drops latched directions whose key is no longer held, so a press
 * shorter than one polling cycle is still seen once by isUp, isDown, isLeft and isRight. init must
 * run first because it creates the array. The drawing and touch methods do nothing.
 */
package com.lanleria.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class KeyBoardJoypad implements IDirectionBasicInput {
    /**
     * Indices into stack; ScreenJoypad uses the same values.
     */
    public static final int STACK_LEFT = 1;
    public static final int STACK_DOWN = 3;
    public static final int STACK_UP = 2;
    public static final int STACK_RIGHT = 0;
    private boolean leftPressed;
    private boolean rightPressed;
    private boolean downPressed;
    private boolean upPressed;
    /**
     * Latched directions, one slot per STACK_ index. An entry stays true until it is consumed
     * while its key is up.
     */
    private boolean[] stack;

    /**
     * Only allocates stack; the other parameters are unused. Any other call before this one throws
     * NullPointerException on the null array.
     */
    public void init(Context ctxt, View parentView, int backgroundResourceId, int markerResourceId, BitmapCache resourceCache) {
        stack = new boolean[4];
    }

    /**
     * Example: W is pressed and released between two polls. stack[STACK_UP] is true and upPressed
     * is false, so isUp reports true once and then this call clears it. A key still held stays
     * latched.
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

    public void draw(Canvas c) {

    }

    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    public void cancelTouch() {

    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {


        // Opposite directions can be latched together. Keys not listed fall through to false, so
        // the view can handle them elsewhere.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_W || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                stack[STACK_UP] = true;
                upPressed = true;
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_S || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                stack[STACK_DOWN] = true;
                downPressed = true;
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_A || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                stack[STACK_LEFT] = true;
                leftPressed = true;
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_D || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                stack[STACK_RIGHT] = true;
                rightPressed = true;
                return true;
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_W || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                upPressed = false;
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_S || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                downPressed = false;
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_A || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                leftPressed = false;
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_D || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                rightPressed = false;
                return true;
            }

        }

        return false;
    }


}
