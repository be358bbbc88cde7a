/*
 * Collects touch gestures into a list for the caller to poll. onTouch passes each MotionEvent to
 * an Android GestureDetector that calls back into this same object. onSingleTapUp adds a Tap
 * action and onScroll adds a Scroll action. onTouch itself adds a ScrollComplete when a pointer
 * lifts after a scroll. The list keeps growing until notifyInputConsumed clears it, so a caller
 * reads getGestures once per cycle and then clears it. ensureSingleTap can trim extra taps before
 * the list is read.
 */
package com.lanleria.common.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.ArrayList;

public class GesturesManager implements GestureDetector.OnGestureListener {

    private ArrayList<GestureAction> gestures;
    private GestureDetector detector;
    /**
     * Set by onScroll and cleared at the next ACTION_UP, so a run of Scroll actions is followed by
     * one ScrollComplete.
     */
    private boolean scrollStarted;

    public GesturesManager(Context ctx) {
        detector = new GestureDetector(ctx, this);
        gestures = new ArrayList<GestureAction>();
    }

    public ArrayList<GestureAction> getGestures() {
        return gestures;
    }

    /**
     * Walks from the end so that removing index i does not shift entries still to be visited. The
     * first Tap met, which is the newest one, is kept and every older Tap is removed. For example
     * [Tap, Scroll, Tap] becomes [Scroll, Tap].
     */
    public void ensureSingleTap() {
        boolean hasTap = false;
        for (int i = gestures.size() - 1; i >= 0; i--) {
            if (gestures.get(i).gestureType == GestureTypes.Tap) {
                if (hasTap) {
                    gestures.remove(i);
                } else {
                    hasTap = true;
                }
            }
        }
    }

    public void notifyInputConsumed() {
        gestures.clear();
    }

    public enum GestureTypes {
        Tap,
        Scroll,
        ScrollComplete
    }

    /**
     * A non-static inner class, so each instance needs an enclosing GesturesManager. Fields that
     * the chosen constructor does not set stay null or 0.
     */
    public class GestureAction {
        public GestureTypes gestureType;
        public MotionEvent event1;
        public MotionEvent event2;
        public float distanceX;
        public float distanceY;
        public float velocityX;
        public float velocityY;

        public GestureAction(GestureTypes gestureType, MotionEvent event1) {
            this.gestureType = gestureType;
            this.event1 = event1;
        }

        public GestureAction(GestureTypes gestureType, MotionEvent event1, MotionEvent event2) {
            this.gestureType = gestureType;
            this.event1 = event1;
            this.event2 = event2;
        }

        public GestureAction(GestureTypes gestureType, MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
            this.gestureType = gestureType;
            this.event1 = event1;
            this.event2 = event2;
            this.distanceX = distanceX;
            this.distanceY = distanceY;
        }

        public GestureAction(GestureTypes gestureType, MotionEvent event1, MotionEvent event2, float distanceX,
                             float distanceY,
                             float velocityX, float velocityY) {
            this.gestureType = gestureType;
            this.event1 = event1;
            this.event2 = event2;
            this.distanceX = distanceX;
            this.distanceY = distanceY;
            this.velocityX = velocityX;
            this.velocityY = velocityY;
        }
    }

    public boolean onTouch(MotionEvent e) {

        try {
            // Masking strips the pointer-index bits, so the ACTION_UP test holds whatever pointer
            // lifts. This check runs before the detector sees the event, so ScrollComplete is
            // queued ahead of anything the detector adds for the same event.
            if (scrollStarted && (e.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                scrollStarted = false;
                gestures.add(new GestureAction(GestureTypes.ScrollComplete, e));
            }

            return detector.onTouchEvent(e);


        } catch (Exception ignored) {
        }

        // Reached only when the detector or the list throws; the event is then reported as not
        // handled.
        return false;
    }


    /**
     * Returning true marks ACTION_DOWN as handled, which is what keeps a View delivering the rest
     * of the gesture to onTouch.
     */
    public boolean onDown(MotionEvent e) {
        return true;
    }


    /**
     * Flings are not recorded, so no action built here carries velocity values.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {

        return false;
    }


    public void onLongPress(MotionEvent e) {
    }


    public boolean onScroll(MotionEvent event1, MotionEvent event2,
                            float distanceX, float distanceY) {
        scrollStarted = true;
        gestures.add(new GestureAction(GestureTypes.Scroll, event1, event2, distanceX, distanceY));
        return true;
    }


    public void onShowPress(MotionEvent e) {
    }


    public boolean onSingleTapUp(MotionEvent event) {
        gestures.add(new GestureAction(GestureTypes.Tap, event));
        return true;
    }
}
