/*
 * Base for request proxies that send one protobuf request per call and report the outcome through
 * a Callback. A subclass supplies the command, sub-command, request encoding and response
 * handling. postReq stores the callback and param in fields and creates the Messager and Listener
 * on first use. innerPostReq then sends the stored param, and Listener routes the reply to
 * parseRspPB or to callback.onError. The fields isBusy, isPending and isCancelled are shared
 * across these calls. They decide whether a reply is delivered, resent or dropped.
 */
package com.tencent.qqgamemi.srp.protocol;

import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.squareup.wire.Message;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.login.GRLoginManager;
import com.tencent.qqgamemi.pbware.protomessager.OnProtoMessagerListener;
import com.tencent.qqgamemi.pbware.protomessager.ProtoError;
import com.tencent.qqgamemi.pbware.protomessager.ProtoMessager;
import com.tencent.qqgamemi.plugin.SCRPlugin;

import java.io.IOException;

import okio.ByteString;

public abstract class BaseProxy<Param, Rsp extends Message> {
    protected String className = getClass().getSimpleName();
    private Object[] args;


    protected Param param;
    protected final Class<Rsp> rspClass;
    protected Callback callback;

    protected Messager messager;
    protected Listener listener;

    protected boolean isBusy, isPending, isCancelled;

