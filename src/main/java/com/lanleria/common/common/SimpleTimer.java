/*
 * Counts down a fixed span against a clock the caller supplies. start records the start time and
 * span, each update recomputes what remains and latches isExpired at zero, and getRemainingSeconds
 * reports the last value update computed.
 */
package com.lanleria.common.common;

public class SimpleTimer {
    private long startTimeMs;
    private long maxTimeMs;

    private long remainingTimeMs;

    public boolean isExpired;
    public boolean isStarted;

    public void stop() {
        isExpired = false;
        isStarted = false;
    }

    public void start(long gameTimeMs, long maxTimeMs) {
        this.startTimeMs = gameTimeMs;
        this.maxTimeMs = maxTimeMs;

        remainingTimeMs = maxTimeMs;

        isExpired = false;
        isStarted = true;
    }

    public void update(long gameTimeMs) {
        if(!isStarted || isExpired) {
            return;
        }

        // Example: start(10000, 30000) then update(17500) leaves 22500 ms; update(40000) gives
        // -10000, clamped to 0 and expired.
        long timeElapsedMs = gameTimeMs - startTimeMs;

        remainingTimeMs = maxTimeMs - timeElapsedMs;

        if(remainingTimeMs <= 0) {
            remainingTimeMs = 0;
            isExpired = true;
        }
    }

    public int getRemainingSeconds() {
        // Rounds to the nearest second, so 22500 ms gives 23; before any start it gives 0.
        return (int) Math.round(remainingTimeMs / 1000.0d);
    }

}
