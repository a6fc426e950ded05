/*
 * Base for one-request-at-a-time protobuf calls over ProtoMessager. A subclass supplies the
 * command and subcommand, turns its Param into request bytes and turns the decoded Rsp into
 * callback calls. postReq stores the callback and Param, creates the Messager and Listener on
 * first use, and sends. Three flags coordinate the flow: isBusy blocks a second postReq until a
 * result, error or cancel arrives; isPending marks a BUSY answer so the next result or error
 * resends the same Param; isCancelled swallows a cancelled request's outcome.
 */
package com.tencent.qqgamemi.srp.protocol.pbproxy;

import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.squareup.wire.Message;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.pbware.log.ALog;
import com.tencent.qqgamemi.pbware.protomessager.OnProtoMessagerListener;
import com.tencent.qqgamemi.pbware.protomessager.ProtoError;
import com.tencent.qqgamemi.pbware.protomessager.ProtoMessager;
import com.tencent.qt.base.net.Request;

import java.io.IOException;

import okio.ByteString;

public abstract class BaseProxy<Param, Rsp extends Message> {
    /**
     * ERROR_SUCCESS is an Integer, so subclasses compare server result codes with equals.
     */
    public interface Callback<Param> {
        public Integer ERROR_SUCCESS = 0;
        public Integer ERROR_UNKNOWN = -1;
        public String DEF_ERROR_MSG = "";

        void onResponse(Param param);
        void onError(Integer errorCode, String errorMson);
        void onCancel();
    }

    /**
     * Why a MessageListener request failed: a server error code, no network, or an exception.
     */
    public enum ProxyStatus {
        ERROR, NO_NETWORK, EXCEPTION
    }

    /**
     * Result callback of the requests that report their values positionally.
     */
    public interface MessageListener {
        void onSuccess(Object... results);
        void onError(ProxyStatus proxyStatus, String errorMsg);
        void onTimeOut(Request request);
    }

    protected class Messager extends ProtoMessager<Param, Rsp, Boolean> {
        @Override
        protected int getCommand() {
            return BaseProxy.this.getCommand();
        }

        @Override
        protected int getSubCmd() {
            return BaseProxy.this.getSubCmd();
        }

        @Override
        @SafeVarargs
        protected final byte[] buildRequestData(Param... params) {
            // Only the first argument is used; innerPostReq sends a single Param.
            Param param = params[0];
            return BaseProxy.this.convertParamToPBBuf(param);
        }

        @Override
        public Rsp parseResponse(byte[] data) throws IOException {
            Rsp rsp = null;
            try {
                // preParseFrom lets a subclass transform the raw bytes first. A parse failure is
                // logged and yields null, which Listener.onResult reports as ERROR_UNKNOWN.
                rsp = parseFrom(BaseProxy.this.preParseFrom(data), BaseProxy.this.rspClass);
            } catch (IOException e) {
                LogUtil.e(getLogTag(), "parseResponse failed: " + e.toString());
            }
            return rsp;
        }
    }

    protected class Listener implements OnProtoMessagerListener<Rsp, Boolean> {
        @Override
        public void onResult(Boolean aBoolean, Rsp rsp) {
            // A pending flag means an earlier attempt was refused as BUSY, so this outcome is
            // dropped and the stored Param is sent again; isBusy stays set.
            if (isPending) {
                innerPostReq(false);
            } else {
                // Cleared before the cancel check, so a cancelled request still frees the proxy
                // for the next postReq.
                isBusy = false;

                if (isCancelled) {
                    LogUtil.d(getLogTag(), "the req has been cancelled, so ignore onResult");
                } else {
                    if (rsp == null) {
                        LogUtil.e(getLogTag(), "onResult. rsp = null");
                        preOnErrorcallback();
                        if (callback != null) {
                            callback.onError(Callback.ERROR_UNKNOWN, Callback.DEF_ERROR_MSG);
                        }
                    } else {
                        // From here the subclass decides between onResponse and onError;
                        // preOnErrorcallback is not run on this path.
                        parseRspPB(rsp);
                    }
                }
            }
        }

        @Override
        public void onError(ProtoError protoError) {
            LogUtil.e(getLogTag(), String.format("onError(%s)", protoError.toHumanEasyReadText()));
            // BUSY neither finishes nor fails the request. It only marks it pending, and the
            // resend waits for the messager's next result or error.
            if (protoError == ProtoError.BUSY) {
                LogUtil.d(getLogTag(), "set isPending to true");
                isPending = true;
            } else {
                if (isPending) {
                    innerPostReq(false);
                } else {
                    isBusy = false;

                    if (isCancelled) {
                        LogUtil.d(getLogTag(), "the req has been cancelled, so ignore onError");
                    } else {
                        preOnErrorcallback();
                        if (callback != null) {
                            // The ProtoError's ordinal is passed as the error code, so these codes
                            // share the Integer slot with server result codes.
                            callback.onError(protoError.ordinal(), protoError.toHumanEasyReadText());
                        }
                    }
                }
            }
        }
    }

    protected Messager messager;
    protected Listener listener;

    /**
     * isBusy is set by postReq and cleared by the listener's final outcome or by the posted cancel
     * Runnable; postReqNoBusy neither checks nor sets it.
     */
    protected boolean isBusy;
    protected boolean isPending;
    protected boolean isCancelled;

    /**
     * callback and param hold the latest request; a new postReqNoBusy overwrites them even while a
     * request is in flight.
     */
    protected Callback callback;
    protected Param param;

