/*
 * Builds the protobuf request packets for the service proxy and decodes their replies, exposing
 * them through the AuthChannel interfaces. Each getter returns a fresh codec. The auth requester
 * trades an IMSDK ticket for tokens and a server address list. The channels returned for SSO and
 * QT send QTLOGIN and QTLOGOUT with uuid, openid, token and Android ID, and the IMSDK channel
 * sends a hello carrying the current time. Every codec pairs a builder that yields a Packet of
 * cmd, subcmd and encoded body with a method that decodes the reply body, and all of them share
 * one static Wire parser and log tag.
 */
package com.tencent.qqgamemi.pbware.mgc;

import android.content.Context;
import android.provider.Settings;

import com.squareup.wire.Wire;
import com.tencent.component.utils.log.Logger;
import com.tencent.mgcproto.serviceproxy.HelloReq;
import com.tencent.mgcproto.serviceproxy.HelloRsp;
import com.tencent.mgcproto.serviceproxy.QTLoginReq;
import com.tencent.mgcproto.serviceproxy.QTLoginRsp;
import com.tencent.mgcproto.serviceproxy.QTLogoutReq;
import com.tencent.mgcproto.serviceproxy.QTLogoutRsp;
import com.tencent.mgcproto.serviceproxy.serviceproxy_cmd_types;
import com.tencent.mgcproto.serviceproxy.serviceproxy_subcmd;
import com.tencent.qqgamemi.pbware.connection.AuthChannel;
import com.tencent.qqgamemi.pbware.connection.AuthChannel.AuthRequester;
import com.tencent.qqgamemi.pbware.connection.AuthChannel.AuthResult;
import com.tencent.qqgamemi.pbware.connection.AuthChannel.ImsdkChannel;
import com.tencent.qqgamemi.pbware.connection.AuthChannel.Packet;
import com.tencent.qqgamemi.pbware.connection.AuthChannel.QtChannel;
import com.tencent.qqgamemi.pbware.connection.AuthChannel.SsoChannel;
import com.tencent.qqgamemi.pbware.connection.AuthStatus;
import com.tencent.qqgamemi.pbware.connection.ConfigHolder;
import com.tencent.qqgamemi.pbware.connection.ServerAddress;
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

public class MgcProtoFactory implements AuthChannel {

	/**
	 * Shared by every codec's reply-decoding method, so all codecs parse through one Wire
	 * instance.
	 */
	private static final Wire wire = new Wire();
    private static String logTag = "MGCProtoFactory" ;
	/**
	 * Used to read the Android ID for the machine-code fields; each codec created by the getters
	 * receives this same context.
	 */
	private Context context;

    public MgcProtoFactory(Context context) {
		this.context = context;
	}

    @Override
    public AuthRequester getAuthRequester() {
        return new AuthorizeCodecImpl(context);
    }

    @Override
    public SsoChannel getSsoChannel() {
        return new LoginCodecImpl(context);
    }

    @Override
    public QtChannel getQtChannel() {
        return new LogoutCodecImpl(context);
    }

    @Override
    public ImsdkChannel getImsdkChannel() {
        return new HeartbeatCodecImpl();
    }


    /**
     * A null string becomes ByteString.EMPTY; any other string is encoded as UTF-8 bytes.
     */
    public static ByteString toByteString(String string) {
		if (string == null) {
			return ByteString.EMPTY;
		}

		return ByteString.encodeUtf8(string);
	}

	/**
	 * Reverse of toByteString, except that null stays null rather than becoming an empty string.
	 */
	public static String fromByteString(ByteString bytes) {
        if (bytes == null) {
            return null;
        }

        return bytes.utf8();
	}

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    // 低字节在前，转为点分十进制
    public static String ipToString(int longIP) {
        StringBuffer sb = new StringBuffer("");

        // Each octet below is masked with 0xFF, so a negative int (top byte 128 or more) still
        // prints octets in 0..255.
        long longIP2 = 0xFFFFFFFF & longIP;

        sb.append(String.valueOf(longIP2 & 0xFF));
        sb.append(".");

        sb.append(String.valueOf((longIP2 >>> 8) & 0xFF));
        sb.append(".");

        sb.append(String.valueOf((longIP2 >>> 16) & 0xFF));
        sb.append(".");

        sb.append(String.valueOf((longIP2 >>> 24) & 0xFF));

        return sb.toString();

    }

