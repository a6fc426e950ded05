/*
 * Holds one immutable protobuf message of 28 fields on the Wire runtime: byte strings, unsigned
 * 32-bit numbers, one repeated number list and two nested messages, each bound to a wire tag by
 * its @ProtoField annotation. Values are gathered in the nested Builder, either through chained
 * setters or by copying an existing VideoInfo. build() then checks that vid, url, video_time and
 * share_time are set before the private constructor passes every builder field to the public one.
 * equals and hashCode both walk all 28 fields. hashCode keeps its result in the hashCode field
 * inherited from Message, so later calls skip the work.
 */
package com.qt.qq.herotimesvr;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

public final class VideoInfo extends Message {

    /**
     * Zero or empty constants, one for each field except custom_tag and custom_title, each named
     * DEFAULT_ plus the field name in capitals; DEFAULT_USER_LIST is an empty list rather than a
     * zero.
     */
    public static final ByteString DEFAULT_VID = ByteString.EMPTY;
    public static final Integer DEFAULT_UIN = Integer.valueOf(0);
    public static final Integer DEFAULT_ACCOUT_ID = Integer.valueOf(0);
    public static final Integer DEFAULT_AREA_ID = Integer.valueOf(0);
    public static final Integer DEFAULT_GAME_ICON = Integer.valueOf(0);
    public static final ByteString DEFAULT_GAME_NAME = ByteString.EMPTY;
    public static final ByteString DEFAULT_BATTLE_ID = ByteString.EMPTY;
    public static final ByteString DEFAULT_GAME_MODE = ByteString.EMPTY;
    public static final ByteString DEFAULT_URL = ByteString.EMPTY;
    public static final Integer DEFAULT_VIDEO_TIME = Integer.valueOf(0);
    public static final Integer DEFAULT_GAME_TIME = Integer.valueOf(0);
    public static final Integer DEFAULT_SHARE_TIME = Integer.valueOf(0);
    public static final Integer DEFAULT_RELATED_VIDEOS = Integer.valueOf(0);
    public static final Integer DEFAULT_VIDEO_VIEWS = Integer.valueOf(0);
    public static final List<Integer> DEFAULT_USER_LIST = Collections.emptyList();
    public static final ByteString DEFAULT_UUID = ByteString.EMPTY;
    public static final Integer DEFAULT_VIDEO_SIZE = Integer.valueOf(0);
    public static final Integer DEFAULT_GAME_ID = Integer.valueOf(0);
    public static final Integer DEFAULT_PRAISE_NUM = Integer.valueOf(0);
    public static final Integer DEFAULT_SUBMIT_FLAG = Integer.valueOf(0);
    public static final ByteString DEFAULT_SOURCE_NAME = ByteString.EMPTY;
    public static final Integer DEFAULT_VIDEO_TYPE = Integer.valueOf(0);
    public static final ByteString DEFAULT_VIDEO_TEXT = ByteString.EMPTY;
    public static final ByteString DEFAULT_TAG_INFO = ByteString.EMPTY;
    public static final ByteString DEFAULT_USER_NICK = ByteString.EMPTY;
    public static final ByteString DEFAULT_USER_ICON = ByteString.EMPTY;

    /**
     * Tag 1 is labeled REQUIRED, as are url (9), video_time (10) and share_time (12); these four
     * labels are what Builder.build() checks through checkRequiredFields, so a builder missing any
     * of them cannot produce a VideoInfo.
     */
    @ProtoField(tag = 1, type = Message.Datatype.BYTES, label = Message.Label.REQUIRED)
    public final ByteString vid;

    /**
     * UINT32 values live in a signed Java Integer, so a wire value above 2147483647 comes back
     * negative; for example 4294967295 reads as -1. Treat such fields as unsigned when comparing
     * or summing them across the full range.
     */
    @ProtoField(tag = 2, type = Message.Datatype.UINT32)
    public final Integer uin;

    @ProtoField(tag = 3, type = Message.Datatype.UINT32)
    public final Integer accout_id;

    @ProtoField(tag = 4, type = Message.Datatype.UINT32)
    public final Integer area_id;

