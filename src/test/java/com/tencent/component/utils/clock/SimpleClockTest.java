/*
 * Tests SimpleClock on its handler's looper with Robolectric's virtual time: ticks repeat while
 * the listener returns true, stop once it returns false, and stop after cancel. The expected
 * counts fit a first argument that is the period and a second that is the first delay.
 */
package com.tencent.component.utils.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SimpleClockTest {

    @Test
    public void repeatsEveryPeriodUntilTheListenerSaysStop() {
        final AtomicInteger ticks = new AtomicInteger();
        SimpleClock clock = SimpleClock.set(1000, 500, new OnClockListener() {
            @Override
            public boolean onClockArrived(Clock c) {
                // Calls 1 and 2 return true; on call 3, 3 < 3 is false, so the clock stops after
                // exactly three ticks.
                return ticks.incrementAndGet() < 3;
            }
        });

        // With a 1000 ms period and a 500 ms first delay, the first tick falls at 500 ms, so
        // nothing has fired by 400 ms.
        shadowOf(SimpleClock.getHandler().getLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0, ticks.get());
        // Virtual time is now 1500 ms, which covers the ticks at 500 and 1500 ms.
        shadowOf(SimpleClock.getHandler().getLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(2, ticks.get());
        // The third tick at 2500 ms returns false; the clock then counts as canceled, so the rest
        // of the 10 s adds no ticks.
        shadowOf(SimpleClock.getHandler().getLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(3, ticks.get());
        assertTrue(clock.isCanceled());
    }

    @Test
    public void cancelStopsTheTicks() {
        final AtomicInteger ticks = new AtomicInteger();
        // A zero delay puts ticks at 0 and 1000 ms, which gives 2 within the next 1500 ms.
        SimpleClock clock = SimpleClock.set(1000, 0, new OnClockListener() {
            @Override
            public boolean onClockArrived(Clock c) {
                ticks.incrementAndGet();
                return true;
            }
        });
        shadowOf(SimpleClock.getHandler().getLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(2, ticks.get());

        SimpleClock.cancel(clock);
        // Had the clock still been scheduled, these 10 s would have added about ten more ticks.
        shadowOf(SimpleClock.getHandler().getLooper()).idleFor(Duration.ofSeconds(10));

        assertEquals(2, ticks.get());
        assertTrue(clock.isCanceled());
    }
}
