/*
 * Sends protocol-buffer requests over the network engine once a connection and its login identity
 * are ready. sendRequest stamps each request and queues it, then checkForSend either drains the
 * queue or starts a ConnectionMonitor, asks for a connection and posts a main-looper timeout
 * message. An opened-connection event re-runs checkForSend. Each timer message fails the queue
 * head if it has waited too long. Sent requests sit in a wait list until their
 * ProtoBufferMessageHandler passes the reply or timeout to the request's listener.
 */
package com.tencent.qqgamemi.pbware.pb;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.pbware.base.BaseError;
import com.tencent.qqgamemi.pbware.base.ErrorFactory;
import com.tencent.qqgamemi.pbware.base.ErrorFactoryPb;
import com.tencent.qqgamemi.pbware.connection.ConnectionMonitor;
import com.tencent.qqgamemi.pbware.connection.SSOAuthType;
import com.tencent.qqgamemi.pbware.core.MGCContext;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * This class is a sender for protocol buffer socket data.
 *
 * @param <PARAM> any type object passed in by sender to indicate
 *               parameters of remote socket communication
 */
public class PBSender<PARAM> {
    private String TAG = "PBSender";

    /**
     * Holds the login identity (uuid, openid and ssoIdentity).
     */
    public class LoginState{
        private String uuid ;
        private String openid ;
        private String ssoIdentity ;
        private LoginState(String uuid, String openid, SSOAuthType authType, String ssoIdentity) {
            this.uuid = uuid;
            this.openid = openid;
            this.ssoIdentity = ssoIdentity;
        }
        public String getUUid(){
            return uuid;
        }

        public String getOpenid(){
            return openid;
        }

        public String getSSOIdentity(){
            return ssoIdentity;
        }

        @Override
        public String toString() {
            return "LoginState{" +
                    "uuid=" + uuid +
                    ", openid=" + openid +
                    ", ssoIdentity=" + ssoIdentity +
                    '}';
        }
    }

    /**
     * Requests waiting for a ready connection, drained first-in first-out; only its head is
     * checked for timeout.
     */
    private Queue<PBRequest<PARAM>> mSendQueue = new LinkedBlockingQueue<PBRequest<PARAM>>();
    /**
     * Requests already sent and awaiting a reply; the message handler removes each on response or
     * timeout.
     */
    private List<PBRequest<PARAM>> mWaitList = new LinkedList<PBRequest<PARAM>>();
    private LoginState mLoginState; // The UUID, openID, SSO_IDENTITY
    /**
     * Applies both to the queue timer and, when positive, to each network send.
     */
    private int mTimeoutMillis = 20*1000;

    private ConnectionMonitor mConnectionMonitor;

    public PBSender() {
    }

    /**
     * set a timeout for sendRequest
     *
     * @param ms timeout plan in millisecond
     */
    public void setTimeout(int ms) {
        // A value of zero or less makes network sends fall back to 20000 ms.
        mTimeoutMillis = ms;
    }

    /**
     * 发送外部请求
     * @param command
     * @param subcmd
     * @param args
     * @param onReqListener
     * @return the request object
     */
    public PBRequest<PARAM> sendRequest(int command, int subcmd, PARAM[] args, OnPBSenderListener<PARAM> onReqListener) {
        PBRequest<PARAM> request = PBSender.createRequest(command, subcmd, args);
        sendRequest(request, onReqListener);
        return request;
    }

    /**
     * 将一个PBRequest提交给PBSender发送，并由给定的listener进行回调接收
     * @param request
     * @param onPBSenderListener
     */
    public void sendRequest(PBRequest<PARAM>  request , OnPBSenderListener<PARAM> onPBSenderListener) {
        LogUtil.i(TAG, "in sendRequest: request=" + request);
        // The listener and timestamp must be set before queueing, because sending and timeout
        // checks read them.
        request.listener = onPBSenderListener;
        request.requestTimeMillis = System.currentTimeMillis();
        enqueueRequest(request);
        // true asks for a timeout timer if the connection is not ready yet.
        checkForSend(true);
    }

    public void cancelRequest(PBRequest<PARAM>  request) {
        // Only sets the flag: a queued request is still sent, and its reply, timeout or
        // queue-timeout error is then dropped.
        request.cancel();
    }

    public void cancelAllRequest() {
        for (PBRequest<PARAM> request : mWaitList) {
            request.cancel();
        }
        for (PBRequest<PARAM> request : mSendQueue) {
            request.cancel();
        }
    }

    /**
     * 创建一个PBRequest对象
     * @param command
     * @param subcmd
     * @param params
     * @return
     */
    public static <PARAM> PBRequest<PARAM> createRequest(int command, int subcmd, PARAM[] params) {
        return new PBRequest<PARAM>(command, subcmd, params);
    }