    /**
     * Builds the ticket-for-token request and turns its reply into an AuthResult with tokens,
     * expiry and server addresses.
     */
    public static class AuthorizeCodecImpl implements AuthRequester {
        Context context ;
        public AuthorizeCodecImpl(Context ctx) {
            this.context = ctx;
        }

        @Override
		public Packet buildRequest(long openId, String imsdkTicket, int locationId, long openappId, int clientType) {
			GetTokenByImsdkTicketReq.Builder builder = new GetTokenByImsdkTicketReq.Builder();

            builder.openappid(openappId);
            builder.client_type(clientType);
			builder.imsdk_ticket(toByteString(imsdkTicket));
			builder.openid(openId);
            builder.locationid(locationId);
            // The Android ID is sent as mcode; if it is null, toByteString sends an empty value
            // instead.
            builder.mcode(toByteString(getAndroidId(context)));

            byte[] body = builder.build().toByteArray();
			int cmd = ServiceCmd.CMD_TICKETSVR.getValue();
			int subcmd = ServiceSubCmd.SUBCMD_GET_TOKEN_BY_IMSDK_TICKET.getValue();

			return new Packet(cmd, subcmd, body);
		}

		@Override
		public AuthResult parseResult(byte[] body) throws IOException {
			GetTokenByImsdkTicketRsp response = wire.parseFrom(body, GetTokenByImsdkTicketRsp.class);
			AuthResult r;
			if (response == null) {
                Logger.error(logTag, "authorize error: server returned null");
                r = null;
			} else {
                r = new AuthResult();

				// A missing result becomes -1, which toAuthStatus maps to ERROR_UNKNOW unless it
				// equals one of the codes listed there.
				int status = Wire.get(response.result, -1).intValue();
				r.status = toAuthStatus(status);
                // ssoIdentity is filled from the reply's errmsg field, which is why it is also
                // logged as the echo on failure.
                r.ssoIdentity = fromByteString(Wire.get(response.errmsg,
						AuthTokenWithOpenidResp.DEFAULT_ERRMSG));

                // A failed status is only logged; the token and address fields below are still
                // copied from the reply.
                if (r.status.getValue() != 0) {
                    Logger.error(logTag, "authorize error: status=" + status + ", echo=" + r.ssoIdentity);
                }

				r.uuid = response.qt_uuid;
				r.openId = response.qt_openid;
				r.qtAuth = Wire.get(response.qt_auth,
						AuthTokenWithOpenidResp.DEFAULT_QT_AUTH).toByteArray();
				// A missing qt_token falls back to the same default as qt_auth.
				r.qtToken = Wire.get(response.qt_token,
						AuthTokenWithOpenidResp.DEFAULT_QT_AUTH).toByteArray();
				// Stays null when the reply has no access token, because fromByteString passes
				// null through.
				r.qtAccessToken = fromByteString(response.qt_access_token);
				r.expiresSec = Wire.get(response.expires,
						AuthTokenWithOpenidResp.DEFAULT_EXPIRES).intValue();

				List<Integer> addressList = Wire.get(response.iplist, AuthTokenWithOpenidResp.DEFAULT_IPLIST);
				List<Integer> portList = Wire.get(response.portlist, AuthTokenWithOpenidResp.DEFAULT_PORTLIST);
				int ipListLen = addressList.size();
				int portListLen = portList.size();
                // When the reply lists no IPs or no ports, the configured default hosts are used instead.
                if (ipListLen == 0 || portListLen == 0) {
                    List<ServerAddress> defaultList = ConfigHolder.getInstance().getDefaultHosts();
                    r.hosts = defaultList;
				} else {
                    // A random starting port spreads clients across ports; the same counter keeps
                    // advancing across IPs.
                    Random portRandom = new Random();
                    int portIndex = portRandom.nextInt(portListLen);
                    Logger.info(logTag, "query proxy response: ipListLen=" + ipListLen + ", portListLen=" + portListLen);
                    List<ServerAddress> aList = new ArrayList<ServerAddress>();
					for (int ipIndex = 0; ipIndex < ipListLen; ++ipIndex) {
						// Every IP is paired with every port in rotating order, giving ipListLen ×
						// portListLen candidates. With 2 IPs, 3 ports and a start of 1, each IP
						// gets ports 1, 2, 0: after the first IP the counter is 4, and 4 % 3 is 1
						// again.
						for (int portIndexR = 0; portIndexR < portListLen; portIndexR++) {
                            ServerAddress address = new ServerAddress();
							Integer ip = addressList.get(ipIndex);
                            Integer port = portList.get((portIndex++)%portListLen);
                            int ipLong = Wire.get(ip, 0).intValue();
                            int portInt = Wire.get(port, 0).intValue();
                            // Pairs with a zero IP or port are skipped. If every pair is skipped,
                            // hosts is an empty list, not the defaults.
                            if (ipLong == 0 || portInt == 0) {
                                Logger.warn(logTag, "query proxy warning: illegal ip address, IP=" + ipLong + ", port=" +
                                        portInt + ", index=" + ipIndex);
                                continue;
                            }
                            address.host = ipToString(ipLong);
                            address.port = port;
                            Logger.info(logTag, "address=" + address.getHost() + ":" + address.getPort());
                            aList.add(address);
						}
					}

                    // Addresses are grouped by IP in the reply's order, each group already in
                    // rotated port order.
                    r.hosts = aList;
				}
			}

            return r;
		}

