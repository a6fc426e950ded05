/*
 * Request listener that also reports download progress as the URL, bytes read so far, and
 * completion rate.
 */
package com.tencent.component.net.http.download;

import com.tencent.component.net.http.AsyncRequestListener;

public interface DownloadListener extends AsyncRequestListener
{
    void onDownloadProgress(String url, long readBytes, float completeRate);
}
