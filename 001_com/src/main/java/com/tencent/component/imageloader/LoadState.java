/*
 * Records whether a load finished or failed. markDone sets the done state, and markFailed returns
 * to idle while keeping the error.
 */
package com.tencent.component.imageloader;

public final class LoadState {
    static int STATE_DONE = 1;

    private static int STATE_IDLE = 2;

    private int state = STATE_IDLE;

    private Throwable error;

    LoadState() {
    }

    final void markDone() {
        state = STATE_DONE;
    }

    final void reset() {
        state = STATE_IDLE;
    }

    final void markFailed(Throwable error) {
        reset();
        this.error = error;
    }
}
