/*
 * Describes a custom tag as a REQUIRED numeric tag id with an optional raw style payload and an
 * optional expire time. The Builder collects the three values, and build() refuses a null tag_id.
 * equals and hashCode use all three fields in tag order.
 */
package com.qt.qq.herotimesvr;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

import static com.squareup.wire.Message.Datatype.BYTES;
import static com.squareup.wire.Message.Datatype.UINT32;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class CustomTagInfo extends Message {

    /**
     * Not used by the constructors or builder here; an unset field stays null.
     */
    public static final Integer DEFAULT_TAG_ID = 0;
    public static final ByteString DEFAULT_STYLE = ByteString.EMPTY;
    public static final Integer DEFAULT_EXPIRE_TIME = 0;

    /**
     * UINT32 held in Integer, so ids or times above Integer.MAX_VALUE read as negative.
     */
    @ProtoField(tag = 1, type = UINT32, label = REQUIRED)
    public final Integer tag_id;

    @ProtoField(tag = 2, type = BYTES)
    public final ByteString style;

    @ProtoField(tag = 3, type = UINT32)
    public final Integer expire_time;

    /**
     * Takes values as given; only Builder.build() requires tag_id.
     */
    public CustomTagInfo(Integer tag_id, ByteString style, Integer expire_time) {
        this.tag_id = tag_id;
        this.style = style;
        this.expire_time = expire_time;
    }

    private CustomTagInfo(Builder builder) {
        this(builder.tag_id, builder.style, builder.expire_time);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof CustomTagInfo)) return false;
        CustomTagInfo o2 = (CustomTagInfo) o;
        // Null-safe per field through the base helper, so an unset style equals only another unset
        // style, not an empty one.
        return equals(tag_id, o2.tag_id)
                && equals(style, o2.style)
                && equals(expire_time, o2.expire_time);
    }

    @Override
    public int hashCode() {
        // Cached in the inherited field with zero meaning not yet computed; for tag_id 1, no style
        // and expire_time 2 the value goes 1, 37, then 37*37+2 = 1371.
        int result = hashCode;
        if (result == 0) {
            result = tag_id != null ? tag_id.hashCode() : 0;
            result = result * 37 + (style != null ? style.hashCode() : 0);
            result = result * 37 + (expire_time != null ? expire_time.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<CustomTagInfo> {

        public Integer tag_id;
        public ByteString style;
        public Integer expire_time;

        public Builder() {
        }

        /**
         * super copies unknown fields; a null message leaves all three fields null.
         */
        public Builder(CustomTagInfo message) {
            super(message);
            if (message == null) return;
            this.tag_id = message.tag_id;
            this.style = message.style;
            this.expire_time = message.expire_time;
        }

        public Builder tag_id(Integer tag_id) {
            this.tag_id = tag_id;
            return this;
        }

        public Builder style(ByteString style) {
            this.style = style;
            return this;
        }

        public Builder expire_time(Integer expire_time) {
            this.expire_time = expire_time;
            return this;
        }

        @Override
        public CustomTagInfo build() {
            // Throws before construction when tag_id is null.
            checkRequiredFields();
            return new CustomTagInfo(this);
        }
    }
}