    @ProtoField(tag = 5, type = Message.Datatype.UINT32)
    public final Integer game_icon;

    @ProtoField(tag = 6, type = Message.Datatype.BYTES)
    public final ByteString game_name;

    @ProtoField(tag = 7, type = Message.Datatype.BYTES)
    public final ByteString battle_id;

    @ProtoField(tag = 8, type = Message.Datatype.BYTES)
    public final ByteString game_mode;

    @ProtoField(tag = 9, type = Message.Datatype.BYTES, label = Message.Label.REQUIRED)
    public final ByteString url;

    @ProtoField(tag = 10, type = Message.Datatype.UINT32, label = Message.Label.REQUIRED)
    public final Integer video_time;

    @ProtoField(tag = 11, type = Message.Datatype.UINT32)
    public final Integer game_time;

    @ProtoField(tag = 12, type = Message.Datatype.UINT32, label = Message.Label.REQUIRED)
    public final Integer share_time;

    @ProtoField(tag = 13, type = Message.Datatype.UINT32)
    public final Integer related_videos;

    @ProtoField(tag = 14, type = Message.Datatype.UINT32)
    public final Integer video_views;

    /**
     * REPEATED, making this the only list field; each element is an unsigned 32-bit number held as
     * Integer under the same sign rule as uin, and equals and hashCode treat the list as one
     * value.
     */
    @ProtoField(tag = 15, type = Message.Datatype.UINT32, label = Message.Label.REPEATED)
    public final List<Integer> user_list;

    @ProtoField(tag = 16, type = Message.Datatype.BYTES)
    public final ByteString uuid;

    @ProtoField(tag = 17, type = Message.Datatype.UINT32)
    public final Integer video_size;

    /**
     * Tags jump from 17 to 37 and stay sparse after that; the tag, not the declaration order,
     * identifies each field in encoded data, so changing a tag breaks reading of earlier data even
     * if the Java name stays the same.
     */
    @ProtoField(tag = 37, type = Message.Datatype.UINT32)
    public final Integer game_id;

    @ProtoField(tag = 40, type = Message.Datatype.UINT32)
    public final Integer praise_num;

    /**
     * No type is given, so the field's Java type decides the encoding and CustomTagInfo is carried
     * as a nested message; custom_title at tag 45 works the same way.
     */
    @ProtoField(tag = 42)
    public final CustomTagInfo custom_tag;

    @ProtoField(tag = 45)
    public final CustomTitleInfo custom_title;

    @ProtoField(tag = 46, type = Message.Datatype.UINT32)
    public final Integer submit_flag;

    @ProtoField(tag = 47, type = Message.Datatype.BYTES)
    public final ByteString source_name;

    @ProtoField(tag = 48, type = Message.Datatype.UINT32)
    public final Integer video_type;

    @ProtoField(tag = 49, type = Message.Datatype.BYTES)
    public final ByteString video_text;

    /**
     * Declared after tag 49 although its tag is 43, which falls between custom_tag (42) and
     * custom_title (45). Every place that spells out the field list (both constructors, the
     * Builder copy, equals and hashCode) keeps this declaration order, so a new field belongs in
     * the matching position in each of them.
     */
    @ProtoField(tag = 43, type = Message.Datatype.BYTES)
    public final ByteString tag_info;

    @ProtoField(tag = 50, type = Message.Datatype.BYTES)
    public final ByteString user_nick;

    @ProtoField(tag = 51, type = Message.Datatype.BYTES)
    public final ByteString user_icon;