    /**
     * The timer is posted only when called from sendRequest, not when re-checking after a
     * connection-open event.
     */
    private void checkForSend(boolean needScheduleTimer) {
        boolean isReady = isConnectionReady();
        LogUtil.i(TAG, "checkForSend: isReady=" + isReady + "needScheduleTimer:" + needScheduleTimer +", uuid="+ MGCContext.getConnectionManager().getUUid());
        if (isReady) {
            startSendRequests();
        } else {
            standByConnection();
            if (needScheduleTimer) {
                scheduleIimerEvent();
            }
        }
    }

    private void stopMonitor(){
        if(mConnectionMonitor!=null&&mConnectionMonitor.isStarted()){
            mConnectionMonitor.stopMonitor();
        }
    }


    /**
     * Cancels the timer and monitor before draining, and refreshes the LoginState so every request
     * drained in this pass carries the same identity.
     */
    private void startSendRequests() {
        cancelTimer();
        stopMonitor();
        retrieveIdentity();
        LogUtil.i(TAG, "startSendRequests: queue size=" + mSendQueue.size() +", loginState=" + mLoginState);

        PBRequest<PARAM> request;
        while ((request = mSendQueue.poll()) != null) {
            sendRequestInner(request);
        }
    }

    private void sendRequestInner(PBRequest request) {
        // send the packet, and add to wait list
        int command = request.command;
        int subcmd = request.subcmd;
        // The payload is built only now, at send time; a null buffer is only logged and still
        // passed on.
        byte[] buffer = request.listener.onBuildRequestData(request, mLoginState);
        if (buffer == null) {
            LogUtil.w(TAG, "onBuildRequestData returned null!");
        }

        int ret;
        LogUtil.i(TAG, "sendRequestInner: request=" + request);
        int timeout = mTimeoutMillis > 0 ? mTimeoutMillis : 20000;
        ret = NetworkEngine.shareEngine().sendRequest(command, subcmd, buffer, new ProtoBufferMessageHandler(request), timeout);
        // On -1 the listener gets NETWORK_INVALID right away and the request is not added to the
        // wait list.
        if (ret == -1) {
            BaseError baseError = ErrorFactoryPb.NETWORK_INVALID;
            request.listener.onError(request, baseError);
        } else {
            addToWaitList(request);
        }
    }

    /**
     * The monitor is created once and reused, and started only if it is not already running; an
     * open connection is requested on every call.
     */
    private void standByConnection() {
        LogUtil.i(TAG, "stand by connection");
        if(mConnectionMonitor==null){
            mConnectionMonitor = MGCContext.getConnectionManager().createConnectionMonitor();
        }
        if(!mConnectionMonitor.isStarted()){

            mConnectionMonitor.startMonitor(mMonitorListener);
        }else{
            LogUtil.i(TAG, "monitor already started");
        }
        MGCContext.getConnectionManager().requestOpenConnecction();
    }

    /**
     * Each call posts one more what=0 message after the timeout; cancelTimer removes all of them.
     */
    private void scheduleIimerEvent() {
        mHandler.sendEmptyMessageDelayed(0, mTimeoutMillis);
    }

    private void cancelTimer() {
        mHandler.removeMessages(0);
    }

    /**
     * Only the queue head is examined. Example: with 20000 ms and a head queued at t=1000, a check
     * at t=21000 finds 20000 ≥ 20000, polls it and reports TIMEOUT unless it was canceled.
     */
    private void checkTimeoutItem() {
        PBRequest<PARAM> frontPacket = mSendQueue.peek();
        if (frontPacket != null) {
            long myTime = System.currentTimeMillis() - frontPacket.requestTimeMillis;
            if (myTime >= mTimeoutMillis) {
                PBRequest<PARAM> polledPacket = mSendQueue.poll();
                if (polledPacket == frontPacket) {
                    BaseError baseError = ErrorFactory.TIMEOUT;
                    if (!frontPacket.isCanceled) {
                        frontPacket.listener.onError(frontPacket, baseError);
                    }
                } else {
                    // If another thread took a different head between peek and poll, that request
                    // gets a fresh timestamp, is put at the tail and a new timer is posted.
                    LogUtil.w(TAG, "some thread already polled the original queue head !");
                    // reset the timeout request
                    polledPacket.requestTimeMillis = System.currentTimeMillis();
                    mSendQueue.offer(polledPacket);
                    scheduleIimerEvent();
                }
            }
        }
    }

    /**
     * Throws IllegalStateException if any identity part is null; the three values are read again
     * here rather than taken from isConnectionReady.
     */
    private void retrieveIdentity() {
        String uuid = MGCContext.getConnectionManager().getUUid();
        String openId = MGCContext.getConnectionManager().getOpenid();
        String ssoIdentity = MGCContext.getConnectionManager().getSSOIdentity();

        if(uuid==null||openId==null||ssoIdentity==null){
            throw new IllegalStateException("connection opened, but the identity is null: "+"uuid="+uuid+", openid="+openId+", ssoIdentity="+ssoIdentity);
        }

        mLoginState =  new LoginState(uuid,openId,null,ssoIdentity);
    }

