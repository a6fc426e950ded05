/*
 * Holds the reply to a picture upload as an immutable Wire protobuf message: a required numeric
 * result at tag 1, plus optional error text and URL as raw bytes. Callers either pass all three
 * fields to the public constructor or fill a Builder and call build(), which first checks that
 * result is set. equals and hashCode compare and hash the same three fields.
 */
package taltavex;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

/**
 * 上传图片回包协议
 */
public final class PicUploadRsp extends Message {

    /**
     * These are the protobuf defaults for absent fields, but the constructors store whatever they
     * receive, so an unset field stays null rather than taking these values.
     */
    public static final Integer DEFAULT_RESULT = Integer.valueOf(0);
    public static final ByteString DEFAULT_ERRMSG = ByteString.EMPTY;
    public static final ByteString DEFAULT_URL = ByteString.EMPTY;

    @ProtoField(tag = 1, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
    public final Integer result;

    /**
     * 错误信息
     */
    @ProtoField(tag = 2, type = Message.Datatype.BYTES)
    public final ByteString errmsg;

    @ProtoField(tag = 3, type = Message.Datatype.BYTES)
    public final ByteString url;

    public PicUploadRsp(Integer result, ByteString errmsg, ByteString url) {
        this.result = result;
        this.errmsg = errmsg;
        this.url = url;
    }

    private PicUploadRsp(Builder builder) {
        this(builder.result, builder.errmsg, builder.url);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof PicUploadRsp)) {
            return false;
        }
        PicUploadRsp other = (PicUploadRsp) o;
        return equals(result, other.result)
                && equals(errmsg, other.errmsg)
                && equals(url, other.url);
    }

    @Override
    public int hashCode() {
        // The hash is cached in the inherited hashCode field, with zero meaning not yet computed,
        // so a message whose hash really is zero is recomputed on every call.
        int result = hashCode;
        if (result == 0) {
            result = this.result != null ? this.result.hashCode() : 0;
            result = result * 37 + (errmsg != null ? errmsg.hashCode() : 0);
            // For example, result 1 with errmsg and url null gives 1, then 1*37+0 = 37, then
            // 37*37+0 = 1369.
            result = result * 37 + (url != null ? url.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<PicUploadRsp> {

        public Integer result;
        public ByteString errmsg;
        public ByteString url;

        public Builder() {
        }

        public Builder(PicUploadRsp message) {
            super(message);
            if (message == null) return;
            this.result = message.result;
            this.errmsg = message.errmsg;
            this.url = message.url;
        }

        public Builder result(Integer result) {
            this.result = result;
            return this;
        }

        /**
         * 错误信息
         */
        public Builder errmsg(ByteString errmsg) {
            this.errmsg = errmsg;
            return this;
        }

        public Builder url(ByteString url) {
            this.url = url;
            return this;
        }

        @Override
        public PicUploadRsp build() {
            checkRequiredFields();
            return new PicUploadRsp(this);
        }
    }
}
