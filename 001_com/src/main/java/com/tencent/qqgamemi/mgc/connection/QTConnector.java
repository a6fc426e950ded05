/*
 * Drives one connection over the shared NetworkEngine singleton. Callers first set protocols,
 * tickets, hosts and identity. openConnection then installs the inner ConnectProtoHolder as the
 * engine's hello and verify helper, sets hosts, logs in and connects. The holder builds the ST
 * verify request, turns its reply into a code reported to the ConnectionEventHandler, and builds
 * and checks heartbeats; any non-zero verify code stops the engine. closeConnection sends a logout
 * request whose reply or timeout shuts the engine down, unless openConnection has set the opened
 * flag again meanwhile.
 */
package com.tencent.qqgamemi.mgc.connection;

import com.tencent.qqgamemi.mgc.log.ALog;
import com.tencent.qqgamemi.srp.util.CollectionUtils;
import com.tencent.qt.base.net.HelloHelper;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.net.VerifyHelper;

import java.io.IOException;
import java.util.List;

public class QTConnector {

	private static final ALog.ALogger logger = new ALog.ALogger("ConnectionMgr", "QTConnector");

	public interface ConnectionEventHandler {
		void onConnectionEstablished();
		void onVerifyError(ConnectError connectError);
		void onConnectionBroken(ConnectError connectError);
	}

	/**
	 * Created by setProto and null until then; startupNetworkEngine hands it to the engine as both
	 * helpers.
	 */
	private ConnectProtoHolder mConnectProtoHolder;
	private ProtoFactory.DisconnectProto mDisconnectProto;
	private ConnectionEventHandler mConnectionEventHandler;

	private String mUuid;
	private String mQTOpenid;
	private byte[] mQTToken;
	private byte[] mQTKey;
	private byte[] mDefaultKey;
	private long mIdentity;
	private List<NetworkAddress> mHosts;

	/**
	 * Cleared before the logout request goes out, so the logout handler can tell whether
	 * openConnection was called again while the reply was pending.
	 */
	private boolean mIsConnectionOpened;
	/**
	 * Guards shutdownNetworkEngine so onLogout reaches the engine once per startup, however many
	 * shutdown paths fire.
	 */
	private boolean mIsNetworkEngineTurnOn;

	public void setConnectionEventHandler(ConnectionEventHandler connectionEventHandler) {
		mConnectionEventHandler = connectionEventHandler;
	}

	public void setProto(ProtoFactory.ConnectProto connectProto, ProtoFactory.DisconnectProto disconnectProto, ProtoFactory.HeartbeatProto heartbeatProto) {
		mDisconnectProto = disconnectProto;
		mConnectProtoHolder = new ConnectProtoHolder(connectProto, heartbeatProto);
	}

	public void setTickets(String uuid, String qtOpenid, byte[] qtToken, byte[] qtKey, byte[] defaultKey) {
		mUuid = uuid;
		mQTOpenid = qtOpenid;
		mQTToken = qtToken;
		mQTKey = qtKey;
		mDefaultKey = defaultKey;
	}

	public void setHosts(List<NetworkAddress> proxyHosts) {
		mHosts = proxyHosts;
	}

	public void setIdentity(long identity) {
		mIdentity = identity;
	}

	/**
	 * Needs setProto, setTickets, setHosts and setIdentity first; a null host list fails in
	 * setupProxyHosts when its size is read.
	 */
	public void openConnection() {
		logger.i("open connection");
		startupNetworkEngine();
		NetworkEngine.shareEngine().connect();
		mIsConnectionOpened = true;
	}

	public void closeConnection() {
		logger.i("in  closeConnection");
		if (!mIsConnectionOpened) {
			logger.w("ignore close connection for already is");
			return;
		}

		mIsConnectionOpened = false;
		sendLogoutRequest();
	}

	/**
	 * Unlike closeConnection, sends no logout request; also used after a failed verify and after
	 * the logout reply or timeout.
	 */
	public void closeConnectAndShutdown() {
		logger.i("close connect and shutdown NetworkEngine immediately!");
		mIsConnectionOpened = false;
		shutdownNetworkEngine();
	}

