package com.tencent.component.utils.clock;

/**
 * A repeating tick with a period in milliseconds, until it is cancelled.
 */
public abstract class Clock {

    protected final long period;

    private volatile boolean canceled;

    protected Clock(long period) {
        this.period = period;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
