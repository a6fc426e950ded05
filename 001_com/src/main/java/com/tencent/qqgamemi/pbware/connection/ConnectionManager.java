/*
 * Holds the client's authorization state (ticket, server hosts, SSO identity and login type) and
 * drives the shared NetworkEngine connection from it. init sets up the engine, subscribes to
 * ticket events and restores cached state. A tickets-updated event builds an MsdkAuthorizer and
 * sends the request. On success the state is saved and a connection is opened; timeouts and
 * use-cache answers are retried, and other failures reset the state. Each state change is
 * announced by a broadcast limited to this app's package, carrying an int in "extra_reason".
 */
package com.tencent.qqgamemi.pbware.connection;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.component.event.Event;
import com.tencent.component.event.EventCenter;
import com.tencent.component.event.EventListener;
import com.tencent.component.utils.ToastUtils;
import com.tencent.component.utils.log.Logger;
import com.tencent.qqgamemi.login.MGCTicketsManager;
import com.tencent.qqgamemi.pbware.core.ChannelBroadcastHandler;
import com.tencent.qqgamemi.pbware.core.ProtoFactory;
import com.tencent.qqgamemi.pbware.mgc.PluginFileDirs;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.srp.SCRPlugin;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.PLog;

import java.io.File;
import java.util.List;
import java.util.Properties;

public class ConnectionManager {
	private static final String LOG_TAG = "ConnectionManager";
	private static final String KEY_PB = "REPLACE_WITH_KEY";
	private Context context;
	private QTTicket ticket;
	private List<ServerHost> hosts;
	private Authorizer authorizer;
	private boolean authorized;
	private LicenseCache authCache;
	/**
	 * Only set here and never changed in the code shown, so each successful authorization goes on
	 * to open a connection.
	 */
	private boolean autoConnect = true;
	/**
	 * Handler's no-argument constructor binds to the current thread's Looper, so this manager must
	 * be constructed on a thread that has one; retries run on that thread.
	 */
	private RetryHandler retryHandler = new RetryHandler();
	private final ProtocolFactory connectionParams;
	private EngineConnection connection;
	private ProtocolFlowMonitor flowController;
	private final EventRegistrar eventRegistrar;
	private String openId;
	private SSOAuthType authType;

	public ConnectionManager(Context context) {
		this.context = context;
		this.authCache = new LicenseCache(context);
		this.connection = new EngineConnection();
		this.connectionParams = new ProtoFactory(this.context);
		this.eventRegistrar = new EventRegistrar();
	}

	/**
	 * initNetworkEngine must run before register, because it creates flowController, which
	 * startAuthorize uses when a ticket event arrives. loadCache must run before
	 * updateAuthorizedState so the check sees the restored ticket.
	 */
	public void init() {
		initNetworkEngine();
		eventRegistrar.register();
		loadCache();
		updateAuthorizedState();
	}

	public String getUUid() {
		return ticket == null ? null : ticket.getUuid();
	}

	public String getOpenid() {
		return ticket == null ? null : ticket.getQtOpenid();
	}

	public byte[] getQTToken() {
		return ticket == null ? null : ticket.getQtToken();
	}

	private byte[] getTicketData() {
		return ticket == null ? null : ticket.getQtKey();
	}

	public String getSSOIdentity() {
		return openId;
	}

	public SSOAuthType getAuthType() {
		return authType;
	}

	public boolean isAuthorized() {
		return authorized;
	}

	public boolean isConnectionOpened() {
		return isAuthorized() && connection.isConnected();
	}

	/**
	 * Starts authorization only when not already authorized; an authorized but unconnected manager
	 * is left as it is. It relies on an authorizer created earlier by a ticket event.
	 */
	public void requestOpenConnecction() {

		if (isConnectionOpened()) {
			Logger.warn(LOG_TAG, "requestOpenConnecction: already opened");
			return;
		}

		if (isAuthorized()) {
			Logger.info(LOG_TAG, "requestOpenConnecction: already authorize");
			return;
		}

		Logger.info(LOG_TAG, "requestOpenConnecction: need authorize");
		// A user request gets a fresh budget of retries; retries driven by events do not reset the
		// count.
		retryHandler.resetRetry();
		authorizeAndConnect();
	}