	private void startupNetworkEngine() {
		logger.i("startup network engine, host[0]=" + (CollectionUtils.isEmpty(mHosts) ? "null" : mHosts.get(0)));

		NetworkEngine.shareEngine().setHelloHelper(mConnectProtoHolder);
		NetworkEngine.shareEngine().setVerifyHelper(mConnectProtoHolder);
		setupProxyHosts(mHosts);
		NetworkEngine.shareEngine().onLogin(mIdentity, mDefaultKey, mQTKey);

		mIsNetworkEngineTurnOn = true;
	}

	private void shutdownNetworkEngine() {
		logger.i("shutdown network engine");
		if (!mIsNetworkEngineTurnOn) {
			logger.w("ignore shutdown engine for already is");
			return;
		}

		mIsNetworkEngineTurnOn = false;
		NetworkEngine.shareEngine().onLogout();
	}

	public boolean isConnectionOpened() {
		return mIsConnectionOpened;
	}

	private class ConnectProtoHolder implements HelloHelper, VerifyHelper {

		private ProtoFactory.ConnectProto connectProto;
		private ProtoFactory.HeartbeatProto heartbeatProto;
		/**
		 * Zero until the first heartbeat reply with a non-negative result; a negative reply keeps
		 * the previous value.
		 */
		private int intervalMillsec;

		public ConnectProtoHolder(ProtoFactory.ConnectProto connectProto,
									ProtoFactory.HeartbeatProto heartbeatProto) {
			this.connectProto = connectProto;
			this.heartbeatProto = heartbeatProto;
		}


		/**
		 * Returns the parsed verify code, or 1 for an empty payload or a parse error; in those two
		 * cases the handler gets -1 or -2 instead, which map to UNKNOW. Example: a payload parsing
		 * to 2 reports TICKET_EXPIRED, shuts the engine down and returns 2.
		 */
		@Override
		public Request getSTRequest(boolean flag) {
			logger.i("in getSTRequest: withlogin=" + flag
					+ ", mUuid=" + mUuid);
			ProtoFactory.ProtoRequest protoRequest =
					connectProto.buildRequest(mUuid, mQTOpenid, mQTToken);
			int command = protoRequest.command;
			int subcmd = protoRequest.subcmd;
			byte[] data = protoRequest.data;
			byte[] reserve = protoRequest.reverve;
			byte[] extra = protoRequest.extra;

			return Request.createEncryptRequest(command, subcmd, data, reserve, extra);
		}

		@Override
		public int onSTReponse(Message message) {
			logger.i("in onSTReponse");
			int result;
			if (message.payload == null || message.payload.length == 0) {
				logger.e("onSTReponse: null result");
				handleVerifyResultAsync(-1);
				result = 1;
			} else {
				try {
					result = connectProto.parseResponse(message.payload);
				} catch (IOException e) {
					logger.e("parse st response error: " + e);
					handleVerifyResultAsync(-2);
					return 1;
				}

				handleVerifyResultAsync(result);
			}

			return result;
		}

		@Override
		public Request getHello() {
			logger.v("in getHello: mUuid=" + mUuid);
			ProtoFactory.ProtoRequest protoRequest = heartbeatProto.buildRequest();
			int command = protoRequest.command;
			int subcmd = protoRequest.subcmd;
			byte[] data = protoRequest.data;
			byte[] reserve = protoRequest.reverve;
			byte[] extra = protoRequest.extra;

			return Request.createEncryptRequest(command, subcmd, data, reserve, extra);
		}

		/**
		 * A negative parsed result or an IOException counts as a failed heartbeat.
		 */
		@Override
		public boolean isHelloOK(Message msg) {
			int result;

			try {
				result = heartbeatProto.parseResponse(msg.payload);
			} catch (IOException exception) {
				logger.e("Error occurs when say hello to server: uuid=" + mUuid + ", error=" + exception);
				return false;
			}

			logger.v("in isHelloOK: mUuid=" + mUuid + ", result=" + result);
			if (result >= 0) {
				intervalMillsec = result;
			}
			return result >= 0;
		}

