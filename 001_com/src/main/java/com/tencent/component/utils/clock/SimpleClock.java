/*
 * Schedules ticks as delayed posts of one Runnable per clock, all on a single handler shared by
 * every clock. The tick reposts itself only after its listener returns, so the period counts from
 * the end of one tick: with period 1000 and a listener taking 200 ms, ticks come about 1200 ms
 * apart.
 */
package com.tencent.component.utils.clock;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A Clock that ticks on a shared background thread: first after the delay, then every period for
 * as long as the listener returns true and the clock is not cancelled.
 */
public class SimpleClock extends Clock {

    private static Handler handler;

    private final OnClockListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (isCanceled()) {
                return;
            }
            if (listener.onClockArrived(SimpleClock.this) && !isCanceled()) {
                getHandler().postDelayed(this, period);
            } else {
                // Stopping because the listener returned false still goes through cancel, so
                // isCanceled turns true for whoever holds the clock.
                cancel();
            }
        }
    };

    private SimpleClock(long period, OnClockListener listener) {
        super(period);
        this.listener = listener;
    }

    public static SimpleClock set(long period, long delay, OnClockListener listener) {
        SimpleClock clock = new SimpleClock(period, listener);
        getHandler().postDelayed(clock.tick, delay);
        return clock;
    }

    public static void cancel(Clock clock) {
        if (clock != null) {
            clock.cancel();
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        getHandler().removeCallbacks(tick);
    }

    static synchronized Handler getHandler() {
        // Starts a new thread if the earlier one has died; synchronized so two first callers
        // cannot start two threads.
        if (handler == null || !handler.getLooper().getThread().isAlive()) {
            HandlerThread thread = new HandlerThread("SimpleClock");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}
