/*
 * Abstracts the wire protocol behind four factories: authority, connect, disconnect and heartbeat.
 * Each product builds a ProtoRequest, which is a command, a subcommand and a payload, and parses
 * reply bytes. Authority replies become an AuthorityResult carrying the uuid, tokens, expiry and
 * host list. The other three reduce a reply to an int.
 */
package com.tencent.qqgamemi.mgc.connection;

import com.tencent.qqgamemi.mgc.pb.Base16;

import java.io.IOException;
import java.util.List;

public interface ProtoFactory {

	AuthorityProto createAuthorityProto();

	ConnectProto createConnectProto();

	DisconnectProto createDisconnectProto();

	HeartbeatProto createHeartbeatProto();

	/**
	 * The constructor fills only command, subcmd and data; extra and reverve stay null unless a
	 * caller assigns them.
	 */
	public class ProtoRequest {
		public int command;
		public int subcmd;
		public byte[] data;

		public byte[] extra;
		public byte[] reverve;

		public ProtoRequest(int command, int subcmd, byte[] data) {
			this.command = command;
			this.subcmd = subcmd;
			this.data = data;
		}
	}

	/**
	 * Only a command and subcommand pair, with no factory method in this interface.
	 */
	public interface KickOffProto {
		int getCommand();

		int getSubcommand();
	}

	/**
	 * The session parameter receives the access token when MsdkAuthorizer builds its request.
	 */
	interface AuthorityProto {
		ProtoRequest buildRequest(String openid, String session, String gameid,
				int areaid, SSOAuthType authType);

		AuthorityResult parseResponse(byte[] ssoData) throws IOException;
	}

	public static class AuthorityResult {
		public static final int STATUS_SUCCESS = 0;
		public static final int STATUS_FAILED = -1;
		public static final int STATUS_USE_CACHE = -2;

		public AuthStatus status;
		public SSOAuthType authType;
		public String uuid;
		public String openid;
		public byte[] qtAuth;
		public byte[] qtToken;
		public String qtAccessToken;
		public String serverErrMsg;
		public long expiresSec;
		public List<NetworkAddress> hostsList;

		/**
		 * Byte fields are printed as Base16, and the host list only as its size, with 0 for null.
		 */
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("AuthorityResult").append("{");
			sb.append("status").append(this.status);
			sb.append(", authType=").append(this.authType);
			sb.append(", uuid=").append(uuid).append(this.openid);
			sb.append(", qtAuth=").append(Base16.encode(this.qtAuth));
			sb.append(", qtToken=").append(Base16.encode(this.qtToken));
			sb.append(", qtAccessToken=").append(this.qtAccessToken);
			sb.append(", expiresSec=").append(this.expiresSec);
			sb.append(", hostsList.size=").append(
					(this.hostsList != null ? this.hostsList.size() : 0));
			sb.append("}");
			return sb.toString();
		}

	}

	/**
	 * Connect and disconnect take the same uuid, openid and QT key triple, while heartbeat needs
	 * no arguments.
	 */
	interface ConnectProto {
		ProtoRequest buildRequest(String uuid, String openid, byte[] qtkey);

		int parseResponse(byte[] data) throws IOException;
	}

	interface HeartbeatProto {
		ProtoRequest buildRequest();

		int parseResponse(byte[] data) throws IOException;
	}

	interface DisconnectProto {
		ProtoRequest buildRequest(String uuid, String openid, byte[] qtkey);

		int parseResponse(byte[] data) throws IOException;
	}
}
