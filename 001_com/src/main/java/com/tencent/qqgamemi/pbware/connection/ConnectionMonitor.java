/*
 * Turns six app-internal broadcasts about authorization and connection state into callbacks.
 * startMonitor stores the listener and registers one receiver for all six actions. Each broadcast
 * then reads its "extra_reason" extra and the current uuid from the connection manager. It calls
 * the matching listener method with a 100x or 200x event code, and also passes a small numeric
 * code plus the reason to notifyNormal of the Observable base. stopMonitor unregisters that
 * receiver, so it belongs after a startMonitor on the same instance.
 */
package com.tencent.qqgamemi.pbware.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.tencent.component.event.Observable;
import com.tencent.qqgamemi.pbware.core.MGCContext;

public class ConnectionMonitor extends Observable {
	/**
	 * Used both to register and to unregister mReceiver, so both calls go through this one
	 * context.
	 */
	private Context mContext;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The uuid is read fresh on every broadcast, so listeners get whatever the connection
            // manager holds at that moment.
            ConnectionManager conMgr = MGCContext.getConnectionManager();
            String uuid = conMgr.getUUid();
            // A broadcast without this extra reports reason 0.
            int reason = intent.getIntExtra("extra_reason", 0);
			// Codes passed to notifyNormal are success 0, failed 1, cleared 2, opened 4, closed 5
			// and unable to establish 6; any other action falls through with no effect.
			if (action.equals("com.tencent.gamemgc.action.authorize_success")) {
				nofityAuthorizeEvent(OnConnectionMonitorListener.AUTH_EVENT_SUCCESS, reason, uuid);
				notifyNormal(0, reason);
            }
			else if (action.equals("com.tencent.gamemgc.action.authorized_failed")) {
				nofityAuthorizeEvent(OnConnectionMonitorListener.AUTH_EVENT_FAILED, reason, uuid);
				notifyNormal(1, reason);
            }
            else if (action.equals("com.tencent.gamemgc.action.authorized_cleared")) {
				nofityAuthorizeEvent(OnConnectionMonitorListener.AUTH_EVENT_CLEARED, reason, uuid);
				notifyNormal(2, reason);
            }
            else if (action.equals("com.tencent.gamemgc.action.connection_opened")) {
				notifyConnectionEvent(OnConnectionMonitorListener.CONNECT_EVENT_OPENED, reason, uuid);
				notifyNormal(4, reason);
            }
			else if (action.equals("com.tencent.gamemgc.action.connection_closed")) {
				notifyConnectionEvent(OnConnectionMonitorListener.CONNECT_EVENT_CLOSE, reason, uuid);
				notifyNormal(5, reason);
			}
			else if (action.equals("com.tencent.gamemgc.action.connection_unable_establish")) {
				notifyConnectionEvent(OnConnectionMonitorListener.CONNECT_EVENT_UNABLE_ESTAB, reason, uuid);
				notifyNormal(6, reason);
			}
        }
    };
    
    /**
     * May stay null; the two notify helpers then skip the callback while notifyNormal still runs.
     */
    private OnConnectionMonitorListener mOnConnectionMonitorListener;
    private boolean mIsStarted;
    
    public ConnectionMonitor(Context context) {
		super("PBConnectNotify");
    	this.mContext = context;
    }

    public boolean isStarted() {
    	return mIsStarted;
    }

    /**
     * 开始启动通知监视
     * 
     * @param listener
     */
    public void startMonitor(OnConnectionMonitorListener listener) {
    	// Stored before registering, so the first broadcast already finds the listener.
    	mOnConnectionMonitorListener = listener;
        
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tencent.gamemgc.action.authorize_success");
        filter.addAction("com.tencent.gamemgc.action.authorized_failed");
        filter.addAction("com.tencent.gamemgc.action.authorized_cleared");
        filter.addAction("com.tencent.gamemgc.action.connection_opened");
        filter.addAction("com.tencent.gamemgc.action.connection_closed");
        filter.addAction("com.tencent.gamemgc.action.connection_unable_establish");
        // API 33 and later wants an export flag; the sender targets only this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(this.mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(this.mReceiver, filter);
        }
        
        mIsStarted = true;
    }

    /**
     * 停止通知监视
     */
    public void stopMonitor() {
    	// unregisterReceiver throws IllegalArgumentException for a receiver that is not
    	// registered, so calling this without a prior startMonitor fails after the flag is already
    	// cleared.
    	mIsStarted = false;
        mContext.unregisterReceiver(this.mReceiver);
    }

    private void nofityAuthorizeEvent(int eventCode, int reasonCode, String uuid) {
    	if (mOnConnectionMonitorListener != null) {
    		mOnConnectionMonitorListener.onAuthorizeEvent(eventCode, reasonCode, uuid);
    	}
    }
    
    private void notifyConnectionEvent(int eventCode, int reasonCode, String uuid) {
    	if (mOnConnectionMonitorListener != null) {
    		mOnConnectionMonitorListener.onConnectionEvent(eventCode, reasonCode, uuid);
    	}
    }
    
    /**
     * Authorization events use codes 1001 to 1003 and connection events 2001 to 2003, so the value
     * alone tells the two kinds apart.
     */
    public static interface OnConnectionMonitorListener {
    	int AUTH_EVENT_SUCCESS = 1001;
    	int AUTH_EVENT_FAILED = 1002;
    	int AUTH_EVENT_CLEARED = 1003;
    	
    	void onAuthorizeEvent(int eventCode, int reasonCode, String uuid);
    	
    	int CONNECT_EVENT_OPENED = 2001;
    	int CONNECT_EVENT_CLOSE = 2002;
    	int CONNECT_EVENT_UNABLE_ESTAB = 2003;
    	
    	void onConnectionEvent(int eventCode, int reasonCode, String uuid);
    }
}
