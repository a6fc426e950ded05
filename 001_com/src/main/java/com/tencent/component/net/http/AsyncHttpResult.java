package com.tencent.component.net.http;

import android.text.TextUtils;

import com.tencent.component.annotation.PluginApi;
import com.tencent.component.utils.AssertUtil;

/**
 * Encapsulate the http result,include {@link AsyncHttpResult.Status},{@link AsyncHttpResult.Process},{@link AsyncHttpResult.Content}.
 * 
 */
@PluginApi(since = 8)
public class AsyncHttpResult
{
    private final String mUrl;

    /**
     * Status, Process and Content are created once per result and never replaced; the getters hand
     * out these same mutable objects, so callers fill them in place.
     */
    private final Status mStatus = new Status();

    private final Process mProcess = new Process();

    private final Content mContent = new Content();

    /***
     * Generate AsyncHttpResult instance by a http url
     * 
     * @param url
     */
    @PluginApi(since = 300)
    public AsyncHttpResult(String url)
    {
        // The url must be non-empty; a null or empty url fails this assertion before any field is
        // set.
        AssertUtil.assertTrue(!TextUtils.isEmpty(url));
        mUrl = url;
    }

    /**
     * @return The http url
     */
    final String getUrl()
    {
        return mUrl;
    }

    /**
     * @return the http result status
     */
    @PluginApi(since = 8)
    public Status getStatus()
    {
        return mStatus;
    }

    /**
     * @return Http request process
     * */
    @PluginApi(since = 8)
    public Process getProcess()
    {
        return mProcess;
    }

    /**
     * @return Http result content, it includes response data.
     */
    @PluginApi(since = 8)
    public Content getContent()
    {
        return mContent;
    }

    /**
     * Storage http response result
     * 
     */
    @PluginApi(since = 8)
    public static final class Content
    {
        /**
         * http response content data
         * */
        @PluginApi(since = 8)
        public Object content;

        /**
         * content encoding
         * */
        @PluginApi(since = 8)
        public String encoding;

        /**
         * content type
         * */
        @PluginApi(since = 8)
        public String type;

        /**
         * Current receieved Http response data length
         * */
        @PluginApi(since = 8)
        public long receivedLength;

        /**
         * Http response data length
         * */
        @PluginApi(since = 8)
        public long contentLength;

        /**
         * No cache flag
         */
        @PluginApi(since = 8)
        public boolean noCache;

        /**
         * client ip
         * */
        @PluginApi(since = 8)
        public String clientip;

        /**
         * Package-private, so only this package creates Content; other code reaches it through
         * getContent().
         */
        @PluginApi(since = 8)
        Content()
        {
        }
    }

    /***
     * Encapsulate Http request process,include start time,end time, duration.
     * 
     */
    @PluginApi(since = 8)
    public static final class Process
    {
        /**
         * When the Http request start
         * */
        @PluginApi(since = 8)
        public long startTime;

        /**
         * When the Http request end
         * */
        @PluginApi(since = 8)
        public long endTime;

        /**
         * The whole Http request total time
         * */
        @PluginApi(since = 8)
        public long duration;

        /**
         * Package-private, so only this package creates Process; other code reaches it through
         * getProcess().
         */
        @PluginApi(since = 8)
        Process()
        {
        }

        /**
         * Set Http request start time and end time
         * */
        @PluginApi(since = 8)
        public void setDuration(long start, long end)
        {
            startTime = start;
            endTime = end;
            // Duration is end minus start in whatever unit the caller passes, e.g. start 1000, end
            // 1250 gives 250. Nothing checks the order, so end before start gives a negative
            // duration.
            duration = endTime - startTime;
        }
    }

    /**
     * Encapsulate Http request result.
     * Http request result has three states :RETRYING、FAILED、SUCCEED
     * 
     */
    @PluginApi(since = 8)
    public static final class Status
    {
        /**
         * If the Http request succeed,the state is STATE_SUCCED
         * */
        private static final int STATE_SUCCEED = 1;

        /**
         * If the Http request fail,the state is STATE_FAILED
         */
        private static final int STATE_FAILED = 2;

        /**
         * If the Http request is retrying,the state is STATE_RETRYING
         * */
        private static final int STATE_RETRYING = 3;

        /**
         * Current state of the http request
         * */
        private int state = STATE_FAILED;

        /**
         * Http response status code
         */
        public int httpStatus;

        /**
         * Fail to http request reason,the model include several fail reason.
         * */
        private FailDescription failReason;

        /**
         * set http request state succeed
         */
        @PluginApi(since = 300)
        public final void setSucceed()
        {
            // The previous fail reason is kept, but getFailReason hides it once the state is no
            // longer failed.
            this.state = STATE_SUCCEED;
        }

        /**
         * @return true mean Http request succeed, false mean Http request fail
         */
        @PluginApi(since = 8)
        public boolean isSucceed()
        {
            return (this.state == STATE_SUCCEED);
        }

        /**
         * set http request state fail
         */
        @PluginApi(since = 300)
        public final void setFailed(FailDescription reason)
        {
            // The reason is stored as given and may be null; getFailReason then returns null even
            // though isFailed is true.
            this.state = STATE_FAILED;
            this.failReason = reason;
        }

        /**
         * @return true mean Http request fail, false mean Http request succeed
         */
        @PluginApi(since = 8)
        public boolean isFailed()
        {
            // A fresh Status starts as failed with no reason, so this is true until setSucceed or
            // setRetrying is called.
            return (this.state == STATE_FAILED);
        }

