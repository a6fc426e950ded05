/*
 * Manages one session on the shared NetworkEngine singleton. openConnection installs a
 * ConnectionHelper as both hello and verify helper, logs in and connects; the engine then asks
 * that helper for the ST request and hands back its reply. onSTReponse maps the reply through
 * onConnectResult to the listener, and any non-zero status forces the engine closed.
 * closeConnection sends a logout request, and logoutHandler shuts the engine down on its reply or
 * timeout. The connected and engineStarted flags are the only state shared across these paths;
 * connected lets a later openConnection keep a pending logout from closing the new session.
 */
package com.tencent.qqgamemi.pbware.connection;

import com.tencent.component.utils.logging.Logger;
import com.tencent.qt.base.net.HelloHelper;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.net.VerifyHelper;

import java.io.IOException;
import java.util.List;

/**
 * Drives the shared NetworkEngine. initProtocols, setLoginInfo, setHosts and setUin must run
 * before openConnection, because startEngine reads all of them.
 */
public class EngineConnection {
    /**
     * Outcome of the ST handshake: onConnected for status 0, onConnectError for any other status,
     * including local parse failures.
     */
    public static abstract interface ConnectionListener {
        public abstract void onConnected();

        public abstract void onConnectError(ConnectError error);
    }

    private ConnectionHelper helper;
    /**
     * Guards shutdownEngine so that onLogout runs at most once for each startEngine.
     */
    private boolean engineStarted;
    /**
     * True from openConnection until closeConnection or forceClose; logoutHandler reads it to tell
     * whether a new open came in after the close.
     */
    private boolean connected;
    private String uuid;
    private String openId;
    private byte qtAuth[];
    private byte qtKey[];
    private byte qtToken[];
    private List<ServerHost> hosts;
    private ConnectionListener listener;
    private long uin;
    private ProtocolFactory.LogoutProtocol logoutProtocol;
    /**
     * The timeout path and the reply path both end in forceClose unless connected was set again in
     * the meantime.
     */
    private MessageHandler logoutHandler = new MessageHandler() {
        public void onTimeout(Request request) {
            Logger.e("QTConnector", "Logout message Timeout");
            if (connected){
                Logger.w("QTConnector", "need not close network engine because there is new connection request");
                
            } else {
                forceClose();
            }
            
        }

        public void onMessage(Request request, Message message) {
            try {
                // A parse error is only logged; whether the engine closes never depends on the
                // logout status.
                int status = logoutProtocol.parseResponse(message.payload);
                Logger.i("QTConnector", "Logout message status: " + status);
            } catch (Exception e) {
                Logger.e("QTConnector", "Logout message error: " + e);
            }
            // Example: closeConnection followed by openConnection before this reply arrives leaves
            // connected true, so the freshly started engine is kept.
            if (connected) {
                Logger.w("QTConnector", "need not close network engine because there is new connection request");
            } 
            else {
                forceClose();
            }            
        }

        @Override
        public boolean match(int command, int subcmd, int seq) {
            return false;
        }
    };

    public void setListener(ConnectionListener l) {
        this.listener = l;
    }

    public void initProtocols(ProtocolFactory.StProtocol stProtocol,
            ProtocolFactory.LogoutProtocol logoutProtocol,
            ProtocolFactory.HelloProtocol helloProtocol) {
        this.logoutProtocol = logoutProtocol;
        this.helper = new ConnectionHelper(stProtocol, helloProtocol);
    }

    public void setLoginInfo(String uuid, String openId, byte[] qtAuth,
            byte[] qtKey, byte[] qtToken) {
        this.uuid = uuid;
        this.openId = openId;
        this.qtAuth = qtAuth;
        this.qtKey = qtKey;
        this.qtToken = qtToken;
    }

    public void setHosts(List<ServerHost> hosts) {
        this.hosts = hosts;
    }

    public void setUin(long uin) {
        this.uin = uin;
    }

    /**
     * connected becomes true once connect() returns, whatever the handshake outcome; that outcome
     * is reported separately through onSTReponse and the listener.
     */
    public void openConnection() {
        Logger.i("QTConnector", "open connection");
        startEngine();
        NetworkEngine.shareEngine().connect();

        this.connected = true;
    }

    public void closeConnection() {
        Logger.i("QTConnector", "in  closeConnection");
        // A second close, or a close without an open, does nothing, so only one logout is sent.
        if (!this.connected) {
            Logger.w("QTConnector", "ignore close connection for already is");
            return;
        }
        // Cleared before sending, so the logout handler sees false and shuts the engine down.
        this.connected = false;
        sendLogout();
    }
    
    /**
     * Skips the logout exchange and logs out of the engine directly; engineStarted makes repeated
     * calls harmless.
     */
    public void forceClose() {
        Logger.i("QTConnector", "close connect and shutdown NetworkEngine immediately!");
        this.connected = false;
        shutdownEngine();
    }

    private void startEngine() {
        // The log tolerates null hosts, but setEngineHosts reads hosts.size(), so setHosts must
        // have supplied a list; an empty list yields empty arrays.
        Logger.i("QTConnector", "startup network engine, host[0]=" + ((hosts == null || hosts.isEmpty()) ? "null" : hosts.get(0)));
        NetworkEngine.shareEngine().setHelloHelper(this.helper);
        NetworkEngine.shareEngine().setVerifyHelper(this.helper);
        setEngineHosts(this.hosts);

        // Token and key are read here at start time, so setLoginInfo must already have run.
        NetworkEngine.shareEngine().onLogin(uin, qtToken, qtKey);
        this.engineStarted = true;
    }

