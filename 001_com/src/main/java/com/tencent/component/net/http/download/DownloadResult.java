/*
 * HTTP result that also carries a local file path. The path stays null until setPath is called.
 */
package com.tencent.component.net.http.download;

import com.tencent.component.net.http.AsyncHttpResult;

public class DownloadResult extends AsyncHttpResult {
 
    private String mPath;

    public DownloadResult(String url) {
        super(url);
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }

}
