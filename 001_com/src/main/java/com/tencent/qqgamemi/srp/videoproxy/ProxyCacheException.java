/*
 * Checked exception for the video proxy that appends a fixed version suffix to every message, with
 * or without a cause.
 */
package com.tencent.qqgamemi.srp.videoproxy;

public class ProxyCacheException extends Exception {
    private static final String LIBRARY_VERSION = ". Version: plugin-2836-2.3.3-build-201911071422";

    public ProxyCacheException(String message) {
        super(message + LIBRARY_VERSION);
    }

    public ProxyCacheException(String message, Throwable cause) {
        super(message + LIBRARY_VERSION, cause);
    }

}
