/*
 * Sends one protobuf request at a time through a PBSender and turns the outcome into listener
 * callbacks. sendRequest marks the messager running and hands the subclass's command, subcommand
 * and params to the sender. The inner adapter then asks the subclass for the request bytes and
 * routes the reply or failure back to handleResponse or handleError. Both handlers clear the
 * running flag and drop the outcome if cancelAllRequest was called; otherwise they parse the data,
 * or map the error to a ProtoError, for the listener. isRunning, isCanceled and mParams are the
 * state shared between one send and its callback.
 */
package com.tencent.qqgamemi.pbware.protomessager;

import com.squareup.wire.Message;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.pbware.base.BaseError;
import com.tencent.qqgamemi.pbware.base.ErrorFactoryPb;
import com.tencent.qqgamemi.pbware.pb.PBRequest;
import com.tencent.qqgamemi.pbware.pb.PBSender;
import com.tencent.qqgamemi.pbware.pb.ProtoUtils;

import java.io.IOException;

public abstract class ProtoMessager<PARAM, RESULT, STATUS> extends ProtoParserDiv<PARAM, RESULT, STATUS>
{
    private static final String TAG = "ProtoMessager";
    /**
     * True from an accepted sendRequest until the sender calls back with a response or an error;
     * while it is set, any new send is answered with BUSY.
     */
    private boolean isRunning;
    /**
     * Set by cancelAllRequest and cleared only when a new request is actually sent.
     */
    private boolean isCanceled;
    private PBSender<PARAM> mPBSender = new PBSender<PARAM>();
    private PBSenderAdapter mPBSenderAdapter = new PBSenderAdapter();
    private OnProtoMessagerListener<RESULT, STATUS> mListener;
    /**
     * Params of the latest accepted request, kept only for logging and getParams.
     */
    private PARAM[] mParams;

    /**
     * Maps the sender's error to a ProtoError by identity against the ErrorFactoryPb constants;
     * for example NETWORK_INVALID becomes SEND_ERROR, and any unlisted error becomes OTHER_ERROR.
     */
    private void handleError(int cmd, int subcmd, BaseError e)
    {
        LogUtil.i(TAG, "onTimeout: cmd=" + cmd + " subcmd=" + subcmd + " param[0]=" + (mParams != null && mParams.length > 0 ? mParams[0] : "null"));
        // Cleared before the cancel check, so a canceled request still frees the messager for the
        // next send.
        isRunning = false;

        if (isCanceled)
        {
            LogUtil.i(TAG, "handleError: Ignore canceled request error");
        }
        else
        {
            if (e == ErrorFactoryPb.TIMEOUT)
            {
                notifyError(ProtoError.TIMEOUT, null);
            }
            else if (e == ErrorFactoryPb.FORMAT_ERROR)
            {
                notifyError(ProtoError.FORMAT_ERROR, null);
            }
            else if (e == ErrorFactoryPb.NETWORK_INVALID)
            {
                notifyError(ProtoError.SEND_ERROR, null);
            }
            else
            {
                notifyError(ProtoError.OTHER_ERROR, null);
            }
        }
    }

    private void handleResponse(int cmd, int subcmd, byte[] data)
    {
        LogUtil.i(TAG, "onMessage: cmd=" + cmd + " subcmd=" + subcmd + " param[0]=" + (mParams != null && mParams.length > 0 ? mParams[0] : "null"));
        isRunning = false;

        if (isCanceled)
        {
            LogUtil.i(TAG, "onMessage: Ignore canceled request response");
        }
        else
        {
            // A null or zero-length reply is reported as a format error without calling the
            // parser.
            if (null == data || data.length == 0)
            {
                LogUtil.e(TAG, "server return empty data: " + data);
                notifyError(ProtoError.FORMAT_ERROR, null);
                return;
            }

            // pb解析可能出错，需要单独处理
            try
            {
                // Only these four exception types are mapped, IOException to IO_ERROR and the rest
                // to FORMAT_ERROR; any other runtime exception from the parser propagates to the
                // sender's callback.
                RESULT result = parseResponse(data);
                // Status is read only after parsing succeeds, so a failed parse reports an error
                // and no status.
                STATUS status = getStatus();
                notifyResult(status, result);
            }
            catch (IOException e)
            {
                LogUtil.e(TAG, "Transmission error:  exception=" + e);
                notifyError(ProtoError.IO_ERROR, e);
            }
            catch (IllegalStateException e)
            {
                LogUtil.e(TAG, "Server error[bad pb format]: exception=" + e);
                notifyError(ProtoError.FORMAT_ERROR, e);
            }
            catch (ArrayIndexOutOfBoundsException e)
            {
                LogUtil.e(TAG, "Server error[bad data length]: exception=" + e);
                notifyError(ProtoError.FORMAT_ERROR, e);
            }
            catch (IllegalArgumentException e)
            {
                LogUtil.e(TAG, "Server error[bad pb format]: exception=" + e);
                notifyError(ProtoError.FORMAT_ERROR, e);
            }
        }
    }

