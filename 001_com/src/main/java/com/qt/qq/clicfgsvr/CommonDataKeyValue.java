/*
 * Immutable Wire protobuf message pairing a required string key with optional bytes and four
 * optional UINT32 counters. Instances are made either directly through the public constructor or
 * through Builder, whose build() checks the required key before handing its fields to the private
 * constructor. Equality compares all six fields, and the hash is computed once and cached in the
 * inherited hashCode field.
 */
package com.qt.qq.clicfgsvr;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class CommonDataKeyValue extends Message {
    /**
     * Fallbacks for absent optional fields, assigned in the static block below: an empty
     * ByteString and zero for every UINT32 field.
     */
    public static final Integer DEFAULT_CAS;
    public static final Integer DEFAULT_EXPIRES_TIME;
    public static final String DEFAULT_KEY = "";
    public static final Integer DEFAULT_USE_CAS;
    public static final ByteString DEFAULT_VALUE;
    public static final Integer DEFAULT_VER;
    /**
     * Wire identifies each field by its tag number, so the declaration order here does not affect
     * the encoded layout.
     */
    @ProtoField(tag = 3, type = Datatype.UINT32)
    public final Integer expires_time;
    @ProtoField(tag = 4, type = Datatype.UINT32)
    public final Integer use_cas;
    @ProtoField(tag = 5, type = Datatype.UINT32)
    public final Integer cas;
    @ProtoField(tag = 2, type = Datatype.BYTES)
    public final ByteString value;
    @ProtoField(tag = 6, type = Datatype.UINT32)
    public final Integer ver;
    /**
     * Only required field; Builder.build() rejects a builder whose key is still null, while the
     * public constructor performs no such check.
     */
    @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.STRING)
    public final String key;

    public static final class Builder extends com.squareup.wire.Message.Builder<CommonDataKeyValue> {
        public Integer cas;
        public Integer expires_time;
        public String key;
        public Integer use_cas;
        public ByteString value;
        public Integer ver;

        public Builder() {
        }

        /**
         * Starts from an existing message's field values; a null message leaves every field null.
         */
        public Builder(CommonDataKeyValue message) {
            super(message);
            if (message != null) {
                this.key = message.key;
                this.value = message.value;
                this.expires_time = message.expires_time;
                this.use_cas = message.use_cas;
                this.cas = message.cas;
                this.ver = message.ver;
            }
        }

        public CommonDataKeyValue build() {
            // Throws if key was never set, so a message missing its required tag cannot be created
            // through the builder.
            checkRequiredFields();
            return new CommonDataKeyValue(this);
        }

        public Builder key(String key) {
            this.key = key;
            return this;
        }

        public Builder value(ByteString value) {
            this.value = value;
            return this;
        }

        public Builder expires_time(Integer expires_time) {
            this.expires_time = expires_time;
            return this;
        }

        public Builder use_cas(Integer use_cas) {
            this.use_cas = use_cas;
            return this;
        }

        public Builder cas(Integer cas) {
            this.cas = cas;
            return this;
        }

        public Builder ver(Integer ver) {
            this.ver = ver;
            return this;
        }
    }

    static {
        DEFAULT_VALUE = ByteString.EMPTY;
        DEFAULT_EXPIRES_TIME = Integer.valueOf(0);
        DEFAULT_USE_CAS = Integer.valueOf(0);
        DEFAULT_CAS = Integer.valueOf(0);
        DEFAULT_VER = Integer.valueOf(0);
    }

    public CommonDataKeyValue(String key, ByteString value, Integer expires_time, Integer use_cas, Integer cas, Integer ver) {
        this.key = key;
        this.value = value;
        this.expires_time = expires_time;
        this.use_cas = use_cas;
        this.cas = cas;
        this.ver = ver;
    }

    private CommonDataKeyValue(Builder builder) {
        this(builder.key, builder.value, builder.expires_time, builder.use_cas, builder.cas, builder.ver);
        // Carries over any unknown fields held by the builder.
        setBuilder(builder);
    }

    public boolean equals(Object other) {
        // The same reference is equal at once; otherwise the other object must be a
        // CommonDataKeyValue whose six fields each match under null-safe comparison.
        if (other != this) {
            if (!(other instanceof CommonDataKeyValue)) {
                return false;
            }
            CommonDataKeyValue o = (CommonDataKeyValue) other;
            if (!((equals(this.key, o.key) && equals(this.value, o.value)) && equals(this.expires_time, o.expires_time) && equals(this.use_cas, o.use_cas) && equals(this.cas, o.cas) && equals(this.ver, o.ver))) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        int i = 0;
        // Zero marks an uncomputed hash, so a message whose fields actually hash to 0 is
        // recomputed on every call.
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        int hashCode;
        // Each null field contributes 0, and the running total is multiplied by 37 before the next
        // field is added; with only ver set to 5, every step stays 0 and the result is 5.
        int hashCode2 = (this.key != null ? this.key.hashCode() : 0) * 37;
        if (this.value != null) {
            hashCode = this.value.hashCode();
        } else {
            hashCode = 0;
        }
        hashCode2 = (hashCode2 + hashCode) * 37;
        if (this.expires_time != null) {
            hashCode = this.expires_time.hashCode();
        } else {
            hashCode = 0;
        }
        hashCode2 = (hashCode2 + hashCode) * 37;
        if (this.use_cas != null) {
            hashCode = this.use_cas.hashCode();
        } else {
            hashCode = 0;
        }
        hashCode2 = (hashCode2 + hashCode) * 37;
        if (this.cas != null) {
            hashCode = this.cas.hashCode();
        } else {
            hashCode = 0;
        }
        hashCode2 = (hashCode2 + hashCode) * 37;
        if (this.ver != null) {
            i = this.ver.hashCode();
        }
        result = hashCode2 + i;
        this.hashCode = result;
        return result;
    }
}
