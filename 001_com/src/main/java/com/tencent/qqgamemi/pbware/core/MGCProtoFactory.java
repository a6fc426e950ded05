/*
 * Builds and parses the protobuf bodies for the MGC authorization, login, logout and heartbeat
 * exchanges, each behind the matching ProtoFactory interface. The factory holds an Android Context
 * and passes it to the three protocols that send the device's ANDROID_ID as a machine code; the
 * heartbeat needs none. Each buildRequest returns a ProtoRequest of command, subcommand and
 * serialized bytes, and each parseResponse decodes the reply with one shared static Wire instance.
 * The authorization reply also supplies the token material and the host list that the later login,
 * logout and heartbeat calls rely on.
 */
package com.tencent.qqgamemi.pbware.core;

import android.content.Context;
import android.provider.Settings;

import com.squareup.wire.Wire;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.mgcproto.serviceproxy.HelloReq;
import com.tencent.mgcproto.serviceproxy.HelloRsp;
import com.tencent.mgcproto.serviceproxy.QTLoginReq;
import com.tencent.mgcproto.serviceproxy.QTLoginRsp;
import com.tencent.mgcproto.serviceproxy.QTLogoutReq;
import com.tencent.mgcproto.serviceproxy.QTLogoutRsp;
import com.tencent.mgcproto.serviceproxy.serviceproxy_cmd_types;
import com.tencent.mgcproto.serviceproxy.serviceproxy_subcmd;
import com.tencent.qqgamemi.pbware.connection.AuthStatus;
import com.tencent.qqgamemi.pbware.connection.IPManager;
import com.tencent.qqgamemi.pbware.connection.NetworkAddress;
import com.tencent.qqgamemi.pbware.connection.ProtoFactory;
import com.tencent.qt.protocol.pb.AuthTokenErrCode;
import com.tencent.qt.protocol.pb.AuthTokenWithOpenidResp;
import com.tencent.qt.protocol.pb.GetTokenByImsdkTicketReq;
import com.tencent.qt.protocol.pb.GetTokenByImsdkTicketRsp;
import com.tencent.qt.protocol.pb.ServiceCmd;
import com.tencent.qt.protocol.pb.ServiceSubCmd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okio.ByteString;

/**
 * MGC协议工厂类.这个类把MGC相关的授权，登录，登出和心跳的包体的细节全部封装起来，
 * 通过一个统一的简单接口给外部提供服务。
 *
 */
public class MGCProtoFactory implements ProtoFactory { 
    
    private static String TAG = "MGCProtoFactory";
    
    /**
     * One Wire parser is shared by every nested protocol class, so none of them creates its own.
     */
    private static final Wire sWire = new Wire();
    
    /**
     * Handed to each protocol at creation so it can look up the device id when it builds a
     * request.
     */
    private Context mContext;
    
    public MGCProtoFactory (Context context) {
        mContext = context;
    }
    
    @Override
    public AuthorityProto createAuthorityProto () {
        return new MGCAuthorityProto(mContext);
    }
    
    @Override
    public ConnectProto createConnectProto () {
        return new MGCConnectProto(mContext);
    }
    
    @Override
    public DisconnectProto createDisconnectProto () {
        return new MGCDisconnectProto(mContext);
    }
    
    @Override
    public HeartbeatProto createHeartbeatProto () {
        // The heartbeat body carries only a timestamp, so this protocol gets no Context.
        return new MGCHeartbeatProto();
    }
    
    public static class MGCAuthorityProto implements AuthorityProto {

        Context context;
        
        public MGCAuthorityProto (Context context) {
            this.context = context;
        }

        /**
         * 构造授权请求
         * 
         * @params openId 用户在游戏的openid
         * @params imsdkTicket QT的授权票据
         * @params locationId 大区Id
         * @params openAppId open_app_id
         * @params clientType open_app_id的type
         */
        @Override
        public ProtoRequest buildRequest(long openId, String imsdkTicket, int locationId, long openAppId, int clientType) {
            // The ticket and device id are strings in the caller's API but byte fields in the
            // message, so encodePbString turns them into UTF-8 and a null into an empty value.
            GetTokenByImsdkTicketReq.Builder builder = new GetTokenByImsdkTicketReq.Builder();
            builder.openappid(openAppId);
            builder.client_type(clientType);
            builder.imsdk_ticket(encodePbString(imsdkTicket));
            builder.openid(openId);
            builder.locationid(locationId);
            builder.mcode(encodePbString(queryDeviceId(context)));
            
            // Authorization goes to the ticket server command, unlike login, logout and heartbeat,
            // which all use the service-proxy command.
            return new ProtoRequest(
                    ServiceCmd.CMD_TICKETSVR.getValue(), 
                    ServiceSubCmd.SUBCMD_GET_TOKEN_BY_IMSDK_TICKET.getValue(), 
                    builder.build().toByteArray());
        }

