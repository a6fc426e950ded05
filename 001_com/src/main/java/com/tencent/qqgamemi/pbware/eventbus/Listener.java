/*
 * Callback that receives a single typed payload, with no key.
 */
package com.tencent.qqgamemi.pbware.eventbus;

public interface Listener<T> {
    public void onEvent(T payload);
}
