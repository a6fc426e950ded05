/*
 * Stand-in for the NP engine's game-side glue (NpEngineGameJoyAssistant, compiled into an NP
 * engine game, not in this tree). It records the calls the plug-in makes.
 */
package com.tencent.qqgamemi;

import java.util.ArrayList;
import java.util.List;

public class NpEngineGameJoyAssistant {
    /** Calls received, oldest first, e.g. "StartRecord 720 1280 0.016666668", "StopRecord". */
    public static final List<String> calls = new ArrayList<String>();

    public static void StartRecord(int width, int height, float interval) {
        record("StartRecord " + width + " " + height + " " + interval);
    }

    public static void StopRecord() {
        record("StopRecord");
    }

    private static void record(String call) {
        synchronized (calls) {
            calls.add(call);
        }
    }
}
