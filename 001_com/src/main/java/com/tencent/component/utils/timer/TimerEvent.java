package com.tencent.component.utils.timer;

/**
 * The timer a {@link TimerCallback} is called for.
 */
public abstract class TimerEvent {

    public abstract void cancel();

    public abstract boolean isCancelled();
}
