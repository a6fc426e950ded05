/*
 * Defines the request message that carries a required byte-string uuid plus nine optional account,
 * client and app fields, mapped to protobuf tags 1 to 10 through Wire's @ProtoField annotations.
 * Callers fill a Builder field by field, or seed it from an existing message, and build() checks
 * required fields before calling the private constructor, which copies the builder's values.
 * equals compares all ten fields in tag order, and hashCode folds the same ten fields into a value
 * cached in the inherited hashCode field.
 */
package com.qq.qt.profilesvr_pclive_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

/**
 * Immutable once constructed: every declared field is final, so changing a value means copying
 * into a new Builder and building again.
 */
public final class MobileLuPinSdkGetUserInfoByUuidReq extends Message {

    /**
     * Zero or empty value named after each field; neither the constructors nor the builder
     * substitute these, so a field left unset stays null on the message.
     */
    public static final ByteString DEFAULT_UUID = ByteString.EMPTY;
    public static final Integer DEFAULT_ACCOUNT_TYPE = 0;
    public static final Long DEFAULT_OPENAPPID = 0L;
    public static final Integer DEFAULT_CLIENT_TYPE = 0;
    public static final ByteString DEFAULT_ACCESS_TOKEN = ByteString.EMPTY;
    public static final ByteString DEFAULT_OPENID = ByteString.EMPTY;
    public static final ByteString DEFAULT_CLIENTIP = ByteString.EMPTY;
    public static final Integer DEFAULT_CLIENT_TIME = 0;
    public static final ByteString DEFAULT_WXAPPID = ByteString.EMPTY;
    public static final Long DEFAULT_QQAPPID = 0L;
    /**
     * Tag 1 is the only field labelled REQUIRED, so it is the one that checkRequiredFields() in
     * build() insists on.
     */
    @ProtoField(
            label = Label.REQUIRED,
            tag = 1,
            type = Datatype.BYTES
    )
    public final ByteString uuid;
    /**
     * UINT32 values are held in a signed Integer, so a wire value above 2147483647 reads back
     * negative, for example 4294967295 as -1.
     */
    @ProtoField(
            tag = 2,
            type = Datatype.UINT32
    )
    public final Integer account_type;
    /**
     * UINT64 values share the signed Long range in the same way, so 18446744073709551615 reads
     * back as -1L.
     */
    @ProtoField(
            tag = 3,
            type = Datatype.UINT64
    )
    public final Long openappid;
    @ProtoField(
            tag = 4,
            type = Datatype.UINT32
    )
    public final Integer client_type;
    @ProtoField(
            tag = 5,
            type = Datatype.BYTES
    )
    public final ByteString access_token;
    @ProtoField(
            tag = 6,
            type = Datatype.BYTES
    )
    public final ByteString openid;
    @ProtoField(
            tag = 7,
            type = Datatype.BYTES
    )
    public final ByteString clientip;
    @ProtoField(
            tag = 8,
            type = Datatype.UINT32
    )
    public final Integer client_time;
    @ProtoField(
            tag = 9,
            type = Datatype.BYTES
    )
    public final ByteString wxappid;
    @ProtoField(
            tag = 10,
            type = Datatype.UINT64
    )
    public final Long qqappid;

    /**
     * Stores each argument as given, nulls included; this path does not run the required-field
     * check that build() does, so uuid can end up null here.
     */
    public MobileLuPinSdkGetUserInfoByUuidReq(ByteString uuid, Integer account_type, Long openappid, Integer client_type, ByteString access_token, ByteString openid, ByteString clientip, Integer client_time, ByteString wxappid, Long qqappid) {
        this.uuid = uuid;
        this.account_type = account_type;
        this.openappid = openappid;
        this.client_type = client_type;
        this.access_token = access_token;
        this.openid = openid;
        this.clientip = clientip;
        this.client_time = client_time;
        this.wxappid = wxappid;
        this.qqappid = qqappid;
    }

    /**
     * Chained after the public constructor so the fields are set first; setBuilder then hands the
     * builder to the Wire base class so state it collected beyond these ten fields, such as
     * unknown fields, stays with the message.
     */
    private MobileLuPinSdkGetUserInfoByUuidReq(Builder builder) {
        this(builder.uuid, builder.account_type, builder.openappid, builder.client_type, builder.access_token, builder.openid, builder.clientip, builder.client_time, builder.wxappid, builder.qqappid);
        this.setBuilder(builder);
    }

