/*
 * Request message for the record config server, encoded with Wire: a package name as raw bytes
 * (tag 1) and a plugin version as uint32 (tag 2). Callers either use the public constructor or
 * fill a Builder and call build(), which goes through the private constructor so the builder's
 * unknown fields travel with the message. equals and hashCode compare both fields, with null equal
 * only to null.
 */
package com.qt.qq.SYRecordConf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

/**
 * Asks the record config server which SDK features (bitmask) and video business id a game package gets.
 */
public final class GetSdkFeatureReq extends Message {

    /**
     * Fallbacks for a reader when a field is null; Wire leaves absent fields null rather than
     * filling these in.
     */
    public static final ByteString DEFAULT_PKG_NAME = ByteString.EMPTY;
    public static final Integer DEFAULT_PLUGIN_VERSION = 0;

    @ProtoField(tag = 1, type = Message.Datatype.BYTES)
    public final ByteString pkg_name;

    /**
     * uint32 maps to a Java Integer, so a version above 2147483647 reads back negative; e.g.
     * 4294967295 appears as -1.
     */
    @ProtoField(tag = 2, type = Message.Datatype.UINT32)
    public final Integer plugin_version;

    public GetSdkFeatureReq(ByteString pkg_name, Integer plugin_version) {
        this.pkg_name = pkg_name;
        this.plugin_version = plugin_version;
    }

    private GetSdkFeatureReq(Builder builder) {
        this(builder.pkg_name, builder.plugin_version);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof GetSdkFeatureReq)) return false;
        GetSdkFeatureReq o = (GetSdkFeatureReq) other;
        return equals(pkg_name, o.pkg_name)
                && equals(plugin_version, o.plugin_version);
    }

    /**
     * Cached in Message's hashCode field, with 0 meaning not yet computed; e.g. pkg_name hash 5
     * and version 3 give 5 * 37 + 3 = 188.
     */
    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = (this.pkg_name != null ? this.pkg_name.hashCode() : 0);
            result = result * 37 + (this.plugin_version != null ? this.plugin_version.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetSdkFeatureReq> {

        public ByteString pkg_name;
        public Integer plugin_version;

        public Builder() {
        }

        public Builder(GetSdkFeatureReq message) {
            super(message);
            if (message == null) return;
            this.pkg_name = message.pkg_name;
            this.plugin_version = message.plugin_version;
        }

        public Builder pkg_name(ByteString pkg_name) {
            this.pkg_name = pkg_name;
            return this;
        }

        public Builder plugin_version(Integer plugin_version) {
            this.plugin_version = plugin_version;
            return this;
        }

        @Override
        public GetSdkFeatureReq build() {
            return new GetSdkFeatureReq(this);
        }
    }
}