    /**
     * Adapter that routes the messager's hooks to this proxy's abstract methods, so a subclass
     * never touches ProtoMessager directly.
     */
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
            // Only the first argument is used; innerPostReq always passes exactly one param.
            Param param = params[0];
            return convertParamToPBBuf(param);
        }

        @Override
        public Rsp parseResponse(byte[] body) throws IOException {
            try {
                // preParseFrom lets a subclass change the raw body before decoding. A decode
                // failure returns null, which Listener reports as ERROR_UNKNOWN.
                return this.parseFrom(preParseFrom(body), rspClass);
            } catch (IOException e) {
                LogUtil.e(getLogTag(), "parseResponse failed: " + e.toString());
                return null;
            }
        }
    }

    protected class Listener implements OnProtoMessagerListener<Rsp, Boolean> {

        @Override
        public void onResult(Boolean param1, final Rsp rsp) {

            // After a BUSY error, the next result or error that arrives resends the stored param
            // instead of being delivered.
            if (isPending) {
                innerPostReq(false);
                return;
            }

            // isBusy is cleared before the cancel check, so a cancelled request also frees the
            // proxy for a new postReq.
            isBusy = false;

            if (isCancelled) {
                LogUtil.d(getLogTag(), "the req has been cancelled, so ignore onResult");
                return;
            }

            if (rsp == null) {
                LogUtil.e(getLogTag(), "onResult. rsp = null");
                preOnErrorcallback();
                if (callback == null) {
                    return;
                }
                callback.onError(Callback.ERROR_UNKNOWN, Callback.DEF_ERROR_MSG);
            } else {
                parseRspPB(rsp);
            }
        }

        @Override
        public void onError(final ProtoError error) {
            LogUtil.e(getLogTag(), String.format("onError(%s)", error.toHumanEasyReadText()));
            // BUSY neither clears isBusy nor calls the callback; the request stays in flight until
            // a later callback resends it.
            if (error == ProtoError.BUSY) {
                LogUtil.d(getLogTag(), "set isPending to true");
                isPending = true;
                return;
            }


            if (isPending) {
                innerPostReq(false);
                return;
            }

            isBusy = false;

            if (isCancelled) {
                LogUtil.d(getLogTag(), "the req has been cancelled, so ignore onError");
                return;
            }

            preOnErrorcallback();
            if (callback == null) {
                return;
            }
            callback.onError(error.ordinal(), error.toHumanEasyReadText());
        }
    }

    public BaseProxy(Class<Rsp> c) {
        rspClass = c;

        // Each construction calls autherConnect, before any request is posted.
        GRLoginManager.getInstance().autherConnect();
    }

    /** @return 输出日志的TAG值 */
    protected String getLogTag() {
        return String.format("nibbleswan|%s", className);
    }

    /**
     * 检查参数合法性, 并发送请求包
     * 
     * @param callback
     *            如果参数正确性检查没问题, 最后执行网络请求的回调
     * @param param
     *            请求参数
     * @return true表示合法且最终已发送请求包, false表示不合法且最终不会发送请求包
     */
    public boolean postReq(Callback callback, Param param) {
        // Only one request at a time. isBusy stays true until a reply arrives or a posted cancel
        // runs.
        if (isBusy) {
            LogUtil.w(getLogTag(), "BUSY");
            return false;
        }

        // A null param is refused, so callers with nothing to send must still pass an empty Param
        // instance.
        if (param == null) {
            LogUtil.e(getLogTag(), "param is null");
            return false;
        }

        // messager and listener must exist before innerPostReq uses them.
        initIfNecessary();

        this.callback = callback;
        this.param = param;

        // 发送请求
        isBusy = true;
        isCancelled = false;
        innerPostReq(true);
        return true;
    }

    /**
     * 无繁忙检查的请求
     * 
     * @return boolean
     */
    public boolean postReqNoBusy(Callback callback, Param param) {
        if (param == null) {
            LogUtil.e(getLogTag(), "param is null");
            return false;
        }

        initIfNecessary();

        this.callback = callback;
        this.param = param;

        // 发送请求
        isCancelled = false;
        innerPostReq(true);
        return true;
    }

    /** 外部回调接口 */
    public interface Callback<Param> {
        /** 服务器回复, { @param param: Param本身 } */
        void onResponse(Param param);

        Integer ERROR_SUCCESS = 0;
        Integer ERROR_UNKNOWN = -1;
        String DEF_ERROR_MSG = "";

        /**
         * 回调出错信息
         * 
         * @param code
         *            错误码, 参照{ @link ERROR_SUCCESS }, { @link ERROR_UNKNOWN }
         * @param msg
         *            错误文字信息
         */
        void onError(Integer code, String msg);

        /**
         * 回调操做取消消息
         */
        void onCancel();
    }

    /** 命令字 */
    protected abstract int getCommand();

    /** 子命令字 */
    protected abstract int getSubCmd();

    /** 构造PB请求包 */
    protected abstract byte[] convertParamToPBBuf(Param t);

    /** 解析PB应答包 */
    protected abstract void parseRspPB(Rsp rsp);

    protected byte[] preParseFrom(byte[] body) throws IOException {
        return body;
    }

    protected void preOnErrorcallback() {

    }

    // -------------------------------------------------- pb helper
    /** 安全编码 */
    public static ByteString safeEncode(byte[] bytes) {
        // A null array maps to null, not to an empty ByteString.
        if (bytes == null) {
            return null;
        } else {
            return ByteString.of(bytes, 0, bytes.length);
        }
    }

    public static ByteString safeEncodeUtf8(String input) {
        return safeEncodeUtf8(input, ByteString.EMPTY);
    }

    public static ByteString safeEncodeUtf8(String input, ByteString def) {
        return input != null ? ByteString.encodeUtf8(input) : def;
    }

    public static String safeDecodeUtf8(ByteString input) {
        return safeDecodeUtf8(input, null);
    }

    public static String safeDecodeUtf8(ByteString input, String def) {
        return input != null ? input.utf8() : def;
    }

    public static int safeInteger2Int(Integer input, int def) {
        return input != null ? input : def;
    }

    public static long safeBigLong2Long(Long input, long def) {
        return input != null ? input : def;
    }

    /**
     * 获取IMEI编码值
     * 
     * @return String
     */
    public static String getIMEI() {
        String imei = null;
        try {
            // Returns null when the service is missing, when the device id is null, or when any
            // exception is thrown.
            TelephonyManager telephonyManager = (TelephonyManager) SCRPlugin.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null && telephonyManager.getDeviceId() != null) {
                imei = telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imei;
    }

    public void setArgs(Object... args) {
        this.args = args;
    }

    public Object[] getArgs() {
        return this.args;
    }

    protected void innerPostReq(Boolean isFirstTime) {
        // isFirstTime only changes the log marker: "0" for the first send, "1" for a resend.
        LogUtil.d(getLogTag(), String.format("about to [%s]postReq. param = %s", isFirstTime ? "0" : "1", param));

        // Clearing isPending here means one BUSY error leads to at most one resend per later
        // callback.
        isPending = false;
        messager.setOnProtoMessagerListener(listener);
        messager.sendRequest(param);
    }

    public void cancelReq() {
        if (!isBusy) {
            LogUtil.d(getLogTag(), "no req need to cancel");
            return;
        }
        if (isCancelled) {
            LogUtil.d(getLogTag(), "already cancelled the req");
            return;
        }
        LogUtil.d(getLogTag(), "about to set isCancelled to true");
        isCancelled = true;
        // The callback is captured now so the posted task can tell whether a new request replaced
        // it before the task ran.
        final Callback cancelledCallback = callback;

        // The Handler is created on the calling thread's Looper, so onCancel runs later on that
        // thread, not inside cancelReq.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // isBusy is cleared only if the cancelled request is still the current one. If
                // postReqNoBusy has since reset isCancelled or swapped the callback, the new
                // request stays busy.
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

    protected void initIfNecessary() {
        if (messager == null) {
            messager = new Messager();
        }
        if (listener == null) {
            listener = new Listener();
        }
    }
}
