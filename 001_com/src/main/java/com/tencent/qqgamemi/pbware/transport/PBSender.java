/*
 * Sends protobuf requests through NetworkEngine, holding them in a pending queue until the connect
 * manager has a full identity and a live connection. send or enqueue stamps the request and queues
 * it, then flushes. If the identity is ready, the queue is drained: the identity is loaded, and
 * each request's payload is built by its callback and sent with a ResponseHandler that routes the
 * reply to onResponse or onError. If not, a connection listener is registered and a connect is
 * started. A delayed main-looper message checks whether the queue head has waited too long.
 * Connection event 2001 triggers another flush.
 */
package com.tencent.qqgamemi.pbware.transport;

import android.os.Handler;
import android.os.Looper;

import com.tencent.component.utils.logging.Logger;
import com.tencent.qqgamemi.pbware.core.MgcContext;
import com.tencent.qqgamemi.pbware.connection.ConnectionNotifier;
import com.tencent.qqgamemi.pbware.connection.SSOAuthType;
import com.tencent.qqgamemi.pbware.error.ErrorCode;
import com.tencent.qqgamemi.pbware.error.ErrorCodes;
import com.tencent.qqgamemi.pbware.error.ErrorInfo;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * <pre>
 * PB请求发起器，主要包含两方面：
 * 1.将待发送请求入队，待连接可用时，发起队列中的请求
 * 2.对于每个PB请求，提供统一的调用结构
 * </pre>
 */
public class PBSender<PARAM> {
	
	/**
	 * 回调器
	 */
	public interface Callback<PARAM> {
		
		/**
		 * Called at send time, not enqueue time, with the identity loaded just before the queue is
		 * drained. A null result is only logged and is still sent.
		 */
		byte[] buildPayload(PBRequest<PARAM> request, LoginState loginState);
		
		void onResponse(PBRequest<PARAM> request, byte[] payload);
  
		/**
		 * Receives SEND_FAILED, TIMEOUT (waited too long in the queue), EMPTY_RESPONSE or
		 * REQUEST_TIMEOUT (no reply from the engine).
		 */
		void onError(PBRequest<PARAM> request, ErrorInfo errorInfo);
		
	}
	
	/** 登录状态 **/
	public static class LoginState {
		private String uuid;
		private String openId;
		private SSOAuthType authType;
		private String ssoIdentity;
		/**
		 * Only loadIdentity builds one, and only after checking that all four values are non-null.
		 */
		private LoginState(String uuid, String openId, SSOAuthType authType, String ssoIdentity) {
			this.uuid = uuid;
			this.openId = openId;
			this.authType = authType;
			this.ssoIdentity = ssoIdentity;
		}
		@Override
		public String toString() {
			return new StringBuilder("LoginState{")
			      .append("uuid=").append(uuid)
			      .append(", openid=").append(openId)
			      .append(", authType=").append(authType)
			      .append(", ssoIdentity=").append(ssoIdentity)
			      .append("}").toString();
		}
	}
	
	/** TAG **/
	private String tag = "PBSender";

    /**
     * 待发送队列，发送前请放入队列即可（即调用<code>offerRequest(PBRequest req)</code>）
     */
    private Queue<PBRequest<PARAM>> pendingQueue = new LinkedBlockingQueue<PBRequest<PARAM>>();

    /**
     * 发送出去，但是未收到回包的请求。
     */
    private List<PBRequest<PARAM>> sentRequests = new LinkedList<PBRequest<PARAM>>();

    /** 登录状态 **/
    private LoginState loginState;
	
    /** 连接 **/
	private ConnectionNotifier connection;
	
	/** 超时设置，单位毫秒，小于等于0则使用默认值{@code 20000} **/
    private int timeout = 20000;
    
    /**
	 * 连接事件监听器
	 */
	private ConnectionNotifier.ConnectionEventListener connectionListener = new ConnectionNotifier.ConnectionEventListener() {

		@Override
		public void onEvent(int event, int errorCode, String moduleName) {

		}

		@Override
		public void onConnectionEvent(int event, int reason, String uuid) {
			Logger.i(tag, "connection event: " + event + ", reason=" + reason + ", uuid=" + uuid);
			
			// Only event code 2001 flushes. It passes false, so if the identity is still not ready
			// the sender stands by again without arming another timeout check.
			if (event == 2001) {
				// 将队列中的连接出队发送
				flushRequests(false);
			}

		}
		
	};
	
