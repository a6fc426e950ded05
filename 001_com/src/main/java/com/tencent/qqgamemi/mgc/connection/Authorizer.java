/*
 * Runs one authorization round trip on the shared network engine and reports the outcome through a
 * listener. startAuthorize installs the default key and host list, then sends a request built by
 * the subclass. mAuthMessageHandler routes a reply or a timeout into handleAuthResult, and a
 * failed send reaches it directly. Only an AUTH_SUCCESS status whose result carries every required
 * field becomes a QTTicket plus business hosts for onAuthorizeSuccess; every other path goes to
 * onAuthorizeError. setHosts, setDefaultKey and setIdentity must be called before startAuthorize,
 * because prepareAuthorize reads those fields.
 */
package com.tencent.qqgamemi.mgc.connection;

import android.text.TextUtils;

import com.tencent.qqgamemi.mgc.log.ALog;
import com.tencent.qqgamemi.srp.util.CollectionUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;

import java.io.IOException;
import java.util.List;

public abstract class Authorizer {
    public interface OnAuthorizeListener {
        public void onAuthorizeSuccess(QTTicket mqttTicket, List<NetworkAddress> hosts);

        public void onAuthorizeError(AuthStatus errorCode);
    }

    private static final ALog.ALogger logger = new ALog.ALogger("ConnectionMgr", "Authorizer");

    /**
     * While this is null, both success and error results are dropped without notice.
     */
    private OnAuthorizeListener mOnAuthorizeListener;

    private List<NetworkAddress> mHosts;
    private byte[] mDefaultKey;
    private long mIdentity;

    public void setOnAuthorizeListener(OnAuthorizeListener listener) {
        mOnAuthorizeListener = listener;
    }

    public void setHosts(List<NetworkAddress> hosts) {
        mHosts = hosts;
    }

    public void setDefaultKey(byte[] defaultKey) {
        mDefaultKey = defaultKey;
    }

    public void setIdentity(long identity) {
        mIdentity = identity;
    }

    /**
     * Results normally arrive later through mAuthMessageHandler. A failed send is the exception:
     * it reports ERROR_NETWORK before this method returns.
     */
    public void startAuthorize(int clientType, long gameId, int areaId) {
        logger.i("start authorize");
        prepareAuthorize();
        ProtoFactory.ProtoRequest authorityRequest = buildRequest(gameId, areaId, clientType);
        // link 1, 20 second timeout; -1 means the request could not be sent
        int result = NetworkEngine.shareEngine().sendRequest(
                1,
                authorityRequest.command,
                authorityRequest.subcmd,
                authorityRequest.data,
                authorityRequest.reverve,
                authorityRequest.extra,
                mAuthMessageHandler,
                20000
        );
        if (result == -1) {
            handleAuthResult(AuthStatus.ERROR_NETWORK, null);
        }
    }

    private void prepareAuthorize() {
        // Pushes the setter-supplied identity, key and host list into the shared engine, so this
        // must run before sendRequest uses link 1.
        NetworkEngine.shareEngine().setDefultkey(mIdentity, mDefaultKey);

        // Both arrays are sized to the host list, and NetworkAddress.split fills them from it.
        String[] ips = new String[mHosts.size()];
        int[] port = new int[mHosts.size()];
        NetworkAddress.split(mHosts, ips, port);

        logger.i("prepareAuthorize, host[0]=" + (CollectionUtils.isEmpty(mHosts) ? "null" : mHosts.get(0)));
        NetworkEngine.shareEngine().setHosts(1, ips, port);
    }

    private MessageHandler mAuthMessageHandler = new MessageHandler() {
        @Override
        public void onTimeout(Request req) {
            logger.e("authorize message Timeout");
            handleAuthResult(AuthStatus.TIMEOUT, null);
        }

        @Override
        public void onMessage(Request req, Message msg) {
            // A parse exception maps to ERROR_SERVER and a null parse to ERROR_UNKNOW. Otherwise
            // the status the subclass parsed decides the outcome.
            ProtoFactory.AuthorityResult authRet = null;
            try {
                authRet = parseResponse(msg.payload);
            } catch (Exception e) {
                logger.e("authorize message error: " + e);
                handleAuthResult(AuthStatus.ERROR_SERVER, null);
                return;
            }
            if (authRet == null) {
                logger.e("onMessage: null result");
                handleAuthResult(AuthStatus.ERROR_UNKNOW, null);
                return;
            }
            // Any status other than AUTH_SUCCESS, including USE_CACHE, takes the default branch in
            // handleAuthResult and is reported as an error.
            handleAuthResult(authRet.status, authRet);
        }

        @Override
        public boolean match(int command, int subcmd, int seq) {
            return false;
        }
    };