    private void shutdownEngine() {
        Logger.i("QTConnector", "shutdown network engine");
        if (!this.engineStarted) {
            Logger.w("QTConnector", "ignore shutdown engine for already is");
            return;
        }
        this.engineStarted = false;
        NetworkEngine.shareEngine().onLogout();
    }

    public boolean isConnected() {
        return this.connected;
    }

    private void sendLogout() {
        ProtocolFactory.RequestPacket request = this.logoutProtocol
                .buildRequest(uuid, openId, qtAuth);
        // The helper passed here is logoutHandler, which later does the shutdown; 2000 is the
        // timeout handed to the engine.
        int result = NetworkEngine.shareEngine().sendRequest(0, request.command, request.subCommand,
                request.body, request.token, request.key, logoutHandler, 2000);
        // A result of -1 is treated as a failed send, so the engine is shut down here instead of
        // waiting for logoutHandler.
        if (result == -1) {
            Logger.i("QTConnector", "closeConnection: can't send logout request, result=" + result);
            shutdownEngine();
        }
    }

    private void setEngineHosts(List<ServerHost> hosts) {
        // Parallel arrays of the same length, where index i pairs the ip and port of hosts[i].
        String[] arrIp = new String[hosts.size()];
        int[] arrPort = new int[hosts.size()];
        copyHosts(hosts, arrIp, arrPort);
        NetworkEngine.shareEngine().setHosts(0, arrIp, arrPort);
    }

    private void copyHosts(List<ServerHost> hosts, String[] arrIp,
            int[] arrPort) {
        ServerHost.copyToArrays(hosts, arrIp, arrPort);
    }

    /**
     * Example: status 2 gives TICKET_EXPIRED and then forceClose; the -1 and -2 sent by
     * onSTReponse both fall to default and give UNKNOW.
     */
    private void onConnectResult(int status) {
        switch (status) {
        case 0:
            Logger.i("QTConnector", "establish connect success");
            onConnected();
            break;
        case 1:
            notifyError(ConnectError.SERVER_SIDE_ERROR);
            break;
        case 2:
            notifyError(ConnectError.TICKET_EXPIRED);
            break;
        default:
            notifyError(ConnectError.UNKNOW);
        }
        // The listener is called before forceClose, so isConnected still returns true inside
        // onConnectError.
        if (status != 0)
            forceClose();
    }

    private void onConnected() {
        if (this.listener != null)
            this.listener.onConnected();
    }

    private void notifyError(ConnectError error) {
        if (this.listener != null)
            this.listener.onConnectError(error);
    }
    
    /**
     * Reads the outer uuid, openId and qtAuth each time the engine asks, so updated login info
     * takes effect on the next ST request.
     */
    private class ConnectionHelper implements HelloHelper, VerifyHelper {
        private ProtocolFactory.StProtocol stProtocol;
        private ProtocolFactory.HelloProtocol helloProtocol;
        /**
         * Stays 0 until isHelloOK first parses a non-negative status.
         */
        private int helloInterval;

        public ConnectionHelper(ProtocolFactory.StProtocol stProtocol,
                ProtocolFactory.HelloProtocol helloProtocol) {
            this.stProtocol = stProtocol;
            this.helloProtocol = helloProtocol;
        }
        
        

        @Override
        public Request getSTRequest(boolean withlogin) {

            // withlogin is only logged; the same ST request is built either way.
            Logger.i("QTConnector", "in getSTRequest: withlogin=" + withlogin + ", mUuid=" + uuid);
            ProtocolFactory.RequestPacket request = stProtocol
                    .buildRequest(uuid, openId, qtAuth);
            return Request.createEncryptRequest(request.command, request.subCommand,
                    request.body, request.token, request.key);
        }

        @Override
        public int onSTReponse(Message result) {
            Logger.i("QTConnector", "in onSTReponse");
            // Starts at 1, so an empty payload or a parse error returns 1 to the engine while the
            // listener gets UNKNOW via -1 or -2.
            int status = 1;
            if ((result.payload == null) || (result.payload.length == 0)) {
                Logger.e("QTConnector", "onSTReponse: null result");
                EngineConnection.this.onConnectResult(-1);
                return status;
            }
            try {
                status = this.stProtocol.parseResponse(result.payload);
            } catch (IOException e) {
                Logger.e("QTConnector", "parse st response error: " + e);
                EngineConnection.this.onConnectResult(-2);
                return status;
            }
            EngineConnection.this.onConnectResult(status);
            return status;
        }

        public Request getHello() {
            Logger.v("QTConnector", "in getHello: mUuid=" + uuid);
            ProtocolFactory.RequestPacket request = this.helloProtocol
                    .buildRequest();
            return Request.createEncryptRequest(request.command, request.subCommand,
                    request.body, request.token, request.key);
        }

        public boolean isHelloOK(Message result) {
            boolean hello = false;
            int status = 0;
            try {
                // An IOException returns false and leaves the previous interval unchanged.
                status = this.helloProtocol.parseResponse(result.payload);
            } catch (IOException e) {
                Logger.e("QTConnector",
                        "Error occurs when say hello to server: uuid=" + uuid
                                + ", error=" + e);
                return hello;
            }
            Logger.v("QTConnector", "in isHelloOK: mUuid=" + uuid + ", result="
                    + status);
            // a non-negative result is the hello interval the server asks for
            if (status >= 0)
                this.helloInterval = status;
            // Example: status 30 sets the interval to 30 and returns true; status -1 returns false
            // and keeps the old interval.
            hello = status >= 0;

            return hello;
        }

        public int getHelloInterval() {
            return this.helloInterval;
        }
    }
}
