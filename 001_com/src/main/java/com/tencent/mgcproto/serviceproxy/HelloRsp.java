/*
 * Wire message holding three uint32 fields under tags 1 to 3, of which only result is required.
 * Instances come from the public constructor or from Builder.build, which checks the required
 * field first; the constructor checks nothing. equals compares all three fields null-safely, and
 * hashCode caches its value in Message's field.
 */
package com.tencent.mgcproto.serviceproxy;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Reply to HelloReq: result 0 is ok; close_tcp 1 asks the client to reconnect; hello_time is the next hello interval.
 */
public final class HelloRsp extends Message {

    /**
     * Values the schema gives to unset fields; the fields themselves stay null when absent, so
     * readers must fall back to these.
     */
    public static final Integer DEFAULT_RESULT = 0;
    public static final Integer DEFAULT_CLOSE_TCP = 0;
    public static final Integer DEFAULT_HELLO_TIME = 0;

    @ProtoField(tag = 1, type = Message.Datatype.UINT32, label = Message.Label.REQUIRED)
    public final Integer result;

    @ProtoField(tag = 2, type = Message.Datatype.UINT32)
    public final Integer close_tcp;

    @ProtoField(tag = 3, type = Message.Datatype.UINT32)
    public final Integer hello_time;

    public HelloRsp(Integer result, Integer close_tcp, Integer hello_time) {
        this.result = result;
        this.close_tcp = close_tcp;
        this.hello_time = hello_time;
    }

    private HelloRsp(Builder builder) {
        this(builder.result, builder.close_tcp, builder.hello_time);
        // setBuilder hands Message the builder, which carries any unknown fields read while
        // parsing.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof HelloRsp)) return false;
        HelloRsp o = (HelloRsp) other;
        return equals(result, o.result)
                && equals(close_tcp, o.close_tcp)
                && equals(hello_time, o.hello_time);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Zero marks a hash not yet computed, so a hash that truly is zero is recomputed on each
        // call. Example with result 0, close_tcp 1 and hello_time 30: (0 × 37 + 1) × 37 + 30 = 67.
        if (result == 0) {
            result = (this.result != null ? this.result.hashCode() : 0);
            result = result * 37 + (this.close_tcp != null ? this.close_tcp.hashCode() : 0);
            result = result * 37 + (this.hello_time != null ? this.hello_time.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<HelloRsp> {

        public Integer result;
        public Integer close_tcp;
        public Integer hello_time;

        public Builder() {
        }

        public Builder(HelloRsp message) {
            super(message);
            if (message == null) return;
            this.result = message.result;
            this.close_tcp = message.close_tcp;
            this.hello_time = message.hello_time;
        }

        public Builder result(Integer result) {
            this.result = result;
            return this;
        }

        public Builder close_tcp(Integer close_tcp) {
            this.close_tcp = close_tcp;
            return this;
        }

        public Builder hello_time(Integer hello_time) {
            this.hello_time = hello_time;
            return this;
        }

        @Override
        public HelloRsp build() {
            // Throws when result is null, so a reply built this way always has its required field.
            checkRequiredFields();
            return new HelloRsp(this);
        }
    }
}
