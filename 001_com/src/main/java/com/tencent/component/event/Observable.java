package com.tencent.component.event;

/**
 * An event source with a name: what it notifies reaches the observers added for that name.
 */
public class Observable {

    private final EventSource source;

    public Observable(String name) {
        source = new EventSource(name, this);
    }

    protected void notifyNormal(int what, Object... params) {
        EventCenter.getInstance().notify(source, what, Event.EventRank.NORMAL, params);
    }
}
