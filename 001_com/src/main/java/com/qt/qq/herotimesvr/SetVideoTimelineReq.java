/*
 * Holds a request to set a video's timeline as a Wire protobuf message. It carries a required
 * VideoInfo and six optional fields: user uin, area id, game id, source, and the raw byte fields
 * uuid and pkg_name. A message is made through the public constructor, which does no checks, or
 * through the Builder, whose build() enforces that video_info is present before calling the
 * private constructor. equals and the cached hashCode compare all seven fields in tag order, and
 * the VideoInfo is compared through its own equals.
 */
package com.qt.qq.herotimesvr;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

import static com.squareup.wire.Message.Datatype.BYTES;
import static com.squareup.wire.Message.Datatype.UINT32;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class SetVideoTimelineReq extends Message {

  public static final Long DEFAULT_USER_UIN = 0L;
  public static final Integer DEFAULT_AREA_ID = 0;
  public static final Integer DEFAULT_GAME_ID = 0;
  public static final Integer DEFAULT_SOURCE = 0;
  /**
   * Bytes fields default to an empty ByteString rather than null when a reader falls back to these
   * constants.
   */
  public static final ByteString DEFAULT_UUID = ByteString.EMPTY;
  public static final ByteString DEFAULT_PKG_NAME = ByteString.EMPTY;

  @ProtoField(tag = 1, type = UINT64)
  public final Long user_uin;

  @ProtoField(tag = 2, type = UINT32)
  public final Integer area_id;

  /**
   * The only required field; it has no type attribute because a nested message field's type is
   * taken from the field's declared class.
   */
  @ProtoField(tag = 3, label = REQUIRED)
  public final VideoInfo video_info;

  @ProtoField(tag = 4, type = UINT32)
  public final Integer game_id;

  @ProtoField(tag = 5, type = UINT32)
  public final Integer source;

  @ProtoField(tag = 6, type = BYTES)
  public final ByteString uuid;

  @ProtoField(tag = 7, type = BYTES)
  public final ByteString pkg_name;

  /**
   * Stores every reference as given and checks nothing, so a request built here can lack the
   * required video_info, unlike one from the Builder.
   */
  public SetVideoTimelineReq(Long user_uin, Integer area_id, VideoInfo video_info, Integer game_id, Integer source, ByteString uuid, ByteString pkg_name) {
    this.user_uin = user_uin;
    this.area_id = area_id;
    this.video_info = video_info;
    this.game_id = game_id;
    this.source = source;
    this.uuid = uuid;
    this.pkg_name = pkg_name;
  }

  private SetVideoTimelineReq(Builder builder) {
    this(builder.user_uin, builder.area_id, builder.video_info, builder.game_id, builder.source, builder.uuid, builder.pkg_name);
    // Copies the builder's unknown-field data onto the new message after the fields are set.
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof SetVideoTimelineReq)) return false;
    SetVideoTimelineReq o = (SetVideoTimelineReq) other;
    return equals(user_uin, o.user_uin)
        && equals(area_id, o.area_id)
        && equals(video_info, o.video_info)
        && equals(game_id, o.game_id)
        && equals(source, o.source)
        && equals(uuid, o.uuid)
        && equals(pkg_name, o.pkg_name);
  }

  @Override
  public int hashCode() {
    // Uses the same cache scheme as the other messages, where 0 means not yet computed, so a true
    // hash of 0 is recomputed on each call.
    int result = hashCode;
    if (result == 0) {
      result = user_uin != null ? user_uin.hashCode() : 0;
      result = result * 37 + (area_id != null ? area_id.hashCode() : 0);
      // The nested message adds its own hash here, so two requests hash alike only when their
      // VideoInfo values hash alike.
      result = result * 37 + (video_info != null ? video_info.hashCode() : 0);
      result = result * 37 + (game_id != null ? game_id.hashCode() : 0);
      result = result * 37 + (source != null ? source.hashCode() : 0);
      result = result * 37 + (uuid != null ? uuid.hashCode() : 0);
      result = result * 37 + (pkg_name != null ? pkg_name.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<SetVideoTimelineReq> {

    public Long user_uin;
    public Integer area_id;
    public VideoInfo video_info;
    public Integer game_id;
    public Integer source;
    public ByteString uuid;
    public ByteString pkg_name;

    public Builder() {
    }

    public Builder(SetVideoTimelineReq message) {
      super(message);
      // A null message leaves every field null, the same as the no-arg constructor.
      if (message == null) return;
      this.user_uin = message.user_uin;
      this.area_id = message.area_id;
      // The VideoInfo and ByteString references are shared with the source message, not copied.
      this.video_info = message.video_info;
      this.game_id = message.game_id;
      this.source = message.source;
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

    public Builder video_info(VideoInfo video_info) {
      this.video_info = video_info;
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

    public Builder uuid(ByteString uuid) {
      this.uuid = uuid;
      return this;
    }

    public Builder pkg_name(ByteString pkg_name) {
      this.pkg_name = pkg_name;
      return this;
    }

    @Override
    public SetVideoTimelineReq build() {
      // Throws when video_info is still null; the optional fields may all be left unset.
      checkRequiredFields();
      return new SetVideoTimelineReq(this);
    }
  }
}
