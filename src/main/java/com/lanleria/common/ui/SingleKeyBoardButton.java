/*
 * Turns the Enter key and the D-pad center key into one action button. Key down latches stack and
 * sets the held flag, key up clears only the held flag, and notifyInputConsumed drops the latch
 * once the key is up. A tap between two polls is therefore reported once. init must run first
 * because it creates the array.
 */
package com.lanleria.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class SingleKeyBoardButton implements IActionInput
{
    private static final int STACK_BUTTON = 0;
    private boolean buttonPressed;
    private boolean[] stack;

    public void init(Context ctxt, View parentView, int backgroundResourceId, int markerResourceId, BitmapCache resourceCache) {

        stack = new boolean[1];
    }

    /**
     * Only index 0 exists; any other index throws ArrayIndexOutOfBoundsException.
     */
    public boolean isAction(int index) {
        return stack[index];
    }

    public void notifyInputConsumed(){
        if(!buttonPressed) stack[STACK_BUTTON] = false;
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


        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                stack[STACK_BUTTON] = true;
                buttonPressed = true;
                return true;
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                buttonPressed = false;
                return true;
            }
        }
        return false;

    }
}
