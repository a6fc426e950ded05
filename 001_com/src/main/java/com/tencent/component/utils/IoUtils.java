package com.tencent.component.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams and cursors quietly.
 */
public class IoUtils {

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing left to do with it
        }
    }
}
