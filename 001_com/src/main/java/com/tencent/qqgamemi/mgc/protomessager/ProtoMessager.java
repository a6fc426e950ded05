package com.tencent.qqgamemi.mgc.protomessager;

import com.squareup.wire.Message;
import com.tencent.qqgamemi.mgc.base.BaseError;
import com.tencent.qqgamemi.mgc.base.ErrorFactoryPb;
import com.tencent.qqgamemi.mgc.connection.SSOAuthType;
import com.tencent.qqgamemi.mgc.log.ALog;
import com.tencent.qqgamemi.mgc.pb.PBRequest;
import com.tencent.qqgamemi.mgc.pb.PBSender;
import com.tencent.qqgamemi.mgc.pb.ProtoUtils;

import java.io.IOException;

/**
 * Runs one request at a time per instance and reports its outcome to the current listener.
 */
public abstract class ProtoMessager<PARAM , RESULT, STATUS> extends ProtoParserDiv<PARAM, RESULT, STATUS> {
    private static final ALog.ALogger logger = new ALog.ALogger("ProtoMessager", "ProtoMessager");

    private ProtoMessager<PARAM, RESULT, STATUS>.PBSenderAdapter mPBSenderAdapter = new PBSenderAdapter();
    private OnProtoMessagerListener<RESULT, STATUS> mListener;

    /**
     * isRunning is cleared when the sender reports a response or an error, whether or not the
     * request was canceled.
     */
    private boolean isCanceled;
    private boolean isRunning;

    private PBSender<PARAM> mPBSender = new PBSender<PARAM>();
    private PARAM[] mParams;

    public void setOnProtoMessagerListener(OnProtoMessagerListener<RESULT, STATUS> listener) {
        this.mListener = listener;
    }

    public void sendRequest(PARAM... params) {

        // A second call while one is in flight is not queued; the listener gets BUSY and these
        // params are dropped.
        if (isRunning) {
            if (mListener != null) {
                mListener.onError(ProtoError.BUSY);
            }
        } else {
            isCanceled = false;
            isRunning = true;
            mParams = params;
            mPBSender.sendRequest(getCommand(), getSubCmd(), params,
                    mPBSenderAdapter);
        }
    }

