/*
 * Supplies the connection layer with four codecs: ticket-server authentication, service-proxy
 * login, logout and heartbeat. Each factory call returns a new codec. Each codec's buildRequest
 * fills a Wire protobuf builder, serializes it, and wraps the bytes with a command and subcommand
 * in a RequestPacket. parseResponse decodes the reply bytes with the shared static Wire instance
 * into an int status or, for authentication, an AuthResult. Login and logout also send the device
 * id taken from Settings.Secure.
 */
package com.tencent.qqgamemi.pbware.core;

import android.content.Context;
import android.provider.Settings;

import com.squareup.wire.Wire;
import com.tencent.component.utils.logging.Logger;
import com.tencent.mgcproto.serviceproxy.HelloReq;
import com.tencent.mgcproto.serviceproxy.HelloRsp;
import com.tencent.mgcproto.serviceproxy.QTLoginReq;
import com.tencent.mgcproto.serviceproxy.QTLoginRsp;
import com.tencent.mgcproto.serviceproxy.QTLogoutReq;
import com.tencent.mgcproto.serviceproxy.QTLogoutRsp;
import com.tencent.mgcproto.serviceproxy.serviceproxy_cmd_types;
import com.tencent.mgcproto.serviceproxy.serviceproxy_subcmd;
import com.tencent.qqgamemi.pbware.connection.AuthStatus;
import com.tencent.qqgamemi.pbware.connection.ProtocolFactory;
import com.tencent.qqgamemi.pbware.connection.SSOAuthType;
import com.tencent.qqgamemi.pbware.connection.ServerHost;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qt.protocol.pb.AuthTokenErrCode;
import com.tencent.qt.protocol.pb.AuthTokenWithOpenidReq;
import com.tencent.qt.protocol.pb.AuthTokenWithOpenidResp;
import com.tencent.qt.protocol.pb.ServiceCmd;
import com.tencent.qt.protocol.pb.ServiceSubCmd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

public class ProtoFactory implements ProtocolFactory {

    private static String TAG = "MGCProtoFactory";

    private Context context;
    /**
     * One static Wire instance parses the responses for all codecs.
     */
    private static final Wire wire = new Wire();

    public ProtoFactory(Context context) {
        this.context = context;
    }

    /**
     * Returns a new AuthCodec each time. The codec keeps the auth type from buildRequest, so the
     * same instance must parse the matching response.
     */
    @Override
    public AuthProtocol getAuthProtocol() {
        return new AuthCodec();
    }

    @Override
    public StProtocol getStProtocol() {
        return new LoginCodec(context);
    }

    @Override
    public LogoutProtocol getLogoutProtocol() {
        return new LogoutCodec(context);
    }

    @Override
    public HelloProtocol getHelloProtocol() {
        return new HeartbeatCodec();
    }

    /**
     * Encodes a logout request for the service proxy and reads back its result code; the Context
     * is needed only to fetch the device id.
     */
    public static class LogoutCodec implements LogoutProtocol {
        private Context context;

        public LogoutCodec(Context context) {
            this.context = context;
        }

        @Override
        public RequestPacket buildRequest(String openId, String serverData, byte[] token) {
            QTLogoutReq.Builder builder = new QTLogoutReq.Builder();
            // openId goes into the uuid field and serverData into the openid field.
            builder.uuid(toByteString(openId));
            builder.openid(toByteString(serverData));
            // token must be non-null; its whole length is wrapped into qt_token.
            builder.qt_token(ByteString.of(token, 0, token.length));
            String deviceId = getDeviceId(context);
            // ANDROID_ID can be null, in which case machine_code is left unset.
            if (deviceId != null) {
                builder.machine_code(toByteString(deviceId));
            }
            byte[] body = builder.build().toByteArray();
            int cmd = serviceproxy_cmd_types.CMD_SERVICEPROXY.getValue();
            int subcmd = serviceproxy_subcmd.SUBCMD_SERVICEPROXY_QTLOGOUT.getValue();
            return new RequestPacket(cmd, subcmd, body);
        }

