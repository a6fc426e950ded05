package com.tencent.component.event;

/**
 * The sending and listening side of {@link EventCenter} under the name some callers use; both
 * share one set of observers.
 */
public class EventBus {

    private static final EventBus INSTANCE = new EventBus();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void post(EventSource source, int what, Event.EventRank rank, Object... params) {
        EventCenter.getInstance().notify(source, what, rank, params);
    }

    public void send(EventSource source, int what, Event.EventRank rank, Object... params) {
        EventCenter.getInstance().notify(source, what, rank, params);
    }

    public void register(EventListener listener, String sourceName, int... whats) {
        EventCenter.getInstance().addListener(listener, sourceName, whats);
    }

    public void unregister(EventListener listener) {
        EventCenter.getInstance().removeListener(listener);
    }
}
