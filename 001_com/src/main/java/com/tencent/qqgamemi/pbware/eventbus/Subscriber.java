package com.tencent.qqgamemi.pbware.eventbus;

/**
 * This is the event callback interface.
 *
 * @param <T> the message type we handle
 */
public interface Subscriber<T> {
    /**
     * Called when a message is delivered.
     *
     * @param msg the message
     */
    void onEvent(T msg);
}
