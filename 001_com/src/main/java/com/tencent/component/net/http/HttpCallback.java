/*
 * Declares the callbacks an HttpTask uses for error, cancel, retry and completion, with per-job
 * variants for error and cancel.
 */
package com.tencent.component.net.http;

import com.tencent.component.net.http.task.HttpTask;

public interface HttpCallback {
    void onError(HttpTask task);

    void onErrorFor(HttpTask task, HttpJob job);

    void onCancel(HttpTask task);

    void onCancelFor(HttpTask task, HttpJob job);

    void onRetry(HttpTask task);

    void onComplete(HttpTask task);
}