    private void notifyResult(STATUS status, RESULT result)
    {
        if (mListener != null)
        {
            mListener.onResult(status, result);
        }
    }

    private void notifyError(ProtoError error, Exception e)
    {
        // The exception is stored on the passed ProtoError even when no listener is set, and
        // passing null clears any earlier one.
        error.setException(e);
        if (mListener != null)
        {
            mListener.onError(error);
        }
    }

    public void setOnProtoMessagerListener(OnProtoMessagerListener<RESULT, STATUS> listener)
    {
        mListener = listener;
    }

    public void sendRequest(PARAM... param)
    {
        // A call rejected as busy leaves the cancel flag set, so a canceled request still in flight
        // stays silent.
        if (isRunning)
        {
            if (mListener != null)
            {
                mListener.onError(ProtoError.BUSY);
            }
        }
        else
        {
            isCanceled = false;
            isRunning = true;
            mParams = param;
            mPBSender.sendRequest(getCommand(), getSubCmd(), param, mPBSenderAdapter);
        }
    }

    /**
     * Replaces the stored listener, so it stays in place for later calls to the other sendRequest.
     */
    @Deprecated
    public void sendRequest(OnProtoMessagerListener<RESULT, STATUS> listener, PARAM... param)
    {
        setOnProtoMessagerListener(listener);
        sendRequest(param);
    }

    public boolean isRunning()
    {
        return isRunning;
    }

    public void setTimeout(int timeout)
    {
        mPBSender.setTimeout(timeout);
    }

    /**
     * 子类中可调用，用于解析pb数据
     */
    public <M extends Message> M parseFrom(final byte[] data, Class<M> pbClass) throws IOException
    {
        return ProtoUtils.parseFrom(data, pbClass);
    }

    /**
     * 设置所有的请求为已经取消，后续的回复将会忽略
     */
    public void cancelAllRequest()
    {
        // Dropping the listener also silences BUSY rejections until a new listener is set.
        isCanceled = true;
        this.mListener = null;
    }

    public PARAM[] getParams()
    {
        return mParams;
    }

    protected void reportProtoStatus(int cmd, String proto_status)
    {

    }

    protected OnProtoMessagerListener<RESULT, STATUS> getListener()
    {
        return mListener;
    }

    protected String getUUid()
    {
        return mPBSenderAdapter.getUUid();
    }

    protected String getOpenid()
    {
        return mPBSenderAdapter.getOpenid();
    }

    private class PBSenderAdapter implements PBSender.OnPBSenderListener<PARAM>
    {
        private PBSender.LoginState mLoginState;

        @Override
        public byte[] onBuildRequestData(PBRequest<PARAM> request, PBSender<PARAM>.LoginState loginState)
        {

            // Kept so that getUUid and getOpenid can answer; they return null until the first
            // request data has been built.
            mLoginState = loginState;
            // The request bytes come from the subclass's buildRequestData, using the params stored
            // on the request.
            return buildRequestData(request.params);
        }

        @Override
        public void onError(PBRequest<PARAM> request, BaseError error)
        {
            ProtoMessager.this.handleError(request.command, request.subcmd, error);
        }

        @Override
        public void onResponse(PBRequest<PARAM> request, byte[] data)
        {
            ProtoMessager.this.handleResponse(request.command, request.subcmd, data);
        }

        protected String getUUid()
        {
            return mLoginState == null ? null : mLoginState.getUUid();
        }

        protected String getOpenid()
        {
            return mLoginState == null ? null : mLoginState.getOpenid();
        }

        public String getSSOIdentity(){
            return mLoginState == null ? null : mLoginState.getSSOIdentity();
        }

    }

}
