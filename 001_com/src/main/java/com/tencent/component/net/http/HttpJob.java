/*
 * Holds one request's URL along with three objects created once for each job. A TaskState tracks
 * whether the job is running or failed and keeps its error. A TaskHandle is empty, and handlers
 * fill a ResponseInfo with the length, type, encoding and body. Each TaskError subclass pairs an
 * AsyncHttpResult.FailDescription reason code with a payload such as a message, status code or
 * throwable.
 */
package com.tencent.component.net.http;

import android.text.TextUtils;

import com.tencent.component.utils.Preconditions;

public class HttpJob {
    private final String url;
    private final TaskState state = new TaskState();
    private final TaskHandle handle = new TaskHandle();
    private final ResponseInfo info = new ResponseInfo();

    public HttpJob(String url) {
        // Rejects a null or empty URL through Preconditions.checkArgument.
        Preconditions.checkArgument(!TextUtils.isEmpty(url));
        this.url = url;
    }

    public TaskState getState() {
        return state;
    }

    public ResponseInfo getInfo() {
        return info;
    }

    /**
     * Handlers write these public fields directly; content is typed Object, and
     * DefaultHttpTaskHandler stores a byte array in it.
     */
    public static final class ResponseInfo {
        /**
         * This is the declared length from the entity or the Content-Length header, and
         * DefaultHttpTaskHandler sets -1 when neither gives one.
         */
        public long contentLength;
        /**
         * This is the number of bytes actually read, which can differ from contentLength.
         */
        public long bodyLength;
        public String contentType;
        public String contentEncoding;
        public Object content;
        public boolean contentFlag;

        ResponseInfo() {

        }
    }

    // state values: 1 = running, 2 = failed (initial), 3 = done
    public static final class TaskState {
        public int code;
        private int state = 2;
        private HttpJob.TaskError error;

        public TaskState() {

        }

        public final void markRunning() {
            this.state = 1;
        }

        public boolean isRunning() {
            return this.state == 1;
        }

        public final void markFailed(HttpJob.TaskError error) {
            this.state = 2;
            this.error = error;
        }

        public boolean isFailed() {
            return this.state == 2;
        }

        /**
         * Returns the error only while failed; after markRunning the old error stays stored but is
         * hidden.
         */
        public HttpJob.TaskError getError() {
            return isFailed() ? error : null;
        }

        public final boolean isDone() {
            return state == 3;
        }
    }

    public static final class TaskHandle {

        TaskHandle() {

        }
    }

    public static abstract class TaskError {
        public int code;
        public Object payload;

        /**
         * code holds a FailDescription reason, and payload holds the detail for that reason.
         */
        public TaskError(int code, Object payload) {
            this.code = code;
            this.payload = payload;
        }
    }

    public static class StorageFullError extends TaskError {
        public StorageFullError() {
            super(AsyncHttpResult.FailDescription.REASON_FAIL_STORAGE, "storage is not enough!");
        }
    }

    public static class NetworkUnavailableError extends TaskError {
        public NetworkUnavailableError() {
            super(AsyncHttpResult.FailDescription.REASON_FAIL_NETWORK_UNAVAILABLE, "Network unavailable!");
        }
    }

    public static class StatusError extends TaskError {

        public StatusError(int statusCode) {
            // The HTTP status is boxed as the payload under the general network reason.
            super(AsyncHttpResult.FailDescription.REASON_FAIL_NETWORK, Integer.valueOf(statusCode));
        }
    }

    public static class ExceptionError extends TaskError {
        public ExceptionError(Throwable e) {
            super(AsyncHttpResult.FailDescription.REASON_FAIL_EXCEPTION, e);
        }

    }

    public static class MessageError extends TaskError {

        public MessageError(String message) {
            super(AsyncHttpResult.FailDescription.REASON_FAIL_CONTENT, message);
        }
    }



}
