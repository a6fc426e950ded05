/*
 * Holds one lazily created Wire instance that is shared by all callers.
 */
package com.tencent.qqgamemi.mgc.pb;

import com.squareup.wire.Wire;

public class WireHolder {

    private static Wire sWire = null;

    private WireHolder() {
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized Wire getWire() {
        if (sWire == null) {
            sWire = new Wire();
        }
        return sWire;
    }
}
