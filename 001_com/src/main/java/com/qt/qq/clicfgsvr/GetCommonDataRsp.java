/*
 * Immutable Wire response message returning a required UINT32 result code, a repeated list of
 * CommonDataKeyValue items and an optional UINT32 time value. Builder gathers the fields, build()
 * verifies result is present, and the private constructor delegates to the public one, which
 * stores the item list through immutableCopyOf. Equality and the cached hash both cover all three
 * fields, with the list hash drawing on each item's own hashCode.
 */
package com.qt.qq.clicfgsvr;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class GetCommonDataRsp extends Message {
    public static final Integer DEFAULT_CURRENT_TIME;
    public static final List<CommonDataKeyValue> DEFAULT_DATA_ITEMS;
    public static final Integer DEFAULT_RESULT;
    @ProtoField(label = Label.REPEATED, tag = 2, messageType = CommonDataKeyValue.class)
    public final List<CommonDataKeyValue> data_items;
    @ProtoField(tag = 3, type = Datatype.UINT32)
    public final Integer current_time;
    /**
     * Required tag 1; build() fails while this is null, though the public constructor accepts
     * null.
     */
    @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.UINT32)
    public final Integer result;

    public static final class Builder extends com.squareup.wire.Message.Builder<GetCommonDataRsp> {
        public Integer current_time;
        public List<CommonDataKeyValue> data_items;
        public Integer result;

        public Builder() {
        }

        public Builder(GetCommonDataRsp message) {
            super(message);
            if (message != null) {
                this.result = message.result;
                this.data_items = GetCommonDataRsp.copyOf(message.data_items);
                this.current_time = message.current_time;
            }
        }

        public Builder result(Integer result) {
            this.result = result;
            return this;
        }

        public Builder data_items(List<CommonDataKeyValue> data_items) {
            // A list holding a null item is rejected by checkForNulls.
            this.data_items = checkForNulls(data_items);
            return this;
        }

        public Builder current_time(Integer current_time) {
            this.current_time = current_time;
            return this;
        }

        public GetCommonDataRsp build() {
            // Enforces the required result before construction.
            checkRequiredFields();
            return new GetCommonDataRsp(this);
        }
    }

    static {
        DEFAULT_RESULT = Integer.valueOf(0);
        DEFAULT_DATA_ITEMS = Collections.emptyList();
        DEFAULT_CURRENT_TIME = Integer.valueOf(0);
    }

    public GetCommonDataRsp(Integer result, List<CommonDataKeyValue> data_items, Integer current_time) {
        this.result = result;
        this.data_items = immutableCopyOf(data_items);
        this.current_time = current_time;
    }

    private GetCommonDataRsp(Builder builder) {
        this(builder.result, builder.data_items, builder.current_time);
        setBuilder(builder);
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof GetCommonDataRsp)) {
            return false;
        }
        GetCommonDataRsp o = (GetCommonDataRsp) other;
        if (!(equals(this.result, o.result) && equals(this.data_items, o.data_items) && equals(this.current_time, o.current_time))) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Zero means not yet computed, so a hash that genuinely equals 0 is recomputed on each
        // call.
        int hashCode = this.hashCode;
        if (hashCode == 0) {
            // Combines (result*37 + items)*37 + current_time, with null items counting as 1;
            // result 0, an empty list (hash 1) and no time give (0+1)*37+0 = 37.
            hashCode = ((((this.result != null ? this.result.hashCode() : 0) * 37) + (this.data_items != null ? this.data_items.hashCode() : 1)) * 37) + (this.current_time != null ? this.current_time.hashCode() : 0);
            this.hashCode = hashCode;
        }
        return hashCode;
    }
}