        /**
         * 解析授权响应包
         */
        @Override
        public AuthorityResult parseResponse(byte[] data) throws IOException {
            GetTokenByImsdkTicketRsp rsp;
            // Wire throws IOException for malformed bytes, and that exception propagates to the
            // caller.
            rsp = sWire.parseFrom(data, GetTokenByImsdkTicketRsp.class);
            if (rsp == null) {
                LogUtil.e(TAG, "authorize error: server returned null");
                return null;
            }
            
            AuthorityResult result = new AuthorityResult();
            
            // A reply with no result field is treated as status -1, which convertStatus maps to
            // ERROR_UNKNOW unless -1 equals one of the codes it lists.
            int status = Wire.get(rsp.result, -1);
            result.status = convertStatus(status);
            result.serverErrMsg = decodePbString(Wire.get(rsp.errmsg, AuthTokenWithOpenidResp.DEFAULT_ERRMSG));
          
            // Only logs a failure status; the token and host fields below are still filled in and
            // returned.
            if (result.status.getErrorCode() != 0) {
                LogUtil.e(TAG, "authorize error: status=" + status + ", echo=" + result.serverErrMsg);
            }
            
            // fill authorize result
            result.uuid = rsp.qt_uuid;
            result.openid = rsp.qt_openid;
            // Absent auth or token bytes fall back to a library default instead of null, so
            // callers always get an array here.
            result.qtAuth = Wire.get(rsp.qt_auth, AuthTokenWithOpenidResp.DEFAULT_QT_AUTH).toByteArray();  
            result.qtToken = Wire.get(rsp.qt_token, AuthTokenWithOpenidResp.DEFAULT_QT_AUTH).toByteArray();
            result.qtAccessToken = decodePbString(rsp.qt_access_token);
            // The expiry stays in seconds, as the field name says.
            result.expiresSec = Wire.get(rsp.expires, AuthTokenWithOpenidResp.DEFAULT_EXPIRES);
            
            // set proxy host list
            List<Integer> ipList = Wire.get(rsp.iplist, AuthTokenWithOpenidResp.DEFAULT_IPLIST);
            List<Integer> portList = Wire.get(rsp.portlist, AuthTokenWithOpenidResp.DEFAULT_PORTLIST);
            final int ipListLen = ipList.size();
            final int portListLen = portList.size();
            // When the server sends no proxy IPs or no ports, the hosts come from IPManager's
            // access hosts instead of the response.
            if (ipListLen == 0 || portListLen == 0) {
                // if proxy list is empty, we use back-up straight address.
                result.hostsList = IPManager.getInstance().getAccessHosts();
            } else {
                // construct address list.
                int startPort = new Random().nextInt(portListLen);
                // Every IP is paired with every port, giving at most ipListLen × portListLen
                // addresses; the first port is chosen at random so that different clients start
                // from different ports.
                LogUtil.i(TAG, "query proxy response: ipListLen=" + ipListLen 
                        + ", portListLen=" + portListLen);
                List<NetworkAddress> addrList = new ArrayList<NetworkAddress>();
                for (int i = 0; i < ipListLen; i++) {
                    for (int n = 0; n < portListLen; n++) {
                        NetworkAddress newAddr = new NetworkAddress();
                        int ipObj = Wire.get(ipList.get(i), 0);
                        // The index keeps counting across IPs, so the rotation carries over.
                        // Example with 2 IPs, 3 ports and startPort 1: the first IP gets ports at
                        // indexes 1, 2, 0 and the second gets 0, 1, 2.
                        int portObj = Wire.get(portList.get(startPort++ % portListLen), 0);
                        // A zero IP or port is skipped, but the port index has already advanced,
                        // so the rotation stays in step.
                        if (ipObj == 0 || portObj == 0) {
                            LogUtil.w(TAG, "query proxy warning: illegal ip address, "
                                    + "IP=" + ipObj + ", port=" + portObj + ", index=" + i);
                            continue;
                        }
                        // The IP arrives as an int with its low byte first, and ip2Str turns it
                        // into dotted text.
                        newAddr.ipAddr = ip2Str(ipObj);
                        newAddr.port = portObj;
                        LogUtil.i(TAG, "address=" + newAddr.getIpAddr() + ":" + newAddr.getPort());
                        addrList.add(newAddr);
                    }
                }
                // This list can still be empty if every pair was skipped; the IPManager fallback
                // is used only when a server list is empty.
                result.hostsList = addrList;
            }
            
            return result;
        }
        
