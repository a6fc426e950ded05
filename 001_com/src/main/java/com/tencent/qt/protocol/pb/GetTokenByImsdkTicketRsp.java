/*
 * Protocol-buffer response message on the Wire runtime, with fields tagged 1 to 10 and a nested
 * Builder that collects values before a message is made. A caller fills the Builder through
 * chained setters or by copying an existing message. Then build() checks required fields and hands
 * the builder to a private constructor, which forwards every value to the public constructor and
 * registers the builder with setBuilder. equals and hashCode cover all ten fields in tag order,
 * and the hash is cached in the inherited hashCode field after its first computation.
 */
package com.tencent.qt.protocol.pb;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

/**
 * Read-only after construction: every field is final and the two lists pass through
 * immutableCopyOf.
 */
public final class GetTokenByImsdkTicketRsp extends Message
{

	/**
	 * Nothing in this class applies these defaults, so a field left unset in the Builder is null
	 * in the built message.
	 */
	public static final String DEFAULT_QT_OPENID = "";
	public static final String DEFAULT_QT_UUID = "";
	public static final Integer DEFAULT_RESULT = Integer.valueOf(0);
	/**
	 * The four ByteString defaults are blank finals, each set to ByteString.EMPTY exactly once in
	 * the static block below.
	 */
	public static final ByteString DEFAULT_ERRMSG;
	public static final List<Integer> DEFAULT_IPLIST = Collections.emptyList();
	public static final List<Integer> DEFAULT_PORTLIST = Collections.emptyList();
	public static final ByteString DEFAULT_QT_AUTH;
	public static final ByteString DEFAULT_QT_TOKEN;
	public static final Integer DEFAULT_EXPIRES = Integer.valueOf(0);
	public static final ByteString DEFAULT_QT_ACCESS_TOKEN;
	/**
	 * Tag 1 is the only field labelled REQUIRED, so it is the field checkRequiredFields in build()
	 * has to find set. UINT32 values are held in a signed Integer.
	 */
	@ProtoField(tag=1,type=com.squareup.wire.Message.Datatype.UINT32, label=com.squareup.wire.Message.Label.REQUIRED)
	public final Integer result;
	@ProtoField(tag=2,type=com.squareup.wire.Message.Datatype.BYTES)
	public final ByteString errmsg;
	@ProtoField(tag=3,type=com.squareup.wire.Message.Datatype.STRING)
	public final String qt_uuid;
	@ProtoField(tag=4,type=com.squareup.wire.Message.Datatype.STRING)
	public final String qt_openid;
	/**
	 * Repeated UINT32 fields. Nothing here ties the length of iplist to the length of portlist.
	 */
	@ProtoField(label=com.squareup.wire.Message.Label.REPEATED,tag=5,type=com.squareup.wire.Message.Datatype.UINT32)
	public final List<Integer> iplist;
	@ProtoField(label=com.squareup.wire.Message.Label.REPEATED,tag=6,type=com.squareup.wire.Message.Datatype.UINT32)
	public final List<Integer> portlist;
	@ProtoField(tag=7,type=com.squareup.wire.Message.Datatype.BYTES)
	public final ByteString qt_auth;
	@ProtoField(tag=8,type=com.squareup.wire.Message.Datatype.BYTES)
	public final ByteString qt_token;
	@ProtoField(tag=9,type=com.squareup.wire.Message.Datatype.UINT32)
	public final Integer expires;
	@ProtoField(tag=10,type=com.squareup.wire.Message.Datatype.BYTES)
	public final ByteString qt_access_token;

	public GetTokenByImsdkTicketRsp(
			Integer result,
			ByteString errmsg,
			String qt_uuid,
			String qt_openid,
			List<Integer> iplist,
			List<Integer> portlist,
			ByteString qt_auth,
			ByteString qt_token,
			Integer expires,
			ByteString qt_access_token) {
		this.result = result;
		this.errmsg = errmsg;
		this.qt_uuid = qt_uuid;
		this.qt_openid = qt_openid;
		// Only the two lists are copied. String, Integer and ByteString are immutable types, so
		// storing them by reference keeps the message unchangeable.
		this.iplist = immutableCopyOf(iplist);
		this.portlist = immutableCopyOf(portlist);
		this.qt_auth = qt_auth;
		this.qt_token = qt_token;
		this.expires = expires;
		this.qt_access_token = qt_access_token;
	}

	/**
	 * Called only from Builder.build(). Java requires the this(...) call to come first, so
	 * setBuilder runs after every field is assigned.
	 */
	private GetTokenByImsdkTicketRsp(GetTokenByImsdkTicketRsp.Builder builder)
	{
		this(
				builder.result,
				builder.errmsg,
				builder.qt_uuid,
				builder.qt_openid,
				builder.iplist,
				builder.portlist,
				builder.qt_auth,
				builder.qt_token,
				builder.expires,
				builder.qt_access_token);
		setBuilder(builder);
	}