    /**
     * Equal only to the same instance or another instance of this class whose ten fields all match
     * through the base class's two-argument equals; the || chain stops at the first differing
     * field, checked in tag order.
     */
    public boolean equals(Object other) {
        boolean equal = true;
        if(other != this) {
            if(!(other instanceof MobileLuPinSdkGetUserInfoByUuidReq)) {
                equal = false;
            } else {
                MobileLuPinSdkGetUserInfoByUuidReq o = (MobileLuPinSdkGetUserInfoByUuidReq)other;
                if(!this.equals(this.uuid, o.uuid) || !this.equals(this.account_type, o.account_type) || !this.equals(this.openappid, o.openappid) || !this.equals(this.client_type, o.client_type) || !this.equals(this.access_token, o.access_token) || !this.equals(this.openid, o.openid) || !this.equals(this.clientip, o.clientip) || !this.equals(this.client_time, o.client_time) || !this.equals(this.wxappid, o.wxappid) || !this.equals(this.qqappid, o.qqappid)) {
                    equal = false;
                }
            }
        }

        return equal;
    }

    /**
     * Folds the fields in tag order as hash = hash * 37 + fieldHash, with a null field counting as
     * 0 and int overflow wrapping; the result is cached, but a message whose hash works out to
     * exactly 0 recomputes it on every call because 0 also means not yet computed.
     */
    public int hashCode() {
        int cached = this.hashCode;
        if(cached == 0) {
            int first = this.uuid != null?this.uuid.hashCode():0;
            int hash = first * 37 + (this.account_type != null?this.account_type.hashCode():0);
            hash = hash * 37 + (this.openappid != null?this.openappid.hashCode():0);
            hash = hash * 37 + (this.client_type != null?this.client_type.hashCode():0);
            hash = hash * 37 + (this.access_token != null?this.access_token.hashCode():0);
            hash = hash * 37 + (this.openid != null?this.openid.hashCode():0);
            hash = hash * 37 + (this.clientip != null?this.clientip.hashCode():0);
            hash = hash * 37 + (this.client_time != null?this.client_time.hashCode():0);
            hash = hash * 37 + (this.wxappid != null?this.wxappid.hashCode():0);
            hash = hash * 37 + (this.qqappid != null?this.qqappid.hashCode():0);
            this.hashCode = hash;
            cached = hash;
        }

        return cached;
    }

    /**
     * Mutable, public-field counterpart of the message; each setter returns this so calls can be
     * chained, and nothing is validated until build().
     */
    public static final class Builder extends com.squareup.wire.Message.Builder<MobileLuPinSdkGetUserInfoByUuidReq> {

        public ByteString uuid;
        public Integer account_type;
        public Long openappid;
        public Integer client_type;
        public ByteString access_token;
        public ByteString openid;
        public ByteString clientip;
        public Integer client_time;
        public ByteString wxappid;
        public Long qqappid;

        public Builder() {
        }

        /**
         * Copies all ten field references from an existing message, so building without changes
         * gives a message equal to it; a null message leaves every field null.
         */
        public Builder(MobileLuPinSdkGetUserInfoByUuidReq message) {
            super(message);
            if(message != null) {
                this.uuid = message.uuid;
                this.account_type = message.account_type;
                this.openappid = message.openappid;
                this.client_type = message.client_type;
                this.access_token = message.access_token;
                this.openid = message.openid;
                this.clientip = message.clientip;
                this.client_time = message.client_time;
                this.wxappid = message.wxappid;
                this.qqappid = message.qqappid;
            }

        }

        public Builder uuid(ByteString uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder account_type(Integer account_type) {
            this.account_type = account_type;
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

        public Builder access_token(ByteString access_token) {
            this.access_token = access_token;
            return this;
        }

        public Builder openid(ByteString openid) {
            this.openid = openid;
            return this;
        }

        public Builder clientip(ByteString clientip) {
            this.clientip = clientip;
            return this;
        }

        public Builder client_time(Integer client_time) {
            this.client_time = client_time;
            return this;
        }

        public Builder wxappid(ByteString wxappid) {
            this.wxappid = wxappid;
            return this;
        }

        public Builder qqappid(Long qqappid) {
            this.qqappid = qqappid;
            return this;
        }

        /**
         * checkRequiredFields() runs first so a builder with no uuid fails here instead of
         * producing a message without its required field.
         */
        public MobileLuPinSdkGetUserInfoByUuidReq build() {
            checkRequiredFields();
            return new MobileLuPinSdkGetUserInfoByUuidReq(this);
        }
    }
}
