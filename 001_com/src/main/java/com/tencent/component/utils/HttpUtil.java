package com.tencent.component.utils;

/**
 * Settings of the http clients the downloaders create.
 */
public class HttpUtil {

    public static class ClientOptions {
        /** Milliseconds to wait for the connection. */
        public int connectTimeout = 15000;
        /** Milliseconds to wait for data once connected. */
        public int soTimeout = 30000;
    }
}
