/*
 * Drives one protobuf request and reply exchange for a subclass that supplies the command pair,
 * the request encoding and the reply handling. send stores the callback and param on the instance,
 * lazily builds a RequestTask and a ResultCallback, and hands the param to the task. The task
 * calls back into buildRequest and decodes the reply bytes into rspClass. ResultCallback then
 * routes the outcome to a pending resend, a dropped reply when cancelled, a FAILURE error for a
 * null reply, or handleResponse. The busy, pending and cancelled flags are shared between these
 * paths.
 */
package com.tencent.qqgamemi.srp.proxy;

import com.squareup.wire.Message;
import com.tencent.component.utils.logging.Logger;
import com.tencent.qqgamemi.pbware.protomessager.ProtoError;
import com.tencent.qqgamemi.pbware.protomessager.ProtoMessager;
import com.tencent.qqgamemi.pbware.protomessager.RequestListener;
import com.tencent.qqgamemi.srp.invite.LoginManager;

import java.io.IOException;

import okio.ByteString;

public abstract class BaseProxy<Param, Rsp extends Message> {

    private String logTag = "BaseProxy";

    protected final Class<Rsp> rspClass;
    protected BaseProxy<Param, Rsp>.RequestTask requestTask;
    protected BaseProxy<Param, Rsp>.ResultCallback resultCallback;
    protected Callback callback;

    protected Param param;

    /**
     * Set when the messager reports BUSY; the next success or non-BUSY error then resends the
     * current param instead of finishing.
     */
    protected boolean pending;
    /**
     * True from send until a reply or a non-BUSY error arrives with no resend pending; while it is
     * true, send refuses new requests.
     */
    protected boolean busy;
    protected boolean cancelled;

    protected abstract int getCmd();
    protected abstract int getSubCmd();
    protected abstract byte[] buildRequest(Param param);
    protected abstract void handleResponse(Rsp rsp);

    public BaseProxy(Class<Rsp> rspClass) {
        this.rspClass = rspClass;

        // Every proxy construction asks LoginManager to connect before any request is sent.
        LoginManager.getInstance().connect();
    }


    /**
     * Returns false without sending when a request is already in flight or param is null;
     * otherwise it replaces callback and param and starts the first try.
     */
    public boolean send(Callback callback, Param param) {
        if (busy) {
            Logger.w(logTag, "BUSY");
            return false;
        }

        if (param == null) {
            Logger.e(logTag, "param is null");
            return false;
        }

        initHelpers();

        this.callback = callback;
        this.param = param;

        busy = true;
        cancelled = false;

        startRequest(Boolean.TRUE);
        return true;
    }

    /**
     * Same as send, but skips the busy check and leaves busy unchanged, so a second call
     * overwrites callback and param while an earlier request may still be answering to them.
     */
    public boolean sendIgnoreBusy(BaseProxy.Callback callback, Param param) {
        if (param == null) {
            Logger.e(logTag, "param is null");
            return false;
        }

        initHelpers();

        this.callback = callback;
        this.param = param;

        cancelled = false;

        startRequest(Boolean.TRUE);
        return true;
    }

    protected void startRequest(Boolean isFirstTry)
    {
        Logger.i(logTag, String.format("about to [%s]postReq. param = %s", isFirstTry ? "0" : "1", param));
        // Clearing pending here means a resend it triggered happens once, unless another BUSY
        // error arrives.
        pending = false;
        requestTask.setListener(resultCallback);
        requestTask.send(param);
    }

    protected void initHelpers() {
        if (requestTask == null) {
            requestTask = new RequestTask();
        }
        if (resultCallback == null) {
            resultCallback = new ResultCallback();
        }
    }


    protected class RequestTask extends ProtoMessager<Param, Rsp, Boolean> {

        @Override
        protected int getCmd() {
            return BaseProxy.this.getCmd();
        }

        @Override
        protected int getSubCmd() {
            return BaseProxy.this.getSubCmd();
        }

