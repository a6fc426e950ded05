/*
 * Runs one login session on the shared NetworkEngine. The setters store the protocol builders,
 * tickets, hosts and identity. openConnection then gives the engine a ConnectProtoHolder as its
 * hello and verify helper, sets hosts and login keys, and connects. The engine calls back into the
 * holder to build the verify request and heartbeats. Each verify result code is passed to the
 * ConnectionEventHandler, and any non-zero code shuts the engine down. closeConnection sends a
 * logout whose reply or timeout shuts the engine down, unless openConnection has been called again
 * in the meantime; two flags stop repeated close and shutdown calls.
 */
package com.tencent.qqgamemi.pbware.connection;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.pbware.connection.ProtoFactory.ConnectProto;
import com.tencent.qqgamemi.pbware.connection.ProtoFactory.DisconnectProto;
import com.tencent.qqgamemi.pbware.connection.ProtoFactory.HeartbeatProto;
import com.tencent.qqgamemi.pbware.connection.ProtoFactory.ProtoRequest;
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
    private static final String TAG = "QTConnector";

    /**
     * Set by startupNetworkEngine and cleared by shutdownNetworkEngine, so onLogout runs at most
     * once for each startup.
     */
    private boolean mIsNetworkEngineTurnOn;
    /**
     * Set after connect and cleared on both close paths; the logout handler reads it to tell
     * whether a new openConnection came after the logout was sent.
     */
    private boolean mIsConnectionOpened;

    private long mIdentity;
    private List<NetworkAddress> mHosts;
    private byte[] mDefaultKey;
    private byte[] mQTKey;
    private ConnectionEventHandler mConnectionEventHandler;

    private DisconnectProto mDisconnectProto;
    private ConnectProtoHolder mConnectProtoHolder;

    private String mUuid;
    private String mQTOpenid;
    private byte[] mQTToken;

    /**
     * Handles the logout reply or its timeout; both end in closeConnectAndShutdown only when
     * mIsConnectionOpened is still false, so a reopen during the logout keeps the engine running.
     */
    private MessageHandler mDisconnectMessageHandler = new MessageHandler() {

        @Override
        public void onTimeout(Request request) {
            LogUtil.e(TAG, "Logout message Timeout");
            if (mIsConnectionOpened) {
                LogUtil.w(TAG, "need not close network engine because there is new connection request");
            } else {
                closeConnectAndShutdown();
            }
        }

        @Override
        public void onMessage(Request request, Message message) {
            try {
                // The parsed status is only logged; a parse failure is caught and still goes on to
                // the shutdown check below.
                int ret = mDisconnectProto.parseResponse(message.payload);
                LogUtil.i(TAG, "Logout message status: " + ret);
            } catch (Exception e) {
                LogUtil.e(TAG, "Logout message error: " + e);
            }

            if (mIsConnectionOpened) {
                LogUtil.w(TAG, "need not close network engine because there is new connection request");
            } else {
                closeConnectAndShutdown();
            }
        }

        @Override
        public boolean match(int command, int subcmd, int seq) {
            return false;
        }
    };

    public interface ConnectionEventHandler {
        public void onConnectionEstablished();
        public void onConnectionBroken(ConnectError error);
        public void onVerifyError(ConnectError error);
    }

    /**
     * Adapts the engine's verify and heartbeat hooks to the proto builders. It reads mUuid,
     * mQTOpenid and mQTToken from the outer class at each call, so setTickets called after
     * setProto still takes effect.
     */
    private class ConnectProtoHolder implements HelloHelper, VerifyHelper {
        private ConnectProto connectProto;
        private HeartbeatProto heartbeatProto;
        private int intervalMillsec;

        public ConnectProtoHolder(ConnectProto connectProto, HeartbeatProto heartbeatProto) {
            this.connectProto = connectProto;
            this.heartbeatProto = heartbeatProto;
        }

        @Override
        public Request getSTRequest(boolean withlogin) {
            LogUtil.i(TAG, "in getSTRequest: withlogin=" + withlogin + ", mUuid=" + mUuid);
            // The same request is built whether withlogin is true or false.
            ProtoRequest r = connectProto.buildRequest(mUuid, mQTOpenid, mQTToken);
            return Request.createEncryptRequest(r.command, r.subcmd, r.data, r.reverve, r.extra);
        }

        @Override
        public int onSTReponse(Message result) {
            LogUtil.i(TAG, "in onSTReponse");
            // An empty or null payload is reported as code -1, which handleVerifyResultAsync maps
            // to UNKNOW and a shutdown; the engine is told 1.
            if (result.payload == null || result.payload.length == 0) {
                LogUtil.e(TAG, "onSTReponse: null result");
                handleVerifyResultAsync(-1);
                return 1;
            }

            int ret;
            try {
                ret = connectProto.parseResponse(result.payload);
            } catch (IOException e) {
                LogUtil.e(TAG, "parse st response error: " + e);
                // Code -2 also falls into the default UNKNOW branch and shuts the engine down.
                handleVerifyResultAsync(-2);
                return 1;
            }

            handleVerifyResultAsync(ret);
            // The parsed code goes back to the engine unchanged, so 0 is success and 1 or 2 are
            // the known failures.
            return ret;
        }

        @Override
        public Request getHello() {
            LogUtil.v(TAG, "in getHello: mUuid=" + mUuid);
            ProtoRequest r = heartbeatProto.buildRequest();
            return Request.createEncryptRequest(r.command, r.subcmd, r.data, r.reverve, r.extra);
        }

        @Override
        public boolean isHelloOK(Message result) {
            int ret;
            try {
                ret = heartbeatProto.parseResponse(result.payload);
            } catch (IOException e) {
                LogUtil.e(TAG, "Error occurs when say hello to server: uuid=" + mUuid + ", error=" + e);
                return false;
            }

            LogUtil.v(TAG, "in isHelloOK: mUuid=" + mUuid + ", result=" + ret);
            // A non-negative result is kept as the next heartbeat interval, for example 30000
            // makes getHelloInterval return 30000. A negative result keeps the previous interval
            // and reports the hello as failed.
            if (ret >= 0) {
                intervalMillsec = ret;
            }
            return ret >= 0;
        }

        @Override
        public int getHelloInterval() {
            // Zero until the first heartbeat returns a non-negative value.
            return intervalMillsec;
        }
    }

    public void setConnectionEventHandler(ConnectionEventHandler handler) {
        mConnectionEventHandler = handler;
    }

    /**
     * Must come before openConnection; each call builds a new holder, which the engine only
     * receives at the next startup.
     */
    public void setProto(ConnectProto connectProto, DisconnectProto disconnectProto, HeartbeatProto heartbeatProto) {
        mDisconnectProto = disconnectProto;
        mConnectProtoHolder = new ConnectProtoHolder(connectProto, heartbeatProto);
    }

    /**
     * Stores the references only; the token fields are read when requests are built, and both keys
     * are read at startup.
     */
    public void setTickets(String uuid, String qtOpenid, byte[] token, byte[] qtKey, byte[] defKey) {
        mUuid = uuid;
        mQTOpenid = qtOpenid;
        mQTToken = token;
        mQTKey = qtKey;
        mDefaultKey = defKey;
    }

    public void setHosts(List<NetworkAddress> hosts) {
        mHosts = hosts;
    }

    public void setIdentity(long identity) {
        mIdentity = identity;
    }

    /**
     * The order matters: helpers, hosts and login keys are set on the engine before connect.
     * mHosts must be non-null, because setupProxyHosts calls size() on it.
     */
    public void openConnection() {
        LogUtil.i(TAG, "open connection");
        startupNetworkEngine();
        NetworkEngine.shareEngine().connect();
        mIsConnectionOpened = true;
    }

    /**
     * The flag is cleared before the logout is sent, so the logout handler sees false unless
     * openConnection runs again first.
     */
    public void closeConnection() {
        LogUtil.i(TAG, "in  closeConnection");

        if (!mIsConnectionOpened) {
            LogUtil.w(TAG, "ignore close connection for already is");
            return;
        }

        mIsConnectionOpened = false;
        sendLogoutRequest();
    }

    /**
     * Skips the logout request. Verify failures and the logout handler use this path.
     */
    public void closeConnectAndShutdown() {
        LogUtil.i(TAG, "close connect and shutdown NetworkEngine immediately!");
        mIsConnectionOpened = false;
        shutdownNetworkEngine();
    }

    private void startupNetworkEngine() {
        LogUtil.i(TAG, "startup network engine, host[0]="
                + (CollectionUtils.isEmpty(mHosts) ? "null" : mHosts.get(0)));
        NetworkEngine.shareEngine().setHelloHelper(mConnectProtoHolder);
        NetworkEngine.shareEngine().setVerifyHelper(mConnectProtoHolder);
        setupProxyHosts(mHosts);
        NetworkEngine.shareEngine().onLogin(mIdentity, mDefaultKey, mQTKey);
        mIsNetworkEngineTurnOn = true;
    }

    private void shutdownNetworkEngine() {
        LogUtil.i(TAG, "shutdown network engine");

        if (!mIsNetworkEngineTurnOn) {
            LogUtil.w(TAG, "ignore shutdown engine for already is");
            return;
        }

        mIsNetworkEngineTurnOn = false;
        NetworkEngine.shareEngine().onLogout();
    }

    public boolean isConnectionOpened() {
        return mIsConnectionOpened;
    }

    private void sendLogoutRequest() {
        ProtoRequest r = mDisconnectProto.buildRequest(mUuid, mQTOpenid, mQTToken);
        // The request has a 2000 timeout, and mDisconnectMessageHandler receives its reply or
        // timeout.
        int result = NetworkEngine.shareEngine().sendRequest(0, r.command, r.subcmd,
                r.data, r.reverve, r.extra, mDisconnectMessageHandler, 2000);
        // Only -1 triggers an immediate shutdown; any other result waits for the handler.
        if (result == -1) {
            LogUtil.i(TAG, "closeConnection: can't send logout request, result=" + result);
            // close connection immediately
            shutdownNetworkEngine();
        }
    }

    private void setupProxyHosts(List<NetworkAddress> hosts) {
        // Two parallel arrays are sized to the host list and filled by NetworkAddress.split before
        // being passed to the engine.
        String[] ips = new String[hosts.size()];
        int[] ports = new int[hosts.size()];
        splitNetworkAddresses(hosts, ips, ports);
        NetworkEngine.shareEngine().setHosts(0, ips, ports);
    }

    private void splitNetworkAddresses(List<NetworkAddress> addrs, String[] ips, int[] ports) {
        NetworkAddress.split(addrs, ips, ports);
    }

    /**
     * Maps the verify code to an event: 0 means established, 1 means SERVER_SIDE_ERROR, 2 means
     * TICKET_EXPIRED, and anything else (including the local -1 and -2) means UNKNOW.
     */
    private void handleVerifyResultAsync(int retCode) {
        switch (retCode) {
        case 0:
            LogUtil.i(TAG, "establish connect success");
            notifyConnectionEstablished();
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

        // Every failure code also shuts the engine down, so a retry must call openConnection
        // again.
        if (retCode != 0) {
            closeConnectAndShutdown();
        }
    }

    /**
     * With no handler set, the event is dropped.
     */
    private void notifyConnectionEstablished() {
        if (mConnectionEventHandler != null) {
            mConnectionEventHandler.onConnectionEstablished();
        }
    }

    @SuppressWarnings("unused")
    private void notifyConnectionBroken(ConnectError error) {
        if (mConnectionEventHandler != null) {
            mConnectionEventHandler.onConnectionBroken(error);
        }
    }

    private void notifyVerifyError(ConnectError error) {
        if (mConnectionEventHandler != null) {
            mConnectionEventHandler.onVerifyError(error);
        }
    }
}
