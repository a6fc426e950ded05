/*
 * Immutable protobuf response pairing a required unsigned result code (tag 1) with a repeated list
 * of byte-string package names (tag 2). Callers fill a Builder, whose build() checks required
 * fields before the private constructor copies the list into an immutable one and registers the
 * builder with the base Message. equals and a cached hashCode both compare the two fields.
 */
package com.qt.qq.SYRecordConf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

public final class GetGamewithSDKRsp extends Message {

	/**
	 * {@code Integer} 类型的成员变量 result 的默认值
	 *  */
	public static final Integer DEFAULT_RESULT = 0;

	/**
	 * {@code List<ByteString>} 类型的成员变量 pkg_names 的默认值
	 *  */
	public static final List<ByteString> DEFAULT_PKG_NAMES = Collections.emptyList();

	@ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.UINT32)
	public final Integer result;

	@ProtoField(label = Message.Label.REPEATED, tag = 2, type = Message.Datatype.BYTES)
	public final List<ByteString> pkg_names;

	public GetGamewithSDKRsp(Integer result, List<ByteString> pkg_names) {
		super();
		this.result = result;
		this.pkg_names = immutableCopyOf(pkg_names);
	}

	private GetGamewithSDKRsp(Builder builder) {
		this(builder.result, builder.pkg_names);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) return true;
		if (!(other instanceof GetGamewithSDKRsp)) return false;
		GetGamewithSDKRsp o = (GetGamewithSDKRsp) other;
		return equals(result, o.result) && equals(pkg_names, o.pkg_names);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = this.result != null ? this.result.hashCode() : 0;
			// An unset list contributes 1 here, whereas an unset result contributes 0; e.g. result
			// 2 with an empty list gives 2*37+1 = 75, since an empty List hashes to 1.
			result = result * 37 + (pkg_names != null ? pkg_names.hashCode() : 1);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<GetGamewithSDKRsp> {

		public Integer result;

		public List<ByteString> pkg_names;

		public Builder() {
			super();
		}

		public Builder(GetGamewithSDKRsp message) {
			super(message);
			if (message == null) return;
			this.result = message.result;
			this.pkg_names = copyOf(message.pkg_names);
		}

		public Builder result(Integer result) {
			this.result = result;
			return this;
		}

		public Builder pkg_names(List<ByteString> pkg_names) {
			this.pkg_names = checkForNulls(pkg_names);
			return this;
		}

		@Override
		public GetGamewithSDKRsp build() {
			// result is labeled REQUIRED, so checkRequiredFields stops a build in which it was
			// never set; pkg_names is repeated and is not checked here.
			checkRequiredFields();
			return new GetGamewithSDKRsp(this);
		}
	}
}
