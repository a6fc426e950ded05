/*
 * Models the reply to a short-video share as an immutable Wire protobuf message: a required result
 * code at tag 1, then optional error text, video URL and picture URL as bytes. A Builder collects
 * the fields and build() checks that result is set. equals and hashCode cover all four fields in
 * tag order.
 */
package taltavex;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

/**
 * 短视频分享回包协议
 */
public final class ShortVideoShareRsp extends Message {

    /**
     * These are defaults for fields missing on the wire, but the constructors do not substitute
     * them, so unset fields remain null.
     */
    public static final Integer DEFAULT_RESULT = Integer.valueOf(0);
    public static final ByteString DEFAULT_ERRMSG = ByteString.EMPTY;
    public static final ByteString DEFAULT_VIDEO_URL = ByteString.EMPTY;
    public static final ByteString DEFAULT_PIC_URL = ByteString.EMPTY;

    /**
     * Declared UINT32 but held in a signed Integer, so a wire value above Integer.MAX_VALUE shows
     * up here as a negative number.
     */
    @ProtoField(tag = 1, type = Message.Datatype.UINT32, label = Message.Label.REQUIRED)
    public final Integer result;

    @ProtoField(tag = 2, type = Message.Datatype.BYTES)
    public final ByteString errmsg;

    @ProtoField(tag = 3, type = Message.Datatype.BYTES)
    public final ByteString video_url;

    @ProtoField(tag = 4, type = Message.Datatype.BYTES)
    public final ByteString pic_url;

    public ShortVideoShareRsp(Integer result, ByteString errmsg, ByteString video_url, ByteString pic_url) {
        this.result = result;
        this.errmsg = errmsg;
        this.video_url = video_url;
        this.pic_url = pic_url;
    }

    private ShortVideoShareRsp(Builder builder) {
        this(builder.result, builder.errmsg, builder.video_url, builder.pic_url);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ShortVideoShareRsp)) {
            return false;
        }
        ShortVideoShareRsp other = (ShortVideoShareRsp) o;
        return equals(result, other.result)
                && equals(errmsg, other.errmsg)
                && equals(video_url, other.video_url)
                && equals(pic_url, other.pic_url);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // For example, result 0 with every byte field null gives 0 at each step, so the cache
            // stays 0 and the hash is recomputed on every call.
            result = this.result != null ? this.result.hashCode() : 0;
            result = result * 37 + (errmsg != null ? errmsg.hashCode() : 0);
            result = result * 37 + (video_url != null ? video_url.hashCode() : 0);
            result = result * 37 + (pic_url != null ? pic_url.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<ShortVideoShareRsp> {

        public Integer result;
        public ByteString errmsg;
        public ByteString video_url;
        public ByteString pic_url;

        public Builder() {
        }

        public Builder(ShortVideoShareRsp message) {
            super(message);
            // Copying from null yields an empty builder, and build() then throws until result is
            // supplied; the three byte fields may stay null.
            if (message == null) return;
            this.result = message.result;
            this.errmsg = message.errmsg;
            this.video_url = message.video_url;
            this.pic_url = message.pic_url;
        }

        public Builder result(Integer result) {
            this.result = result;
            return this;
        }

        public Builder errmsg(ByteString errmsg) {
            this.errmsg = errmsg;
            return this;
        }

        public Builder video_url(ByteString video_url) {
            this.video_url = video_url;
            return this;
        }

        public Builder pic_url(ByteString pic_url) {
            this.pic_url = pic_url;
            return this;
        }

        @Override
        public ShortVideoShareRsp build() {
            // Runs before construction so that an unset required result fails here instead of
            // producing a message without tag 1.
            checkRequiredFields();
            return new ShortVideoShareRsp(this);
        }
    }
}
