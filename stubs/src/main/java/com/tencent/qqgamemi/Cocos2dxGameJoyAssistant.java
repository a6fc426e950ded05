/*
 * Stand-in for the game-side Cocos2d-x glue (Cocos2dxGameJoyAssistant, compiled into a Cocos2d-x
 * game, not in this tree). It records the calls the plug-in makes so a run or a test can read
 * what the engine was asked to do.
 */
package com.tencent.qqgamemi;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxGameJoyAssistant {
    /** Calls received, oldest first, e.g. "StartRecord 720 1280 0.016666668", "StopRecord". */
    public static final List<String> calls = new ArrayList<String>();

    public static void StartRecord(int width, int height, float interval) {
        record("StartRecord " + width + " " + height + " " + interval);
    }

    public static void StopRecord() {
        record("StopRecord");
    }

    public static void queryGameEngineType() {
        record("queryGameEngineType");
    }

    private static void record(String call) {
        synchronized (calls) {
            calls.add(call);
        }
    }
}