        /**
         * 这里需要把前台服务器返回的错误码映射到内部的授权结果状态
         * @param serverStatus
         * @return
         */
        private AuthStatus convertStatus (int serverStatus) {

            //ios对照说明
            //AUTH_SUCCESS        = 0;
            //ERROR_UNKNOW        = 1;//未知错误，不可重试
            //USE_CACHE           = 2;//可重试
            
            if (serverStatus == AuthTokenErrCode.AuthTokenErrCode_Success.getValue())
                return AuthStatus.AUTH_SUCCESS;
            
            // Unknown-account and QQ-auth failures map to ERROR_UNKNOW, which the upstream note
            // marks as not retryable.
            if (serverStatus == AuthTokenErrCode.AuthTokenErrCode_UnknowAccount.getValue())
                return AuthStatus.ERROR_UNKNOW;
                
            if (serverStatus == AuthTokenErrCode.AuthTokenErrCode_QQAuthFail.getValue())
                return AuthStatus.ERROR_UNKNOW;
            
            if (serverStatus == AuthTokenErrCode.AuthTokenErrCode_QQAuthFail.getValue())
                return AuthStatus.ERROR_UNKNOW;
            
            // UUID, internal timeout, internal error and PtLogin failures map to USE_CACHE, which
            // the upstream note marks as retryable.
            if (serverStatus == AuthTokenErrCode.AuthTokenErrCode_UuidFail.getValue())
                return AuthStatus.USE_CACHE;
            
            if (serverStatus == AuthTokenErrCode.AuthTokenErrCode_InnerTimeOut.getValue())
                return AuthStatus.USE_CACHE;
            
            if (serverStatus == AuthTokenErrCode.AuthTokenErrCode_InnerError.getValue())
                return AuthStatus.USE_CACHE;
            
            if (serverStatus == AuthTokenErrCode.AuthTokenErrCode_PtLoginAuthFail.getValue())
                return AuthStatus.USE_CACHE;
            
            // Any server code not listed above is treated as a non-retryable unknown error.
            return AuthStatus.ERROR_UNKNOW;
        }
        
    }
    
    /**
     * MGC的PB登陆协议的实现
     */
    public static class MGCConnectProto implements ConnectProto {
        
        private Context context;
        
        public MGCConnectProto (Context _context) {
            context = _context;
        }

        /**
         * 构造协议登陆包
         */
        @Override
        public ProtoRequest buildRequest(String uuid, String openid, byte[] qtToken) 
        {
            // uuid and openid normally come from the authorization result, and qtToken must not be
            // null because its length is read when the body is built.
            QTLoginReq.Builder builder = new QTLoginReq.Builder();
            builder.uuid(encodePbString(uuid));
            builder.openid(encodePbString(openid));
            builder.qt_token(ByteString.of(qtToken, 0, qtToken.length));
            // The machine code is set only when the device id lookup gives a value; otherwise the
            // field stays unset rather than empty.
            String machineCode = queryDeviceId(context);
            if (machineCode != null)
                builder.machine_code(encodePbString(machineCode));
            return new ProtoRequest(
                    serviceproxy_cmd_types.CMD_SERVICEPROXY.getValue(),
                    serviceproxy_subcmd.SUBCMD_SERVICEPROXY_QTLOGIN.getValue(),
                    builder.build().toByteArray());
        }

        /**
         * 解析协议登陆结果包
         */
        @Override
        public int parseResponse(byte[] data) throws IOException {
            QTLoginRsp rsp;
            // Returns -1 for a null parse; otherwise it returns the server result, or -1 when that
            // result is absent.
            rsp = sWire.parseFrom(data, QTLoginRsp.class);
            if (rsp == null) {
                LogUtil.e(TAG, "login error: server returned null");
                return -1;
            }
            int status = Wire.get(rsp.result, -1);
            // The server's message is used only for the error log and is not returned.
            String echo = rsp.errMsg;
            if (status != 0) {
                LogUtil.e(TAG, "login error: status=" + status + ", echo=" + echo);
            }
            // The caller gets the raw server code, with 0 meaning success.
            return status;
        }
        
    }
    
    /**
     * MGC的PB登出协议的实现
     */
    public static class MGCDisconnectProto implements DisconnectProto {

        private Context context;
        
        public MGCDisconnectProto (Context _context) {
            context = _context;
        }
        
