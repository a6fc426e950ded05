/*
 * Builds and parses the request and response messages for the client's connection lifecycle:
 * authorization, login (connect), logout (disconnect) and heartbeat. The factory creates one
 * protocol object per stage, and each stage encodes a protobuf message into a ProtoRequest
 * carrying a command, a subcommand and the encoded bytes. Each stage decodes the server's reply
 * through one shared static Wire parser. The authority object keeps the auth type from
 * buildRequest and copies it into the parsed result, so on a given instance buildRequest must run
 * before parseResponse.
 */
package com.tencent.qqgamemi.mgc.core;

import android.content.Context;
import android.telephony.TelephonyManager;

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
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.mgc.connection.AuthStatus;
import com.tencent.qqgamemi.mgc.connection.NetworkAddress;
import com.tencent.qqgamemi.mgc.connection.ProtoFactory;
import com.tencent.qqgamemi.mgc.connection.SSOAuthType;
import com.tencent.qt.protocol.pb.AuthTokenErrCode;
import com.tencent.qt.protocol.pb.AuthTokenWithOpenidReq;
import com.tencent.qt.protocol.pb.AuthTokenWithOpenidResp;
import com.tencent.qt.protocol.pb.ServiceCmd;
import com.tencent.qt.protocol.pb.ServiceSubCmd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

public class MGCProtoFactory implements ProtoFactory{
	
	private static String TAG = "MGCProtoFactory";
	/**
	 * One parser shared by every nested protocol class, because parseFrom keeps no per-message
	 * state in this code.
	 */
	private static final Wire sWire = new Wire();
	/**
	 * Kept only so the connect and disconnect protocols can look up the device ID.
	 */
	private Context mContext;


	public MGCProtoFactory( Context context ){
		mContext = context;
	}
	
	@Override
	public AuthorityProto createAuthorityProto() {
		return new MGCAuthorityProto();
	}

	@Override
	public ConnectProto createConnectProto() {
		return new MGCConnectProto ( mContext );
	}

	@Override
	public DisconnectProto createDisconnectProto() {
		return new MGCDisconnectProto( mContext );
	}

	@Override
	public HeartbeatProto createHeartbeatProto() {
		return new MGCHeartbeatProto();
	}

	/**
	 * Null passes through as null so that optional protobuf fields can be left unset instead of
	 * set to empty.
	 */
	public static ByteString encodePbString( String value ){
		return (value == null ? null : ByteString.encodeUtf8( value ));
	}
	
	public static String decodePbString( ByteString stream ){
		return (stream == null ? null : stream.utf8());
	}

