/*
 * Immutable Wire request message carrying a repeated list of string keys and an optional UINT32
 * area id. Builder copies or validates the list, and build() passes it on to the public
 * constructor, which stores it via immutableCopyOf.
 */
package com.qt.qq.clicfgsvr;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class GetCommonDataReq extends Message {
    public static final Integer DEFAULT_AREA_ID;
    public static final List<String> DEFAULT_DATA_KEYS;
    @ProtoField(tag = 2, type = Datatype.UINT32)
    public final Integer area_id;
    @ProtoField(label = Label.REPEATED, tag = 1, type = Datatype.STRING)
    public final List<String> data_keys;

    public static final class Builder extends com.squareup.wire.Message.Builder<GetCommonDataReq> {
        public Integer area_id;
        public List<String> data_keys;

        public Builder() {
        }

        public Builder(GetCommonDataReq message) {
            super(message);
            if (message != null) {
                // Copies the list so later builder edits do not alter the source message.
                this.data_keys = GetCommonDataReq.copyOf(message.data_keys);
                this.area_id = message.area_id;
            }
        }

        public GetCommonDataReq build() {
            // No field is required, so unlike the response message no checkRequiredFields call is
            // made.
            return new GetCommonDataReq(this);
        }

        public Builder data_keys(List<String> data_keys) {
            // A list containing a null element is rejected here by checkForNulls.
            this.data_keys = checkForNulls(data_keys);
            return this;
        }

        public Builder area_id(Integer area_id) {
            this.area_id = area_id;
            return this;
        }
    }

    static {
        DEFAULT_DATA_KEYS = Collections.emptyList();
        DEFAULT_AREA_ID = Integer.valueOf(0);
    }

    public GetCommonDataReq(List<String> data_keys, Integer area_id) {
        this.data_keys = immutableCopyOf(data_keys);
        this.area_id = area_id;
    }

    private GetCommonDataReq(Builder builder) {
        this(builder.data_keys, builder.area_id);
        setBuilder(builder);
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof GetCommonDataReq)) {
            return false;
        }
        GetCommonDataReq o = (GetCommonDataReq) other;
        if (!(equals(this.data_keys, o.data_keys) && equals(this.area_id, o.area_id))) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        int hashCode = this.hashCode;
        if (hashCode == 0) {
            // A null key list hashes as 1, the same as an empty list, so both give equal hashes;
            // with null keys and area_id 7 the result is 1*37+7 = 44.
            hashCode = ((this.data_keys != null ? this.data_keys.hashCode() : 1) * 37) + (this.area_id != null ? this.area_id.hashCode() : 0);
            this.hashCode = hashCode;
        }
        return hashCode;
    }
}
