package com.tencent.component.net.http;

/**
 * The For variants also receive the job the error belongs to.
 */
public interface HttpCallback {
    void onError(HttpJob.TaskError error);

    void onErrorFor(HttpJob.TaskError error, HttpJob job);

    void onCancel(HttpJob.TaskError cancel);

    void onCancelFor(HttpJob.TaskError cancel, HttpJob job);

    void onRetry(HttpJob.TaskError retryInfo);

    void onComplete(HttpJob.TaskError result);
}
