package com.tencent.component.net.http.download;

import android.content.Context;

/**
 * The downloader the image loader shares (NetworkManager.getImageDownloader): its own task table,
 * so image downloads and other downloads of one url don't join.
 */
public class ImageDownloader extends Downloader {

    public ImageDownloader(Context context) {
        super(context);
    }
}