	private void authorizeAndConnect() {
		if (authorizer == null) {
			Logger.error(LOG_TAG, "authorizeAndConnect: haven't prepare for authorize");
			return;
		}

		startAuthorizeClient();
	}

	public ConnectionMonitor createConnectionMonitor() {
		return new ConnectionMonitor(this.context);
	}

	private void updateAuthorizedState() {
		// Only ever sets the flag to true; an incomplete cached ticket leaves it as it was.
		if (getUUid() != null && getQTToken() != null && getTicketData() != null) {
			authorized = true;
		}
	}

	private void clearAuthorization() {
		// The cleared broadcast goes out only if authorization had succeeded, so a logout without
		// prior authorization announces nothing.
		if (authorized) {
			broadcastConnectEvent("com.tencent.gamemgc.action.authorized_cleared", 0);
		}

		closeConnection();
		resetAuthState();
		clearOpenId();
		clearCache();
	}

	private void clearOpenId() {
		openId = null;
		authType = null;
	}

	private void resetAuthState() {
		authorized = false;
		ticket = null;
		hosts = null;
	}

	private void initNetworkEngine() {
		if (PluginFileDirs.getMgcDir(context) != null) {
			File privateDir = new File(PluginFileDirs.getMgcDir(context), "log");
			PLog.TraceMode mode = PLog.TraceMode.offline;
			PLog.StoreMode storeMode = PLog.StoreMode.fixed;
			NetworkEngine.enableLogging(true, 2);
			NetworkEngine.traceLogging(mode, storeMode, privateDir.getAbsolutePath());
		}

		int version = 0;
		if (SCRPlugin.getInstance() != null) {
			version = SCRPlugin.getInstance().getVersion();
		}
		// A failed init is only passed to reportEngineInit; setup continues either way.
		boolean isInitSuccess = NetworkEngine.init(this.context.getApplicationContext(),
				null, QMiCommon.getClientType(), version);
		Log.i(LOG_TAG, "clientType:" + QMiCommon.getClientType());
		reportEngineInit(isInitSuccess);
		NetworkEngine.shareEngine().addBroadcastHandler(new ChannelBroadcastHandler());
		flowController = new ProtocolFlowMonitor();
		NetworkEngine.shareEngine().setFlowController(flowController);
	}

	private void checkAuthorized(String seetingStr) {
		if (!authorized) {
			Logger.error(LOG_TAG, "null authorize cache: " + seetingStr);
		}
	}

	/**
	 * This only creates the authorizer; startAuthorizeClient sends the request. Invalid input
	 * is logged as an error and returns false if nothing is authorized.
	 */
	private boolean startAuthorize(String openid, String accessToken, String appId, int loginType) {

		String settings = "start authorize openid=" + openid + ", accessToken="
				+ (TextUtils.isEmpty(accessToken) ? accessToken : "***")
				+ ",appId=" + appId + ",loginType=" + loginType;

		Logger.info(LOG_TAG, settings);

		SSOAuthType type = toAuthType(loginType);
		// On bad input the return value is the current authorized flag. When it is true, the event
		// handler still calls startAuthorizeClient with whatever authorizer already exists.
		if (TextUtils.isEmpty(openid) || TextUtils.isEmpty(accessToken) || type == null) {
			Logger.error(LOG_TAG, "startAuthorize: incomplete input params");
			checkAuthorized(settings);
			return authorized;
		}

		this.openId = openid;
		this.authType = type;
		flowController.setUuid(openId);
		authorizer = new MsdkAuthorizer(openid, accessToken, appId, type, connectionParams.getAuthProtocol());
		return true;
	}

	/**
	 * The login types of QMiLoginManager.MsdkLoginBean: TYPE_WX (1) and TYPE_QQ (2).
	 */
	private static SSOAuthType toAuthType(int loginType) {
		switch (loginType) {
			case 1:
				return SSOAuthType.WX;
			case 2:
				return SSOAuthType.QQ;
			default:
				return null;
		}
	}

