/*
 * GET request that pairs a network URL with a local file path. The constructor asserts that both
 * are valid before storing them. The request's identifier is the URL itself, so two requests for
 * the same URL share an identifier whatever their paths.
 */
package com.tencent.component.net.http.download;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.tencent.component.net.http.request.AsyncHttpGetRequest;
import com.tencent.component.utils.AssertUtil;

public class DownloadRequest extends AsyncHttpGetRequest {

    private final String mUrl;

    private final String mPath;

    public DownloadRequest(String url, String path) {
        // The check runs before any field is set, so an empty path or a non-network URL fails
        // here.
        AssertUtil.assertTrue(checkParameter(url, path));
        mPath = path;
        mUrl = url;
        setUrl(url);
    }

    public static boolean checkParameter(String url, String path) {
        return checkUrl(url) && !TextUtils.isEmpty(path);
    }

    public static String generateUrlKey(String url) {
        return url;
    }

    /**
     * URLUtil.isNetworkUrl accepts only http and https URLs.
     */
    private static boolean checkUrl(String url) {
        return !TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url);
    }

    public String getPath() {
        return mPath;
    }

    @Override
    public String getIdentifier() {
        return generateUrlKey(mUrl);
    }

}
