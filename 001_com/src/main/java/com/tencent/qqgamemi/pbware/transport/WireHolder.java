/*
 * Lazily creates a single shared Wire instance, synchronized so concurrent first callers get the
 * same object.
 */
package com.tencent.qqgamemi.pbware.transport;

import com.squareup.wire.Wire;

/**
 * <pre>
 * Holder for Wire instance.
 * </pre>
 */
public class WireHolder {

    private static Wire wire = null;

    public static synchronized Wire getInstance() {
        if (null == wire) {
            wire = new Wire();
        }

        return wire;
    }

}
