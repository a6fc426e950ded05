/*
 * Describes a request for video timeline entries as an immutable Wire protobuf message. Four
 * fields are REQUIRED: type, a start time given as whole seconds plus microseconds, and a count;
 * the rest, such as game, source, the tag flag and the byte-string identifiers, are optional.
 * Callers fill a Builder with chained setters, and build checks the required fields before the
 * private constructor passes all eleven values, in declaration order, to the public one. equals
 * and hashCode cover every field.
 */
package com.qt.qq.herotimesvr;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

import static com.squareup.wire.Message.Datatype.BYTES;
import static com.squareup.wire.Message.Datatype.UINT32;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class GetVideoTimelineReq extends Message {

  /**
   * Unset fields are left null; neither the constructor nor Builder substitutes these constants.
   */
  public static final Long DEFAULT_USER_UIN = 0L;
  public static final Integer DEFAULT_AREA_ID = 0;
  public static final Integer DEFAULT_TYPE = 0;
  public static final Integer DEFAULT_BEGIN_SEC = 0;
  public static final Integer DEFAULT_BEGIN_USEC = 0;
  public static final Integer DEFAULT_NUM = 0;
  public static final Integer DEFAULT_GAME_ID = 0;
  public static final Integer DEFAULT_SOURCE = 0;
  public static final Integer DEFAULT_NEED_TAG = 0;
  public static final ByteString DEFAULT_UUID = ByteString.EMPTY;
  public static final ByteString DEFAULT_PKG_NAME = ByteString.EMPTY;

  /**
   * UINT64 held in a Java Long, so an unsigned value above Long.MAX_VALUE arrives negative.
   */
  @ProtoField(tag = 1, type = UINT64)
  public final Long user_uin;

  /**
   * 大区ID
   */
  @ProtoField(tag = 2, type = UINT32)
  public final Integer area_id;

  /**
   * 类型
   */
  @ProtoField(label = REQUIRED, tag = 3, type = UINT32)
  public final Integer type;

  /**
   * 起始秒
   */
  @ProtoField(label = REQUIRED, tag = 4, type = UINT32)
  public final Integer begin_sec;

  /**
   * 起始微秒
   */
  @ProtoField(label = REQUIRED, tag = 5, type = UINT32)
  public final Integer begin_usec;

  /**
   * 数量
   */
  @ProtoField(label = REQUIRED, tag = 6, type = UINT32)
  public final Integer num;

  /**
   * GameID
   */
  @ProtoField(tag = 7, type = UINT32)
  public final Integer game_id;

  /**
   * 视频列表来源
   */
  @ProtoField(tag = 8, type = UINT32)
  public final Integer source;

  /**
   * 是否需要标签
   */
  @ProtoField(tag = 9, type = UINT32)
  public final Integer need_tag;

  /**
   * 用户唯一标识
   */
  @ProtoField(tag = 10, type = BYTES)
  public final ByteString uuid;

  /**
   * 包名
   */
  @ProtoField(tag = 11, type = BYTES)
  public final ByteString pkg_name;

  /**
   * Takes the fields positionally, and seven neighbours share the type Integer (type, begin_sec,
   * begin_usec, num, game_id, source, need_tag), so swapping two of them compiles without error;
   * the private Builder constructor passes them in exactly this order.
   */
  public GetVideoTimelineReq(Long user_uin, Integer area_id, Integer type, Integer begin_sec, Integer begin_usec, Integer num, Integer game_id, Integer source, Integer need_tag, ByteString uuid, ByteString pkg_name) {
    this.user_uin = user_uin;
    this.area_id = area_id;
    this.type = type;
    this.begin_sec = begin_sec;
    this.begin_usec = begin_usec;
    this.num = num;
    this.game_id = game_id;
    this.source = source;
    this.need_tag = need_tag;
    this.uuid = uuid;
    this.pkg_name = pkg_name;
  }

  private GetVideoTimelineReq(Builder builder) {
    // Argument order must match the public constructor's parameter list; setBuilder then hands the
    // builder to the base class once the fields are assigned.
    this(builder.user_uin, builder.area_id, builder.type, builder.begin_sec, builder.begin_usec, builder.num, builder.game_id, builder.source, builder.need_tag, builder.uuid, builder.pkg_name);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) return true;
    if (!(obj instanceof GetVideoTimelineReq)) return false;
    GetVideoTimelineReq o = (GetVideoTimelineReq) obj;
    return equals(user_uin, o.user_uin)
        && equals(area_id, o.area_id)
        && equals(type, o.type)
        && equals(begin_sec, o.begin_sec)
        && equals(begin_usec, o.begin_usec)
        && equals(num, o.num)
        && equals(game_id, o.game_id)
        && equals(source, o.source)
        && equals(need_tag, o.need_tag)
        && equals(uuid, o.uuid)
        && equals(pkg_name, o.pkg_name);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // Folds the eleven fields left to right as h = h*37 + fieldHash, with null counting as 0 and
    // int overflow wrapping; e.g. with only need_tag=1 set, the result is 1*37*37 = 1369 from the
    // two trailing fields.
    return result != 0 ? result : (hashCode = (((((((((((user_uin != null ? user_uin.hashCode() : 0) * 37 + (area_id != null ? area_id.hashCode() : 0)) * 37 + (type != null ? type.hashCode() : 0)) * 37 + (begin_sec != null ? begin_sec.hashCode() : 0)) * 37 + (begin_usec != null ? begin_usec.hashCode() : 0)) * 37 + (num != null ? num.hashCode() : 0)) * 37 + (game_id != null ? game_id.hashCode() : 0)) * 37 + (source != null ? source.hashCode() : 0)) * 37 + (need_tag != null ? need_tag.hashCode() : 0)) * 37 + (uuid != null ? uuid.hashCode() : 0)) * 37 + (pkg_name != null ? pkg_name.hashCode() : 0)));
  }

  public static final class Builder extends Message.Builder<GetVideoTimelineReq> {

    public Long user_uin;
    public Integer area_id;
    public Integer type;
    public Integer begin_sec;
    public Integer begin_usec;
    public Integer num;
    public Integer game_id;
    public Integer source;
    public Integer need_tag;
    public ByteString uuid;
    public ByteString pkg_name;

    public Builder() {
      super();
    }

    /**
     * Starts a Builder from an existing message so a caller can change a few fields, e.g. num, and
     * rebuild; a null message yields an empty Builder.
     */
    public Builder(GetVideoTimelineReq message) {
      super(message);
      if (message == null) return;
      this.user_uin = message.user_uin;
      this.area_id = message.area_id;
      this.type = message.type;
      this.begin_sec = message.begin_sec;
      this.begin_usec = message.begin_usec;
      this.num = message.num;
      this.game_id = message.game_id;
      this.source = message.source;
      this.need_tag = message.need_tag;
      this.uuid = message.uuid;
      this.pkg_name = message.pkg_name;
    }

    public Builder user_uin(Long user_uin) {
      this.user_uin = user_uin;
      return this;
    }

    /**
     * 大区ID
     */
    public Builder area_id(Integer area_id) {
      this.area_id = area_id;
      return this;
    }

    /**
     * 类型
     */
    public Builder type(Integer type) {
      this.type = type;
      return this;
    }

    /**
     * 起始秒
     */
    public Builder begin_sec(Integer begin_sec) {
      this.begin_sec = begin_sec;
      return this;
    }

    /**
     * 起始微秒
     */
    public Builder begin_usec(Integer begin_usec) {
      // No range check happens in this or any setter: a microsecond value of 1000000 or more, or a
      // zero or negative num, is stored as given.
      this.begin_usec = begin_usec;
      return this;
    }

    /**
     * 数量
     */
    public Builder num(Integer num) {
      this.num = num;
      return this;
    }

    /**
     * GameID
     */
    public Builder game_id(Integer game_id) {
      this.game_id = game_id;
      return this;
    }

    /**
     * 视频列表来源
     */
    public Builder source(Integer source) {
      this.source = source;
      return this;
    }

    /**
     * 是否需要标签
     */
    public Builder need_tag(Integer need_tag) {
      this.need_tag = need_tag;
      return this;
    }

    /**
     * 用户唯一标识
     */
    public Builder uuid(ByteString uuid) {
      this.uuid = uuid;
      return this;
    }

    /**
     * 包名
     */
    public Builder pkg_name(ByteString pkg_name) {
      this.pkg_name = pkg_name;
      return this;
    }

    @Override
    public GetVideoTimelineReq build() {
      // Rejects a Builder missing any of type, begin_sec, begin_usec or num; the optional fields
      // may stay null.
      checkRequiredFields();
      return new GetVideoTimelineReq(this);
    }
  }
}
