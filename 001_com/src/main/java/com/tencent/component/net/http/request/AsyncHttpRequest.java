package com.tencent.component.net.http.request;

/**
 * One request of the async http engine: the url it goes to and the identifier under which the
 * engine keeps it (the url itself unless a subclass says otherwise).
 */
public abstract class AsyncHttpRequest {

    private String mUrl;

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getIdentifier() {
        return mUrl;
    }
}