    @Deprecated
    public void sendRequest(OnProtoMessagerListener<RESULT, STATUS> listener, PARAM... params) {
        setOnProtoMessagerListener(listener);
        sendRequest(params);
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void setTimeout(int timeout) {
        mPBSender.setTimeout(timeout);
    }

    public <M extends Message> M parseFrom(byte[] data,
            Class<M> type) throws IOException {
        return ProtoUtils.parseFrom(data, type);
    }

    protected void reportProtoStatus(int cmd, String subcmd) {

    }

    /**
     * Does not stop the send. The pending response or error is swallowed, and later calls stay
     * silent until a new listener is set.
     */
    public void cancelAllRequest() {
        isCanceled = true;
        mListener = null; // release the listener
    }

    public PARAM[] getParams() {
        return mParams;
    }

    protected OnProtoMessagerListener<RESULT, STATUS> getListener() {
        return mListener;
    }

    /**
     * Retrieve user identity when send request. It could only retrieve when
     * call this method in {@link #buildRequestData(Object[])}
     */
    protected String getUUid() {
        return mPBSenderAdapter.getUUid();
    }

    /**
     * Retrieve user open id when send request. It could only retrieve when
     * call this method in {@link #buildRequestData(Object[])}
     */
    protected String getOpenid() {
        return mPBSenderAdapter.getOpenid();
    }

    /**
     * Retrieve login type from sender framework in
     * {@link #buildRequestData(Object[])} method. The value could only
     * queried in this method being called.
     */
    protected SSOAuthType getAuthType() {
        return mPBSenderAdapter.getAuthType();
    }

    /**
     * Maps sender errors onto ProtoError; anything other than timeout, format or network-invalid
     * becomes OTHER_ERROR.
     */
    private void handleError(int cmd, int subCmd, BaseError _error) {

        logger.i("onTimeout: cmd=" + cmd + " subcmd=" + subCmd + " param[0]="
                + (mParams != null && mParams.length > 0 ? mParams[0] : "null"));
        // Cleared before the cancel check, so a canceled request still frees the instance for the
        // next sendRequest.
        isRunning = false;

        if (isCanceled) {
            logger.i("handleError: Ignore canceled request error");
            return;
        } else if (_error == ErrorFactoryPb.TIMEOUT) {
            notifyError(ProtoError.TIMEOUT, null);
        } else if (_error == ErrorFactoryPb.FORMAT_ERROR) {
            notifyError(ProtoError.FORMAT_ERROR, null);
        } else if (_error == ErrorFactoryPb.NETWORK_INVALID) {
            notifyError(ProtoError.SEND_ERROR, null);
        } else {
            notifyError(ProtoError.OTHER_ERROR, null);
        }
    }

    private void handleResponse(int cmd, int subCmd, byte[] data) {
        logger.i("onMessage: cmd=" + cmd + " subcmd=" + subCmd + " param[0]="
                + (mParams != null && mParams.length > 0 ? mParams[0] : "null"));

        RESULT result;
        isRunning = false;

        if (isCanceled) {
            logger.i("onMessage: Ignore canceled request response");
            return;
        }

        // An empty body is treated as a malformed reply and never reaches parseResponse.
        if (data == null || data.length == 0) {
            logger.e("server return empty data: ");
            notifyError(ProtoError.FORMAT_ERROR, null);
            return;
        }

        // Wire parse failures surface as several unchecked exception types; all of them except
        // IOException are reported as FORMAT_ERROR.
        try {
            result = parseResponse(data);

            notifyResult(getStatus(), result);
        } catch (IOException e) {
            logger.e("Transmission error:  exception=" + e);
            notifyError(ProtoError.IO_ERROR, e);
        } catch (IllegalStateException e) {
            // In fact, It's also caused by IOException. But wire does
            // not throw IOException when parseFrom failed. It throws
            // IllegalStateException instead
            logger.e("Server error[bad pb format]: exception=" + e);
            notifyError(ProtoError.FORMAT_ERROR, e);
        } catch (ArrayIndexOutOfBoundsException e) {
            logger.e("Server error[bad data length]: exception=" + e);
            notifyError(ProtoError.FORMAT_ERROR, e);
        } catch (IllegalArgumentException e) {
            logger.e("Server error[bad pb format]: exception=" + e);
            notifyError(ProtoError.FORMAT_ERROR, e);
        }
    }

    private void notifyResult(STATUS status, RESULT resutl) {
        if (mListener != null) {
            mListener.onResult(status, resutl);
        }
    }

    private void notifyError(ProtoError error, Exception e) {
        // The exception, or null, is attached to the error object before the listener sees it.
        error.setException(e);
        if (mListener != null) {
            mListener.onError(error);
        }
    }

    /**
     * Bridges PBSender callbacks into this messager. Keeps the login state from the latest build
     * so getUUid, getOpenid and getAuthType can read it.
     */
    private class PBSenderAdapter implements PBSender.OnPBSenderListener<PARAM> {
        private PBSender.LoginState mLoginState;

        @Override
        public byte[] onBuildRequestData(PBRequest<PARAM> request,
                PBSender<PARAM>.LoginState loginState) {
            // Stored before buildRequestData runs, so those getters return this request's identity
            // while it runs.
            mLoginState = loginState;
            return ProtoMessager.this.buildRequestData(request.params);
        }

        @Override
        public void onError(PBRequest<PARAM> request, BaseError error) {
            ProtoMessager.this.handleError(request.command, request.subcmd,
                    error);
        }

        @Override
        public void onResponse(PBRequest<PARAM> request, byte[] data) {
            ProtoMessager.this.handleResponse(request.command, request.subcmd,
                    data);
        }

        /**
         * read the uuid while sending proto (e.g. in onBuildRequestData),
         * the value of result is undefined in other phase
         */
        protected String getUUid() {
            return mLoginState == null ? null : mLoginState.getUUid();
        }

        /**
         * read the openid while sending proto (e.g. in onBuildRequestData),
         * the value of result is undefined in other phase
         */
        protected String getOpenid() {
            return mLoginState == null ? null : mLoginState.getOpenid();
        }

        /**
         * read the open id type while sending proto (e.g. in
         * onBuildRequestData), the value of result is undefined in other phase
         */
        protected SSOAuthType getAuthType() {
            return mLoginState == null ? null : mLoginState.getAuthType();
        }

        /**
         * The SSO identity captured while sending; null when no login state
         * is known.
         */
        public String getSSOIdentity() {
            return mLoginState == null ? null : mLoginState.getSSOIdentity();
        }
    }
}