	/**
	 * Reads the telephony device ID; a null result is possible, and both login and logout then
	 * leave machine_code unset.
	 */
	public static String queryDeviceId( Context context ){
		TelephonyManager telephoneManager = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );
		return telephoneManager.getDeviceId();
	}
	
    // Converts an IPv4 address stored with the lowest byte first into dotted notation
    public static String ip2Str( int n )
    {   
        // Only the low four bytes are read by the masks below, so sign extension of a negative int
        // has no effect on the output.
        long ip = n & ~0;
        StringBuffer sb = new StringBuffer();
        sb.append( ip & 0xFF );
        sb.append( "." );   
        sb.append( (ip >>>= 8) & 0xFF );
        sb.append( "." );   
        sb.append( (ip >>>= 8) & 0xFF );
        sb.append( "." );   
        sb.append( (ip >>>= 8) & 0xFF );
        return sb.toString();   
    }   
	
	public static class MGCDisconnectProto implements DisconnectProto{

		private Context context;
		
		public MGCDisconnectProto( Context context ){
			this.context = context;
		}
		
		/**
		 * qtToken must not be null, since its length is read to wrap it; a null uuid or openid
		 * simply leaves that field unset.
		 */
		@Override
		public ProtoRequest buildRequest( String uuid, String qtOpenid, byte[] qtToken ) {
			QTLogoutReq.Builder builder = new QTLogoutReq.Builder();
			builder.uuid( encodePbString( uuid ) );
			builder.openid( encodePbString( qtOpenid ) );
			builder.qt_token( ByteString.of( qtToken, 0, qtToken.length ) );
			
			String deviceId = queryDeviceId( context );
			if ( deviceId != null ){
				builder.machine_code( encodePbString( deviceId ) );
			}
			
			byte[] data = builder.build().toByteArray();
			// Login, logout and heartbeat all use the service-proxy command and differ only by
			// subcommand.
			int command = serviceproxy_cmd_types.CMD_SERVICEPROXY.getValue();
			int subcmd = serviceproxy_subcmd.SUBCMD_SERVICEPROXY_QTLOGOUT.getValue();
			
			return new ProtoRequest( command, subcmd, data );
		}
		
		@Override
		public int parseResponse( byte[] bytes ) throws IOException {
			int status = -1;
			QTLogoutRsp rsp = sWire.parseFrom( bytes, QTLogoutRsp.class );
			
			if (rsp == null){
				LogUtil.e( TAG, "logout error: server returned null" );
			} else {
				status = Wire.get( rsp.result, -1 );
				String serverErrMsg = rsp.errMsg;
				
				if ( status != 0 ){
					LogUtil.e( TAG, "logout error: status=" + status + ", echo=" + serverErrMsg );
				}
			}
			return status;
		}
	}

	public static class MGCConnectProto implements ConnectProto {

		private Context context;
		
		public MGCConnectProto( Context context ){
			this.context = context;
		}
		
		@Override
		public ProtoRequest buildRequest( String uuid, String qtOpenid, byte[] qtToken ) {
			QTLoginReq.Builder builder = new QTLoginReq.Builder();
			builder.uuid( encodePbString( uuid ) );
			builder.openid( encodePbString( qtOpenid ) );
			builder.qt_token( ByteString.of( qtToken, 0, qtToken.length ) );
			
			String deviceId = queryDeviceId( context );
			if ( deviceId != null ){
				builder.machine_code( encodePbString( deviceId ) );
			}
			
			byte[] data = builder.build().toByteArray();
			int command = serviceproxy_cmd_types.CMD_SERVICEPROXY.getValue();
			int subcmd = serviceproxy_subcmd.SUBCMD_SERVICEPROXY_QTLOGIN.getValue();
			
			return new ProtoRequest( command, subcmd, data );
		}
		
		@Override
		public int parseResponse( byte[] bytes ) throws IOException {
			int status = -1;
			QTLoginRsp rsp = sWire.parseFrom( bytes, QTLoginRsp.class );
			
			if (rsp == null){
				LogUtil.e( TAG, "login error: server returned null" );
			} else {
				status = Wire.get( rsp.result, -1 );
				String serverErrMsg = rsp.errMsg;
				
				if ( status != 0 ){
					LogUtil.e( TAG, "login error: status=" + status + ", echo=" + serverErrMsg );
				}
			}
			return status;
		}
	}

	public static class MGCHeartbeatProto implements HeartbeatProto{

		@Override
		public ProtoRequest buildRequest() {
			HelloReq.Builder builder = new HelloReq.Builder();
			// Sends the current time in whole seconds since the epoch, narrowed to int.
			builder.cur_time( (int) (System.currentTimeMillis() / 1000) );
			
			byte[] data = builder.build().toByteArray();
			int command = serviceproxy_cmd_types.CMD_SERVICEPROXY.getValue();
			int subcmd = serviceproxy_subcmd.SUBCMD_SERVICEPROXY_HELLO.getValue();
			
			return new ProtoRequest( command, subcmd, data );
		}
		
		@Override
		public int parseResponse( byte[] bytes ) throws IOException {
			int result = -1;
			HelloRsp rsp = sWire.parseFrom( bytes, HelloRsp.class );
			
			if (rsp == null){
				LogUtil.e( TAG, "heartbeat error: server returned null" );
			} else {
				int status = Wire.get( rsp.result, -1 );
				if ( status != 0 ){
					LogUtil.e( TAG, "heartbeat error: status=" + status );
				} else {
					// close_tcp counts as set only when it is exactly 1, and it is checked only
					// after a zero result.
					boolean closeTcp = (Wire.get( rsp.close_tcp, 0) == 1);
					if ( closeTcp ){
						LogUtil.e( TAG, "server require reconnect!" );
						result = -2;
					} else {
						result = Wire.get( rsp.hello_time, -1 );
					}
				}
			}
			return result;
		}
	}
	
	public static class MGCAuthorityProto implements AuthorityProto{

		/**
		 * Set by buildRequest and read back in parseNewResponse, so the result reports the type of
		 * the last request built on this instance.
		 */
		private SSOAuthType authType;
		
		@Override
		public ProtoRequest buildRequest( String openid, String accessToken, String openAppId, int areaId, SSOAuthType authType ) {
			this.authType = authType;
			AuthTokenWithOpenidReq.Builder builder = new AuthTokenWithOpenidReq.Builder();
			builder.authen_type( authType.getCode() );
			
			try{
				if(authType == SSOAuthType.QQ){
					// A non-numeric QQ app ID throws inside Long.valueOf; the exception is caught
					// and printed, and the request is still built without qqappid.
					builder.qqappid( Long.valueOf( openAppId ) );
				}else{
					builder.wxappid( encodePbString( openAppId ) );
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			builder.openappid( 10015L );
			builder.client_type( QMiCommon.getClientType() );
			LogUtil.i( TAG, "clientType:"+QMiCommon.getClientType());
			
			builder.areaid( areaId );
			builder.access_token( encodePbString( accessToken ) );
			builder.openid( encodePbString( openid ) );

			byte[] data = builder.build().toByteArray();
			// Authorization goes to the ticket server command rather than the service proxy used
			// by the other stages.
			int command = ServiceCmd.CMD_TICKETSVR.getValue();
			int subcmd = ServiceSubCmd.SUBCMD_AUTH_TOKEN_WITH_OPENID.getValue();
			
			return new ProtoRequest( command, subcmd, data );
		}

		@Override
		public AuthorityResult parseResponse( byte[] bytes ) throws IOException {
			return parseNewResponse( bytes );
		}
		
		public AuthorityResult parseNewResponse( byte[] bytes ) throws IOException {
			AuthTokenWithOpenidResp rsp = sWire.parseFrom( bytes, AuthTokenWithOpenidResp.class );
			AuthorityResult authResult = null;
			
			if ( rsp == null ){
				LogUtil.e( TAG, "authorize error: server returned null" );
			} else {
				authResult = new AuthorityResult();
				authResult.authType = authType;
				final int status = Wire.get( rsp.result, -1 );
				// The server code is mapped to an AuthStatus, and the log check below tests the
				// mapped error code rather than the raw value.
				authResult.status = convertStatus( status );
				authResult.serverErrMsg = decodePbString( Wire.get( rsp.errmsg, AuthTokenWithOpenidResp.DEFAULT_ERRMSG ) );
				
				if (  authResult.status.getErrorCode() != 0 ){
					LogUtil.e( TAG, "authorize error: status=" + status + ", echo=" + authResult.serverErrMsg );
				}
				
				authResult.uuid = rsp.qt_uuid;
				authResult.openid = rsp.qt_openid;
				authResult.qtAuth = Wire.get( rsp.qt_auth, AuthTokenWithOpenidResp.DEFAULT_QT_AUTH ).toByteArray();
				authResult.qtToken = Wire.get( rsp.qt_token, AuthTokenWithOpenidResp.DEFAULT_QT_AUTH ).toByteArray();
				authResult.qtAccessToken = decodePbString( rsp.qt_access_token );
				// Absent optional fields fall back to the message defaults rather than null,
				// except qt_uuid, qt_openid and qt_access_token, which are copied as they are.
				authResult.expiresSec = Wire.get( rsp.expires, AuthTokenWithOpenidResp.DEFAULT_EXPIRES );
				
				List<Integer> srcIps= Wire.get( rsp.iplist, AuthTokenWithOpenidResp.DEFAULT_IPLIST );
				List<Integer> srcPorts = Wire.get( rsp.portlist, AuthTokenWithOpenidResp.DEFAULT_PORTLIST);
				int ipListLen = srcIps.size();
				int portListLen = srcPorts.size();
				LogUtil.i( TAG, "query proxy response: ipListLen=" + ipListLen + ", portListLen=" + portListLen );			
				List<NetworkAddress> addrList = new ArrayList<NetworkAddress>();
				// Every IP is paired with every port, so 2 IPs and 3 ports give up to 6 host
				// addresses in IP-major order.
				for ( int i = 0; i < ipListLen; i++ ){
					for ( int j = 0; j < portListLen; j ++ ){						
						NetworkAddress address = new NetworkAddress();
						
						Integer ip = srcIps.get( i );
						Integer port = srcPorts.get( j );
						
						int ipAddr = Wire.get( ip, 0);
						int portAddr = Wire.get( port, 0 );
						
						// A pair is skipped when either value is zero (including a null entry
						// unwrapped to 0); the warning logs the IP index only.
						if (ipAddr != 0 && portAddr != 0) {
						     address.ipAddr = ip2Str( ipAddr );
						     address.port = port;
						     LogUtil.i( TAG, "address=" + address.getIpAddr() + ":" + address.getPort() );
						     addrList.add( address );
						}else{
							LogUtil.w( TAG ,"query proxy warning: illegal ip address, IP=" + ipAddr + ", port=" + portAddr + ", index=" + i );
						}
											
					}
				}
				
				// Always a fresh list, possibly empty, whenever the reply could be read.
				authResult.hostsList = addrList;
			}
			
			return authResult;
		}
		
		/**
		 * Success maps to AUTH_SUCCESS; unknown-account and QQ-auth failures map to ERROR_UNKNOW;
		 * UUID failures, internal timeouts and internal errors map to USE_CACHE; any other code
		 * also becomes ERROR_UNKNOW.
		 */
		private AuthStatus convertStatus(int errCode) {
			if(errCode == AuthTokenErrCode.AuthTokenErrCode_Success.getValue()) {
				return AuthStatus.AUTH_SUCCESS;
			}else if(errCode == AuthTokenErrCode.AuthTokenErrCode_UnknowAccount.getValue()) {
				return AuthStatus.ERROR_UNKNOW;
			}else if(errCode == AuthTokenErrCode.AuthTokenErrCode_QQAuthFail.getValue()) {
				return AuthStatus.ERROR_UNKNOW;
			}else if(errCode == AuthTokenErrCode.AuthTokenErrCode_QQAuthFail.getValue()) {
				return AuthStatus.ERROR_UNKNOW;
			}else if(errCode == AuthTokenErrCode.AuthTokenErrCode_UuidFail.getValue()) {
				return AuthStatus.USE_CACHE;
			}else if(errCode == AuthTokenErrCode.AuthTokenErrCode_InnerTimeOut.getValue()) {
				return AuthStatus.USE_CACHE;
			}else if(errCode == AuthTokenErrCode.AuthTokenErrCode_InnerError.getValue()) {
				return AuthStatus.USE_CACHE;
			}else if(errCode == AuthTokenErrCode.AuthTokenErrCode_InnerError.getValue()) {
				return AuthStatus.USE_CACHE;
			}else {
				return AuthStatus.ERROR_UNKNOW;
			}
		}

		
	}
}
