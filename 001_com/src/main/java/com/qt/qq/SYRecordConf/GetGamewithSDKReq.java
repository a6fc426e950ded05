/*
 * Immutable protobuf message with two optional fields: a byte-string user_id (tag 1) and an
 * unsigned 32-bit source (tag 2). It is built either through the public constructor or by filling
 * a Builder and calling build(). build() goes through the private constructor, which sets both
 * fields and then registers the builder with the base Message via setBuilder.
 */
package com.qt.qq.SYRecordConf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class GetGamewithSDKReq extends Message {

	/**
	 * {@code ByteString} 类型的成员变量 user_id 的默认值
	 *  */
	public static final ByteString DEFAULT_USER_ID = ByteString.EMPTY;

	/**
	 * {@code Integer} 类型的成员变量 source 的默认值
	 *  */
	public static final Integer DEFAULT_SOURCE = 0;

	@ProtoField(tag = 1, type = Message.Datatype.BYTES)
	public final ByteString user_id;

	@ProtoField(tag = 2, type = Message.Datatype.UINT32)
	public final Integer source;

	public GetGamewithSDKReq(ByteString user_id, Integer source) {
		super();
		this.user_id = user_id;
		this.source = source;
	}

	private GetGamewithSDKReq(Builder builder) {
		this(builder.user_id, builder.source);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) return true;
		if (!(other instanceof GetGamewithSDKReq)) return false;
		GetGamewithSDKReq o = (GetGamewithSDKReq) other;
		return equals(user_id, o.user_id) && equals(source, o.source);
	}

	@Override
	public int hashCode() {
		// The hash is cached in the inherited hashCode field, where 0 means not yet computed; e.g.
		// user_id null and source 5 give 0*37+5 = 5, which is stored for later calls.
		int result = hashCode;
		if (result == 0) {
			result = user_id != null ? user_id.hashCode() : 0;
			result = result * 37 + (source != null ? source.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<GetGamewithSDKReq> {

		public ByteString user_id;

		public Integer source;

		public Builder() {
			super();
		}

		public Builder(GetGamewithSDKReq message) {
			super(message);
			// A null message leaves both fields null, as the no-argument constructor does.
			if (message == null) return;
			this.user_id = message.user_id;
			this.source = message.source;
		}

		public Builder user_id(ByteString user_id) {
			this.user_id = user_id;
			return this;
		}

		public Builder source(Integer source) {
			this.source = source;
			return this;
		}

		@Override
		public GetGamewithSDKReq build() {
			return new GetGamewithSDKReq(this);
		}
	}
}
