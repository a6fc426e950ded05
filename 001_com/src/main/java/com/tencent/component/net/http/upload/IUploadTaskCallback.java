package com.tencent.component.net.http.upload;

/**
 * Told of one upload task's progress, result and state changes (the UploadTask.uploadTaskCallback
 * field). Calls come from the upload threads.
 */
public interface IUploadTaskCallback {
    void onUploadProgress(UploadTask task, long totalSize, long sentDataSize);

    void onUploadSucceed(UploadTask task, Object result);

    void onUploadError(UploadTask task, int errorCode, String errorMsg);

    void onUploadStateChange(UploadTask task, int taskStatus);
}