        @Override
        public int parseResponse(byte[] data) throws IOException {
            QTLogoutRsp rsp = wire.parseFrom(data, QTLogoutRsp.class);
            int ret;
            if (rsp == null) {
                ret = -1;
                Logger.e(TAG, "logout error: server returned null");
            } else {
                // Returns the server's result code, or -1 when the field is absent or the response
                // is null; only nonzero codes are logged, together with errMsg.
                ret = Wire.get(rsp.result, -1);
                String echo = rsp.errMsg;
                if (ret != 0) {
                    Logger.e(TAG, "logout error: status=" + ret + ", echo=" + echo);
                }
            }
            return ret;
        }
    }

    /**
     * Builds the periodic hello request and turns its reply into one int that carries an error, a
     * reconnect demand or the hello_time value.
     */
    public static class HeartbeatCodec implements HelloProtocol {

        @Override
        public RequestPacket buildRequest() {
            HelloReq.Builder builder = new HelloReq.Builder();
            // Current time in whole seconds truncated to int; for example, 5,500 ms becomes 5.
            builder.cur_time((int) (System.currentTimeMillis() / 1000L));
            HelloReq req = builder.build();
            byte[] body = req.toByteArray();
            int cmd = serviceproxy_cmd_types.CMD_SERVICEPROXY.getValue();
            int subcmd = serviceproxy_subcmd.SUBCMD_SERVICEPROXY_HELLO.getValue();
            return new RequestPacket(cmd, subcmd, body);
        }

        @Override
        public int parseResponse(byte[] data) throws IOException {
            // Return codes: -1 for a null response or a nonzero result, -2 when close_tcp equals
            // 1, otherwise hello_time. hello_time also gives -1 when that field is absent.
            int ret;
            HelloRsp rsp = wire.parseFrom(data, HelloRsp.class);
            if (rsp == null) {
                ret = -1;
                Logger.e(TAG, "heartbeat error: server returned null");
            } else {
                int result = Wire.get(rsp.result, -1);
                if (result != 0) {
                    ret = -1;
                    Logger.e(TAG, "heartbeat error: status=" + result);
                } else {
                    int closeTcpValue = Wire.get(rsp.close_tcp, 0);
                    // Only the value 1 demands a reconnect; an absent close_tcp defaults to 0, and
                    // any other value is treated as no.
                    boolean closeTcp = (closeTcpValue == 1);
                    if (closeTcp) {
                        ret = -2;
                        Logger.e(TAG, "server require reconnect!");
                    } else {
                        ret = Wire.get(rsp.hello_time, -1);
                    }
                }
            }
            return ret;
        }
    }

    /**
     * Same message layout as LogoutCodec but with QTLoginReq, QTLoginRsp and the QTLOGIN
     * subcommand. The returned int is the server result, and nonzero values are logged as errors.
     */
    public static class LoginCodec implements StProtocol {
        private Context context;

        public LoginCodec(Context context) {
            this.context = context;
        }

        @Override
        public RequestPacket buildRequest(String openId, String serverData, byte[] token) {
            QTLoginReq.Builder builder = new QTLoginReq.Builder();
            // Same field mapping as logout: openId into uuid, serverData into openid, and token
            // must be non-null.
            builder.uuid(toByteString(openId));
            builder.openid(toByteString(serverData));
            builder.qt_token(ByteString.of(token, 0, token.length));
            String deviceId = getDeviceId(context);
            if (deviceId != null) {
                builder.machine_code(toByteString(deviceId));
            }
            byte[] body = builder.build().toByteArray();
            int cmd = serviceproxy_cmd_types.CMD_SERVICEPROXY.getValue();
            int subcmd = serviceproxy_subcmd.SUBCMD_SERVICEPROXY_QTLOGIN.getValue();
            return new RequestPacket(cmd, subcmd, body);
        }

        @Override
        public int parseResponse(byte[] data) throws IOException {
            QTLoginRsp rsp = wire.parseFrom(data, QTLoginRsp.class);
            int ret;
            if (rsp == null) {
                ret = -1;
                Logger.e(TAG, "login error: server returned null");
            } else {
                // -1 when the server omits result.
                ret = Wire.get(rsp.result, -1);
                String echo = rsp.errMsg;
                if (ret != 0) {
                    Logger.e(TAG, "login error: status=" + ret + ", echo=" + echo);
                }
            }
            return ret;
        }
    }

