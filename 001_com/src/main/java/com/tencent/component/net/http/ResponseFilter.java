package com.tencent.component.net.http;

import org.apache.http.HttpResponse;

/**
 * Decides whether a response's body is taken (DefaultHttpTaskHandler fails the job otherwise).
 */
public interface ResponseFilter {
    boolean accept(HttpJob job, HttpResponse resp);
}
