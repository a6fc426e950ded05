package com.tencent.qqgamemi.mgc.eventbus;

/**
 *  You should subscriber object of this interface to be able to receive event published on bus. 
 *  The event will be filter by topic.
 *
 * @param <T> The Type of event that subscriber object will receive
 */
public interface TopicSubscriber<T>
{
	void onEvent(String topic, T event);
}
