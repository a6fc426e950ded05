/*
 * Queues protobuf requests and sends them through the shared network engine once the connection
 * manager reports an open connection and a complete identity. Until then it starts a connection
 * monitor, asks for the connection to be opened, and arms a main-thread timer that can fail the
 * oldest queued request after the timeout. Event type 2001 from the monitor drains the queue. Each
 * sent request gets its own response handler, which passes the payload or an error to the
 * request's listener and removes the request from the wait list. Cancelling only sets a flag, so
 * replies and timeouts of cancelled requests are dropped without callbacks.
 */
package com.tencent.qqgamemi.mgc.pb;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.mgc.base.BaseError;
import com.tencent.qqgamemi.mgc.base.ErrorFactory;
import com.tencent.qqgamemi.mgc.base.ErrorFactoryPb;
import com.tencent.qqgamemi.mgc.connection.ConnectionMonitor;
import com.tencent.qqgamemi.mgc.connection.SSOAuthType;
import com.tencent.qqgamemi.mgc.core.MGCContext;
import com.tencent.qqgamemi.mgc.log.ALog;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class PBSender<PARAM>
{
    private static final ALog.ALogger logger = new ALog.ALogger(DAConfig.LOG_TAG, "PBSender");
    private String TAG = "PBSender";
    
    private ConnectionMonitor mConnectionMonitor;
    
    /**
     * A thread-safe queue of requests not yet sent; a request leaves it when it is sent or when it
     * times out before sending.
     */
    private Queue<PBRequest<PARAM>> mSendQueue = new LinkedBlockingQueue<>(); // be synchronized
    /**
     * Sent requests waiting for a reply or a network timeout. It is a plain LinkedList with no
     * lock, and only cancelAllRequest reads it.
     */
    private List<PBRequest<PARAM>> mWaitList = new LinkedList<>(); // be non-synchronized
    /**
     * Used both as the network-level timeout and as the delay of the queued-request timer.
     */
    private int mTimeoutMillis = 20 * 1000;
        
    private LoginState mLoginState;
    
    public PBSender()
    {}
    
    /**
     * default 20 seconds
     */
    public void setTimeout(int timeoutMillis)
    {
        // For values of zero or less, sendRequestInner falls back to 20 seconds, but the queue
        // timer uses the value as given.
        this.mTimeoutMillis = timeoutMillis;
    }
    
    /**
     * Send request with the return PBRequest object, maybe used for cancel.
     */
    public PBRequest<PARAM> sendRequest(int command, int subcmd, PARAM[] params, OnPBSenderListener<PARAM> listener)
    {
        PBRequest<PARAM> request = createRequest(command, subcmd, params);
        sendRequest(request, listener);
        return request;
    }
    
    /**
     * Send request already built,
     */
    public void sendRequest(PBRequest<PARAM> request, OnPBSenderListener<PARAM> listener)
    {
        request.listener = listener;
        // The time stamp is set before queueing because checkTimeoutItem measures a request's age
        // from it.
        request.requestTimeMillis = System.currentTimeMillis();
        
        enqueueRequest(request);
        
        // Passing true arms the timer if the connection is not ready yet.
        checkForSend(true);
    }
    
    /**
     * Cancel a request, we can not actually cancel a request already sent by network, so canceling a request 
     * means we ignore the return value.
     */
    public void cancelRequest(PBRequest<PARAM> request)
    {
        // Removes nothing: a queued request is still sent later, and its reply is ignored.
        request.cancel();
    }
    
    /**
     * Cancel all request.
     */
    public void cancelAllRequest()
    {
        // Marks requests but removes nothing; both collections still empty through their normal
        // paths.
        for(PBRequest<PARAM> req : mWaitList)
        {
            req.cancel();
        }
        for(PBRequest<PARAM> req : mSendQueue)
        {
            req.cancel();
        }
    }
    
    public static <PARAM> PBRequest<PARAM> createRequest(int command, int subcmd, PARAM[] params)
    {
        return new PBRequest<PARAM>(command, subcmd, params);
    }
    
    /**
     * The monitor callback passes false, so a connection event does not add another timer message.
     */
    private void checkForSend(boolean needScheduleTimer)
    {
        boolean isReady = isConnectionReady();
        
        if(isReady)
        {
            startSendRequests();
        }
        else
        {
            standByConnection();
            if(needScheduleTimer)
            {
                scheduleIimerEvent();
            }
        }
    }
    
    private void stopMonitor()
    {
        if (mConnectionMonitor != null && mConnectionMonitor.isStarted())
        {
            mConnectionMonitor.stopMonitor();
        }
    }
    
    /**
     * Cancels the timer and stops the monitor before draining, because every queued request is
     * about to be handed to the network engine. The identity is re-read into mLoginState, which
     * each listener receives when building its payload.
     */
    private void startSendRequests()
    {
        cancelTimer();
        stopMonitor();
        retrieveIdentity();
        
        PBRequest request;
        while((request  = mSendQueue.poll()) != null)
        {
            sendRequestInner(request);
        }
    }
    
    private void sendRequestInner(PBRequest request)
    {
        int command = request.command;
        int subcmd = request.subcmd;
        // The listener builds the payload at send time rather than at enqueue time, so it sees the
        // current login state. A null payload is only logged and is still sent.
        byte[] requestData = request.listener.onBuildRequestData(request, mLoginState);
        if(requestData == null)
        {
            LogUtil.w(TAG, "onBuildRequestData returned null!");
        }
        
        int timeout = mTimeoutMillis > 0 ? mTimeoutMillis : 20 * 1000;
        
        int seq = NetworkEngine.shareEngine().sendRequest(command, subcmd, 
                requestData, 
                new ProtoBufferMessageHandler(request), timeout);
        
        // A sequence of -1 reports NETWORK_INVALID at once, and the request never enters the wait
        // list.
        if(seq == -1)
        {
            request.listener.onError(request, ErrorFactoryPb.NETWORK_INVALID);
        }
        else
        {
            addToWaitList(request);
        }
    }
    
    /**
     * Creates the monitor once and reuses it. The open-connection request goes out on every call,
     * even when the monitor is already running.
     */
    private void standByConnection()
    {
        LogUtil.i(TAG, "stand by connection");
        
        if (mConnectionMonitor == null) 
            mConnectionMonitor = MGCContext.getConnectionManager().createConnectionMonitor();
        
        if(!mConnectionMonitor.isStarted())
        {
            mConnectionMonitor.startMonitor(mMonitorListener);
        }
        else
        {
            LogUtil.i(TAG, "monitor already started");
        }
        MGCContext.getConnectionManager().requestOpenConnecction();
    }
    
    /**
     * Every timer uses message code 0, so cancelTimer clears all pending timers at once.
     */
    private void scheduleIimerEvent()
    {
        mHandler.sendEmptyMessageDelayed(0, mTimeoutMillis);
    }
    
    private void cancelTimer()
    {
        mHandler.removeMessages(0);
    }
    
    /**
     * Looks only at the queue head, so each timer message fails at most one request. The polled
     * request is compared with the peeked head. If another thread took the head in between, the
     * newly polled request gets a fresh time stamp, goes back to the tail, and a new timer is
     * armed. A cancelled head that has timed out is dropped from the queue with no callback.
     */
    private void checkTimeoutItem()
    {
        PBRequest<PARAM> head = mSendQueue.peek();
        if(head != null)
        {
            long nowMillis = System.currentTimeMillis();
            if(nowMillis - head.requestTimeMillis >= mTimeoutMillis)
            {
                PBRequest<PARAM> head2 = mSendQueue.poll();
                if(head2 != null)
                {
                    if(head2 == head)
                    {   
                        // time out
                        if(!head.isCanceled)
                        {
                            head.listener.onError(head, ErrorFactory.TIMEOUT);
                        }
                    }
                    else
                    {
                        LogUtil.w(TAG, "some thread already polled the original queue head !");
                        // some other thread already poll the original head !
                        head2.requestTimeMillis = System.currentTimeMillis();
                        mSendQueue.offer(head2);
                        scheduleIimerEvent();
                    }
                }
            }
        }
    }
    
    /**
     * Throws IllegalStateException if any identity value is null. The values are read again here
     * rather than taken from isConnectionReady.
     */
    private void retrieveIdentity()
    {
        String uuid 		= MGCContext.getConnectionManager().getUUid();
        String openid 		= MGCContext.getConnectionManager().getOpenid();
        SSOAuthType authType= MGCContext.getConnectionManager().getAuthType();
        String ssoIdentity 	= MGCContext.getConnectionManager().getSSOIdentity();

        if (uuid == null || openid == null || authType == null || ssoIdentity == null) throw new IllegalStateException(
                "connection opened, but the identity is null: " + "uuid=" + uuid + ", " + "openid=" + openid + ", "
                        + "authType=" + authType + ", " + "ssoIdentity=" + ssoIdentity);

        mLoginState = new LoginState(uuid, openid, authType, ssoIdentity);
    }
    
    /**
     * Ready only when all four identity values are non-null and the connection is open; a missing
     * identity alone keeps requests queued.
     */
    private boolean isConnectionReady()
    {
        String uuid 		= MGCContext.getConnectionManager().getUUid();
        String openid 		= MGCContext.getConnectionManager().getOpenid();
        SSOAuthType authType 	= MGCContext.getConnectionManager().getAuthType();
        String ssoIdentity 	= MGCContext.getConnectionManager().getSSOIdentity();
        boolean isConnectionOpened = MGCContext.getConnectionManager().isConnectionOpened();
                
        return uuid != null && openid != null &&
                authType != null && ssoIdentity != null && isConnectionOpened;
    }
    
    private void enqueueRequest(PBRequest request)
    {
        mSendQueue.offer(request);
    }
    
    private void addToWaitList(PBRequest request)
    {
        mWaitList.add(request);
    }
    
    private void removeFromWaitList(PBRequest request)
    {
        mWaitList.remove(request);
    }
    
    /**
     * Only connection event type 2001 triggers a send attempt. Other connection events are only
     * logged, and authorize events are ignored.
     */
    private ConnectionMonitor.OnConnectionMonitorListener mMonitorListener = new ConnectionMonitor.OnConnectionMonitorListener()
    {
        @Override
        public void onConnectionEvent(int eventType, int errorCode, String errorMessage)
        {
            LogUtil.i(TAG, "connection event: " + eventType + ", reason=" + errorCode + ", uuid=" + errorMessage);
            if(eventType == 2001)
            {
                checkForSend(false);
            }
        }

        @Override
        public void onAuthorizeEvent(int eventType, int errorCode, String errorMessage)
        {}
    };
    
    
    /**
     * Bound to the main looper, so timeout checks run on the main thread; every message runs
     * checkTimeoutItem, whatever its code.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            checkTimeoutItem();
            return;
        }
    };
    
    /**
     * One handler is created per sent request and captures it, so the network engine's callbacks
     * reach that request's listener.
     */
    private class ProtoBufferMessageHandler implements MessageHandler
    {
        private PBRequest pbRequest;
        
        public ProtoBufferMessageHandler(PBRequest pbRequest)
        {
            this.pbRequest = pbRequest;
        }
        
        @Override
        public boolean match(int msf_command, int msf_subcmd, int seq)
        {
            return false;
        }

        @Override
        public void onTimeout(Request request)
        {
            logger.e("onTimeout: request=" + pbRequest);
            
            // A cancelled request is only removed from the wait list; otherwise the TIMEOUT error
            // is reported first and the request is removed afterwards.
            if(pbRequest.isCanceled)
            {
                LogUtil.w(TAG, "onTimeout: Ignore canceled request timeout");
                removeFromWaitList(pbRequest);
            }
            else
            {
                pbRequest.listener.onError(pbRequest, ErrorFactoryPb.TIMEOUT);
                removeFromWaitList(pbRequest);
            }
        }

        @Override
        public void onMessage(Request request, com.tencent.qt.base.net.Message msg)
        {
            if(pbRequest.isCanceled)
            {
                LogUtil.i(TAG, "onMessage: Ignore canceled request response");
                removeFromWaitList(pbRequest);
            }
            else
            {
                // A null or empty payload counts as an error (EMPTY_DATA), not as a response. In
                // both branches the request leaves the wait list before the listener runs.
                if(msg.payload != null && msg.payload.length != 0)
                {
                    removeFromWaitList(pbRequest);
                    pbRequest.listener.onResponse(pbRequest, msg.payload);
                }
                else
                {
                    logger.e("server return empty data: ");
                    removeFromWaitList(pbRequest);
                    pbRequest.listener.onError(pbRequest, ErrorFactoryPb.EMPTY_DATA);
                }
            }
        }
        
    }
    
    /**
     * Implement this to build the request data and to receive the response or error.
     * 
     * @param <PARAM>
     */
    public interface OnPBSenderListener<PARAM>
    {
        /**
         * Called when the request is actually sent, which may be well after it was queued, with
         * the identity snapshot taken for that drain.
         */
        public byte[] onBuildRequestData(PBRequest<PARAM> pbRequest, PBSender<PARAM>.LoginState loginState);

        public void onResponse(PBRequest<PARAM> pbRequest, byte[] responseData);

        void onError(PBRequest<PARAM> pbRequest, BaseError error);
    }
    
    /**
     * A snapshot of the identity taken in retrieveIdentity. The constructor is private, so only
     * PBSender creates instances, and there are no setters.
     */
    public class LoginState
    {
        private String uuid;
        private String openid;
        private SSOAuthType authType;
        private String ssoIdentity;

        private LoginState(String uuid, String openid, SSOAuthType authType, String ssoIdentity)
        {
            this.uuid = uuid;
            this.openid = openid;
            this.authType = authType;
            this.ssoIdentity = ssoIdentity;
        }
        
        public String getUUid()
        {
            return uuid;
        }
        
        public String getOpenid()
        {
            return openid;
        }
        
        public SSOAuthType getAuthType()
        {
            return authType;
        }
        
        public String getSSOIdentity()
        {
            return ssoIdentity;
        }
        
        @Override
        public String toString()
        {
            return "LoginState{" +
                   "uuid=" + uuid + ", " +
                   "openid=" + openid + ", " +
                   "authType=" + authType + ", " +
                   "ssoIdentity=" + ssoIdentity +
                   "}";
        }
    }
}