        /**
         * Success maps to AUTH_SUCCESS. Inner error, inner timeout, uuid failure and login-auth
         * failure map to USE_CACHE. Any other code, including the -1 used for a missing result,
         * stays ERROR_UNKNOW.
         */
        private AuthStatus toAuthStatus(int status) {
            AuthStatus retval = AuthStatus.ERROR_UNKNOW;
            if (status == AuthTokenErrCode.AuthTokenErrCode_Success.getValue())
                retval = AuthStatus.AUTH_SUCCESS;
            else if (status == AuthTokenErrCode.AuthTokenErrCode_InnerError.getValue())
                retval = AuthStatus.USE_CACHE;
            else if (status == AuthTokenErrCode.AuthTokenErrCode_InnerTimeOut.getValue())
                retval = AuthStatus.USE_CACHE;
            else if (status == AuthTokenErrCode.AuthTokenErrCode_UuidFail.getValue())
                retval = AuthStatus.USE_CACHE;
            else if (status == AuthTokenErrCode.AuthTokenErrCode_PtLoginAuthFail.getValue())
                retval = AuthStatus.USE_CACHE;
            return retval;
        }
    }

	/**
	 * Builds the QTLOGIN packet from the identity AuthorizeCodecImpl returned and decodes the
	 * login reply into a status code.
	 */
	public static class LoginCodecImpl implements SsoChannel {
        private Context context;
        public LoginCodecImpl(Context ctx) {
            this.context = ctx;
        }

		@Override
		public Packet createPacket(String uuid, String ssoIdentity, byte[] qtToken) {
            QTLoginReq.Builder builder = new QTLoginReq.Builder();
			builder.uuid(toByteString(uuid));
			builder.openid(toByteString(ssoIdentity));
            // qtToken must be non-null, since its length is read here.
            builder.qt_token(ByteString.of(qtToken, 0, qtToken.length));
            String androidId = getAndroidId(context);
            // Unlike the auth request, machine_code is left unset, not sent empty, when the
            // Android ID is null.
            if (androidId != null) {
                builder.machine_code(toByteString(androidId));
            }

            byte[] body = builder.build().toByteArray();
			int cmd = serviceproxy_cmd_types.CMD_SERVICEPROXY.getValue();
			int subcmd = serviceproxy_subcmd.SUBCMD_SERVICEPROXY_QTLOGIN.getValue();

			return new Packet(cmd, subcmd, body);
		}