    /**
     * Assigns each argument as given, with no null or range checks; the required-field check lives
     * only in Builder.build(), so it does not apply on this path.
     */
    public VideoInfo(ByteString vid, Integer uin, Integer accout_id, Integer area_id, Integer game_icon, ByteString game_name, ByteString battle_id, ByteString game_mode, ByteString url, Integer video_time, Integer game_time, Integer share_time, Integer related_videos, Integer video_views, List<Integer> user_list, ByteString uuid, Integer video_size, Integer game_id, Integer praise_num, CustomTagInfo custom_tag, CustomTitleInfo custom_title, Integer submit_flag, ByteString source_name, Integer video_type, ByteString video_text, ByteString tag_info, ByteString user_nick, ByteString user_icon) {
        this.vid = vid;
        this.uin = uin;
        this.accout_id = accout_id;
        this.area_id = area_id;
        this.game_icon = game_icon;
        this.game_name = game_name;
        this.battle_id = battle_id;
        this.game_mode = game_mode;
        this.url = url;
        this.video_time = video_time;
        this.game_time = game_time;
        this.share_time = share_time;
        this.related_videos = related_videos;
        this.video_views = video_views;
        // user_list goes through Message.immutableCopyOf and is the only field not stored exactly
        // as passed in.
        this.user_list = immutableCopyOf(user_list);
        this.uuid = uuid;
        this.video_size = video_size;
        this.game_id = game_id;
        this.praise_num = praise_num;
        this.custom_tag = custom_tag;
        this.custom_title = custom_title;
        this.submit_flag = submit_flag;
        this.source_name = source_name;
        this.video_type = video_type;
        this.video_text = video_text;
        this.tag_info = tag_info;
        this.user_nick = user_nick;
        this.user_icon = user_icon;
    }

    /**
     * Called from Builder.build(); forwards the builder's 28 fields in constructor parameter
     * order, then calls setBuilder, which has to come after this(...) because constructor
     * delegation must be the first statement.
     */
    private VideoInfo(Builder builder) {
        this(builder.vid, builder.uin, builder.accout_id, builder.area_id, builder.game_icon, builder.game_name, builder.battle_id, builder.game_mode, builder.url, builder.video_time, builder.game_time, builder.share_time, builder.related_videos, builder.video_views, builder.user_list, builder.uuid, builder.video_size, builder.game_id, builder.praise_num, builder.custom_tag, builder.custom_title, builder.submit_flag, builder.source_name, builder.video_type, builder.video_text, builder.tag_info, builder.user_nick, builder.user_icon);
        setBuilder(builder);
    }

