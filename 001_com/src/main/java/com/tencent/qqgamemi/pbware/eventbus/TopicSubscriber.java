package com.tencent.qqgamemi.pbware.eventbus;

/**
 * Receiver which can receive topic or sub-topic messages.
 *
 * @param <T> message type
 */
public interface TopicSubscriber<T> {
    /**
     * Called when a message or sub-message is sent out.
     *
     * @param topic the topic, you can parse the msg by this topic,
     *              or make some decision by it
     * @param msg   the message
     */
    void onEvent(String topic, T msg);
}
