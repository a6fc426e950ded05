package com.tencent.qqgamemi.pbware.pb;

import com.squareup.wire.Wire;

/**
 * This is a class that manages a single, shared instance of Wire.
 */
public class WireHolder {
    private static Wire sWire;

    private WireHolder() {
    }

    public static synchronized Wire getWire() {
        if (sWire == null) {
            sWire = new Wire();
        }

        return sWire;
    }
}
