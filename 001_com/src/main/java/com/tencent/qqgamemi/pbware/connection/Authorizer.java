/*
 * Runs one authorization round trip over the shared NetworkEngine and reports the outcome to an
 * AuthorizeListener. A subclass supplies the request packet, the response parser and the key
 * transform. authorize first gives the engine the default key and host list, then sends the packet
 * on channel 1, and messageHandler routes the reply through dispatch. Only an AUTH_SUCCESS reply
 * with every required field present becomes a QTTicket; every other path ends in onAuthError.
 */
package com.tencent.qqgamemi.pbware.connection;

import android.text.TextUtils;

import com.tencent.component.utils.log.Logger;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;

import java.io.IOException;
import java.util.List;

public abstract class Authorizer {

	/**
	 * Receives the one callback of each authorize call; when it is null, results are dropped
	 * without notice.
	 */
	private AuthorizeListener mListener;

	private static final String LOG_TAG = "Authorizer";
	private List<ServerHost> hosts;
	private byte[] defaultKey;
	private long accountId;

	public static interface AuthorizeListener {
		public void onAuthSuccess(QTTicket qtTicket,
				List<ServerHost> hosts);

		public void onAuthError(AuthStatus error);
	}

	public void setListener(AuthorizeListener listener) {
		mListener = listener;
	}

	public void setHosts(List<ServerHost> list) {
		hosts = list;
	}

	public void setDefaultKey(byte[] key) {
		defaultKey = key;
	}

	public void setAccountId(long l) {
		accountId = l;
	}

	/**
	 * Returns as soon as the request is queued; the outcome arrives later through messageHandler,
	 * except for a failed send, which is reported before this method returns.
	 */
	public void authorize(int clientType, long plugId) {
		Logger.info(LOG_TAG, "start authorize");
		prepareAuthorize();


		ProtocolFactory.RequestPacket requestPkt = buildRequest(plugId, clientType);
		int command = requestPkt.command;
		int subCommand = requestPkt.subCommand;
		// The locals carry the packet's body, token and key, in that order, into sendRequest.
		byte[] response = requestPkt.body;
		byte[] key = requestPkt.token;
		byte[] cipher = requestPkt.key;
		int timeout = 20000;
		long seq = NetworkEngine.shareEngine().sendRequest(1, command, subCommand, response, key, cipher,
				messageHandler, timeout);
		// A sequence of -1 means the engine did not accept the request, so ERROR_NETWORK is
		// reported here instead of through the handler.
		if (seq == -1) {
			dispatch(AuthStatus.ERROR_NETWORK, null);
		}
	}

	protected abstract ProtocolFactory.RequestPacket buildRequest(long plugId, int clientType);

	protected abstract byte[] transformKey(byte[] qtAuth);

	protected abstract ProtocolFactory.AuthResult parseResponse(byte[] message) throws IOException;

	private MessageHandler messageHandler = new MessageHandler() {
		public void onTimeout(Request request) {
			Logger.error(
					LOG_TAG, "authorize message Timeout");
			dispatch(AuthStatus.TIMEOUT, null);
		}

		// An exception of any kind from parseResponse becomes ERROR_SERVER and a null result
		// becomes ERROR_UNKNOW. Otherwise the result's own status decides, so a parsed reply with
		// a failure status still ends in onAuthError.
		public void onMessage(Request request, Message message) {
			ProtocolFactory.AuthResult result;
			try {
				byte[] msg = message.payload;
				result = parseResponse(msg);
			} catch (Exception e) {
				Logger.error(
						LOG_TAG, "authorize message error: " + e);
				dispatch(AuthStatus.ERROR_SERVER, null);
				return;
			}
			if (result == null) {
				Logger.error(LOG_TAG, "onMessage: null result");
				dispatch(AuthStatus.ERROR_UNKNOW, null);
			} else {
				dispatch(result.status, result);
			}
		}

		@Override
		public boolean match(int command, int subCommand, int seq) {
			return false;
		}
	};

	private void prepareAuthorize() {
		NetworkEngine.shareEngine().setDefultkey(accountId, defaultKey);
		// The hosts list must have been set with setHosts before authorize; both arrays are sized
		// from it.
		String[] hostAddrs = new String[hosts.size()];
		int[] hostPorts = new int[hosts.size()];
		ServerHost.copyToArrays(hosts, hostAddrs, hostPorts);
		Logger.info(LOG_TAG, "prepareAuthorize, host[0]=" + ((hosts == null || hosts.isEmpty()) ? "null" : hosts.get(0)));
		// Channel 1 matches the channel that authorize passes to sendRequest, so the request goes
		// to these hosts.
		NetworkEngine.shareEngine().setHosts(1, hostAddrs, hostPorts);
	}

	private void dispatch(AuthStatus status, ProtocolFactory.AuthResult authResult) {
		// Only AUTH_SUCCESS reaches handleAuthResult; every other status, including TIMEOUT and
		// ERROR_NETWORK, is passed unchanged to onAuthError.
		switch (status) {
			case AUTH_SUCCESS:
				handleAuthResult(authResult);
				break;
			default:
				notifyError(status);
				break;
		}
	}

	private void handleAuthResult(ProtocolFactory.AuthResult authResult) {
		Logger.info(LOG_TAG, "handleAuthDetail: authResult=" + authResult);

		// A success status with missing data is downgraded to ERROR_SERVER, so listeners never
		// receive a ticket with empty fields.
		if (!isAuthResultComplete(authResult)) {
			Logger.error(LOG_TAG, "handleAuthDetail: auth result is not complete");
			notifyError(AuthStatus.ERROR_SERVER);
			return;
		}

		QTTicket qtTicket = buildQtTicket(authResult);
		List<ServerHost> hosts = authResult.hosts;
		Logger.info(LOG_TAG, "handleAuthDetail: qtTicket=" + qtTicket
				+ ", host.size=" + (hosts != null ? hosts.size() : 0));
		notifySuccess(qtTicket, hosts);
	}

	private boolean isAuthResultComplete(ProtocolFactory.AuthResult authResult) {
		// Requires a non-empty uuid, openId, qtAuth, qtToken, hosts and qtAccessToken; expireSec
		// is not checked, so zero passes.
		return !TextUtils.isEmpty(authResult.uuid)
				&& !TextUtils.isEmpty(authResult.openId)
				&& authResult.qtAuth != null
				&& authResult.qtAuth.length != 0
				&& authResult.qtToken != null
				&& authResult.qtToken.length != 0
				&& authResult.hosts != null
				&& (authResult.hosts.size() != 0)
				&& !TextUtils.isEmpty(authResult.qtAccessToken);
	}

	private QTTicket buildQtTicket(ProtocolFactory.AuthResult authResult) {
		QTTicket qtTicket = new QTTicket();
		qtTicket.uuid = authResult.uuid;
		qtTicket.qtOpenid = authResult.openId;
		qtTicket.qtToken = authResult.qtToken;
		qtTicket.qtAccessToken = authResult.qtAccessToken;
		// qtKey is not the raw qtAuth but the subclass's transformKey of it; the completeness
		// check has already made sure qtAuth is non-empty.
		qtTicket.qtKey = transformKey(authResult.qtAuth);
		qtTicket.qtTokenExpireSec = authResult.expireSec;
		return qtTicket;
	}

	private void notifySuccess(QTTicket qtTicket, List<ServerHost> hosts) {
		if (mListener != null) {
			mListener.onAuthSuccess(qtTicket, hosts);
		}
	}

	private void notifyError(AuthStatus status) {
		if (mListener != null) {
			mListener.onAuthError(status);
		}
	}
}
