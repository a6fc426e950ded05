/*
 * Asks to delete a video from a timeline. The video id and source are REQUIRED, while the user
 * number, area id, game id, a uuid and a package name are optional, the last three as raw bytes.
 * Values flow from the Builder's chained setters into build(), which rejects a null vid or source.
 * From there they pass through the private constructor to the public one, and setBuilder attaches
 * the unknown fields. equals and hashCode both walk the seven fields in tag order.
 */
package com.qt.qq.herotimesvr;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

import static com.squareup.wire.Message.Datatype.BYTES;
import static com.squareup.wire.Message.Datatype.UINT32;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class DelVideoTimelineReq extends Message {

    /**
     * Declared but not used by any constructor or setter here; unset fields stay null.
     */
    public static final Long DEFAULT_USER_UIN = 0L;
    public static final Integer DEFAULT_AREA_ID = 0;
    public static final ByteString DEFAULT_VID = ByteString.EMPTY;
    public static final Integer DEFAULT_SOURCE = 0;
    public static final Integer DEFAULT_GAME_ID = 0;
    public static final ByteString DEFAULT_UUID = ByteString.EMPTY;
    public static final ByteString DEFAULT_PKG_NAME = ByteString.EMPTY;

    /**
     * user_uin and area_id come first in tag order but are optional; only vid and source are
     * REQUIRED.
     */
    @ProtoField(tag = 1, type = UINT64)
    public final Long user_uin;

    @ProtoField(tag = 2, type = UINT32)
    public final Integer area_id;

    /**
     * A REQUIRED bytes field: an empty ByteString passes the check in build(), and only null fails
     * it.
     */
    @ProtoField(tag = 3, type = BYTES, label = REQUIRED)
    public final ByteString vid;

    @ProtoField(tag = 4, type = UINT32, label = REQUIRED)
    public final Integer source;

    @ProtoField(tag = 5, type = UINT32)
    public final Integer game_id;

    @ProtoField(tag = 6, type = BYTES)
    public final ByteString uuid;

    @ProtoField(tag = 7, type = BYTES)
    public final ByteString pkg_name;

    /**
     * Takes values as given; a null vid or source is only caught when going through
     * Builder.build().
     */
    public DelVideoTimelineReq(Long user_uin, Integer area_id, ByteString vid, Integer source, Integer game_id, ByteString uuid, ByteString pkg_name) {
        this.user_uin = user_uin;
        this.area_id = area_id;
        this.vid = vid;
        this.source = source;
        this.game_id = game_id;
        this.uuid = uuid;
        this.pkg_name = pkg_name;
    }

    /**
     * this(...) must run first, then setBuilder attaches the builder's unknown fields.
     */
    private DelVideoTimelineReq(Builder builder) {
        this(builder.user_uin, builder.area_id, builder.vid, builder.source, builder.game_id, builder.uuid, builder.pkg_name);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof DelVideoTimelineReq)) return false;
        DelVideoTimelineReq o2 = (DelVideoTimelineReq) o;
        // Null-safe per field through the base helper, and stops at the first mismatch.
        return equals(user_uin, o2.user_uin)
                && equals(area_id, o2.area_id)
                && equals(vid, o2.vid)
                && equals(source, o2.source)
                && equals(game_id, o2.game_id)
                && equals(uuid, o2.uuid)
                && equals(pkg_name, o2.pkg_name);
    }

    @Override
    public int hashCode() {
        // E.g. with only source 3 set, the value stays 0 through user_uin, area_id and vid,
        // becomes 3, then 111, 4107 and 151959 after the three null optional fields.
        int result = hashCode;
        if (result == 0) {
            result = user_uin != null ? user_uin.hashCode() : 0;
            result = result * 37 + (area_id != null ? area_id.hashCode() : 0);
            result = result * 37 + (vid != null ? vid.hashCode() : 0);
            result = result * 37 + (source != null ? source.hashCode() : 0);
            result = result * 37 + (game_id != null ? game_id.hashCode() : 0);
            result = result * 37 + (uuid != null ? uuid.hashCode() : 0);
            result = result * 37 + (pkg_name != null ? pkg_name.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<DelVideoTimelineReq> {

        public Long user_uin;
        public Integer area_id;
        public ByteString vid;
        public Integer source;
        public Integer game_id;
        public ByteString uuid;
        public ByteString pkg_name;

        public Builder() {
        }

        /**
         * super copies unknown fields; a null message gives an empty builder.
         */
        public Builder(DelVideoTimelineReq message) {
            super(message);
            if (message == null) return;
            this.user_uin = message.user_uin;
            this.area_id = message.area_id;
            this.vid = message.vid;
            this.source = message.source;
            this.game_id = message.game_id;
            this.uuid = message.uuid;
            this.pkg_name = message.pkg_name;
        }

        public Builder user_uin(Long user_uin) {
            this.user_uin = user_uin;
            return this;
        }

        public Builder area_id(Integer area_id) {
            this.area_id = area_id;
            return this;
        }

        public Builder vid(ByteString vid) {
            this.vid = vid;
            return this;
        }

        public Builder source(Integer source) {
            this.source = source;
            return this;
        }

        public Builder game_id(Integer game_id) {
            this.game_id = game_id;
            return this;
        }

        public Builder uuid(ByteString uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder pkg_name(ByteString pkg_name) {
            this.pkg_name = pkg_name;
            return this;
        }

        @Override
        public DelVideoTimelineReq build() {
            // Throws when vid or source is null; the optional fields may remain null.
            checkRequiredFields();
            return new DelVideoTimelineReq(this);
        }
    }
}
