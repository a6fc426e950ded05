/*
 * Callback that receives a typed payload along with a string key.
 */
package com.tencent.qqgamemi.pbware.eventbus;

public interface KeyedListener<T> {
    public void onKeyedEvent(String key, T payload);
}