    /**
     * Exchanges a third-party access token and openid for QT credentials at the ticket server. It
     * decodes the reply into an AuthResult, which includes the server hosts to connect to.
     */
    public static class AuthCodec implements AuthProtocol {

        /**
         * Remembered by buildRequest and copied into the AuthResult when parsing. It is null if
         * parseResponse runs on an instance that never built a request.
         */
        private SSOAuthType authType;

        @Override
        public RequestPacket buildRequest(String openId, String accessToken, String appId, int gameId, SSOAuthType authType) {
            this.authType = authType;
            AuthTokenWithOpenidReq.Builder builder = new AuthTokenWithOpenidReq.Builder();
            // authType must be non-null, because getCode() is called before any check.
            builder.authen_type(authType.getCode()); // 设置认证类型
            try {
                // QQ app ids are parsed as numbers. A null or non-numeric appId throws
                // NumberFormatException, which is caught, so the request is still built without an
                // app id. Other auth types send appId as UTF-8 bytes in wxappid.
                if (authType == SSOAuthType.QQ) {
                    builder.qqappid(Long.valueOf(appId));
                } else {
                    builder.wxappid(toByteString(appId));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            builder.openappid(10015L);
            builder.client_type(QMiCommon.getClientType()); // 设置客户端类型
            Logger.i(TAG, "clientType:" + QMiCommon.getClientType());
            builder.areaid(gameId);
            builder.access_token(toByteString(accessToken));
            builder.openid(toByteString(openId));
            byte[] body = builder.build().toByteArray();
            int cmd = ServiceCmd.CMD_TICKETSVR.getValue();
            int subcmd = ServiceSubCmd.SUBCMD_AUTH_TOKEN_WITH_OPENID.getValue();
            return new RequestPacket(cmd, subcmd, body);
        }

        @Override
        public AuthResult parseResponse(byte[] data) throws IOException {
            return parseAuthResponse(data);
        }

        public AuthResult parseAuthResponse(byte[] data) throws IOException {
            // 从authrsp中Wire解析出authres
            AuthResult authResult;
            AuthTokenWithOpenidResp response = wire.parseFrom(data,
                    AuthTokenWithOpenidResp.class);
            // A null response yields a null AuthResult, so callers must check it before reading
            // fields.
            if (response == null) {
                authResult = null;
                Logger.e(TAG, "authorize error: server returned null");
            } else {
                authResult = new AuthResult();
                authResult.authType = authType;
                int ret = Wire.get(response.result, -1);
                authResult.status = toAuthStatus(ret);
                // ssoIdentity receives the server's errmsg text, falling back to DEFAULT_ERRMSG
                // when the field is absent.
                authResult.ssoIdentity = fromByteString(Wire.get(response.errmsg,
                        AuthTokenWithOpenidResp.DEFAULT_ERRMSG));
                if (authResult.status.getErrorCode() != 0) {
                    Logger.e(TAG,
                            "authorize error: status=" + ret + ", echo=" + authResult.ssoIdentity);
                }
                // uuid and openId are assigned directly from the response, so they stay null when
                // the server leaves them out.
                authResult.uuid = response.qt_uuid;
                authResult.openId = response.qt_openid;

                // Absent qt_auth and qt_token fall back to the message default before being turned
                // into byte arrays.
                authResult.qtAuth = Wire.get(response.qt_auth, AuthTokenWithOpenidResp.DEFAULT_QT_AUTH).toByteArray();
                authResult.qtToken = Wire.get(response.qt_token, AuthTokenWithOpenidResp.DEFAULT_QT_AUTH).toByteArray();
                // qtAccessToken stays null when the field is absent, since fromByteString passes
                // null through.
                authResult.qtAccessToken = fromByteString(response.qt_access_token);
                authResult.expireSec = Wire.get(response.expires,
                        AuthTokenWithOpenidResp.DEFAULT_EXPIRES);

                List<Integer> ipList = Wire.get(response.iplist,
                        AuthTokenWithOpenidResp.DEFAULT_IPLIST);
                List<Integer> portList = Wire.get(response.portlist,
                        AuthTokenWithOpenidResp.DEFAULT_PORTLIST);
                int ipListLen = ipList.size();
                int portListLen = portList.size();
                Logger.i(TAG, "query proxy response: ipListLen=" + ipListLen
                        + ", portListLen=" + portListLen);
                // Hosts are every IP paired with every port, so 2 IPs and 3 ports give 6 entries.
                // Any pair whose ip or port is 0 is skipped with a warning.
                List<ServerHost> hosts = new ArrayList<ServerHost>();
                for (int i = 0; i < ipListLen; i++) {
                    for (int j = 0; j < portListLen; j++) {
                        ServerHost host = new ServerHost();
                        Integer ipNum = ipList.get(i);
                        Integer portNum = portList.get(j);
                        int ip = Wire.get(ipNum, 0);
                        int port = Wire.get(portNum, 0);
                        if (ip == 0 || port == 0) {
                            Logger.w(TAG, "query proxy warning: illegal ip address, IP="
                                    + ip + ", port=" + port + ", index=" + i);
                            continue;
                        }
                        // 设置ip地址
                        host.ip = ipToString(ip);
                        host.port = portNum;
                        Logger.i(TAG, "address=" + host.getIp() + ":" + host.getPort());
                        hosts.add(host);
                    }
                }
                authResult.hosts = hosts;
            }
            return authResult;
        }

        /**
         * Maps ticket-server error codes. Success becomes AUTH_SUCCESS. UuidFail, InnerTimeOut and
         * InnerError become USE_CACHE. UnknowAccount, QQAuthFail and every unlisted code become
         * ERROR_UNKNOW.
         */
        private AuthStatus toAuthStatus(int status) {
            if (status == AuthTokenErrCode.AuthTokenErrCode_Success.getValue()) {
                return AuthStatus.AUTH_SUCCESS;
            } else if (status == AuthTokenErrCode.AuthTokenErrCode_UnknowAccount
                    .getValue()) {
                return AuthStatus.ERROR_UNKNOW;
            } else if (status == AuthTokenErrCode.AuthTokenErrCode_QQAuthFail
                    .getValue()) {
                return AuthStatus.ERROR_UNKNOW;
            } else if (status == AuthTokenErrCode.AuthTokenErrCode_QQAuthFail
                    .getValue()) {
                return AuthStatus.ERROR_UNKNOW;
            } else if (status == AuthTokenErrCode.AuthTokenErrCode_UuidFail
                    .getValue()) {
                return AuthStatus.USE_CACHE;
            } else if (status == AuthTokenErrCode.AuthTokenErrCode_InnerTimeOut
                    .getValue()) {
                return AuthStatus.USE_CACHE;
            } else if (status == AuthTokenErrCode.AuthTokenErrCode_InnerError
                    .getValue()) {
                return AuthStatus.USE_CACHE;
            } else if (status == AuthTokenErrCode.AuthTokenErrCode_InnerError
                    .getValue()) {
                return AuthStatus.USE_CACHE;
            } else {
                return AuthStatus.ERROR_UNKNOW;
            }
        }
    }

    /**
     * Null-safe UTF-8 conversions: null maps to null in both directions, so a null String gives a
     * null field value.
     */
    public static ByteString toByteString(String str) {
        return str == null ? null : ByteString.encodeUtf8(str);
    }

    public static String fromByteString(ByteString byteString) {
        return byteString == null ? null : byteString.utf8();
    }

    /**
     * Reads Settings.Secure.ANDROID_ID, which can be null; the login and logout codecs then leave
     * machine_code unset.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String ipToString(int ipInt) {
        long ip = ipInt & 0xFFFFFFFF;
        StringBuffer sb = new StringBuffer();
        sb.append(ip & 0xFF).append(".");
        sb.append((ip >>> 8) & 0xFF).append(".");
        sb.append((ip >>> 16) & 0xFF).append(".");
        sb.append((ip >>> 24) & 0xFF);
        return sb.toString();
    }
}