		@Override
		public int send(byte[] body) throws IOException {
			QTLoginRsp response = wire.parseFrom(body, QTLoginRsp.class);

            int status;

            if (response == null) {
                Logger.error(logTag, "login error: server returned null");
                status = -1;
            } else {
			    status = Wire.get(response.result, -1).intValue();

                String echo = response.errMsg;

                if (status != 0) {
                    Logger.error(logTag, "login error: status=" + status + ", echo=" + echo);
                }
            }

            return status;
		}
	}

	/**
	 * Mirrors LoginCodecImpl with the QTLOGOUT subcommand: same fields, same machine-code rule and
	 * same return codes.
	 */
	public static class LogoutCodecImpl implements QtChannel {
        private Context context;

        public LogoutCodecImpl(Context ctx) {
            this.context = ctx;
        }

        @Override
        public Packet createPacket(String uuid, String ssoIdentity, byte[] qtToken) {
            QTLogoutReq.Builder builder = new QTLogoutReq.Builder();
            builder.uuid(toByteString(uuid));
            builder.openid(toByteString(ssoIdentity));
            // As in login, qtToken must be non-null because its length is read.
            builder.qt_token(ByteString.of(qtToken, 0, qtToken.length));
            String androidId = getAndroidId(context);
            if (androidId != null) {
                builder.machine_code(toByteString(androidId));
            }

            byte[] body = builder.build().toByteArray();
            int cmd = serviceproxy_cmd_types.CMD_SERVICEPROXY.getValue();
            int subcmd = serviceproxy_subcmd.SUBCMD_SERVICEPROXY_QTLOGOUT.getValue();

            return new Packet(cmd, subcmd, body);
        }

        @Override
        public int send(byte[] body) throws IOException {
            // Returns the server result, 0 on success, or -1 when the reply is null or has no
            // result.
            QTLogoutRsp response = wire.parseFrom(body, QTLogoutRsp.class);

            int status;

            if (response == null) {
                Logger.error(logTag, "logout error: server returned null");
                status = -1;
            } else {
                status = Wire.get(response.result, -1).intValue();

                String echo = response.errMsg;

                if (status != 0) {
                    Logger.error(logTag, "logout error: status=" + status + ", echo=" + echo);
                }
            }

            return status;
        }
    }

    /**
     * Builds the hello packet and reads the reply's reconnect flag and next heartbeat interval.
     */
    public static class HeartbeatCodecImpl implements ImsdkChannel {

        @Override
        public Packet createPacket() {
            HelloReq.Builder builder = new HelloReq.Builder();

            // Seconds since the epoch, narrowed to int for the cur_time field.
            long curTime = System.currentTimeMillis() / 1000;
            builder.cur_time((int)curTime);

            byte[] body = builder.build().toByteArray();

            int cmd = serviceproxy_cmd_types.CMD_SERVICEPROXY.getValue();
            int subcmd = serviceproxy_subcmd.SUBCMD_SERVICEPROXY_HELLO.getValue();

            return new Packet(cmd, subcmd, body);
        }

        @Override
        public int send(byte[] body) throws IOException {
            // The return value packs three outcomes. It is -1 for a null reply or a non-zero
            // result, -2 when close_tcp is 1, and otherwise hello_time. A missing hello_time also
            // gives -1, so the caller cannot tell that case from an error.
            HelloRsp response = wire.parseFrom(body, HelloRsp.class);

            int ret;
            if (response == null) {
                Logger.error(logTag, "heartbeat error: server returned null");
                ret = -1;
            } else {
                int status = Wire.get(response.result, -1).intValue();
                if (status != 0) {
                    Logger.error(logTag, "heartbeat error: status=" + status);
                    ret = -1;
                } else {
                    // A missing close_tcp counts as 0, so no reconnect is requested.
                    int closeTcp = Wire.get(response.close_tcp, 0).intValue();
                    boolean needReconnect = (closeTcp == 1);
                    if (needReconnect) {
                        Logger.error(logTag, "server require reconnect!");
                        ret = -2;
                    } else {
                        int heartbeatInterval = Wire.get(response.hello_time, -1).intValue();
                        ret = heartbeatInterval;
                    }
                }
            }

            return ret;
        }
    }
}
