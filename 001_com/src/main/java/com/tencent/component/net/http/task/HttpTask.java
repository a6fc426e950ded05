package com.tencent.component.net.http.task;

/**
 * One HTTP request handed to the Uploader: the URL and the bytes posted to it.
 */
public class HttpTask {
    public final String url;
    public final byte[] data;

    public HttpTask(String url, byte[] data) {
        this.url = url;
        this.data = data;
    }
}
