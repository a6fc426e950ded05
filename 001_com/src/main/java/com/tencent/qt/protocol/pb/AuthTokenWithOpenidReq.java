/*
 * Wire protobuf message for the openid ticket request, with eight nullable fields, each tied to a
 * tag and a wire type by its ProtoField annotation. Callers fill the nested Builder; build checks
 * the one required field, authen_type, before the private constructor runs. equals and hashCode
 * cover all eight fields, and the hash is kept once computed.
 */
package com.tencent.qt.protocol.pb;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

/**
 * Asks the ticket server for a QT ticket with a QQ or WeChat openid and access token.
 */
public final class AuthTokenWithOpenidReq extends Message {

    /**
     * Nothing in this class applies these defaults: a field left unset is stored as null.
     */
    public static final Integer DEFAULT_AUTHEN_TYPE = 0;
    public static final Long DEFAULT_QQAPPID = 0L;
    public static final ByteString DEFAULT_WXAPPID = ByteString.EMPTY;
    public static final Long DEFAULT_OPENAPPID = 0L;
    public static final Integer DEFAULT_CLIENT_TYPE = 0;
    public static final Integer DEFAULT_AREAID = 0;
    public static final ByteString DEFAULT_ACCESS_TOKEN = ByteString.EMPTY;
    public static final ByteString DEFAULT_OPENID = ByteString.EMPTY;

    /**
     * The only REQUIRED field. As a Java Integer, a uint32 above 2147483647 reads as negative.
     */
    @ProtoField(tag = 1, type = Message.Datatype.UINT32, label = Message.Label.REQUIRED)
    public final Integer authen_type;

    /**
     * Peers decode by tag number and wire type, so changing either breaks messages exchanged with
     * the server. A uint64 above Long.MAX_VALUE reads as a negative Long.
     */
    @ProtoField(tag = 2, type = Message.Datatype.UINT64)
    public final Long qqappid;

    @ProtoField(tag = 3, type = Message.Datatype.BYTES)
    public final ByteString wxappid;

    @ProtoField(tag = 4, type = Message.Datatype.UINT64)
    public final Long openappid;

    @ProtoField(tag = 5, type = Message.Datatype.UINT32)
    public final Integer client_type;

    @ProtoField(tag = 6, type = Message.Datatype.UINT32)
    public final Integer areaid;

    @ProtoField(tag = 7, type = Message.Datatype.BYTES)
    public final ByteString access_token;

    @ProtoField(tag = 8, type = Message.Datatype.BYTES)
    public final ByteString openid;

    /**
     * Stores each argument as given, nulls included, and makes no required-field check, unlike
     * Builder.build.
     */
    public AuthTokenWithOpenidReq(Integer authen_type, Long qqappid, ByteString wxappid, Long openappid, Integer client_type, Integer areaid, ByteString access_token, ByteString openid) {
        this.authen_type = authen_type;
        this.qqappid = qqappid;
        this.wxappid = wxappid;
        this.openappid = openappid;
        this.client_type = client_type;
        this.areaid = areaid;
        this.access_token = access_token;
        this.openid = openid;
    }

    /**
     * Reached only from build, after checkRequiredFields; setBuilder also hands the builder to the
     * Message base.
     */
    private AuthTokenWithOpenidReq(Builder builder) {
        this(builder.authen_type, builder.qqappid, builder.wxappid, builder.openappid, builder.client_type, builder.areaid, builder.access_token, builder.openid);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        // The class is final, so instanceof is enough. Fields are then compared pairwise with
        // Message's two-argument equals helper, in declaration order.
        if (other == this) return true;
        if (!(other instanceof AuthTokenWithOpenidReq)) return false;
        AuthTokenWithOpenidReq o = (AuthTokenWithOpenidReq) other;
        return equals(authen_type, o.authen_type)
                && equals(qqappid, o.qqappid)
                && equals(wxappid, o.wxappid)
                && equals(openappid, o.openappid)
                && equals(client_type, o.client_type)
                && equals(areaid, o.areaid)
                && equals(access_token, o.access_token)
                && equals(openid, o.openid);
    }

    @Override
    public int hashCode() {
        // hashCode is the cache field on Message, and 0 means not yet computed, so a message whose
        // hash works out to 0 is recomputed on every call. Each field is folded in as result * 37
        // + its hash, with a null field adding 0. For example, authen_type 1 with every other
        // field null gives 1 * 37^7 = 94931877133, which wraps in int arithmetic to 442596621.
        int result = hashCode;
        if (result == 0) {
            result = (this.authen_type != null ? this.authen_type.hashCode() : 0);
            result = result * 37 + (this.qqappid != null ? this.qqappid.hashCode() : 0);
            result = result * 37 + (this.wxappid != null ? this.wxappid.hashCode() : 0);
            result = result * 37 + (this.openappid != null ? this.openappid.hashCode() : 0);
            result = result * 37 + (this.client_type != null ? this.client_type.hashCode() : 0);
            result = result * 37 + (this.areaid != null ? this.areaid.hashCode() : 0);
            result = result * 37 + (this.access_token != null ? this.access_token.hashCode() : 0);
            result = result * 37 + (this.openid != null ? this.openid.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    /**
     * Mutable staging for a request. Each setter returns the builder for chaining, and nothing is
     * checked until build.
     */
    public static final class Builder extends Message.Builder<AuthTokenWithOpenidReq> {

        public Integer authen_type;
        public Long qqappid;
        public ByteString wxappid;
        public Long openappid;
        public Integer client_type;
        public Integer areaid;
        public ByteString access_token;
        public ByteString openid;

        public Builder() {
        }

        /**
         * Starts from an existing message's fields, so one of them can be changed and the message
         * rebuilt; a null message leaves every field null.
         */
        public Builder(AuthTokenWithOpenidReq message) {
            super(message);
            if (message == null) return;
            this.authen_type = message.authen_type;
            this.qqappid = message.qqappid;
            this.wxappid = message.wxappid;
            this.openappid = message.openappid;
            this.client_type = message.client_type;
            this.areaid = message.areaid;
            this.access_token = message.access_token;
            this.openid = message.openid;
        }

        public Builder authen_type(Integer authen_type) {
            this.authen_type = authen_type;
            return this;
        }

        public Builder qqappid(Long qqappid) {
            this.qqappid = qqappid;
            return this;
        }

        public Builder wxappid(ByteString wxappid) {
            this.wxappid = wxappid;
            return this;
        }

        public Builder openappid(Long openappid) {
            this.openappid = openappid;
            return this;
        }

        public Builder client_type(Integer client_type) {
            this.client_type = client_type;
            return this;
        }

        public Builder areaid(Integer areaid) {
            this.areaid = areaid;
            return this;
        }

        public Builder access_token(ByteString access_token) {
            this.access_token = access_token;
            return this;
        }

        public Builder openid(ByteString openid) {
            this.openid = openid;
            return this;
        }

        @Override
        public AuthTokenWithOpenidReq build() {
            // Throws when authen_type is still null, so a request without it is never built.
            checkRequiredFields();
            return new AuthTokenWithOpenidReq(this);
        }
    }
}