        @SafeVarargs
        @Override
        protected final byte[] encode(Param... params) {
            // Only the first argument is encoded; startRequest always passes exactly one param.
            Param param = params[0];
            return BaseProxy.this.buildRequest(param);
        }

        @Override
        public Rsp parseResult(byte[] data) {
            Rsp rsp = null;
            try {
                // On an IOException the error is logged and null is returned instead of throwing.
                rsp = decode(transformResponse(data), rspClass);
            } catch (IOException ex) {
                Logger.e(logTag, "parseResponse failed: " + ex.toString());
            }
            return rsp;
        }
    }

    /**
     * Subclass overrides this method in case the data returned from
     * the server would need to be preprocessed.
     *
     * @param data
     *            the content returned from the server
     * @return the processed data
     */
    protected byte[] transformResponse(byte[] data) {
        return data;
    }

    protected class ResultCallback implements
            RequestListener<Rsp, Boolean> {

        @Override
        public void onSuccess(Boolean isFirstRequest,
                Rsp rsp) {
            // A queued resend takes priority: this reply is discarded and the param is sent again,
            // with busy still true.
            if(pending) {
                BaseProxy.this.startRequest(Boolean.FALSE);
                return;
            }

            BaseProxy.this.busy = false;

            if (cancelled) {
                Logger.d(logTag, "the req has been cancelled, so ignore onResult");
            } else if (rsp == null) {
                // A null reply is reported as FAILURE with an empty message after onReset, so
                // handleResponse never receives null from this path.
                Logger.e(logTag, "onResult. rsp = null");
                onReset();
                if (null != callback) {
                    callback.onError(Callback.FAILURE, "");
                }
            } else {
                handleResponse(rsp);
            }
        }

        @Override
        public void onError(ProtoError error) {
            Logger.e(logTag, String.format("onError(%s)", error.getMessage()));
            // BUSY does not end the request: no callback is made and busy stays true, so the
            // running request's outcome triggers the resend.
            if (error == ProtoError.BUSY) {
                // the request is sent again once the running one has finished
                Logger.d(logTag, "set isPending to true");
                pending = true;
            } else {
                if(pending) {
                    BaseProxy.this.startRequest(Boolean.FALSE);
                    return;
                }

                busy = false;

                if (cancelled) {
                    Logger.d(logTag, "the req has been cancelled, so ignore onError");
                } else {
                    onReset();
                    if (null != callback) {
                        // The error code passed on is the ProtoError ordinal, not a server result
                        // code.
                        callback.onError(error.ordinal(), error.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Hook run before a failure is reported to the callback; it does nothing by default.
     */
    protected void onReset() {
    }

    /**
     * SUCCESS is 0 and FAILURE is -1; ApplyUploadVideoProxy compares the server result code
     * against SUCCESS.
     */
    public interface Callback<Param> {
        Integer SUCCESS = Integer.valueOf(0);
        Integer FAILURE = Integer.valueOf(-1);

        void onSuccess(Param param);
        void onError(Integer error, String errMsg);
    }

    public static ByteString bytesToByteString(byte[] bytes) {
        return bytes != null ? ByteString.of(bytes, 0, bytes.length)
                : null;
    }

    /**
     * A null string becomes ByteString.EMPTY rather than null, while byteStringToString returns
     * null for a null ByteString.
     */
    public static ByteString stringToByteString(String s) {
        return stringToByteStringOr(s, ByteString.EMPTY);
    }

    public static ByteString stringToByteStringOr(String s,
            ByteString defaultValue) {
        return s != null ? ByteString.a(s) : defaultValue;
    }

    public static String byteStringToString(ByteString byteString) {
        return byteStringToStringOr(byteString, null);
    }

    public static String byteStringToStringOr(ByteString byteString,
            String defaultValue) {
        return byteString != null ? byteString.a() : defaultValue;
    }

    /**
     * Unboxes a possibly null Integer: integerOrDefault(null, -1) is -1 and integerOrDefault(7,
     * -1) is 7.
     */
    public static int integerOrDefault(Integer value, int defaultValue) {
        return value != null ? value.intValue() : defaultValue;
    }
}
