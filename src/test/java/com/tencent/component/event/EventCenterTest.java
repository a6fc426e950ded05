/*
 * Checks the delivery rules of EventCenter and EventBus. Observers receive only the source name
 * and event ids they registered for. Plain observers run on the sending thread, while UI observers
 * are handed to the main looper. Removing an observer also cancels deliveries already queued for
 * it, and Observable, EventSender and EventBus.post all reach the same registered listeners.
 * EventCenter is a shared singleton, so each test uses its own source names and removes its
 * observers at the end.
 */
package com.tencent.component.event;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventCenterTest {

    /**
     * Records each event with the thread it arrived on. onEvent forwards to onNotify, so one
     * recorder serves as both an observer and a bus listener.
     */
    private static class Recorder implements EventObserver, EventListener {
        final List<Event> events = new ArrayList<Event>();
        final List<Thread> threads = new ArrayList<Thread>();

        @Override
        public void onNotify(Event event) {
            events.add(event);
            threads.add(Thread.currentThread());
        }

        @Override
        public void onEvent(Event event) {
            onNotify(event);
        }
    }

    @Test
    public void deliversOnlyTheSourceAndIdsAnObserverWasAddedFor() {
        Recorder some = new Recorder();
        Recorder all = new Recorder();
        EventCenter.getInstance().addObserver(some, "ec.test.ids", 1, 3);
        EventCenter.getInstance().addObserver(all, "ec.test.ids");

        // Of the three sends, some gets only id 1: it registered for ids 1 and 3, and id 3 comes
        // from a different source. all gets ids 1 and 2.
        EventCenter.getInstance().notify(new EventSource("ec.test.ids"), 1, Event.EventRank.NORMAL, "path", 7);
        EventCenter.getInstance().post(new EventSource("ec.test.ids"), 2, Event.EventRank.NORMAL);
        EventCenter.getInstance().notify(new EventSource("ec.test.other"), 3, Event.EventRank.NORMAL);

        // The counts are checked without idling the looper, so both notify and post have reached
        // plain observers before they return.
        assertEquals(1, some.events.size());
        Event event = some.events.get(0);
        assertEquals(1, event.what);
        assertEquals("ec.test.ids", event.source.name);
        // Extra arguments arrive as an Object[] in the order given.
        assertArrayEquals(new Object[] {"path", 7}, (Object[]) event.params);
        assertEquals(2, all.events.size());
        EventCenter.getInstance().removeObserver(some);
        EventCenter.getInstance().removeObserver(all);
    }

    @Test
    public void uiObserversGetEventsOfOtherThreadsOnTheMainThread() throws Exception {
        final Recorder ui = new Recorder();
        final Recorder plain = new Recorder();
        EventCenter.getInstance().addUIObserver(ui, "ec.test.ui", 2);
        EventCenter.getInstance().addObserver(plain, "ec.test.ui", 2);

        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                EventCenter.getInstance().notify(new EventSource("ec.test.ui"), 2, Event.EventRank.NORMAL);
            }
        });
        worker.start();
        worker.join();

        // The plain observer ran on the worker thread during notify. The UI observer has nothing
        // until the main looper is idled.
        assertEquals(1, plain.events.size());
        assertSame(worker, plain.threads.get(0));
        assertTrue(ui.events.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ui.events.size());
        assertSame(Looper.getMainLooper().getThread(), ui.threads.get(0));
        EventCenter.getInstance().removeObserver(ui);
        EventCenter.getInstance().removeObserver(plain);
    }

    @Test
    public void removedObserversGetNothingMoreEvenWhatWasAlreadyQueued() throws Exception {
        final Recorder ui = new Recorder();
        EventCenter.getInstance().addUIObserver(ui, "ec.test.remove", 1);
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                EventCenter.getInstance().notify(new EventSource("ec.test.remove"), 1, Event.EventRank.NORMAL);
            }
        });
        worker.start();
        worker.join();

        // Removal comes after the worker has queued a delivery for the UI observer but before the
        // looper runs it, and that queued delivery is dropped.
        EventCenter.getInstance().removeObserver(ui);
        EventCenter.getInstance().notify(new EventSource("ec.test.remove"), 1, Event.EventRank.NORMAL);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ui.events.isEmpty());
    }

    @Test
    public void senderObservableAndBusReachTheSameListeners() {
        Recorder listener = new Recorder();
        EventBus.getInstance().register(listener, "ec.test.bus", 4, 5);
        Observable observable = new Observable("ec.test.bus") {
        };

        // notifyNormal, and send in the EventSender's initializer, each deliver at once and in
        // call order, before the unregister.
        observable.notifyNormal(4, "reason");
        new EventSender("ec.test.bus") {
            {
                send(5);
            }
        };
        EventBus.getInstance().unregister(listener);
        // This post comes after unregister, so it does not add a third event.
        EventBus.getInstance().post(new EventSource("ec.test.bus"), 4, Event.EventRank.NORMAL);

        assertEquals(2, listener.events.size());
        assertEquals(4, listener.events.get(0).what);
        assertSame(observable, listener.events.get(0).source.sender);
        assertEquals(5, listener.events.get(1).what);
    }
}
