/*
 * Turns the six connection broadcasts from ConnectionManager into callbacks on one
 * ConnectionEventListener, and also re-emits each as an event from this EventSource. Authorization
 * actions map to onAuthState codes 1001 to 1003 and event whats 0 to 2. Connection actions map to
 * onConnectionState codes 2001 to 2003 and whats 4 to 6. register must come before any delivery,
 * and unregister undoes it.
 */
package com.tencent.qqgamemi.pbware.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.tencent.component.event.EventSource;
import com.tencent.qqgamemi.pbware.mgc.SessionManager;

public class ConnectionNotifier extends EventSource {
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The openid comes from SessionManager when the broadcast is received, not from the
			// intent, and the reason defaults to 0 when the extra is absent.
			String openid = SessionManager.getInstance().getOpenId();
			int reason = intent.getIntExtra("extra_reason", 0);
			if (action.equals("com.tencent.gamemgc.action.authorize_success")) {
				notifyAuthState(1001, reason, openid);
				notifyEvent(0, Integer.valueOf(reason));
			} else if (action.equals("com.tencent.gamemgc.action.authorized_failed")) {
				notifyAuthState(1002, reason, openid);
				notifyEvent(1, Integer.valueOf(reason));
			} else if (action.equals("com.tencent.gamemgc.action.authorized_cleared")) {
				notifyAuthState(1003, reason, openid);
				notifyEvent(2, Integer.valueOf(reason));
			} else if (action.equals("com.tencent.gamemgc.action.connection_opened")) {
				notifyConnectionState(2001, reason, openid);
				notifyEvent(4, Integer.valueOf(reason));
			} else if (action.equals("com.tencent.gamemgc.action.connection_closed")) {
				notifyConnectionState(2002, reason, openid);
				notifyEvent(5, Integer.valueOf(reason));
			} else if (action.equals("com.tencent.gamemgc.action.connection_unable_establish")) {
				notifyConnectionState(2003, reason, openid);
				notifyEvent(6, Integer.valueOf(reason));
			}
		}
	};

	private Context context;
	private ConnectionEventListener listener;
	private boolean registered;

	public boolean isRegistered() {
		return registered;
	}

	public ConnectionNotifier(Context context) {
		super("PBConnectNotify");
		this.context = context;
	}

	public void register(ConnectionEventListener listener) {
		this.listener = listener;
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tencent.gamemgc.action.authorize_success");
		filter.addAction("com.tencent.gamemgc.action.authorized_failed");
		filter.addAction("com.tencent.gamemgc.action.authorized_cleared");
		filter.addAction("com.tencent.gamemgc.action.connection_opened");
		filter.addAction("com.tencent.gamemgc.action.connection_closed");
		filter.addAction("com.tencent.gamemgc.action.connection_unable_establish");
		// On Android 13 and later the receiver is registered as not exported, so only broadcasts
		// sent from within this app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
		registered = true;
	}

	/**
	 * Android's unregisterReceiver throws IllegalArgumentException for a receiver that is not
	 * registered, so this must follow a successful register.
	 */
	public void unregister() {
		registered = false;
		context.unregisterReceiver(receiver);
	}

	private void notifyAuthState(int action, int reason, String openid) {
		if (listener != null) {
			listener.onAuthState(action, reason, openid);
		}
	}

	private void notifyConnectionState(int action, int reason, String openid) {
		if (listener != null) {
			listener.onConnectionState(action, reason, openid);
		}
	}

	public static interface ConnectionEventListener {
		public void onAuthState(int action, int reason, String openid);

		public void onConnectionState(int action, int reason, String openid);
	}
}
