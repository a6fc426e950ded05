package com.tencent.component.net.http.download;

import android.content.Context;

import com.tencent.component.utils.HttpUtil;

/**
 * The downloader for scripts (NetworkManager.getScriptDownloader), with the caller's client
 * settings.
 */
public class ScriptDownloader extends Downloader {

    public ScriptDownloader(Context context, HttpUtil.ClientOptions options) {
        super(context, options);
    }
}
