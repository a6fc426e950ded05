/*
 * Declares the protocol objects the connection layer uses for its four exchanges with the server:
 * authorization, connect, disconnect and heartbeat. Each create method hands out an object whose
 * buildRequest packs its inputs into a ProtoRequest and whose parseResponse decodes reply bytes.
 * Authorization replies become an AuthorityResult and the other three become a plain int.
 * KickOffProto supplies just a command and subcommand.
 */
package com.tencent.qqgamemi.pbware.connection;

import com.tencent.qqgamemi.pbware.pb.Base16;

import java.io.IOException;
import java.util.List;

/**
 * 连接相关的请求和响应的协议工厂
 */
public interface ProtoFactory {
	/**
	 * The constructor fills only command, subcmd and data; reverve and extra stay null until set
	 * directly.
	 */
	class ProtoRequest {
		public int command;
		public int subcmd;
		public byte[] data;
		public byte[] reverve;
		public byte[] extra;

		public ProtoRequest(int cmd, int subcmd, byte[] data) {
			this.command = cmd;
			this.subcmd = subcmd;
			this.data = data;
		}
	}
	
	class AuthorityResult {
		public static final int STATUS_SUCCESS = 0;
		public static final int STATUS_FAILED = -1;
		public static final int STATUS_USE_CACHE = -2;
		
		public AuthStatus status;
		public String serverErrMsg;
		public SSOAuthType authType;
		public String uuid;
		public String openid;
		public byte[] qtAuth;
		public byte[] qtToken;
		public String qtAccessToken;
		public long expiresSec;
		public List<NetworkAddress> hostsList;
		
		/**
		 * Byte arrays print as Base16 text and the host list only as its size, with 0 when it is
		 * null.
		 */
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("AuthorityResult{status")
				.append(status)
				.append(", authType=")
				.append(authType)
				.append(", uuid=")
				.append(uuid)
				.append(openid)
				.append(", qtAuth=")
				.append(Base16.encode(qtAuth))
				.append(", qtToken=")
				.append(Base16.encode(qtToken))
				.append(", qtAccessToken=")
				.append(qtAccessToken)
				.append(", expiresSec=")
				.append(expiresSec)
				.append(", hostsList.size=")
				.append(hostsList != null ? hostsList.size() : 0)
				.append("}");

			return sb.toString();
		}
	}
	
	public interface KickOffProto {
		//需要服务器推的KickOff信息
		int getCommand();
		int getSubcommand();
	}

	/**
	 * 交互授权的协议工厂具体实现
	 */
	AuthorityProto createAuthorityProto();
	public interface AuthorityProto {
		/**
		 * 构建请求
		 * @return 返回生成的Request对象
		 */
		ProtoRequest buildRequest(long openid, String imsdkTicket, int locationid, long seqId, int protoVer);
		/**
		 * 解析响应
		 * @param data
		 * @return 返回按协议解析的result对象
		 * @throws IOException
		 */
		AuthorityResult parseResponse(byte[] data) throws IOException;
	}
	
	/**
	 * 交互连接的协议工厂具体实现
	 */
	ConnectProto createConnectProto();
	/**
	 * Connect and disconnect take the same three inputs, and both answer with an int from
	 * parseResponse.
	 */
	public interface ConnectProto {
		/**
		 * 构建请求
		 * @param uuid
		 * @param qtOpenId
		 * @param qtAccessToken
		 * @return 返回生成的Request对象
		 */
		ProtoRequest buildRequest(String uuid, String qtOpenId, byte[] qtAccessToken);
		/**
		 * 解析响应
		 * @param data
		 * @return 返回按协议解析的结果
		 * @throws IOException
		 */
		int parseResponse(byte[] data) throws IOException;
	}
	
	/**
	 * 交互断开连接的协议工厂具体实现
	 */
	DisconnectProto createDisconnectProto();
	public interface DisconnectProto {
		/**
		 * 构建请求
		 * @param uuid
		 * @param qtOpenId
		 * @param qtAccessToken
		 * @return 返回生成的Request对象
		 */
		ProtoRequest buildRequest(String uuid, String qtOpenId, byte[] qtAccessToken);
		/**
		 * 解析响应
		 * @param data
		 * @return 返回按协议解析的结果
		 * @throws IOException
		 */
		int parseResponse(byte[] data) throws IOException;
	}
	
	/**
	 * 心跳命令协议
	 */
	HeartbeatProto createHeartbeatProto();
	/**
	 * buildRequest takes no arguments, so whatever a heartbeat request carries comes from the
	 * implementation itself.
	 */
	public interface HeartbeatProto {
		/**
		 * 构建请求
		 * 
		 * @return 返回生成的Request对象
		 */
		ProtoRequest buildRequest();
		
		/**
		 * 解析响应
		 * 
		 * @param data
		 * @return 返回按协议解析的结果
		 * @throws IOException
		 */
		int parseResponse(byte[] data) throws IOException;
	}
}