	private void startAuthorizeClient() {
		if (authorizer == null) {
			Logger.error(LOG_TAG, "startAuthorizeClient: mAuthorizer is null!");
			return;
		}

		// Key, hosts, account id and listener are re-applied on every attempt, so a retry picks up
		// the current server address list and openId.
		authorizer.setDefaultKey(getAuthKey());
		authorizer.setHosts(ConfigHolder.getInstance().getServerAddresses());
		authorizer.setAccountId(getOpenIdHash());
		authorizer.setListener(authorizeListener);
		authorizer.authorize(QMiCommon.getClientType(), 10015L);
	}

	private void openConnection() {

		// An existing connection is force-closed and announced as USER_CLOSED_CONNECTION before
		// the new one is set up with the current ticket.
		if (connection.isConnected()) {
			Logger.info(LOG_TAG, "close network engine directly before open new connection");
			broadcastConnectEvent("com.tencent.gamemgc.action.connection_closed",
					ConnectError.USER_CLOSED_CONNECTION.getCode());
			connection.forceClose();
		}

		connection.initProtocols(connectionParams.getStProtocol(),
				connectionParams.getLogoutProtocol(), connectionParams.getHelloProtocol());
		connection.setLoginInfo(getUUid(), getOpenid(), getQTToken(), getTicketData(), getAuthKey());
		connection.setUin(getOpenIdHash());
		connection.setListener(connectionListener);
		connection.setHosts(hosts);
		connection.openConnection();
		// Sent right after openConnection returns; it reports that opening was started, since
		// onConnected does nothing.
		broadcastConnectEvent("com.tencent.gamemgc.action.connection_opened", 0);
	}

	private void closeConnection() {
		if (connection.isConnected()) {
			broadcastConnectEvent("com.tencent.gamemgc.action.connection_closed",
					ConnectError.USER_CLOSED_CONNECTION.getCode());
			connection.closeConnection();
		} else {
			Logger.warn(LOG_TAG, "ignore close connection for already is");
		}
	}


	private void broadcastConnectEvent(String action, int reason) {
		Logger.info(LOG_TAG, "broadcastConnectEvent: action=" + action + ", reason=" + reason);
		Intent intent = new Intent(action);
		// setPackage limits delivery to receivers in this app, such as ConnectionNotifier.
		intent.setPackage(this.context.getPackageName());
		intent.putExtra("extra_reason", reason);
		this.context.sendBroadcast(intent);
	}

	private void loadCache() {
		authCache.load();
		ticket = authCache.getQtTicket();
		hosts = authCache.getHosts();
		openId = authCache.getSSOIdentity();
		authType = authCache.getAuthType();
	}

	private void saveCache() {
		authCache.setQTTicket(ticket);
		authCache.setHosts(hosts);
		authCache.setAuthType(authType);
		authCache.setSSOIdentity(openId);
		authCache.save();
	}

	private void clearCache() {
		authCache.setQTTicket((QTTicket) null);
		// Fields are nulled before clear so the cache object holds no stale values after clearing.
		authCache.setHosts((List) null);
		authCache.setAuthType((SSOAuthType) null);
		authCache.setSSOIdentity(null);
		authCache.clear();
	}


	private byte[] getAuthKey() {
		return KEY_PB.getBytes();
	}

	private long getOpenIdHash() {
		// Falls back to 1111 when openId is null or hashes to zero. Otherwise the int
		// String.hashCode is widened to long; for example, openId "ab" gives 97 * 31 + 98 = 3105,
		// and negative hashes stay negative.
		long openIdHash = 1111L;
		if (openId != null) {
			long hashCode = openId.hashCode();
			if (hashCode != 0) {
				openIdHash = hashCode;
			}
		}
		return openIdHash;
	}


