package com.tencent.component.utils.timer;

public interface TimerCallback {
    /**
     * Called on each tick, off the main thread.
     *
     * @return true to keep the timer going, false to stop it
     */
    boolean onTick(TimerEvent event);
}
