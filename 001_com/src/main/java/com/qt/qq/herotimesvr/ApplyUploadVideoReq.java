/*
 * Carries a request to start a video upload. The file's uuid, type, size and two digest strings
 * are REQUIRED, while the source and target dimensions, game id, source and a raw package name are
 * optional. Callers fill a Builder through its chained setters and call build(), which rejects the
 * request if any REQUIRED field is still null and then passes every builder field through the
 * private constructor. The public constructor instead takes all twelve values directly with no
 * such check. equals and hashCode both walk the same twelve fields in tag order, so two requests
 * with equal field values match and hash alike.
 */
package com.qt.qq.herotimesvr;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

import static com.squareup.wire.Message.Datatype.BYTES;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT32;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class ApplyUploadVideoReq extends Message {

    /**
     * Default values for each field; none of the constructors or builder setters here apply them,
     * so a field that is never set stays null rather than taking its default.
     */
    public static final String DEFAULT_FILE_UUID = "";
    public static final String DEFAULT_FILETYPE = "";
    public static final Long DEFAULT_FILESIZE = 0L;
    public static final String DEFAULT_FILESHA = "";
    public static final String DEFAULT_FILEMD5 = "";
    public static final Integer DEFAULT_SRC_HIGHT = 0;
    public static final Integer DEFAULT_SRC_WIDTH = 0;
    public static final Integer DEFAULT_DST_HIGHT = 0;
    public static final Integer DEFAULT_DST_WIDTH = 0;
    public static final Integer DEFAULT_GAME_ID = 0;
    public static final Integer DEFAULT_SOURCE = 0;
    public static final ByteString DEFAULT_PKG_NAME = ByteString.EMPTY;

    @ProtoField(tag = 1, type = STRING, label = REQUIRED)
    public final String file_uuid;

    @ProtoField(tag = 2, type = STRING, label = REQUIRED)
    public final String filetype;

    /**
     * UINT64 maps to a Java Long, so a size above Long.MAX_VALUE would read as a negative Long.
     */
    @ProtoField(tag = 3, type = UINT64, label = REQUIRED)
    public final Long filesize;

    @ProtoField(tag = 4, type = STRING, label = REQUIRED)
    public final String filesha;

    @ProtoField(tag = 5, type = STRING, label = REQUIRED)
    public final String filemd5;

    /**
     * UINT32 fields are held in Integer, so a wire value above Integer.MAX_VALUE reads as negative
     * in Java.
     */
    @ProtoField(tag = 6, type = UINT32)
    public final Integer src_hight;

    @ProtoField(tag = 7, type = UINT32)
    public final Integer src_width;

    @ProtoField(tag = 8, type = UINT32)
    public final Integer dst_hight;

    @ProtoField(tag = 9, type = UINT32)
    public final Integer dst_width;

    @ProtoField(tag = 10, type = UINT32)
    public final Integer game_id;

    @ProtoField(tag = 11, type = UINT32)
    public final Integer source;

    @ProtoField(tag = 12, type = BYTES)
    public final ByteString pkg_name;

    /**
     * Stores the arguments as given with no null or range checks, so this path can yield a message
     * whose REQUIRED fields are null; only Builder.build() enforces them.
     */
    public ApplyUploadVideoReq(String file_uuid, String filetype, Long filesize, String filesha, String filemd5, Integer src_hight, Integer src_width, Integer dst_hight, Integer dst_width, Integer game_id, Integer source, ByteString pkg_name) {
        this.file_uuid = file_uuid;
        this.filetype = filetype;
        this.filesize = filesize;
        this.filesha = filesha;
        this.filemd5 = filemd5;
        this.src_hight = src_hight;
        this.src_width = src_width;
        this.dst_hight = dst_hight;
        this.dst_width = dst_width;
        this.game_id = game_id;
        this.source = source;
        this.pkg_name = pkg_name;
    }

    /**
     * The chained this(...) call has to come first, so the builder's unknown fields are attached
     * afterwards through setBuilder.
     */
    private ApplyUploadVideoReq(Builder builder) {
        this(builder.file_uuid, builder.filetype, builder.filesize, builder.filesha, builder.filemd5, builder.src_hight, builder.src_width, builder.dst_hight, builder.dst_width, builder.game_id, builder.source, builder.pkg_name);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        // Identity short cut; the instanceof test below also makes a null argument return false.
        if (o == this) return true;
        if (!(o instanceof ApplyUploadVideoReq)) return false;
        ApplyUploadVideoReq o2 = (ApplyUploadVideoReq) o;
        // Each pair goes through the base class's two-argument equals, which treats two nulls as
        // equal, and the chain stops at the first field that differs.
        return equals(file_uuid, o2.file_uuid)
                && equals(filetype, o2.filetype)
                && equals(filesize, o2.filesize)
                && equals(filesha, o2.filesha)
                && equals(filemd5, o2.filemd5)
                && equals(src_hight, o2.src_hight)
                && equals(src_width, o2.src_width)
                && equals(dst_hight, o2.dst_hight)
                && equals(dst_width, o2.dst_width)
                && equals(game_id, o2.game_id)
                && equals(source, o2.source)
                && equals(pkg_name, o2.pkg_name);
    }

    @Override
    public int hashCode() {
        // The hash is cached in the inherited hashCode field, with zero meaning not yet computed;
        // a hash that truly comes out as zero is simply recomputed on each call, giving the same
        // value.
        int result = hashCode;
        if (result == 0) {
            // Null fields add 0 and each step multiplies by 37 before adding the next field, e.g.
            // with only file_uuid "a" (hash 97) and filesize 5L set, the value goes 97, then 3589
            // for the null filetype, then 3589*37+5 = 132798, and keeps scaling by 37 through the
            // later fields.
            result = file_uuid != null ? file_uuid.hashCode() : 0;
            result = result * 37 + (filetype != null ? filetype.hashCode() : 0);
            result = result * 37 + (filesize != null ? filesize.hashCode() : 0);
            result = result * 37 + (filesha != null ? filesha.hashCode() : 0);
            result = result * 37 + (filemd5 != null ? filemd5.hashCode() : 0);
            result = result * 37 + (src_hight != null ? src_hight.hashCode() : 0);
            result = result * 37 + (src_width != null ? src_width.hashCode() : 0);
            result = result * 37 + (dst_hight != null ? dst_hight.hashCode() : 0);
            result = result * 37 + (dst_width != null ? dst_width.hashCode() : 0);
            result = result * 37 + (game_id != null ? game_id.hashCode() : 0);
            result = result * 37 + (source != null ? source.hashCode() : 0);
            result = result * 37 + (pkg_name != null ? pkg_name.hashCode() : 0);
            // All fields are final, so a cached value never goes out of date for this instance.
            hashCode = result;
        }
        return result;
    }

    /**
     * Mutable holder whose public fields mirror the message; each setter returns this so calls
     * chain, and passing null clears a field.
     */
    public static final class Builder extends Message.Builder<ApplyUploadVideoReq> {

        public String file_uuid;
        public String filetype;
        public Long filesize;
        public String filesha;
        public String filemd5;
        public Integer src_hight;
        public Integer src_width;
        public Integer dst_hight;
        public Integer dst_width;
        public Integer game_id;
        public Integer source;
        public ByteString pkg_name;

        public Builder() {
        }

        /**
         * super(message) carries over the source's unknown fields; a null message leaves every
         * field null, the same as the no-argument constructor.
         */
        public Builder(ApplyUploadVideoReq message) {
            super(message);
            if (message == null) return;
            this.file_uuid = message.file_uuid;
            this.filetype = message.filetype;
            this.filesize = message.filesize;
            this.filesha = message.filesha;
            this.filemd5 = message.filemd5;
            this.src_hight = message.src_hight;
            this.src_width = message.src_width;
            this.dst_hight = message.dst_hight;
            this.dst_width = message.dst_width;
            this.game_id = message.game_id;
            this.source = message.source;
            this.pkg_name = message.pkg_name;
        }

        public Builder file_uuid(String file_uuid) {
            this.file_uuid = file_uuid;
            return this;
        }

        public Builder filetype(String filetype) {
            this.filetype = filetype;
            return this;
        }

        public Builder filesize(Long filesize) {
            this.filesize = filesize;
            return this;
        }

        public Builder filesha(String filesha) {
            this.filesha = filesha;
            return this;
        }

        public Builder filemd5(String filemd5) {
            this.filemd5 = filemd5;
            return this;
        }

        public Builder src_hight(Integer src_hight) {
            this.src_hight = src_hight;
            return this;
        }

        public Builder src_width(Integer src_width) {
            this.src_width = src_width;
            return this;
        }

        public Builder dst_hight(Integer dst_hight) {
            this.dst_hight = dst_hight;
            return this;
        }

        public Builder dst_width(Integer dst_width) {
            this.dst_width = dst_width;
            return this;
        }

        public Builder game_id(Integer game_id) {
            this.game_id = game_id;
            return this;
        }

        public Builder source(Integer source) {
            this.source = source;
            return this;
        }

        public Builder pkg_name(ByteString pkg_name) {
            this.pkg_name = pkg_name;
            return this;
        }

        @Override
        public ApplyUploadVideoReq build() {
            // The Wire base builder's check throws IllegalStateException naming any REQUIRED field
            // still null, here file_uuid, filetype, filesize, filesha or filemd5, so no message is
            // constructed.
            checkRequiredFields();
            return new ApplyUploadVideoReq(this);
        }
    }
}
