/*
 * Carries a short-video share request as an immutable Wire protobuf message with three required
 * byte-string fields: the video id, a picture URL and a WeChat openid. A Builder gathers the
 * fields, possibly copied from an existing message, and build() rejects the result unless all
 * three are set. The public constructor performs no such check. equals and hashCode both run over
 * the same three fields in tag order.
 */
package taltavex;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

/**
 * 短视频分享协议
 */
public final class ShortVideoShareReq extends Message {

    public static final ByteString DEFAULT_VIDEOID = ByteString.EMPTY;
    public static final ByteString DEFAULT_PIC_URL = ByteString.EMPTY;
    public static final ByteString DEFAULT_WECHAT_OPENID = ByteString.EMPTY;

    /**
     * All three fields are REQUIRED, so a message produced by build() has none of them null, while
     * one made with the public constructor may.
     */
    @ProtoField(tag = 1, type = Message.Datatype.BYTES, label = Message.Label.REQUIRED)
    public final ByteString videoid;

    @ProtoField(tag = 2, type = Message.Datatype.BYTES, label = Message.Label.REQUIRED)
    public final ByteString pic_url;

    /**
     * 微信openid
     */
    @ProtoField(tag = 3, type = Message.Datatype.BYTES, label = Message.Label.REQUIRED)
    public final ByteString wechat_openid;

    public ShortVideoShareReq(ByteString videoid, ByteString pic_url, ByteString wechat_openid) {
        this.videoid = videoid;
        this.pic_url = pic_url;
        this.wechat_openid = wechat_openid;
    }

    /**
     * Reuses the public constructor for the field copy, then hands the builder to the base class
     * through setBuilder.
     */
    private ShortVideoShareReq(Builder builder) {
        this(builder.videoid, builder.pic_url, builder.wechat_openid);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ShortVideoShareReq)) {
            return false;
        }
        ShortVideoShareReq other = (ShortVideoShareReq) o;
        return equals(videoid, other.videoid)
                && equals(pic_url, other.pic_url)
                && equals(wechat_openid, other.wechat_openid);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // Each field folds in as result*37 plus its own hash, and a null field counts as 0.
            // Because zero marks the cache as empty, a hash of exactly 0 is recomputed every call.
            result = videoid != null ? videoid.hashCode() : 0;
            result = result * 37 + (pic_url != null ? pic_url.hashCode() : 0);
            result = result * 37 + (wechat_openid != null ? wechat_openid.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<ShortVideoShareReq> {

        public ByteString videoid;
        public ByteString pic_url;
        public ByteString wechat_openid;

        public Builder() {
        }

        public Builder(ShortVideoShareReq message) {
            super(message);
            // A null source leaves every field null, so build() keeps failing its required-field
            // check until all three setters have been called.
            if (message == null) return;
            this.videoid = message.videoid;
            this.pic_url = message.pic_url;
            this.wechat_openid = message.wechat_openid;
        }

        public Builder videoid(ByteString videoid) {
            this.videoid = videoid;
            return this;
        }

        public Builder pic_url(ByteString pic_url) {
            this.pic_url = pic_url;
            return this;
        }

        /**
         * 微信openid
         */
        public Builder wechat_openid(ByteString wechat_openid) {
            this.wechat_openid = wechat_openid;
            return this;
        }

        @Override
        public ShortVideoShareReq build() {
            checkRequiredFields();
            return new ShortVideoShareReq(this);
        }
    }
}