	public boolean equals(Object obj)
	{
		if (obj == this)
			return true;
		if (!(obj instanceof GetTokenByImsdkTicketRsp))
			return false;
		GetTokenByImsdkTicketRsp o = (GetTokenByImsdkTicketRsp)obj;
		// Compares field by field in tag order through the inherited two-argument equals helper
		// and stops at the first difference.
		return equals(result, o.result) && equals(errmsg, o.errmsg) && equals(qt_uuid, o.qt_uuid) && equals(qt_openid, o.qt_openid) && equals(iplist, o.iplist) && equals(portlist, o.portlist) && equals(qt_auth, o.qt_auth) && equals(qt_token, o.qt_token) && equals(expires, o.expires) && equals(qt_access_token, o.qt_access_token);
	}

	public int hashCode()
	{
		// Zero in the inherited cache means not yet computed, so a message whose hash really is 0
		// recomputes it on every call.
		int result1 = this.hashCode;
		if (result1 == 0)
		{
			// Each step multiplies by 37 and adds the next field's hash. Null scalars add 0 but
			// null lists add 1, the value List.hashCode gives an empty list. With result 0 and all
			// else null the sequence runs 0, 0, 0, 0, 1, 38, 1406, 52022, 1924814 and ends at
			// 71218118.
			result1 = (result != null ? result.hashCode(): 0);
			result1 = result1 * 37 + (errmsg != null ? errmsg.hashCode(): 0);
			result1 = result1 * 37 + (qt_uuid != null ? qt_uuid.hashCode(): 0);
			result1 = result1 * 37 + (qt_openid != null ? qt_openid.hashCode(): 0);
			result1 = result1 * 37 + (iplist != null ? iplist.hashCode(): 1);
			result1 = result1 * 37 + (portlist != null ? portlist.hashCode(): 1);
			result1 = result1 * 37 + (qt_auth != null ? qt_auth.hashCode(): 0);
			result1 = result1 * 37 + (qt_token != null ? qt_token.hashCode(): 0);
			result1 = result1 * 37 + (expires != null ? expires.hashCode(): 0);
			result1 = result1 * 37 + (qt_access_token != null ? qt_access_token.hashCode(): 0);
			hashCode = result1;
		}
		return result1;
	}

	static
	{
		DEFAULT_ERRMSG = ByteString.EMPTY;
		DEFAULT_QT_AUTH = ByteString.EMPTY;
		DEFAULT_QT_TOKEN = ByteString.EMPTY;
		DEFAULT_QT_ACCESS_TOKEN = ByteString.EMPTY;
	}

	/**
	 * Mutable, unsynchronized builder. Each setter returns this so calls can chain before build().
	 */
	public static final class Builder extends com.squareup.wire.Message.Builder<GetTokenByImsdkTicketRsp>
	{

		public Integer result;
		public ByteString errmsg;
		public String qt_uuid;
		public String qt_openid;
		public List<Integer> iplist;
		public List<Integer> portlist;
		public ByteString qt_auth;
		public ByteString qt_token;
		public Integer expires;
		public ByteString qt_access_token;

		public Builder()
		{
		}

		/**
		 * A null message leaves every field null after super(message). Setters here replace
		 * references and never change the source message.
		 */
		public Builder(GetTokenByImsdkTicketRsp message)
		{
			super(message);
			if (message == null)
			{
				return;
			} else
			{
				result = message.result;
				errmsg = message.errmsg;
				qt_uuid = message.qt_uuid;
				qt_openid = message.qt_openid;
				iplist = com.tencent.qt.protocol.pb.GetTokenByImsdkTicketRsp.copyOf(message.iplist);
				portlist = com.tencent.qt.protocol.pb.GetTokenByImsdkTicketRsp.copyOf(message.portlist);
				qt_auth = message.qt_auth;
				qt_token = message.qt_token;
				expires = message.expires;
				qt_access_token = message.qt_access_token;
				return;
			}
		}

		public Builder result(Integer result)
		{
			this.result = result;
			return this;
		}

		public Builder errmsg(ByteString errmsg)
		{
			this.errmsg = errmsg;
			return this;
		}

		public Builder qt_uuid(String qt_uuid)
		{
			this.qt_uuid = qt_uuid;
			return this;
		}

		public Builder qt_openid(String qt_openid)
		{
			this.qt_openid = qt_openid;
			return this;
		}

		public Builder iplist(List<Integer> iplist)
		{
			// The list setters route through checkForNulls instead of storing the argument
			// directly, unlike the scalar setters.
			this.iplist = checkForNulls(iplist);
			return this;
		}

		public Builder portlist(List<Integer> portlist)
		{
			this.portlist = checkForNulls(portlist);
			return this;
		}

		public Builder qt_auth(ByteString qt_auth)
		{
			this.qt_auth = qt_auth;
			return this;
		}

		public Builder qt_token(ByteString qt_token)
		{
			this.qt_token = qt_token;
			return this;
		}

		public Builder expires(Integer expires)
		{
			this.expires = expires;
			return this;
		}

		public Builder qt_access_token(ByteString qt_access_token)
		{
			this.qt_access_token = qt_access_token;
			return this;
		}

		public GetTokenByImsdkTicketRsp build()
		{
			// checkRequiredFields must run before construction; result is the field it has to find
			// set.
			checkRequiredFields();
			return new GetTokenByImsdkTicketRsp(this);
		}
	}

}
