/*
 * Contract for an event that dispatches itself and exposes its payload.
 */
package com.tencent.qqgamemi.pbware.eventbus;

public interface Event {
    public void dispatch();

    public Object getPayload();
}
