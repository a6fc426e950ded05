/*
 * Stand-in for the game-side event router of the Cocos2d-x glue (com.tencent.qqgamemi.event.
 * EventRouter, compiled into the game, not in this tree). It records each broadcast (event id and
 * parameters) so a run or a test can read what the engine was told.
 */
package com.tencent.qqgamemi.event;

import java.util.ArrayList;
import java.util.List;

public class EventRouter {
    private static final EventRouter sInstance = new EventRouter();

    /** Broadcasts received, oldest first: the id followed by its parameters. */
    public final List<Object[]> broadcasts = new ArrayList<Object[]>();

    public static EventRouter getInstance() {
        return sInstance;
    }

    public void broadcastEvent(String eventId, Object... params) {
        Object[] entry = new Object[params.length + 1];
        entry[0] = eventId;
        System.arraycopy(params, 0, entry, 1, params.length);
        synchronized (broadcasts) {
            broadcasts.add(entry);
        }
    }
}
