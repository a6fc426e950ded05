package com.tencent.qqgamemi.srp.aws.upload;

import java.io.File;

/**
 * Uploads one file to the object store through the shared TransferUtilityWrap, under the key the
 * subclass gives for the file and with its content type. The caller's param goes back with each
 * callback; an UploaderTask param has its state and sizes kept up to date by the transfer.
 */
public abstract class AWSUploader<T> {

    protected final TransferUtilityWrap transferUtilityWrap;

    public AWSUploader(TransferUtilityWrap transferUtilityWrap) {
        this.transferUtilityWrap = transferUtilityWrap;
    }

    public interface UploaderListener<T> {
        void onStateChanged(T param, String filePath, UploadState state);

        void onProgressChanged(T param, String filePath, long current, long total, int percentage);

        void onError(T param, String filePath);
    }

    /**
     * @return the transfer id (for pause, resume and cancel), or -1 when the upload could not start
     */
    public int upload(final T param, final String filePath, final UploaderListener<T> listener) {
        String key = getUploadKey(filePath);
        if (key == null || transferUtilityWrap == null) {
            return -1;
        }
        UploaderTask task = param instanceof UploaderTask ? (UploaderTask) param : null;
        return transferUtilityWrap.upload(key, new File(filePath), getMetaContentType(), task,
                new TransferUtilityWrap.TransferListener() {
                    @Override
                    public void onStateChanged(int id, UploadState state) {
                        if (listener != null) {
                            listener.onStateChanged(param, filePath, state);
                        }
                    }

                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                        if (listener != null) {
                            int percentage = bytesTotal > 0 ? (int) (bytesCurrent * 100 / bytesTotal) : 0;
                            listener.onProgressChanged(param, filePath, bytesCurrent, bytesTotal, percentage);
                        }
                    }

                    @Override
                    public void onError(int id, Exception e) {
                        if (listener != null) {
                            listener.onError(param, filePath);
                        }
                    }
                });
    }

    /**
     * The address the uploaded file is read from: the store's address of its key.
     */
    protected String getAWSUploadFileUrl(String filePath) {
        return transferUtilityWrap.getObjectUrl(getUploadKey(filePath));
    }

    /**
     * The object key of the file in the store, or null when the file cannot be uploaded.
     */
    protected abstract String getUploadKey(String filePath);

    protected abstract String getMetaContentType();
}