    protected abstract ProtoFactory.ProtoRequest buildRequest(long gameId, int areaId, int clientType);

    protected abstract ProtoFactory.AuthorityResult parseResponse(byte[] data) throws IOException;

    protected abstract byte[] decryptQTKey(byte[] key);

    /**
     * Only AUTH_SUCCESS continues to handleAuthDetail. There a null authRet fails the completeness
     * check and becomes ERROR_SERVER, which is why the timeout and send-failure paths can pass
     * null.
     */
    private void handleAuthResult(AuthStatus errorCode, ProtoFactory.AuthorityResult authRet) {
        switch (errorCode) {
            case AUTH_SUCCESS:
                handleAuthDetail(authRet);
                break;
            default:
                notifyAuthorizeError(errorCode);
                break;
        }
    }

    private void handleAuthDetail(ProtoFactory.AuthorityResult authResult) {
        logger.i("handleAuthDetail: authResult=" + authResult);
        // A success status with any missing field is downgraded to ERROR_SERVER, so the listener
        // never receives a partial ticket.
        if (!isAuthResultComplete(authResult)) {
            logger.e("handleAuthDetail: auth result is not complete");
            notifyAuthorizeError(AuthStatus.ERROR_SERVER);
            return;
        }

        QTTicket qtTicket = convertToQTTicket(authResult);
        List<NetworkAddress> businessHosts = authResult.hostsList;
        logger.i("handleAuthDetail: qtTicket=" + qtTicket + ", host.size=" + (businessHosts != null ? businessHosts.size() : 0));
        notifyAuthorizeSuccess(qtTicket, businessHosts);
    }

    private boolean isAuthResultComplete(ProtoFactory.AuthorityResult authResult) {
        // The result counts as complete only with a non-empty uuid, openid, qtAuth, qtToken and
        // qtAccessToken and at least one host. expiresSec is not checked.
        if (authResult == null || TextUtils.isEmpty(authResult.uuid) || TextUtils.isEmpty(authResult.openid) ||
                authResult.qtAuth == null || authResult.qtAuth.length == 0 ||
                authResult.qtToken == null || authResult.qtToken.length == 0 ||
                authResult.hostsList == null ||
                authResult.hostsList.size() == 0 ||
                TextUtils.isEmpty(authResult.qtAccessToken)) {
            return false;
        }
        return true;
    }

    private QTTicket convertToQTTicket(ProtoFactory.AuthorityResult authResult) {
        QTTicket qtTicket = new QTTicket();
        qtTicket.uuid = authResult.uuid;
        qtTicket.qtOpenid = authResult.openid;
        qtTicket.qtToken = authResult.qtToken;
        qtTicket.qtAccessToken = authResult.qtAccessToken;
        // qtKey is the subclass's decryptQTKey output for qtAuth. The other fields, including the
        // qtToken array reference, are assigned as they are.
        qtTicket.qtKey = decryptQTKey(authResult.qtAuth);
        qtTicket.qtTokenExpireSec = authResult.expiresSec;
        return qtTicket;
    }

    private AuthStatus convertError(int error) {
        AuthStatus code = AuthStatus.ERROR_UNKNOW;
        switch (error) {
            case 0:
                code = AuthStatus.USE_CACHE;
                break;
            case -1:
                code = AuthStatus.ERROR_UNKNOW;
                break;
            case -2:
                code = AuthStatus.USE_CACHE;
                break;
        }
        return code;
    }

    /**
     * The listener runs on the thread that reached handleAuthResult: the caller of startAuthorize
     * for a failed send, otherwise whichever thread invokes mAuthMessageHandler.
     */
    private void notifyAuthorizeSuccess(QTTicket qtTicket, List<NetworkAddress> hosts) {
        if (mOnAuthorizeListener != null) {
            mOnAuthorizeListener.onAuthorizeSuccess(qtTicket, hosts);
        }
    }

    private void notifyAuthorizeError(AuthStatus errorCode) {
        if (mOnAuthorizeListener != null) {
            mOnAuthorizeListener.onAuthorizeError(errorCode);
        }
    }

}
