package com.tencent.qqgamemi.mgc.eventbus;

/**
 * You should subscriber object of this interface to be able to receive event published on bus. 
 *
 * @param <T> The Type of event that subscriber object will receive.
 *
 */
public interface Subscriber<T>
{
	void onEvent(T event);
}
