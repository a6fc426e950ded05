/*
 * Holds the reply to a request for video information as a Wire protobuf message: a required
 * numeric result code, an optional 64-bit user uin and area id, and a repeated list of VideoInfo
 * entries. Instances are immutable once made, either directly through the public constructor or
 * through the nested Builder. The Builder's build step checks the required result and then hands
 * its fields to the private constructor. Equality and the cached hash both cover all four fields
 * in tag order.
 */
package com.qt.qq.herotimesvr;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.UINT32;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REPEATED;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class GetVideosInfoRsp extends Message {

  public static final Integer DEFAULT_RESULT = 0;
  public static final Long DEFAULT_USER_UIN = 0L;
  public static final Integer DEFAULT_AREA_ID = 0;
  /**
   * Unset fields stay null on the message; these constants give the protobuf default a reader can
   * fall back to in that case.
   */
  public static final List<VideoInfo> DEFAULT_VIDEO_INFO_LIST = Collections.emptyList();

  @ProtoField(tag = 1, type = UINT32, label = REQUIRED)
  public final Integer result;

  @ProtoField(tag = 2, type = UINT64)
  public final Long user_uin;

  @ProtoField(tag = 3, type = UINT32)
  public final Integer area_id;

  @ProtoField(tag = 4, label = REPEATED, messageType = VideoInfo.class)
  public final List<VideoInfo> video_info_list;

  public GetVideosInfoRsp(Integer result, Long user_uin, Integer area_id, List<VideoInfo> video_info_list) {
    this.result = result;
    this.user_uin = user_uin;
    this.area_id = area_id;
    // The list is stored as an immutable copy, so later changes to the caller's list do not show
    // through the message.
    this.video_info_list = immutableCopyOf(video_info_list);
  }

  private GetVideosInfoRsp(Builder builder) {
    this(builder.result, builder.user_uin, builder.area_id, builder.video_info_list);
    // Runs after the field copy so the builder's unknown-field data is carried onto the message as
    // well.
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof GetVideosInfoRsp)) return false;
    GetVideosInfoRsp o = (GetVideosInfoRsp) other;
    return equals(result, o.result)
        && equals(user_uin, o.user_uin)
        && equals(area_id, o.area_id)
        && equals(video_info_list, o.video_info_list);
  }

  @Override
  public int hashCode() {
    // The inherited hashCode field caches the value, with 0 meaning not yet computed, so a hash
    // that really comes out as 0 is recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = this.result != null ? this.result.hashCode() : 0;
      result = result * 37 + (user_uin != null ? user_uin.hashCode() : 0);
      result = result * 37 + (area_id != null ? area_id.hashCode() : 0);
      // Worked example: result 0, uin 5, area 2 and an empty list give 0, then 5, then 5*37+2 =
      // 187, then 187*37+1 = 6920, since an empty list hashes to 1.
      result = result * 37 + (video_info_list != null ? video_info_list.hashCode() : 1);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<GetVideosInfoRsp> {

    public Integer result;
    public Long user_uin;
    public Integer area_id;
    public List<VideoInfo> video_info_list;

    public Builder() {
    }

    public Builder(GetVideosInfoRsp message) {
      super(message);
      if (message == null) return;
      this.result = message.result;
      this.user_uin = message.user_uin;
      this.area_id = message.area_id;
      // The builder gets its own copy, so editing the list here never touches the message it came
      // from.
      this.video_info_list = copyOf(message.video_info_list);
    }

    public Builder result(Integer result) {
      this.result = result;
      return this;
    }

    public Builder user_uin(Long user_uin) {
      this.user_uin = user_uin;
      return this;
    }

    public Builder area_id(Integer area_id) {
      this.area_id = area_id;
      return this;
    }

    public Builder video_info_list(List<VideoInfo> video_info_list) {
      // checkForNulls guards the list against null elements before it is kept.
      this.video_info_list = checkForNulls(video_info_list);
      return this;
    }

    @Override
    public GetVideosInfoRsp build() {
      // Fails when result is unset, because tag 1 is marked REQUIRED.
      checkRequiredFields();
      return new GetVideosInfoRsp(this);
    }
  }
}