        /**
         * 构造登出包体
         * 
         * @param uuid 授权成功中获得的uuid
         * @param openid openAppId+openid唯一标识一个用户
         * @return 构造好的请求包
         */
        @Override
        public ProtoRequest buildRequest(String uuid, String openid, byte[] qtToken) {
            // Built like the login body with the same fields and device-id handling; only the
            // subcommand differs.
            QTLogoutReq.Builder builder = new QTLogoutReq.Builder();
            builder.uuid(encodePbString(uuid));
            builder.openid(encodePbString(openid));
            builder.qt_token(ByteString.of(qtToken, 0, qtToken.length));
            String machineCode = queryDeviceId(context);
            if (machineCode != null)
                builder.machine_code(encodePbString(machineCode));
            return new ProtoRequest(
                    serviceproxy_cmd_types.CMD_SERVICEPROXY.getValue(),
                    serviceproxy_subcmd.SUBCMD_SERVICEPROXY_QTLOGOUT.getValue(),
                    builder.build().toByteArray());
        }

        /**
         * 解析登出的结果包
         * 
         * @param data 协议登出结果包
         * @return 服务器返回的结果码，回包为空或无结果时返回-1
         */
        @Override
        public int parseResponse(byte[] data) throws IOException {
            QTLogoutRsp rsp;
            rsp = sWire.parseFrom(data, QTLogoutRsp.class);
            if (rsp == null) {
                LogUtil.e(TAG, "logout error: server returned null");
                return -1;
            }
            // A missing result reads as -1, the same value used for a null parse, so the two cases
            // look alike to the caller.
            int status = Wire.get(rsp.result, -1);
            String echo = rsp.errMsg;
            if (status != 0) {
                LogUtil.e(TAG, "logout error: status=" + status + ", echo=" + echo);
            }
            return status;
        }

    }


    /**
     * MGC的心跳包的协议实现
     */
    public static class MGCHeartbeatProto implements HeartbeatProto {

        /**
         * 构造心跳包体
         */
        @Override
        public ProtoRequest buildRequest() {
            HelloReq.Builder builder = new HelloReq.Builder();
            //cur_time is in seconds, however currentTimeMillis is in milliseconds,so we ought to divide it by 1000.
            builder.cur_time((int) (System.currentTimeMillis() / 1000));
            // The timestamp is cast to int seconds, so the value fits the 32-bit field.
            return new ProtoRequest(
                    serviceproxy_cmd_types.CMD_SERVICEPROXY.getValue(),
                    serviceproxy_subcmd.SUBCMD_SERVICEPROXY_HELLO.getValue(),
                    builder.build().toByteArray());
        }

        /**
         * 解析心跳回包
         */
        @Override
        public int parseResponse(byte[] data) throws IOException {
            HelloRsp rsp;
            // The result codes set a precedence. A null parse or a nonzero result gives -1, a
            // close_tcp flag of 1 gives -2, and otherwise the call returns hello_time, or -1 if
            // that is absent.
            rsp = sWire.parseFrom(data, HelloRsp.class);
            if (rsp == null) {
                LogUtil.e(TAG, "heartbeat error: server returned null");
                return -1;
            }
            int status = Wire.get(rsp.result, -1);
            if (status != 0) {
                LogUtil.e(TAG, "heartbeat error: status=" + status);
                return -1;
            }
            // The server can ask for a reconnect in a reply that is otherwise successful, and -2
            // is how that reaches the caller.
            int close_tcp = Wire.get(rsp.close_tcp, 0);
            if (close_tcp == 1) {
                LogUtil.e(TAG, "server require reconnect!");
                return -2;
            }
            return Wire.get(rsp.hello_time, -1);
        }
        
    }
 
    /**
     * Maps null to an empty ByteString so the builders never receive null for these string fields.
     */
    public static ByteString encodePbString(String s) {
        if (s == null)
            return ByteString.EMPTY;
        return ByteString.encodeUtf8(s);
    }
    
    /**
     * Keeps null as null, so a field missing from the message reaches the caller as null and not
     * as an empty string.
     */
    public static String decodePbString (ByteString bs) {
        if (bs == null)
            return null;
        return bs.utf8();
    }
    
    /**
     * 获取设备码。
     * @param _context 
     * @return
     */
    public static String queryDeviceId(Context _context) {
        // Reads ANDROID_ID through the context's ContentResolver, so a usable Context is required.
        return Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    
    /**
     * PB包里的IP地址是用int表达的（低字节在前），这个方法负责把它转换成"10.89.49.27"形式。
     * @param ip
     * @return
     */
    public static String ip2Str(int ip) {
        long a = (ip & 0xFF);
        long b = ((ip >> 8) & 0xFF);
        long c = ((ip >> 16) & 0xFF);
        long d = ((ip >> 24) & 0xFF);
        StringBuffer ipStr = new StringBuffer();
        ipStr.append(a).append(".").append(b).append(".").append(c).append(".").append(d);
        return ipStr.toString();
    }
}
