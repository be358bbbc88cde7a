/*
 * Steps a frame index through a horizontal sprite strip by elapsed game time and draws that frame,
 * clipped, at a set location. Callers run initialize first, then update with a clock value each
 * tick, then draw; a non-looping sprite stops on its last frame and sets the dispose flag, which
 * reset clears.
 */
package com.lanleria.common.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * A horizontal strip of equally sized frames, drawn one frame at a time. A looping sprite wraps
 * around; any other one is disposed once it has played its last frame.
 */
public class AnimatedSprite {
    private Bitmap strip;
    private int frameWidth;
    private int frameHeight;
    private int frameCount;
    private long framePeriodMs;
    private boolean loop;

    private int currentFrame;
    private long frameTimeMs;
    private boolean dispose;
    private int left;
    private int top;
    private Rect sourceRect = new Rect();
    private Rect destRect = new Rect();

    public AnimatedSprite initialize(Bitmap strip, int frameWidth, int frameHeight, int fps, int frameCount, boolean loop) {
        this.strip = strip;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.frameCount = frameCount;
        // Integer division: 30 fps gives a 33 ms period.
        this.framePeriodMs = 1000 / fps;
        this.loop = loop;
        reset();
        return this;
    }

    /**
     * The first update after initialize or reset only starts the timing.
     */
    public void update(long gameTimeMs) {
        if (dispose) {
            return;
        }
        // Zero marks that timing has not started yet; reset puts it back to zero.
        if (frameTimeMs == 0) {
            frameTimeMs = gameTimeMs;
            return;
        }

        int elapsedFrames = (int) ((gameTimeMs - frameTimeMs) / framePeriodMs);
        if (elapsedFrames <= 0) {
            return;
        }
        // Advances by whole periods only, keeping the remainder: period 33, start 1000, now 1100
        // gives 3 frames and a new start of 1099.
        frameTimeMs += elapsedFrames * framePeriodMs;

        int nextFrame = currentFrame + elapsedFrames;
        // With 4 frames, at frame 2 with 3 elapsed, a looping sprite goes to frame 1 while any
        // other stays on frame 3 and is disposed.
        if (nextFrame >= frameCount) {
            if (loop) {
                nextFrame %= frameCount;
            } else {
                nextFrame = frameCount - 1;
                dispose = true;
            }
        }
        currentFrame = nextFrame;
    }

    public void updateCurrentFrame(int frame) {
        currentFrame = frame;
    }

    public void setLocation(int left, int top) {
        this.left = left;
        this.top = top;
    }

    /**
     * Whatever lies beyond maxRight or maxBottom is clipped off.
     */
    public void draw(Canvas c, int maxRight, int maxBottom) {
        int width = Math.min(frameWidth, maxRight - left);
        int height = Math.min(frameHeight, maxBottom - top);
        if (width <= 0 || height <= 0) {
            return;
        }

        // The source takes the left part of the current frame, so clipping cuts off its right and
        // bottom edges rather than shrinking it.
        sourceRect.set(currentFrame * frameWidth, 0, currentFrame * frameWidth + width, height);
        destRect.set(left, top, left + width, top + height);
        c.drawBitmap(strip, sourceRect, destRect, null);
    }

    public boolean isDispose() {
        return dispose;
    }

    public void reset() {
        currentFrame = 0;
        frameTimeMs = 0;
        dispose = false;
    }

    public void cleanup() {
        strip.recycle();
    }
}