		@Override
		public int getHelloInterval() {
			return intervalMillsec;
		}
	}

	/**
	 * Receives the logout reply or its timeout; either way the engine is shut down only if no
	 * openConnection came after closeConnection.
	 */
	private MessageHandler mDisconnectMessageHandler = new MessageHandler() {
		@Override
		public boolean match(int command, int subCommand, int flag) {
			return false;
		}

		@Override
		public void onTimeout(Request request) {
			logger.e("Logout message Timeout");
			if (mIsConnectionOpened) {
				logger.w("need not close network engine because there is new connection request");
			} else {
				closeConnectAndShutdown();
			}
		}

		@Override
		public void onMessage(Request request, Message msg) {
			try {
				// A parse failure is only logged; the shutdown check below still runs.
				int code = mDisconnectProto.parseResponse(msg.payload);
				logger.i("Logout message status: " + code);
			} catch (Exception e) {
				logger.e("Logout message error: " + e);
			}

			if (mIsConnectionOpened) {
				logger.w("need not close network engine because there is new connection request");
			} else {
				closeConnectAndShutdown();
			}
		}

	};

	private void sendLogoutRequest() {
		ProtoFactory.ProtoRequest protoRequest =
				mDisconnectProto.buildRequest(mUuid, mQTOpenid, mQTToken);
		int command = protoRequest.command;
		int subcmd = protoRequest.subcmd;
		byte[] data = protoRequest.data;
		byte[] reserve = protoRequest.reverve;
		byte[] extra = protoRequest.extra;

		MessageHandler messageHandler = mDisconnectMessageHandler;

		int result = 0;
		//timeout millisecond
		int timeout = 2000;
		// On -1 the request was not sent, so the engine is shut down at once instead of through
		// the handler.
		result = NetworkEngine.shareEngine().sendRequest(0, command, subcmd, data, reserve, extra, messageHandler, timeout);
		if (result == -1) {
			logger.i("closeConnection: can't send logout request, result=" + result);
			shutdownNetworkEngine();
		}
	}

	/**
	 * Builds host and port arrays sized to the list and lets NetworkAddress.split fill them before
	 * passing both to the engine.
	 */
	private void setupProxyHosts(List<NetworkAddress> proxyHosts) {
		String[] hosts = new String[proxyHosts.size()];
		int[] ports = new int[proxyHosts.size()];
		splitNetworkAddresses(proxyHosts, hosts, ports);

		NetworkEngine.shareEngine().setHosts(0, hosts, ports);
	}

	private void splitNetworkAddresses(List<NetworkAddress> networkAddresses, String[] hosts, int[] ports) {
		NetworkAddress.split(networkAddresses, hosts, ports);
	}

	/**
	 * Maps verify codes: 0 success, 1 server-side error, 2 expired ticket, anything else unknown.
	 * Each non-zero code also clears both flags by shutting down, so a retry needs a new
	 * openConnection.
	 */
	private void handleVerifyResultAsync(int result) {
		switch (result) {
			case 0:
			logger.i("establish connect success");
			if (mConnectionEventHandler != null) {
				mConnectionEventHandler.onConnectionEstablished();
			}
			break;
			case 1:
			notifyVerifyError(ConnectError.SERVER_SIDE_ERROR);
			break;
			case 2:
			notifyVerifyError(ConnectError.TICKET_EXPIRED);
			break;
			default:
			notifyVerifyError(ConnectError.UNKNOW);
			break;
		}

		if (result != 0) {
			// verify failed: stop the engine and reset
			closeConnectAndShutdown();
		}
	}

	private void notifyConnectionEstablished() {
		if (mConnectionEventHandler != null) {
			mConnectionEventHandler.onConnectionEstablished();
		}
	}

	private void notifyVerifyError(ConnectError connectError) {
		if (mConnectionEventHandler != null) {
			mConnectionEventHandler.onVerifyError(connectError);
		}
	}

	private void notifyConnectionBroken(ConnectError connectError) {
		if (mConnectionEventHandler != null) {
			mConnectionEventHandler.onConnectionBroken(connectError);
		}
	}

}
