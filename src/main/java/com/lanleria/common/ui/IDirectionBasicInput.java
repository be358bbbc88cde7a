package com.lanleria.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * A direction pad, on screen or on the keyboard. A direction stays set until notifyInputConsumed
 * runs after its release.
 */
public interface IDirectionBasicInput {
    void init(Context ctxt, View parentView, int backgroundResourceId, int markerResourceId, BitmapCache resourceCache);

    void notifyInputConsumed();

    boolean isLeft();

    boolean isRight();

    boolean isUp();

    boolean isDown();

    void update();

    void draw(Canvas c);

    boolean onTouch(View v, MotionEvent event);

    void cancelTouch();

    boolean onKey(View v, int keyCode, KeyEvent event);
}
