package com.lanleria.common.ui;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Listens to the view's touches on the UI thread and keeps the last tap inside the area until the
 * game thread consumes it.
 */
public class TouchManager implements View.OnTouchListener {

    private RectF area;
    private PointF touchPoint;
    private PointF handedPoint;

    public void init(RectF area, View view) {
        this.area = area;
        view.setOnTouchListener(this);
    }

    public synchronized PointF getTouchPoint() {
        handedPoint = touchPoint;
        return touchPoint;
    }

    /**
     * Clears only the point handed out by getTouchPoint, so a tap arriving in between is kept for
     * the next pass.
     */
    public synchronized void notifyInputConsumed() {
        if (touchPoint == handedPoint) {
            touchPoint = null;
        }
        handedPoint = null;
    }

    public synchronized boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && area.contains(event.getX(), event.getY())) {
            touchPoint = new PointF(event.getX(), event.getY());
        }
        return true;
    }
}