	/**
	 * 发送超时监控器
	 */
	private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
		// Runs on the main looper, so TIMEOUT errors from the queue check reach callbacks on the
		// main thread.
		@Override
		public void handleMessage(android.os.Message msg) {
			// 检查是不是有超时的包, 超时的出队列, 返回超时错误
            checkTimeout();
		}
	};
	
	  /**
     * 创建请求并入队发送
     * @param command 大命令字
     * @param subcmd 子命令字
     * @param params 参数
     * @param cb 回调
     */
    public PBRequest<PARAM> send(int command, int subcmd, PARAM[] params, Callback<PARAM> cb) {
    	
        PBRequest<PARAM> request = newRequest(command, subcmd, params);
        enqueue(request, cb);
        return request;
    }
    
	/**
     * 将请求入队
     * @param req 请求
     * @param cb 回调
     */
    public void enqueue(final PBRequest<PARAM> req, Callback<PARAM> cb) {
		// The callback is stored on the request so the drain and response paths can reach it
		// later.
		req.callback = cb;
		// checkTimeout compares against this stamp, so the queue wait counts from enqueue.
		req.timestamp = System.currentTimeMillis();
		
		offerRequest(req);
		// Passing true arms the queue timeout check when the request has to wait for a connection.
		flushRequests(true);
		
    }
    
    public static <PARAM> PBRequest<PARAM> newRequest(int command, int subcmd, PARAM[] params) {
    	return new PBRequest<PARAM>(command, subcmd, params);
    }
    
    /**
     * 尝试启动队列的请求吧
     */
    private void flushRequests(boolean checkTimeoutAfterStandBy) {

        // 如果连接状态是好的，则进行发送
        if (isIdentityReady()) {
        	// 发送队列 中的请求 
        	drainQueue();
        } else {
        	// 发送之前，先启动监听器
            standByConnection();
            
            if (checkTimeoutAfterStandBy) {
            	// 监听一段时间，超时后检查队首请求
                scheduleTimeout();
            }
        }
        
    }
    
    private void stopConnectionMonitor() {
        // Unregisters only a listener that is currently registered, which pairs with the register
        // call in standByConnection.
        if (connection != null && connection.isRegistered()) {
        	connection.unregister();
        }
    }

    /**
     * 发送队列中所有的请求
     */
    private void drainQueue() {
    	// 取消stand by的检测
    	cancelTimeout();
        // 取消连接监听
    	stopConnectionMonitor();
    	// 加载连接身份
    	loadIdentity();
    	
        PBRequest<PARAM> req;
        // Polls until the queue is empty, so requests offered while draining are sent in the same
        // pass.
        while ((req = pendingQueue.poll()) != null) {
            // 发送当前请求
        	sendRequest2(req);
        }
    }

    /**
     * 发送请求
     * @param req 请求 {@link PBRequest}
     */
    private void sendRequest2(PBRequest<PARAM> req) {

    	int command = req.command;
    	int subcmd = req.subcmd;

    	byte [] payload = req.callback.buildPayload(req, loginState);
        if (payload == null) {
        	Logger.w(tag, "onBuildRequestData returned null!");
        }

        // A timeout of 0 or less falls back to 20000 ms for the engine, e.g. timeout = -5 gives
        // overtime = 20000.
        int overtime = (timeout > 0) ? timeout : 20 * 1000;
        long index = NetworkEngine.shareEngine().sendRequest(command, subcmd, payload,
                new ResponseHandler(req), overtime);
        
        // An index of -1 reports SEND_FAILED at once, and the request is not added to
        // sentRequests.
        if (index == -1) {
            req.callback.onError(req, ErrorCode.SEND_FAILED);
        } else {     
        	trackRequest(req);
        }
        
    }
    
    /**
     * 如果当前之间还未锁定身份，则检测监听连接变化，
     * 等待身份就绪再次发送请求
     * 
     */
    private void standByConnection() {
        Logger.i(tag, "stand by connection");

    	// 获取当前连接
        if (connection == null) {
           // The notifier is fetched once and reused for every later stand-by.
           connection = MgcContext.getConnectManager().getConnectionNotifier();
    	}
        
        // 监听连接状态的变化
        if (!connection.isRegistered()) {
            // The listener is registered only once; repeat stand-bys only log.
            connection.register(connectionListener);
        } else {        	
            Logger.i(tag, "monitor already started");
        }
        
        // 试图连接
        MgcContext.getConnectManager().connect();

    }

    private void scheduleTimeout() {
    	// Schedules a single check after timeout ms. cancelTimeout removes every pending message
    	// with what = 0.
    	timeoutHandler.sendEmptyMessageDelayed(0, timeout);
    }
    
    private void cancelTimeout() {
    	timeoutHandler.removeMessages(0);
    }
    
    private void checkTimeout() {
        // Only the queue head is examined. For example, with timeout 20000, a head enqueued at
        // 1000 is failed at 21000 or later. If the head is younger, nothing happens and no further
        // check is scheduled.
        PBRequest<PARAM> oldestReq = pendingQueue.peek();
        if (oldestReq != null) {
        	if (System.currentTimeMillis() - oldestReq.timestamp >= timeout) {
        		PBRequest<PARAM> polled = pendingQueue.poll();
        		if (polled != null) {
        			// If another thread polled the head between peek and poll, the element taken
        			// here is not failed. It gets a fresh stamp, goes back to the tail, and a new
        			// check is scheduled.
        			if (polled == oldestReq) {
        				oldestReq.callback.onError(oldestReq, ErrorCodes.TIMEOUT);
        			} else {
        				// 已经有其他线程处理了这个expired包
        				Logger.w(tag, "some thread already polled the original queue head !");
        				polled.timestamp = System.currentTimeMillis();
        				pendingQueue.offer(polled);
        				scheduleTimeout();
        			}
        		}
        	}
        }
    }

    private void loadIdentity() {
        String uuid = MgcContext.getConnectManager().getUuid();
        String openId = MgcContext.getConnectManager().getOpenId();
        SSOAuthType authType = MgcContext.getConnectManager().getAuthType();
        String ssoid = MgcContext.getConnectManager().getSsoIdentity();
 
        // The values are read again here, so they can differ from what isIdentityReady saw. Any
        // null aborts the drain with IllegalStateException before any request is sent.
        if (uuid == null || openId == null || authType == null || ssoid == null) {
            throw new IllegalStateException("connection opened, but the identity is null: uuid=" + uuid +
                    ", openid=" + openId + ", authType=" + authType + ", ssoIdentity=" + ssoid);
        }
        loginState = new LoginState(uuid, openId, authType, ssoid);
    }

    private boolean isIdentityReady() {
        String uuid = MgcContext.getConnectManager().getUuid();
        String openid = MgcContext.getConnectManager().getOpenId();
        SSOAuthType authType = MgcContext.getConnectManager().getAuthType();
        String ssoid = MgcContext.getConnectManager().getSsoIdentity();
        boolean connected = MgcContext.getConnectManager().isConnected();
        // Requires all four identity values to be non-null and the manager to report a connection.
        return uuid != null && openid != null && authType != null && ssoid != null && connected;
    }

    private void offerRequest(PBRequest<PARAM> request) {
        pendingQueue.offer(request);
    }
    
    private void trackRequest(PBRequest<PARAM> request) {
        sentRequests.add(request);
    }
    
    private void untrackRequest(PBRequest<PARAM> request) {
        sentRequests.remove(request);
    }

    /** 响应的处理器 **/
    private class ResponseHandler implements MessageHandler {

    	private PBRequest<PARAM> request;

        public ResponseHandler(PBRequest<PARAM> request) {
            this.request = request;
        }

        @Override
        public boolean match(int cmd, int subcmd, int seq) {
            return false;
        }

        @Override
        public void onMessage(Request req, com.tencent.qt.base.net.Message rsp) {
            // A canceled request is dropped from tracking without any callback.
            if (this.request.canceled) {
                Logger.i(tag, "onMessage: Ignore canceled request response");
                untrackRequest(this.request);
                return;
            }

            // A null or zero-length payload becomes EMPTY_RESPONSE instead of reaching onResponse.
            if (rsp.payload == null || rsp.payload.length == 0) {
            	Logger.e(tag, "server return empty data: ");
                untrackRequest(this.request);
                this.request.callback.onError(this.request, ErrorCode.EMPTY_RESPONSE);
                return;
            }

            untrackRequest(this.request);
            this.request.callback.onResponse(request, rsp.payload);
        }

        @Override
        public void onTimeout(Request req) {
            Logger.e(tag, "onTimeout: request=" + this.request);
            if (this.request.canceled) {
                Logger.w(tag, "onTimeout: Ignore canceled request timeout");
                untrackRequest(this.request);
                return;
            }

            // Here the callback runs before untracking, the reverse of the order in onMessage.
            this.request.callback.onError(this.request, ErrorCode.REQUEST_TIMEOUT);
            
            untrackRequest(this.request);
        }


    }

}