    /**
     * Order of checks: first an identity short-cut, then a type check that also rejects null, then
     * a field-by-field comparison with the two-argument equals helper inherited from Message. The
     * && chain stops at the first field that differs.
     */
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof VideoInfo)) {
            return false;
        }
        VideoInfo that = (VideoInfo) other;
        if (equals(this.vid, that.vid) && equals(this.uin, that.uin) && equals(this.accout_id, that.accout_id) && equals(this.area_id, that.area_id) && equals(this.game_icon, that.game_icon) && equals(this.game_name, that.game_name) && equals(this.battle_id, that.battle_id) && equals(this.game_mode, that.game_mode) && equals(this.url, that.url) && equals(this.video_time, that.video_time) && equals(this.game_time, that.game_time) && equals(this.share_time, that.share_time) && equals(this.related_videos, that.related_videos) && equals(this.video_views, that.video_views) && equals(this.user_list, that.user_list) && equals(this.uuid, that.uuid) && equals(this.video_size, that.video_size) && equals(this.game_id, that.game_id) && equals(this.praise_num, that.praise_num) && equals(this.custom_tag, that.custom_tag) && equals(this.custom_title, that.custom_title) && equals(this.submit_flag, that.submit_flag) && equals(this.source_name, that.source_name) && equals(this.video_type, that.video_type) && equals(this.video_text, that.video_text) && equals(this.tag_info, that.tag_info) && equals(this.user_nick, that.user_nick) && equals(this.user_icon, that.user_icon)) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        // hashCode is an inherited field in which 0 means not yet computed; a message whose hash
        // really works out to 0 is recomputed on every call. Caching is sound here because every
        // field of this class is final.
        int result = this.hashCode;
        if (result == 0) {
            result = this.vid != null ? this.vid.hashCode() : 0;
            // Folds each field in declaration order as result * 37 + fieldHash, letting int
            // overflow wrap; a null field counts as 0, except user_list, which counts as 1.
            // Example: with only vid set, hashing to h, the result is h * 37^27 + 37^13, since
            // user_list is followed by 13 more fields. With every field null it is 37^13, wrapped
            // to int.
            result = (((((((((((((((((((((((((((((((((((((((((((((((((((((result * 37) + (this.uin != null ? this.uin.hashCode() : 0)) * 37) + (this.accout_id != null ? this.accout_id.hashCode() : 0)) * 37) + (this.area_id != null ? this.area_id.hashCode() : 0)) * 37) + (this.game_icon != null ? this.game_icon.hashCode() : 0)) * 37) + (this.game_name != null ? this.game_name.hashCode() : 0)) * 37) + (this.battle_id != null ? this.battle_id.hashCode() : 0)) * 37) + (this.game_mode != null ? this.game_mode.hashCode() : 0)) * 37) + (this.url != null ? this.url.hashCode() : 0)) * 37) + (this.video_time != null ? this.video_time.hashCode() : 0)) * 37) + (this.game_time != null ? this.game_time.hashCode() : 0)) * 37) + (this.share_time != null ? this.share_time.hashCode() : 0)) * 37) + (this.related_videos != null ? this.related_videos.hashCode() : 0)) * 37) + (this.video_views != null ? this.video_views.hashCode() : 0)) * 37) + (this.user_list != null ? this.user_list.hashCode() : 1)) * 37) + (this.uuid != null ? this.uuid.hashCode() : 0)) * 37) + (this.video_size != null ? this.video_size.hashCode() : 0)) * 37) + (this.game_id != null ? this.game_id.hashCode() : 0)) * 37) + (this.praise_num != null ? this.praise_num.hashCode() : 0)) * 37) + (this.custom_tag != null ? this.custom_tag.hashCode() : 0)) * 37) + (this.custom_title != null ? this.custom_title.hashCode() : 0)) * 37) + (this.submit_flag != null ? this.submit_flag.hashCode() : 0)) * 37) + (this.source_name != null ? this.source_name.hashCode() : 0)) * 37) + (this.video_type != null ? this.video_type.hashCode() : 0)) * 37) + (this.video_text != null ? this.video_text.hashCode() : 0)) * 37) + (this.tag_info != null ? this.tag_info.hashCode() : 0)) * 37) + (this.user_nick != null ? this.user_nick.hashCode() : 0)) * 37) + (this.user_icon != null ? this.user_icon.hashCode() : 0);
            this.hashCode = result;
        }
        return result;
    }

    /**
     * Mutable holder for every VideoInfo field, with public fields and chained setters. Its fields
     * are declared in a different order from the message's; that does not matter, because the
     * constructors and the copy code address them by name.
     */
    public static final class Builder extends Message.Builder<VideoInfo> {
        public ByteString battle_id;
        public Integer game_id;
        public Integer game_time;
        public ByteString user_nick;
        public Integer uin;
        public Integer area_id;
        public Integer video_size;
        public ByteString vid;
        public Integer video_type;
        public Integer game_icon;
        public Integer related_videos;
        public Integer share_time;
        public Integer video_views;
        public Integer video_time;
        public Integer accout_id;
        public Integer praise_num;
        public ByteString tag_info;
        public ByteString url;
        public List<Integer> user_list;
        public ByteString uuid;
        public Integer submit_flag;
        public ByteString game_mode;
        public ByteString video_text;
        public ByteString game_name;
        public ByteString user_icon;
        public CustomTagInfo custom_tag;
        public CustomTitleInfo custom_title;
        public ByteString source_name;

        /**
         * Starts a builder from an existing message: super(message) hands the message to
         * Message.Builder, and when message is non-null each field is copied across. A null
         * message leaves every field null, the same as the no-argument constructor.
         */
        public Builder(VideoInfo message) {
            super(message);
            if (message != null) {
                this.vid = message.vid;
                this.uin = message.uin;
                this.accout_id = message.accout_id;
                this.area_id = message.area_id;
                this.game_icon = message.game_icon;
                this.game_name = message.game_name;
                this.battle_id = message.battle_id;
                this.game_mode = message.game_mode;
                this.url = message.url;
                this.video_time = message.video_time;
                this.game_time = message.game_time;
                this.share_time = message.share_time;
                this.related_videos = message.related_videos;
                this.video_views = message.video_views;
                // The only field taken through copyOf rather than by plain assignment.
                this.user_list = VideoInfo.copyOf(message.user_list);
                this.uuid = message.uuid;
                this.video_size = message.video_size;
                this.game_id = message.game_id;
                this.praise_num = message.praise_num;
                this.custom_tag = message.custom_tag;
                this.custom_title = message.custom_title;
                this.submit_flag = message.submit_flag;
                this.source_name = message.source_name;
                this.video_type = message.video_type;
                this.video_text = message.video_text;
                this.tag_info = message.tag_info;
                this.user_nick = message.user_nick;
                this.user_icon = message.user_icon;
            }
        }

        public Builder() {
        }

        /**
         * Each setter stores its argument unchanged, nulls included, and returns this so calls
         * chain, for example new Builder().vid(v).url(u).video_time(t).share_time(s).build().
         */
        public Builder vid(ByteString vid) {
            this.vid = vid;
            return this;
        }

        public Builder uin(Integer uin) {
            this.uin = uin;
            return this;
        }

        public Builder accout_id(Integer accout_id) {
            this.accout_id = accout_id;
            return this;
        }

        public Builder area_id(Integer area_id) {
            this.area_id = area_id;
            return this;
        }

        public Builder game_icon(Integer game_icon) {
            this.game_icon = game_icon;
            return this;
        }

        public Builder game_name(ByteString game_name) {
            this.game_name = game_name;
            return this;
        }

        public Builder battle_id(ByteString battle_id) {
            this.battle_id = battle_id;
            return this;
        }

        public Builder game_mode(ByteString game_mode) {
            this.game_mode = game_mode;
            return this;
        }

        public Builder url(ByteString url) {
            this.url = url;
            return this;
        }

        public Builder video_time(Integer video_time) {
            this.video_time = video_time;
            return this;
        }

        public Builder game_time(Integer game_time) {
            this.game_time = game_time;
            return this;
        }

        public Builder share_time(Integer share_time) {
            this.share_time = share_time;
            return this;
        }

        public Builder related_videos(Integer related_videos) {
            this.related_videos = related_videos;
            return this;
        }

        public Builder video_views(Integer video_views) {
            this.video_views = video_views;
            return this;
        }

        /**
         * The only setter that filters its argument: checkForNulls from Message.Builder inspects
         * the list for null elements before it is stored.
         */
        public Builder user_list(List<Integer> user_list) {
            this.user_list = checkForNulls(user_list);
            return this;
        }

        public Builder uuid(ByteString uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder video_size(Integer video_size) {
            this.video_size = video_size;
            return this;
        }

        public Builder game_id(Integer game_id) {
            this.game_id = game_id;
            return this;
        }

        public Builder praise_num(Integer praise_num) {
            this.praise_num = praise_num;
            return this;
        }

        public Builder custom_tag(CustomTagInfo custom_tag) {
            this.custom_tag = custom_tag;
            return this;
        }

        public Builder custom_title(CustomTitleInfo custom_title) {
            this.custom_title = custom_title;
            return this;
        }

        public Builder submit_flag(Integer submit_flag) {
            this.submit_flag = submit_flag;
            return this;
        }

        public Builder source_name(ByteString source_name) {
            this.source_name = source_name;
            return this;
        }

        public Builder video_type(Integer video_type) {
            this.video_type = video_type;
            return this;
        }

        public Builder video_text(ByteString video_text) {
            this.video_text = video_text;
            return this;
        }

        public Builder tag_info(ByteString tag_info) {
            this.tag_info = tag_info;
            return this;
        }

        public Builder user_nick(ByteString user_nick) {
            this.user_nick = user_nick;
            return this;
        }

        public Builder user_icon(ByteString user_icon) {
            this.user_icon = user_icon;
            return this;
        }

        /**
         * checkRequiredFields runs before construction, so a builder whose vid, url, video_time or
         * share_time is still null yields no message; optional fields may stay null and reach the
         * message as null.
         */
        public VideoInfo build() {
            checkRequiredFields();
            return new VideoInfo(this);
        }
    }
}
