/*
 * A separate ProxyCacheException subtype that only forwards its message and cause, so callers can
 * catch this case on its own.
 */
package com.tencent.qqgamemi.srp.videoproxy;

public class InterruptedProxyCacheException extends ProxyCacheException {

    public InterruptedProxyCacheException(String message, Throwable cause) {
        super(message, cause);
    }

}
