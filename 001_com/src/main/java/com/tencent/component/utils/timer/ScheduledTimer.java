/*
 * Wraps SimpleClock with its own cancelled flag so that cancel works even before the clock exists.
 * The listener checks that flag on both sides of the callback, and a false return ends the clock.
 */
package com.tencent.component.utils.timer;

import com.tencent.component.utils.clock.Clock;
import com.tencent.component.utils.clock.OnClockListener;
import com.tencent.component.utils.clock.SimpleClock;

/**
 * A repeating timer over {@link SimpleClock}: first tick after the delay, then one every period
 * until the callback returns false or the timer is cancelled.
 */
public class ScheduledTimer extends TimerEvent {

    private volatile boolean cancelled;

    private volatile Clock clock;

    private ScheduledTimer() {
    }

    public static ScheduledTimer schedule(long period, long delay, final TimerCallback callback) {
        final ScheduledTimer timer = new ScheduledTimer();
        timer.clock = SimpleClock.set(period, delay, new OnClockListener() {
            @Override
            public boolean onClockArrived(Clock clock) {
                return !timer.cancelled && callback.onTick(timer) && !timer.cancelled;
            }
        });
        // The clock is assigned only after set returns, so a cancel made in that gap set only the
        // flag; this check catches it.
        if (timer.cancelled) {
            timer.clock.cancel();
        }
        return timer;
    }

    public static void stop(ScheduledTimer timer) {
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
        Clock c = clock;
        if (c != null) {
            c.cancel();
        }
    }

    @Override
    public boolean isCancelled() {
        // Also true when the clock stopped itself after the callback returned false.
        return cancelled || (clock != null && clock.isCanceled());
    }
}
