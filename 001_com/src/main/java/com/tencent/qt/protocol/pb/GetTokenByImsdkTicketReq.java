/*
 * Holds a protobuf request, encoded with Wire, that trades an IMSDK ticket for a token and carries
 * six required fields. Callers fill a Builder through its chained setters; build() checks that
 * every required field is set, then the private constructor copies the fields and passes the
 * builder to the Message base. Messages are immutable, compare field by field, and cache their
 * hash in the inherited hashCode field.
 */
package com.tencent.qt.protocol.pb;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class GetTokenByImsdkTicketReq extends Message {

	/**
	 * Proto defaults for each field: zero for the numbers and empty bytes for the two byte fields.
	 */
	public static final Long DEFAULT_OPENAPPID = 0L;
	public static final Integer DEFAULT_CLIENT_TYPE = 0;
	public static final ByteString DEFAULT_IMSDK_TICKET = ByteString.EMPTY;
	public static final Long DEFAULT_OPENID = 0L;
	public static final Integer DEFAULT_LOCATIONID = 0;
	public static final ByteString DEFAULT_MCODE = ByteString.EMPTY;

	/**
	 * Tags are the field numbers on the wire, so changing one breaks decoding by peers that use
	 * the same schema.
	 */
	@ProtoField(tag = 1, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
	public final Long openappid;

	@ProtoField(tag = 2, type = Message.Datatype.UINT32, label = Message.Label.REQUIRED)
	public final Integer client_type;

	@ProtoField(tag = 3, type = Message.Datatype.BYTES, label = Message.Label.REQUIRED)
	public final ByteString imsdk_ticket;

	@ProtoField(tag = 4, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
	public final Long openid;

	@ProtoField(tag = 5, type = Message.Datatype.UINT32, label = Message.Label.REQUIRED)
	public final Integer locationid;

	@ProtoField(tag = 6, type = Message.Datatype.BYTES, label = Message.Label.REQUIRED)
	public final ByteString mcode;

	public GetTokenByImsdkTicketReq(Long openappid, Integer client_type,
			ByteString imsdk_ticket, Long openid, Integer locationid,
			ByteString mcode) {
		this.openappid = openappid;
		this.client_type = client_type;
		this.imsdk_ticket = imsdk_ticket;
		this.openid = openid;
		this.locationid = locationid;
		this.mcode = mcode;
	}

	private GetTokenByImsdkTicketReq(Builder builder) {
		this(builder.openappid, builder.client_type, builder.imsdk_ticket,
				builder.openid, builder.locationid, builder.mcode);
		// Runs after the fields are copied, handing the builder to the Message base class.
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof GetTokenByImsdkTicketReq))
			return false;
		GetTokenByImsdkTicketReq o = (GetTokenByImsdkTicketReq) obj;
		// The inherited two-argument equals tolerates nulls, so two messages whose matching fields
		// are both null still compare equal.
		return equals(openappid, o.openappid) && equals(client_type, o.client_type)
				&& equals(imsdk_ticket, o.imsdk_ticket) && equals(openid, o.openid)
				&& equals(locationid, o.locationid) && equals(mcode, o.mcode);
	}

	@Override
	public int hashCode() {
		// Zero means "not yet computed", so a message whose hash really is 0, such as one with all
		// fields null, is recomputed on every call.
		int result = hashCode;
		if (result == 0) {
			result = openappid != null ? openappid.hashCode() : 0;
			// Folds each field in with multiplier 37; for example, openappid 5 and client_type 2
			// give 5*37+2 = 187 before the next field.
			result = result * 37 + (client_type != null ? client_type.hashCode() : 0);
			result = result * 37 + (imsdk_ticket != null ? imsdk_ticket.hashCode() : 0);
			result = result * 37 + (openid != null ? openid.hashCode() : 0);
			result = result * 37 + (locationid != null ? locationid.hashCode() : 0);
			result = result * 37 + (mcode != null ? mcode.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<GetTokenByImsdkTicketReq> {

		public Long openappid;
		public Integer client_type;
		public ByteString imsdk_ticket;
		public Long openid;
		public Integer locationid;
		public ByteString mcode;

		public Builder() {
		}

		public Builder(GetTokenByImsdkTicketReq message) {
			super(message);
			// A null message leaves an empty builder with every field null.
			if (message == null)
				return;
			this.openappid = message.openappid;
			this.client_type = message.client_type;
			this.imsdk_ticket = message.imsdk_ticket;
			this.openid = message.openid;
			this.locationid = message.locationid;
			this.mcode = message.mcode;
		}

		public Builder openappid(Long openappid) {
			this.openappid = openappid;
			return this;
		}

		public Builder client_type(Integer client_type) {
			this.client_type = client_type;
			return this;
		}

		public Builder imsdk_ticket(ByteString imsdk_ticket) {
			this.imsdk_ticket = imsdk_ticket;
			return this;
		}

		public Builder openid(Long openid) {
			this.openid = openid;
			return this;
		}

		public Builder locationid(Integer locationid) {
			this.locationid = locationid;
			return this;
		}

		public Builder mcode(ByteString mcode) {
			this.mcode = mcode;
			return this;
		}

		@Override
		public GetTokenByImsdkTicketReq build() {
			// Fails while any of the six REQUIRED fields is still null, so an incomplete request
			// is never built.
			checkRequiredFields();
			return new GetTokenByImsdkTicketReq(this);
		}
	}
}
