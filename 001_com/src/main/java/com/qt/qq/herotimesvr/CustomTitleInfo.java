/*
 * Describes a custom title as a REQUIRED raw title plus an optional raw style and a numeric type.
 * Builder setters gather the values, and build() rejects a null title. equals and hashCode compare
 * and hash title, style and type in that order.
 */
package com.qt.qq.herotimesvr;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

import static com.squareup.wire.Message.Datatype.BYTES;
import static com.squareup.wire.Message.Datatype.UINT32;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class CustomTitleInfo extends Message {

    /**
     * ByteString.EMPTY defaults are not applied here; unset fields stay null, which equals treats
     * as different from an empty ByteString.
     */
    public static final ByteString DEFAULT_TITLE = ByteString.EMPTY;
    public static final ByteString DEFAULT_STYLE = ByteString.EMPTY;
    public static final Integer DEFAULT_TYPE = 0;

    @ProtoField(tag = 1, type = BYTES, label = REQUIRED)
    public final ByteString title;

    @ProtoField(tag = 2, type = BYTES)
    public final ByteString style;

    /**
     * UINT32 held in Integer, so a type above Integer.MAX_VALUE reads as negative.
     */
    @ProtoField(tag = 3, type = UINT32)
    public final Integer type;

    /**
     * No checks; only Builder.build() makes sure title is present.
     */
    public CustomTitleInfo(ByteString title, ByteString style, Integer type) {
        this.title = title;
        this.style = style;
        this.type = type;
    }

    private CustomTitleInfo(Builder builder) {
        this(builder.title, builder.style, builder.type);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof CustomTitleInfo)) return false;
        CustomTitleInfo o2 = (CustomTitleInfo) o;
        return equals(title, o2.title)
                && equals(style, o2.style)
                && equals(type, o2.type);
    }

    @Override
    public int hashCode() {
        // Zero marks the hash as uncomputed; ByteString hashes by content, so two titles with the
        // same bytes give the same hash.
        int result = hashCode;
        if (result == 0) {
            result = title != null ? title.hashCode() : 0;
            result = result * 37 + (style != null ? style.hashCode() : 0);
            result = result * 37 + (type != null ? type.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<CustomTitleInfo> {

        public ByteString title;
        public ByteString style;
        public Integer type;

        public Builder() {
        }

        /**
         * Carries over unknown fields through super; a null message yields an empty builder.
         */
        public Builder(CustomTitleInfo message) {
            super(message);
            if (message == null) return;
            this.title = message.title;
            this.style = message.style;
            this.type = message.type;
        }

        public Builder title(ByteString title) {
            this.title = title;
            return this;
        }

        public Builder style(ByteString style) {
            this.style = style;
            return this;
        }

        public Builder type(Integer type) {
            this.type = type;
            return this;
        }

        @Override
        public CustomTitleInfo build() {
            // Throws when title is null, before any message is made.
            checkRequiredFields();
            return new CustomTitleInfo(this);
        }
    }
}