    protected final Class<Rsp> rspClass;

    private Object[] args;

    protected String className = getClass().getSimpleName();
    protected String getLogTag() {
        // For example, "nibbleswan|GetUserInfoProxyEx" for that subclass.
        return String.format("nibbleswan|%s", className);
    }

    public BaseProxy(Class<Rsp> rspClass) {
        this.rspClass = rspClass;
    }

    /**
     * Returns false without sending when a request is still busy or param is null. Otherwise it
     * stores callback and param, clears any earlier cancel and sends.
     */
    public boolean postReq(Callback callback, Param param) {
        boolean rst = false;

        do {
            if (isBusy) {
                ALog.w(getLogTag(), "BUSY");
                break;
            }

            if (param == null) {
                LogUtil.e(getLogTag(), "param is null");
                break;
            }

            initIfNecessary();

            this.callback = callback;
            this.param = param;

            isBusy = true;
            isCancelled = false;

            innerPostReq(true);
            rst = true;
        }
        while(false);

        return rst;
    }

    /**
     * Same as postReq, but it ignores isBusy and leaves it unchanged, so it can send over a
     * request already in flight.
     */
    public boolean postReqNoBusy(Callback callback, Param param) {
        boolean rst = false;

        do {
            if (param == null) {
                LogUtil.e(getLogTag(), "param is null");
                break;
            }

            initIfNecessary();

            this.callback = callback;
            this.param = param;

            isCancelled = false;

            innerPostReq(true);
            rst = true;
        }
        while(false);

        return rst;
    }

    public static ByteString safeEncode(byte[] data) {
        ByteString bs = null;
        if (data != null) {
            bs = ByteString.of(data, 0, data.length);
        }
        return bs;
    }

    /**
     * A null string becomes ByteString.EMPTY; the decode helpers below map null to null or to the
     * given default.
     */
    public static ByteString safeEncodeUtf8(String data) {
        return safeEncodeUtf8(data, ByteString.EMPTY);
    }

    public static ByteString safeEncodeUtf8(String data, ByteString def) {
        ByteString bs = def;
        if (data != null) {
            bs = ByteString.encodeUtf8(data);
        }
        return bs;
    }

    public static String safeDecodeUtf8(ByteString bs) {
        return safeDecodeUtf8(bs, null);
    }

    public static String safeDecodeUtf8(ByteString bs, String def) {
        String str = def;
        if (bs != null) {
            str = bs.utf8();
        }
        return str;
    }

    public static int safeInteger2Int(Integer val, int def) {
        int rst = def;
        if (val != null) {
            rst = val.intValue();
        }
        return rst;
    }

    public static long safeBigLong2Long(Long val, long def) {
        long rst = def;
        if (val != null) {
            rst = val.longValue();
        }
        return rst;
    }

    /**
     * Returns null when there is no device id or when any exception is thrown, such as a missing
     * phone-state permission.
     */
    public static String getIMEI() {
        String s = null;

        try {
            Context context = QMiCommon.getPluginContext();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null && tm.getDeviceId() != null) {
                s = tm.getDeviceId();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return s;
    }

    public void setArgs(Object... args) {
        this.args = args;
    }

    public Object[] getArgs() {
        return this.args;
    }

    /**
     * Clears isPending before sending, so a later BUSY can set it afresh, and reattaches the
     * listener each time. Needs initIfNecessary to have run, which postReq and postReqNoBusy do
     * before calling this.
     */
    protected void innerPostReq(Boolean firstTry) {
        LogUtil.d(getLogTag(), String.format("about to [%s]postReq. param = %s", firstTry ? "0" : "1", param));
        isPending = false;
        messager.setOnProtoMessagerListener(listener);
        messager.sendRequest(param);
    }

    public void cancelReq() {
        do {
            if (!isBusy) {
                LogUtil.d(getLogTag(), "no req need to cancel");
                break;
            }

            if (isCancelled) {
                LogUtil.d(getLogTag(), "already cancelled the req");
                break;
            }

            LogUtil.d(getLogTag(), "about to set isCancelled to true");
            isCancelled = true;
            // The callback is captured now because a new request may replace it before the posted
            // Runnable runs.
            final Callback cancelledCallback = callback;
            // new Handler() binds to the calling thread's Looper, so cancelReq must be called from
            // a thread that has one.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // isBusy is cleared only if no newer request has replaced the callback or
                    // reset isCancelled since the cancel; onCancel still goes to the cancelled
                    // request's callback.
                    if (isCancelled && callback == cancelledCallback) {
                        isBusy = false;
                    }
                    LogUtil.d(getLogTag(), "onCancel");
                    if (cancelledCallback != null) {
                        cancelledCallback.onCancel();
                    }
                }
            });
        }
        while(false);
    }

    protected void initIfNecessary() {
        if (messager == null) {
            messager = new Messager();
        }

        if (listener == null) {
            listener = new Listener();
        }
    }

    /**
     * Hook for subclasses to unwrap or transform response bytes before Wire parsing; the default
     * passes them through.
     */
    protected byte[] preParseFrom(byte[] data) throws IOException {
        return data;
    }

    protected abstract int getCommand();
    protected abstract int getSubCmd();
    protected abstract byte[] convertParamToPBBuf(Param param);
    protected abstract void parseRspPB(Rsp rsp);
    /**
     * Hook run before the listener reports a null response or a messager error.
     */
    protected void preOnErrorcallback() {
    }
}
