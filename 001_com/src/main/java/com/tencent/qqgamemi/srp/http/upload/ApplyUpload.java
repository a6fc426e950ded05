/*
 * Obtains an upload slot for a video task and defines the shape of the answer. getInstance creates
 * the single ApplyUpload on first use. apply reads the task's file path, video id, size, SHA-1 and
 * MD5 and hands them, with the caller's callback, to PBProxyManager; it returns nothing itself.
 * ApplyUploadResult holds the server address, check key, flags and return code, and compares by
 * value.
 */
package com.tencent.qqgamemi.srp.http.upload;

import com.tencent.qqgamemi.srp.protocol.pbproxy.PBProxyManager;

/**
 * Process-wide singleton. It asks PBProxyManager for an upload slot for a task; the answer
 * reaches the caller only through ApplyUploadCallback.
 */
public class ApplyUpload {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to
     * threads that skip the synchronized block.
     */
    private static volatile ApplyUpload instance;
    private String tag = "ApplyUpload";

    private ApplyUpload() {
    }

    /**
     * The outer null test avoids locking after the first call. The inner test stops two threads
     * that both passed the outer test from each creating an instance.
     */
    public static ApplyUpload getInstance() {
        if(instance == null) {
            synchronized(ApplyUpload.class) {
                if(instance == null) {
                    instance = new ApplyUpload();
                }
            }
        }

        return instance;
    }

    /**
     * uploadTask must be non-null, since its fields are read before the call; callback is passed
     * on as given.
     */
    public void apply(VideoUploadTask uploadTask, final ApplyUploadCallback callback) {
        PBProxyManager.getInstance().applyUploadVideoRequest(callback, uploadTask.uploadFilePath, uploadTask.videoId, uploadTask.fileSize, uploadTask.sha1, uploadTask.videoMD5);
    }

    public interface ApplyUploadCallback
    {
        void onApplyFinish(ApplyUploadResult result);
    }

    /**
     * The answer to an apply. ContentUploader builds its upload URL from ip and port and sends
     * checkkey with every piece.
     */
    public static class ApplyUploadResult
    {
        public String ip;
        public int port;
        public String checkkey;
        public String identityId;
        public boolean exists;
        public int retCode;
        public String retMsg;
        /**
         * Holds the computed hash, with 0 meaning not yet computed; transient keeps it out of Java
         * serialization.
         */
        private transient int hashCache;

        public ApplyUploadResult() {
            super();
        }

        public String toString() {
            StringBuilder value = new StringBuilder();
            value.append("ApplyUploadResult{");
            value.append("ip='");
            value.append(this.ip);
            value.append('\'');
            value.append(", port=");
            value.append(this.port);
            value.append(", checkkey='");
            value.append(this.checkkey);
            value.append('\'');
            value.append(", exists=");
            value.append(this.exists);
            value.append(", retCode=");
            value.append(this.retCode);
            value.append(", retMsg='");
            value.append(this.retMsg);
            value.append('\'');
            value.append('}');
            return value.toString();
        }

        /**
         * Two results are equal when port, exists, retCode, ip, checkkey and retMsg all match,
         * with two null strings counted as equal. identityId is not compared, and hashCode leaves
         * it out too, so the two methods stay consistent.
         */
        public boolean equals(Object o) {
            boolean result = true;

            if(o != this) {
                if(o == null || !(o instanceof ApplyUploadResult)) {
                    result = false;
                } else {
                    ApplyUploadResult result1 = (ApplyUploadResult)o;

                    if(this.port != result1.port || this.exists != result1.exists || this.retCode != result1.retCode || (this.ip == null? result1.ip != null:
                            !this.ip.equals(result1.ip)) || (this.checkkey == null? result1.checkkey != null:
                            !this.checkkey.equals(result1.checkkey)) || (this.retMsg == null? result1.retMsg != null:
                            !this.retMsg.equals(result1.retMsg))) {
                        result = false;
                    }
                }
            }

            return result;
        }

        /**
         * Folds the fields together with a factor of 31 and caches the sum. A result whose fields
         * are all null, zero or false hashes to 0, which reads as an empty cache, so it is
         * recomputed on every call. The cache is never cleared, so a field changed after the first
         * call leaves the old hash in place.
         */
        public int hashCode() {
            int hashCode = this.hashCache;

            if(hashCode == 0) {
                hashCode = this.ip != null? this.ip.hashCode():0;
                hashCode = (hashCode * 31 + this.port) * 31;
                int result = this.checkkey != null? this.checkkey.hashCode():0;
                hashCode = (hashCode + result) * 31;
                result = this.exists?1:0;
                hashCode = (hashCode + result) * 31;
                result = this.retCode;
                hashCode = (hashCode + result) * 31;
                result = 0;
                if(this.retMsg != null) {
                    result = this.retMsg.hashCode();
                }
                this.hashCache = hashCode + result;
            }

            return this.hashCache;
        }
    }
}
