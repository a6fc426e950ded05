package com.tencent.component.event;

/**
 * Receives the events of the sources and ids it was added for in {@link EventCenter}.
 */
public interface Observer {
    void onNotify(Event event);
}