	private class RetryHandler extends Handler {
		private static final int MSG_AUTHORIZE = 2;
		private static final long RETRY_DELAY_MS = 3000L;
		private static final int MAX_RETRY = 5;
		private int retryCount;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_AUTHORIZE:
					authorizeAndConnect();
					break;
			}
		}

		public void resetRetry() {
			retryCount = 0;
		}

		/**
		 * With MAX_RETRY 5, at most five attempts are scheduled after each resetRetry, each 3000
		 * ms after the failure that triggered it. Once the budget is spent, nothing more is
		 * scheduled or broadcast.
		 */
		public void retryAuthorizeDelayed() {
			boolean needRetry = this.retryCount < MAX_RETRY;
			Logger.info(LOG_TAG, "retryFromAuthorizeDelayIfNeed: needRetry=" + needRetry);
			if (needRetry) {
				retryCount++;
				sendEmptyMessageDelayed(MSG_AUTHORIZE, RETRY_DELAY_MS);
			}
		}
	}

	private void onAuthorized(QTTicket ticket, List<ServerHost> hosts) {
		// State is stored and persisted before the success broadcast, so receivers that query this
		// manager already see the new ticket.
		this.ticket = ticket;
		this.hosts = hosts;
		this.authorized = true;
		saveCache();
		broadcastConnectEvent("com.tencent.gamemgc.action.authorize_success", 0);
		reportUserIds(getUUid(), getOpenid());
		if (autoConnect) {
			openConnection();
		}
	}

	private void reportUserIds(String uuid, String openid) {
		Properties p = new Properties();
		if (uuid != null) {
			p.setProperty("uuid", uuid);
		}

		if (openid != null) {
			p.setProperty("openid", openid);
		}
	}

	private void reportEngineInit(boolean isInitSuccess) {
		Properties m = new Properties();
		if (!isInitSuccess) {
			m.setProperty("exist", "1");
		}
	}

	private void handleAuthError(AuthStatus status) {
		// USE_CACHE and TIMEOUT keep the current state and schedule a retry with no broadcast.
		if (status == AuthStatus.USE_CACHE) {
			Logger.warn(LOG_TAG, "handleAuthError: server suggest use cache");
			ToastUtils.show("MGC: 服务器建议使用缓存");
			retryHandler.retryAuthorizeDelayed();
		} else if (status == AuthStatus.TIMEOUT) {
			Logger.info(LOG_TAG, "handleAuthError: schedule retry for timeout");
			retryHandler.retryAuthorizeDelayed();
		} else {
			broadcastConnectEvent("com.tencent.gamemgc.action.authorized_failed", status.getErrorCode());
			// Clears only the in-memory ticket, hosts and flag; openId, login type and the saved
			// cache remain until a logout.
			resetAuthState();
		}
	}

	private Authorizer.AuthorizeListener authorizeListener = new Authorizer.AuthorizeListener() {
		public void onAuthSuccess(QTTicket ticket, List<ServerHost> hosts) {
			onAuthorized(ticket, hosts);
		}

		public void onAuthError(AuthStatus error) {
			Logger.error(LOG_TAG, "onAuthorizeError: error=" + error);
			handleAuthError(error);
		}
	};

	public class EventRegistrar {
		private EventListener listener = new EventListener() {
			@Override
			public void onEvent(Event event) {
				if(event != null){
					Object[] args = (Object[]) event.params;
					Logger.info(LOG_TAG, "syb sso login message, msg=" + event.what);
					// Params are positional, as MGCTicketsManager sends them: String openid,
					// String access token, String appid, Integer login type. The tickets
					// prepare the authorizer and send the request right away.
					switch (event.what) {
						case MGCTicketsManager.MgcTickets.WHAT_MSDK_TICKETS_UPDATED:
							if (startAuthorize((String) args[0], (String) args[1], (String) args[2], (Integer) args[3])) {
								startAuthorizeClient();
							}
							break;

						case MGCTicketsManager.MgcTickets.WHAT_MSDK_LOGOUT:
							clearAuthorization();
							break;
					}
				}

			}
		};

		/**
		 * Subscribes only to the tickets-updated and logout whats of the tickets event source.
		 */
		public void register() {
			Logger.info(LOG_TAG, "start registerEvent=");
			EventCenter.getInstance().register(listener, MGCTicketsManager.MgcTickets.EVENT_SOURCE_NAME,
					MGCTicketsManager.MgcTickets.WHAT_MSDK_TICKETS_UPDATED, MGCTicketsManager.MgcTickets.WHAT_MSDK_LOGOUT);
		}
	}

	private EngineConnection.ConnectionListener connectionListener = new EngineConnection.ConnectionListener() {
		@Override
		public void onConnected() {
		}

		@Override
		public void onConnectError(ConnectError error) {
			broadcastConnectEvent("com.tencent.gamemgc.action.connection_unable_establish", error.getCode());
		}
	};
}