    /**
     * Ready only when uuid, openid and SSO identity are all non-null and the connection is opened.
     */
    private boolean isConnectionReady() {
        String uuid = MGCContext.getConnectionManager().getUUid();
        String openId = MGCContext.getConnectionManager().getOpenid();
        String ssoIdentity = MGCContext.getConnectionManager().getSSOIdentity();
        boolean isConnectionOpened = MGCContext.getConnectionManager().isConnectionOpened();

        LogUtil.i(TAG, String.format("isConnectionReady:uuid:%s,openid:%s,ssoIdentity:%s,+isConnectionOpened:%b",uuid,openId,ssoIdentity,isConnectionOpened));
        if(uuid==null || openId==null || ssoIdentity==null || !isConnectionOpened){
            return false;
        }
        return true;
    }

    private void enqueueRequest(PBRequest<PARAM> request) {
        mSendQueue.offer(request);
    }

    private void addToWaitList(PBRequest<PARAM> request) {
        mWaitList.add(request);
    }

    private void removeFromWaitList(PBRequest<PARAM> request) {
        mWaitList.remove(request);
    }

    //monitor for connecting events
    private ConnectionMonitor.OnConnectionMonitorListener mMonitorListener = new ConnectionMonitor.OnConnectionMonitorListener() {
        @Override
        public void onConnectionEvent(int eventid, int reason, String uuid) {
            LogUtil.i(TAG, "connection event: " + eventid + ", reason=" + reason + ", uuid=" + uuid);
            // Only the opened event re-checks the queue; other events are just logged.
            if (eventid == CONNECT_EVENT_OPENED) {
                checkForSend(false);
            }
        }

        @Override
        public void onAuthorizeEvent(int eventid, int reason, String errMsg) {
            //do nothing
        }
    };

    // packet timeout timer
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread; each timer message checks the queue head once.
            checkTimeoutItem();
        }
    };

    /**
     * onBuildRequestData runs when the request is actually sent, which is later than sendRequest
     * if the connection was not ready; onResponse or onError follows.
     */
    public interface OnPBSenderListener<PARAM> {
        /**
         * The callback to generate the packet buffer.
         *
         * @param request the request
         * @param loginState the UUID&OpenId&SSO_IDENTITY
         *
         * @return the buffer to be send
         */
        public byte[] onBuildRequestData(PBRequest<PARAM>  request, PBSender<PARAM>.LoginState loginState);

        /**
         * The callback for the successful request send.
         *
         * @param request the request
         * @param data the content of response
         *
         */
        public void onResponse(PBRequest<PARAM>  request, byte[] data);

        /**
         * The callback for the failed request send,such as network error,server error,timeout etc.
         *
         * @param request the request
         * @param error the error case
         *
         */
        public void onError(PBRequest<PARAM>  request, BaseError error);
    }


    /**
     * This class is a handler for send feed back.
     *
     */
    private class ProtoBufferMessageHandler implements MessageHandler {
        /**
         * One handler per sent request, tying the network callbacks back to that PBRequest.
         */
        private PBRequest pbRequest;

        public ProtoBufferMessageHandler(PBRequest pbRequest) {
            this.pbRequest = pbRequest;
        }

        @Override
        public boolean match(int command, int subcmd, int seq) {
            return false;
        }

        @Override
        public void onMessage(Request request, com.tencent.qt.base.net.Message message) {
            LogUtil.i(TAG, "onMessage: request=" + pbRequest);
            // A canceled request is only dropped from the wait list; its listener is not called.
            if (pbRequest.isCanceled) {
                LogUtil.i(TAG, "onMessage: Ignore canceled request response");
                removeFromWaitList(pbRequest);
                return;
            }

            // A null or empty payload is reported as EMPTY_DATA; in both branches the request
            // leaves the wait list before the listener is called.
            if (message.payload != null && message.payload.length != 0) {
                removeFromWaitList(pbRequest);
                pbRequest.listener.onResponse(pbRequest, message.payload);
            } else {
                LogUtil.e(TAG, "server return empty data: " + message.payload);
                removeFromWaitList(pbRequest);
                pbRequest.listener.onError(pbRequest, ErrorFactoryPb.EMPTY_DATA);
            }
        }

        @Override
        public void onTimeout(Request request) {
            LogUtil.e(TAG, "onTimeout: request=" + pbRequest);
            if (pbRequest.isCanceled) {
                LogUtil.w(TAG, "onTimeout: Ignore canceled request timeout");
                removeFromWaitList(pbRequest);
                return;
            }

            // Unlike onMessage, the listener is told of the timeout before the request leaves the
            // wait list.
            pbRequest.listener.onError(pbRequest, ErrorFactoryPb.TIMEOUT);
            removeFromWaitList(pbRequest);
        }
    }

}
