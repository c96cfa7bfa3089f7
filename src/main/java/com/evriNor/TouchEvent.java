/*
 * An immutable bundle of five ints. send posts it as the obj of a SEND_TOUCH_EVENT message, so the
 * engine call runs later on that Handler's looper, not on the caller's thread.
 */
package com.evriNor;

import android.os.Handler;

/**
 * One input for the engine: a touch, or a pad key with its key code in the mode slot.
 * GameActivity.GameHandler hands it to the engine.
 */
public final class TouchEvent {

    public final int x, y, mode, pointerId, type;

    public TouchEvent(int x, int y, int mode, int pointerId, int type) {
        this.x = x;
        this.y = y;
        this.mode = mode;
        this.pointerId = pointerId;
        this.type = type;
    }

    public void send(Handler handler) {
        handler.obtainMessage(GameActivity.GameHandler.SEND_TOUCH_EVENT, this).sendToTarget();
    }
}
