/*
 * Defines the response message with a required byte-string uuid and two optional byte-string
 * fields, headpic_url and nick, mapped to protobuf tags 1 to 3. A Builder collects the values,
 * build() checks that uuid is set before calling the private constructor, and equals and hashCode
 * both work over the same three fields.
 */
package com.qq.qt.profilesvr_pclive_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class MobileLuPinSdkGetUserInfoByUuidRsp extends Message {

    public static final ByteString DEFAULT_UUID = ByteString.EMPTY;
    public static final ByteString DEFAULT_HEADPIC_URL = ByteString.EMPTY;
    public static final ByteString DEFAULT_NICK = ByteString.EMPTY;
    @ProtoField(
            label = Label.REQUIRED,
            tag = 1,
            type = Datatype.BYTES
    )
    public final ByteString uuid;
    @ProtoField(
            tag = 2,
            type = Datatype.BYTES
    )
    public final ByteString headpic_url;
    @ProtoField(
            tag = 3,
            type = Datatype.BYTES
    )
    public final ByteString nick;

    /**
     * Assigns the three values unchecked, so a message made here can carry a null uuid, which
     * build() would reject.
     */
    public MobileLuPinSdkGetUserInfoByUuidRsp(ByteString uuid, ByteString headpic_url, ByteString nick) {
        this.uuid = uuid;
        this.headpic_url = headpic_url;
        this.nick = nick;
    }

    private MobileLuPinSdkGetUserInfoByUuidRsp(Builder builder) {
        this(builder.uuid, builder.headpic_url, builder.nick);
        this.setBuilder(builder);
    }

    public boolean equals(Object other) {
        boolean equal = true;
        if(other != this) {
            if(!(other instanceof MobileLuPinSdkGetUserInfoByUuidRsp)) {
                equal = false;
            } else {
                MobileLuPinSdkGetUserInfoByUuidRsp o = (MobileLuPinSdkGetUserInfoByUuidRsp)other;
                if(!this.equals(this.uuid, o.uuid) || !this.equals(this.headpic_url, o.headpic_url) || !this.equals(this.nick, o.nick)) {
                    equal = false;
                }
            }
        }

        return equal;
    }

    /**
     * Example: with only uuid set to a value hashing to a, the result is (a * 37 + 0) * 37 + 0 =
     * 1369 * a, wrapping on int overflow; a result of 0 is not kept as a cache hit and is
     * recomputed on each call.
     */
    public int hashCode() {
        int cached = this.hashCode;
        if(cached == 0) {
            int first = this.uuid != null?this.uuid.hashCode():0;
            int hash = first * 37 + (this.headpic_url != null?this.headpic_url.hashCode():0);
            hash = hash * 37 + (this.nick != null?this.nick.hashCode():0);
            this.hashCode = hash;
            cached = hash;
        }

        return cached;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<MobileLuPinSdkGetUserInfoByUuidRsp> {

        public ByteString uuid;
        public ByteString headpic_url;
        public ByteString nick;

        public Builder() {
        }

        /**
         * A null message leaves all three fields null, the same as the no-argument constructor.
         */
        public Builder(MobileLuPinSdkGetUserInfoByUuidRsp message) {
            super(message);
            if(message != null) {
                this.uuid = message.uuid;
                this.headpic_url = message.headpic_url;
                this.nick = message.nick;
            }

        }

        public Builder uuid(ByteString uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder headpic_url(ByteString headpic_url) {
            this.headpic_url = headpic_url;
            return this;
        }

        public Builder nick(ByteString nick) {
            this.nick = nick;
            return this;
        }

        /**
         * Fails through checkRequiredFields() when uuid is still null; headpic_url and nick may
         * stay null.
         */
        public MobileLuPinSdkGetUserInfoByUuidRsp build() {
            checkRequiredFields();
            return new MobileLuPinSdkGetUserInfoByUuidRsp(this);
        }
    }
}
