/*
 * Each run calls the callback and then posts itself again, so the first tick comes one second
 * after start.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a callback on the main thread once a second from start() until stop().
 */
final class ProgressTicker implements Runnable {
    private static final long INTERVAL_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable callback;
    private boolean running;

    ProgressTicker(Runnable callback) {
        this.callback = callback;
    }

    void start() {
        // The guard keeps repeated starts from queueing a second chain of posts.
        if (!running) {
            running = true;
            handler.postDelayed(this, INTERVAL_MS);
        }
    }

    void startBlinking() { start(); }

    void stop() {
        running = false;
        // Removes the pending self-post, which ends the chain.
        handler.removeCallbacks(this);
    }

    void stopBlinking() { stop(); }

    @Override
    public void run() {
        callback.run();
        handler.postDelayed(this, INTERVAL_MS);
    }
}
