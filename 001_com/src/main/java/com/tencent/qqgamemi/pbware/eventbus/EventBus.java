/*
 * Keeps subscribers in lists keyed by an exact event class and calls them in the order they
 * subscribed. A HashMap under the instance lock holds the lists.
 */
package com.tencent.qqgamemi.pbware.eventbus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands posted events to the subscribers of the event's class, on the posting thread.
 */
public class EventBus {
    private static final EventBus sDefault = new EventBus();
    private final Map<Class<?>, List<Subscriber<?>>> subscribers = new HashMap<Class<?>, List<Subscriber<?>>>();

    public static EventBus getDefault() {
        return sDefault;
    }

    public synchronized <T> void subscribe(Class<T> eventClass, Subscriber<T> subscriber) {
        List<Subscriber<?>> list = subscribers.get(eventClass);
        if (list == null) {
            list = new ArrayList<Subscriber<?>>();
            subscribers.put(eventClass, list);
        }
        // The same subscriber added twice is called twice, and unsubscribe removes one occurrence
        // at a time.
        list.add(subscriber);
    }

    public synchronized void unsubscribe(Class<?> eventClass, Subscriber<?> subscriber) {
        List<Subscriber<?>> list = subscribers.get(eventClass);
        if (list != null) {
            list.remove(subscriber);
        }
    }

    @SuppressWarnings("unchecked")
    public void post(Object event) {
        List<Subscriber<?>> list;
        synchronized (this) {
            // Matches the exact runtime class only, so a subscriber to a superclass or interface
            // gets nothing; a null event throws here.
            List<Subscriber<?>> found = subscribers.get(event.getClass());
            // Copies the list under the lock and calls subscribers outside it, so a subscriber can
            // subscribe or unsubscribe during dispatch without a ConcurrentModificationException.
            list = found == null ? new ArrayList<Subscriber<?>>() : new ArrayList<Subscriber<?>>(found);
        }
        for (Subscriber<?> s : list) {
            ((Subscriber<Object>) s).onEvent(event);
        }
    }
}
