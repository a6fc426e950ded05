package com.tencent.component.net.http.request;

/**
 * A GET request of the async http engine.
 */
public class AsyncHttpGetRequest extends AsyncHttpRequest {
}
