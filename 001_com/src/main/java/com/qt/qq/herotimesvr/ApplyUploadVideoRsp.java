/*
 * Holds the reply to a video upload request: a REQUIRED result code plus an optional error
 * message, an exists flag, a server address and port, and an upload key. The Builder collects
 * values and build() refuses a missing result. The private constructor then hands the values to
 * the public one before attaching the builder's unknown fields. equals and hashCode cover all six
 * fields in tag order.
 */
package com.qt.qq.herotimesvr;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT32;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class ApplyUploadVideoRsp extends Message {

    /**
     * These defaults are never applied here; unset fields read as null.
     */
    public static final Integer DEFAULT_RESULT = 0;
    public static final String DEFAULT_ERROR_MSG = "";
    public static final Integer DEFAULT_EXISTS = 0;
    public static final String DEFAULT_SVR_IP = "";
    public static final Integer DEFAULT_SVR_PORT = 0;
    public static final String DEFAULT_UPLOAD_KEY = "";

    /**
     * The only REQUIRED field. This one, exists and svr_port are UINT32 held in Integer, so values
     * above Integer.MAX_VALUE appear negative.
     */
    @ProtoField(tag = 1, type = UINT32, label = REQUIRED)
    public final Integer result;

    @ProtoField(tag = 2, type = STRING)
    public final String error_msg;

    @ProtoField(tag = 3, type = UINT32)
    public final Integer exists;

    @ProtoField(tag = 4, type = STRING)
    public final String svr_ip;

    @ProtoField(tag = 5, type = UINT32)
    public final Integer svr_port;

    @ProtoField(tag = 6, type = STRING)
    public final String upload_key;

    /**
     * No checks are made here; a null result is only caught when going through Builder.build().
     */
    public ApplyUploadVideoRsp(Integer result, String error_msg, Integer exists, String svr_ip, Integer svr_port, String upload_key) {
        this.result = result;
        this.error_msg = error_msg;
        this.exists = exists;
        this.svr_ip = svr_ip;
        this.svr_port = svr_port;
        this.upload_key = upload_key;
    }

    private ApplyUploadVideoRsp(Builder builder) {
        this(builder.result, builder.error_msg, builder.exists, builder.svr_ip, builder.svr_port, builder.upload_key);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ApplyUploadVideoRsp)) return false;
        ApplyUploadVideoRsp o2 = (ApplyUploadVideoRsp) o;
        return equals(result, o2.result)
                && equals(error_msg, o2.error_msg)
                && equals(exists, o2.exists)
                && equals(svr_ip, o2.svr_ip)
                && equals(svr_port, o2.svr_port)
                && equals(upload_key, o2.upload_key);
    }

    @Override
    public int hashCode() {
        // The local int named result shadows the field of the same name, which is why the first
        // hash step reads the field as this.result.
        int result = hashCode;
        if (result == 0) {
            // E.g. result 1 and svr_port 8080 with everything else null: 1, 37, 1369, 50653, then
            // 50653*37+8080 = 1882241, then 69642917 after the null upload_key.
            result = this.result != null ? this.result.hashCode() : 0;
            result = result * 37 + (error_msg != null ? error_msg.hashCode() : 0);
            result = result * 37 + (exists != null ? exists.hashCode() : 0);
            result = result * 37 + (svr_ip != null ? svr_ip.hashCode() : 0);
            result = result * 37 + (svr_port != null ? svr_port.hashCode() : 0);
            result = result * 37 + (upload_key != null ? upload_key.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<ApplyUploadVideoRsp> {

        public Integer result;
        public String error_msg;
        public Integer exists;
        public String svr_ip;
        public Integer svr_port;
        public String upload_key;

        public Builder() {
        }

        /**
         * super(message) copies unknown fields; a null message leaves all six fields unset.
         */
        public Builder(ApplyUploadVideoRsp message) {
            super(message);
            if (message == null) return;
            this.result = message.result;
            this.error_msg = message.error_msg;
            this.exists = message.exists;
            this.svr_ip = message.svr_ip;
            this.svr_port = message.svr_port;
            this.upload_key = message.upload_key;
        }

        public Builder result(Integer result) {
            this.result = result;
            return this;
        }

        public Builder error_msg(String error_msg) {
            this.error_msg = error_msg;
            return this;
        }

        public Builder exists(Integer exists) {
            this.exists = exists;
            return this;
        }

        public Builder svr_ip(String svr_ip) {
            this.svr_ip = svr_ip;
            return this;
        }

        public Builder svr_port(Integer svr_port) {
            this.svr_port = svr_port;
            return this;
        }

        public Builder upload_key(String upload_key) {
            this.upload_key = upload_key;
            return this;
        }

        @Override
        public ApplyUploadVideoRsp build() {
            // Throws when result is still null; the optional fields may stay null.
            checkRequiredFields();
            return new ApplyUploadVideoRsp(this);
        }
    }
}
