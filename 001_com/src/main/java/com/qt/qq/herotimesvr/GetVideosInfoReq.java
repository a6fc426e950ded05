/*
 * Asks for details of specific videos, named by a repeated list of byte-string ids, as an
 * immutable Wire protobuf message, with optional user, area, game, tag flag, source and
 * byte-string identifiers. Builder gathers the fields through chained setters, and build hands
 * them straight to the private constructor, which forwards them to the public one. Since no field
 * is REQUIRED, build performs no field check, so even a request with nothing set builds. equals
 * and hashCode cover all eight fields.
 */
package com.qt.qq.herotimesvr;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

import static com.squareup.wire.Message.Datatype.BYTES;
import static com.squareup.wire.Message.Datatype.UINT32;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REPEATED;

public final class GetVideosInfoReq extends Message {

  /**
   * Defaults are not applied: unset scalars and byte strings stay null in both Builder and
   * message.
   */
  public static final Long DEFAULT_USER_UIN = 0L;
  public static final Integer DEFAULT_AREA_ID = 0;
  public static final List<ByteString> DEFAULT_VID_LIST = Collections.emptyList();
  public static final Integer DEFAULT_GAME_ID = 0;
  public static final Integer DEFAULT_NEED_TAG = 0;
  public static final Integer DEFAULT_SOURCE = 0;
  public static final ByteString DEFAULT_UUID = ByteString.EMPTY;
  public static final ByteString DEFAULT_PKG_NAME = ByteString.EMPTY;

  @ProtoField(tag = 1, type = UINT64)
  public final Long user_uin;

  /**
   * 大区ID
   */
  @ProtoField(tag = 2, type = UINT32)
  public final Integer area_id;

  /**
   * 视频列表
   */
  @ProtoField(label = REPEATED, tag = 3, type = BYTES)
  public final List<ByteString> vid_list;

  /**
   * GameID
   */
  @ProtoField(tag = 4, type = UINT32)
  public final Integer game_id;

  /**
   * 是否需要标签
   */
  @ProtoField(tag = 5, type = UINT32)
  public final Integer need_tag;

  /**
   * 视频列表来源
   */
  @ProtoField(tag = 6, type = UINT32)
  public final Integer source;

  /**
   * 用户唯一标识
   */
  @ProtoField(tag = 7, type = BYTES)
  public final ByteString uuid;

  /**
   * 包名
   */
  @ProtoField(tag = 8, type = BYTES)
  public final ByteString pkg_name;

  public GetVideosInfoReq(Long user_uin, Integer area_id, List<ByteString> vid_list, Integer game_id, Integer need_tag, Integer source, ByteString uuid, ByteString pkg_name) {
    this.user_uin = user_uin;
    this.area_id = area_id;
    // Only the id list goes through immutableCopyOf; uuid and pkg_name, also ByteString, are
    // stored as passed.
    this.vid_list = immutableCopyOf(vid_list);
    this.game_id = game_id;
    this.need_tag = need_tag;
    this.source = source;
    this.uuid = uuid;
    this.pkg_name = pkg_name;
  }

  private GetVideosInfoReq(Builder builder) {
    // Order here must track the public constructor: vid_list sits third, between area_id and
    // game_id, and need_tag comes before source, unlike GetVideoTimelineReq, where source precedes
    // need_tag.
    this(builder.user_uin, builder.area_id, builder.vid_list, builder.game_id, builder.need_tag, builder.source, builder.uuid, builder.pkg_name);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) return true;
    if (!(obj instanceof GetVideosInfoReq)) return false;
    GetVideosInfoReq o = (GetVideosInfoReq) obj;
    return equals(user_uin, o.user_uin)
        && equals(area_id, o.area_id)
        && equals(vid_list, o.vid_list)
        && equals(game_id, o.game_id)
        && equals(need_tag, o.need_tag)
        && equals(source, o.source)
        && equals(uuid, o.uuid)
        && equals(pkg_name, o.pkg_name);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // vid_list contributes 1 when null and the scalars 0; e.g. with every field null the hash is
    // 1*37^5 = 69343957, which is nonzero, so it is cached.
    return result != 0 ? result : (hashCode = ((((((((user_uin != null ? user_uin.hashCode() : 0) * 37 + (area_id != null ? area_id.hashCode() : 0)) * 37 + (vid_list != null ? vid_list.hashCode() : 1)) * 37 + (game_id != null ? game_id.hashCode() : 0)) * 37 + (need_tag != null ? need_tag.hashCode() : 0)) * 37 + (source != null ? source.hashCode() : 0)) * 37 + (uuid != null ? uuid.hashCode() : 0)) * 37 + (pkg_name != null ? pkg_name.hashCode() : 0)));
  }

  public static final class Builder extends Message.Builder<GetVideosInfoReq> {

    public Long user_uin;
    public Integer area_id;
    public List<ByteString> vid_list;
    public Integer game_id;
    public Integer need_tag;
    public Integer source;
    public ByteString uuid;
    public ByteString pkg_name;

    public Builder() {
      super();
    }

    public Builder(GetVideosInfoReq message) {
      super(message);
      if (message == null) return;
      this.user_uin = message.user_uin;
      this.area_id = message.area_id;
      // A null message leaves the Builder empty; otherwise the list is taken through copyOf and
      // the rest are assigned directly.
      this.vid_list = copyOf(message.vid_list);
      this.game_id = message.game_id;
      this.need_tag = message.need_tag;
      this.source = message.source;
      this.uuid = message.uuid;
      this.pkg_name = message.pkg_name;
    }

    /**
     * user_uin is UINT64 held in a Long, so an unsigned value above Long.MAX_VALUE reads as
     * negative.
     */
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
     * 视频列表
     */
    public Builder vid_list(List<ByteString> vid_list) {
      // checkForNulls rejects a list with a null id element; duplicate ids are kept as given,
      // since nothing here removes them.
      this.vid_list = checkForNulls(vid_list);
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
     * 是否需要标签
     */
    public Builder need_tag(Integer need_tag) {
      this.need_tag = need_tag;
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
    public GetVideosInfoReq build() {
      // There is no checkRequiredFields call because no field is REQUIRED, so every field of the
      // result may be null.
      return new GetVideosInfoReq(this);
    }
  }
}
