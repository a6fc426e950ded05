/*
 * Turns six authorization and connection broadcast actions into listener callbacks and into calls
 * to the inherited notifyNormal. startMonitor stores the listener and registers the receiver, and
 * stopMonitor unregisters it. For each matching broadcast the receiver reads the current uuid from
 * the connection manager and the "extra_reason" int. It then calls onAuthorizeEvent or
 * onConnectionEvent with a 100x or 200x code, followed by notifyNormal with a small code.
 */
package com.tencent.qqgamemi.mgc.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.component.event.Observable;
import com.tencent.qqgamemi.mgc.core.MGCContext;

public class ConnectionMonitor extends Observable {
	private Context mContext;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The uuid is fetched on every broadcast, so listeners get whatever the connection
			// manager holds at delivery time rather than a value captured at start.
			String uuid = MGCContext.getConnectionManager().getUUid();
			// A broadcast without the extra reports reason 0.
			int reason = intent.getIntExtra("extra_reason", 0);
			if (action.equals("com.tencent.gamemgc.action.authorize_success")) {
				nofityAuthorizeEvent(OnConnectionMonitorListener.AUTH_EVENT_SUCCESS, reason, uuid);
				// The notifyNormal codes are 0, 1, 2 for the authorization events and 4, 5, 6 for
				// the connection events; 3 is not sent from here, and actions outside the six
				// listed ones fall through with no notification.
				notifyNormal(0, reason);
			} else if (action.equals("com.tencent.gamemgc.action.authorized_failed")) {
				nofityAuthorizeEvent(OnConnectionMonitorListener.AUTH_EVENT_FAILED, reason, uuid);
                notifyNormal(1, reason);
			} else if (action.equals("com.tencent.gamemgc.action.authorized_cleared")) {
				nofityAuthorizeEvent(OnConnectionMonitorListener.AUTH_EVENT_CLEARED, reason, uuid);
                notifyNormal(2, reason);
			} else if (action.equals("com.tencent.gamemgc.action.connection_opened")) {
				notifyConnectionEvent(OnConnectionMonitorListener.CONNECT_EVENT_OPENED, reason, uuid);
				notifyNormal(4, reason);
			} else if (action.equals("com.tencent.gamemgc.action.connection_closed")) {
				notifyConnectionEvent(OnConnectionMonitorListener.CONNECT_EVENT_CLOSE, reason, uuid);
                notifyNormal(5, reason);
			} else if (action.equals("com.tencent.gamemgc.action.connection_unable_establish")) {
				notifyConnectionEvent(OnConnectionMonitorListener.CONNECT_EVENT_UNABLE_ESTAB, reason, uuid);
                notifyNormal(6, reason);
			}
		}
	};

	private OnConnectionMonitorListener mOnConnectionMonitorListener;
	/**
	 * Set only after registerReceiver succeeds, and cleared before unregistering.
	 */
	private boolean mIsStarted;

	public ConnectionMonitor(Context context) {
		// Passes a fixed string to the Observable base constructor.
		super("PBConnectNotify");
		mContext = context;
	}

	public boolean isStarted() {
		return mIsStarted;
	}

	/**
	 * The listener may be null; the receiver then still feeds notifyNormal, because the two notify
	 * helpers skip a null listener.
	 */
	public void startMonitor(OnConnectionMonitorListener listener) {
		mOnConnectionMonitorListener = listener;
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tencent.gamemgc.action.authorize_success");
		filter.addAction("com.tencent.gamemgc.action.authorized_failed");
		filter.addAction("com.tencent.gamemgc.action.authorized_cleared");
		filter.addAction("com.tencent.gamemgc.action.connection_opened");
		filter.addAction("com.tencent.gamemgc.action.connection_closed");
		filter.addAction("com.tencent.gamemgc.action.connection_unable_establish");
		mContext.registerReceiver(mReceiver, filter);
		mIsStarted = true;
	}

	/**
	 * Must follow a matching startMonitor: Android's unregisterReceiver throws
	 * IllegalArgumentException for a receiver that is not registered, so a second call or a call
	 * before starting fails.
	 */
	public void stopMonitor() {
		mIsStarted = false;
		mContext.unregisterReceiver(mReceiver);
	}

	private void nofityAuthorizeEvent(int event, int reason, String uuid) {
		if (mOnConnectionMonitorListener != null) {
			mOnConnectionMonitorListener.onAuthorizeEvent(event, reason, uuid);
		}
	}

	private void notifyConnectionEvent(int event, int reason, String uuid) {
		if (mOnConnectionMonitorListener != null) {
			mOnConnectionMonitorListener.onConnectionEvent(event, reason, uuid);
		}
	}

	/**
	 * Authorization event codes run 1001 to 1003 and connection event codes 2001 to 2003, so a
	 * listener can tell the two groups apart by range.
	 */
	public static interface OnConnectionMonitorListener {
		static final int AUTH_EVENT_SUCCESS = 1001;
		static final int AUTH_EVENT_FAILED = 1002;
		static final int AUTH_EVENT_CLEARED = 1003;

		static final int CONNECT_EVENT_OPENED = 2001;
		static final int CONNECT_EVENT_CLOSE = 2002;
		static final int CONNECT_EVENT_UNABLE_ESTAB = 2003;

		void onAuthorizeEvent(int event, int reason, String uuid);

		void onConnectionEvent(int event, int reason, String uuid);
	}

}
