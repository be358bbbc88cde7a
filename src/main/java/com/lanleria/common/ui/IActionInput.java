package com.lanleria.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * Action buttons, on screen or on the keyboard. A press stays set until notifyInputConsumed runs
 * after its release.
 */
public interface IActionInput {
    void init(Context ctxt, View parentView, int backgroundResourceId, int markerResourceId, BitmapCache resourceCache);

    void notifyInputConsumed();

    boolean isAction(int index);

    void update();

    void draw(Canvas c);

    boolean onTouch(View v, MotionEvent event);

    void cancelTouch();

    boolean onKey(View v, int keyCode, KeyEvent event);
}
