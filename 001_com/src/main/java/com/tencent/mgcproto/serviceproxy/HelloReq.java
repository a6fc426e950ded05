/*
 * Wire protocol buffer message with one required unsigned 32-bit field, cur_time, at tag 1. Its
 * builder's build calls checkRequiredFields, which rejects a build while cur_time is unset. equals
 * compares cur_time null-safely, and the hash is cached in the base class field.
 */
package com.tencent.mgcproto.serviceproxy;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class HelloReq extends Message {

    public static final Integer DEFAULT_CUR_TIME = 0;

    /**
     * 当前系统时间
     */
    @ProtoField(tag = 1, type = Message.Datatype.UINT32, label = Message.Label.REQUIRED)
    public final Integer cur_time;

    public HelloReq(Integer cur_time) {
        this.cur_time = cur_time;
    }

    private HelloReq(HelloReq.Builder builder) {
        this(builder.cur_time);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof HelloReq)) return false;
        return equals(cur_time, ((HelloReq) obj).cur_time);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Zero marks an uncached hash, so a null cur_time, which hashes to 0, is recomputed on
        // every call.
        if (result == 0) {
            result = (cur_time != null) ? cur_time.hashCode() : 0;
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<HelloReq> {

        public Integer cur_time;

        public Builder() {
        }

        public Builder(HelloReq message) {
            super(message);
            // A null message leaves the builder's field unset.
            if (message == null) return;
            this.cur_time = message.cur_time;
        }

        /**
         * 当前系统时间
         */
        public HelloReq.Builder cur_time(Integer cur_time) {
            this.cur_time = cur_time;
            return this;
        }

        @Override
        public HelloReq build() {
            checkRequiredFields();
            return new HelloReq(this);
        }
    }

}