        /**
         * Get Http request fail reason
         * 
         * @return the Http request fail reason
         */
        @PluginApi(since = 8)
        public FailDescription getFailReason()
        {
            // Returns null unless the state is failed, so a stale reason is not reported after
            // setSucceed or setRetrying.
            return isFailed() ? this.failReason : null;
        }

        /**
         * get fail reason exception type.
         * if the http request cause exception,then obtain the exception.
         */
        @PluginApi(since = 8)
        public Throwable getFailException()
        {
            FailDescription failReason = getFailReason();
            // The cast relies on REASON_FAIL_EXCEPTION descriptions holding a Throwable in
            // extraInfo, as NetworkExceptionDescription does; any other object there throws
            // ClassCastException.
            return (failReason != null && failReason.failType == FailDescription.REASON_FAIL_EXCEPTION) ? (Throwable) failReason.extraInfo
                    : null;
        }

        /**
         * set http request state retrying
         */
        @PluginApi(since = 300)
        public final void setRetrying()
        {
            // Retrying is neither succeeded nor failed, so getFailReason and getFailException
            // return null while retrying.
            this.state = STATE_RETRYING;
        }

        /**
         * @return true mean Http request is retrying
         */
        @PluginApi(since = 300)
        public final boolean isRetrying()
        {
            return (this.state == STATE_RETRYING);
        }
    }

    /**
     * An abstract interface to describe why Http request failed
     */
    @PluginApi(since = 8)
    public static abstract class FailDescription
    {
        /**
         * None fail
         */
        @PluginApi(since = 8)
        public static final int REASON_FAIL_NONE = 0;

        /**
         * fail reason: Storage unavailable
         */
        @PluginApi(since = 8)
        public static final int REASON_FAIL_STORAGE = 2;

        /**
         * Failure occurred during network transverse procedure
         */
        @PluginApi(since = 8)
        public static final int REASON_FAIL_NETWORK = 3;

        /**
         * java exception
         */
        @PluginApi(since = 8)
        public static final int REASON_FAIL_EXCEPTION = 4;

        /**
         * Failure occurred during content validation
         */
        @PluginApi(since = 8)
        public static final int REASON_FAIL_CONTENT = 5;

        /**
         * Network unavailable
         */
        @PluginApi(since = 8)
        public static final int REASON_FAIL_NETWORK_UNAVAILABLE = 6;

        /**
         * Network timeout
         */
        public static final int REASON_FAIL_NETWORK_TIMEOUT = 7;

        /**
         * Canceled by user
         */
        public static final int REASON_FAIL_CANCELED = 8;

        /**
         * Fail type
         */
        @PluginApi(since = 8)
        public int failType;

        /**
         * Additional information of this failure which may include exception
         * and other objects
         */
        @PluginApi(since = 8)
        public Object extraInfo;

        /**
         * The reason is not checked against the REASON_FAIL_ constants; each subclass fixes it and
         * chooses the extra type its description() casts to.
         */
        public FailDescription(int reason, Object extra)
        {
            failType = reason;
            extraInfo = extra;
        }

        /**
         * Error message
         * 
         * @return Error log message
         */
        @PluginApi(since = 8)
        public abstract String description();
    }

    /***
     * When storage invalid, because the http request can not save http
     * response data.
     */
    public static class StorageFailDescription extends FailDescription
    {

        public StorageFailDescription()
        {
            super(REASON_FAIL_STORAGE, "storage is not enough!");
        }

        @Override
        public String description()
        {
            // The cast holds because the constructor always stores a String.
            return (String) extraInfo;
        }
    }

    /**
     * Java thrown a exception,cause the Http request fail.
     */
    public static class NetworkExceptionDescription extends FailDescription
    {

        public NetworkExceptionDescription(Throwable extra)
        {
            super(REASON_FAIL_EXCEPTION, extra);
        }

        @Override
        public String description()
        {
            // With no exception the text is "NetworkException occurs ()"; a Throwable whose
            // message is null gives "(null)" through string concatenation.
            return "NetworkException occurs (" + (extraInfo != null ? ((Throwable) extraInfo).getMessage() : "") + ")";
        }
    }

    /***
     * If the network unavailable,the http request fail.
     * 
     * 
     */
    public static class NetworkUnavailableDescription extends FailDescription
    {
        public NetworkUnavailableDescription()
        {
            super(REASON_FAIL_NETWORK_UNAVAILABLE, "Network unavailable!");
        }

        @Override
        public String description()
        {
            return (String) extraInfo;
        }
    }

    /***
     * if the Http response data not valid,cause the http request fail.
     * 
     * 
     */
    public static class ContentTypeMismatchDescription extends FailDescription
    {

        public ContentTypeMismatchDescription(String expectedType)
        {
            super(REASON_FAIL_CONTENT, expectedType);
        }

        @Override
        public String description()
        {
            // extraInfo holds the expected type passed to the constructor, e.g. "ContentType
            // invalid (text/html)".
            return "ContentType invalid (" + extraInfo + ")";
        }
    }

    /***
     * if the Http response data not valid,cause the http request fail.that
     * because the http request is under the http protocol criterion.
     */
    public static class NetworkFailDescription extends FailDescription
    {
        /**
         * If Http response data not valid, the error code is ERROR_NO_RESPONSE_DATA
         * */
        public static final int ERROR_NO_RESPONSE_DATA = -10900;

        public NetworkFailDescription(int code)
        {
            // The code is boxed into extraInfo, e.g. ERROR_NO_RESPONSE_DATA gives "Http request
            // failed (-10900)".
            super(REASON_FAIL_NETWORK, code);
        }

        @Override
        public String description()
        {
            return "Http request failed (" + extraInfo + ")";
        }
    }

}
