/*
 * Returns the outcome of a video timeline fetch as an immutable Wire protobuf message: a required
 * result code, the user and area it concerns, the list of VideoInfo entries fetched, a count, and
 * an end time as seconds plus microseconds. Builder collects the fields, and build checks that
 * result is set before the private constructor forwards them to the public one, which stores the
 * list through immutableCopyOf. equals and hashCode include the list, so two replies differ if any
 * entry differs.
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

public final class GetVideoTimelineRsp extends Message {

  /**
   * None of these defaults is applied by the constructor or Builder; an unset scalar stays null.
   */
  public static final Integer DEFAULT_RESULT = 0;
  public static final Long DEFAULT_USER_UIN = 0L;
  public static final Integer DEFAULT_AREA_ID = 0;
  public static final List<VideoInfo> DEFAULT_VIDEO_LIST = Collections.emptyList();
  public static final Integer DEFAULT_TOTAL_NUM = 0;
  public static final Integer DEFAULT_END_SEC = 0;
  public static final Integer DEFAULT_END_USEC = 0;

  /**
   * 结果码
   */
  @ProtoField(label = REQUIRED, tag = 1, type = UINT32)
  public final Integer result;

  /**
   * UINT64 held in a Long, so an unsigned value above Long.MAX_VALUE reads as negative.
   */
  @ProtoField(tag = 2, type = UINT64)
  public final Long user_uin;

  /**
   * 大区ID
   */
  @ProtoField(tag = 3, type = UINT32)
  public final Integer area_id;

  /**
   * 本次请求拉到的视频列表
   */
  @ProtoField(label = REPEATED, tag = 4, messageType = VideoInfo.class)
  public final List<VideoInfo> video_list;

  /**
   * 此次有多少个视频
   */
  @ProtoField(tag = 5, type = UINT32)
  public final Integer total_num;

  /**
   * 结束秒
   */
  @ProtoField(tag = 6, type = UINT32)
  public final Integer end_sec;

  /**
   * 结束微秒
   */
  @ProtoField(tag = 7, type = UINT32)
  public final Integer end_usec;

  /**
   * total_num is stored separately from video_list, and nothing here checks it against
   * video_list.size().
   */
  public GetVideoTimelineRsp(Integer result, Long user_uin, Integer area_id, List<VideoInfo> video_list, Integer total_num, Integer end_sec, Integer end_usec) {
    this.result = result;
    this.user_uin = user_uin;
    this.area_id = area_id;
    this.video_list = immutableCopyOf(video_list);
    this.total_num = total_num;
    this.end_sec = end_sec;
    this.end_usec = end_usec;
  }

  private GetVideoTimelineRsp(Builder builder) {
    this(builder.result, builder.user_uin, builder.area_id, builder.video_list, builder.total_num, builder.end_sec, builder.end_usec);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) return true;
    if (!(obj instanceof GetVideoTimelineRsp)) return false;
    GetVideoTimelineRsp o = (GetVideoTimelineRsp) obj;
    return equals(result, o.result)
        && equals(user_uin, o.user_uin)
        && equals(area_id, o.area_id)
        && equals(video_list, o.video_list)
        && equals(total_num, o.total_num)
        && equals(end_sec, o.end_sec)
        && equals(end_usec, o.end_usec);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // The list term falls back to 1 when null, the scalars to 0; e.g. result=0 with every other
    // field null gives 0, 0, 0, then 1, 37, 1369, 50653, so the hash is 37^3 = 50653.
    return result != 0 ? result : (hashCode = (((((((this.result != null ? this.result.hashCode() : 0) * 37 + (user_uin != null ? user_uin.hashCode() : 0)) * 37 + (area_id != null ? area_id.hashCode() : 0)) * 37 + (video_list != null ? video_list.hashCode() : 1)) * 37 + (total_num != null ? total_num.hashCode() : 0)) * 37 + (end_sec != null ? end_sec.hashCode() : 0)) * 37 + (end_usec != null ? end_usec.hashCode() : 0)));
  }

  public static final class Builder extends Message.Builder<GetVideoTimelineRsp> {

    public Integer result;
    public Long user_uin;
    public Integer area_id;
    public List<VideoInfo> video_list;
    public Integer total_num;
    public Integer end_sec;
    public Integer end_usec;

    public Builder() {
      super();
    }

    public Builder(GetVideoTimelineRsp message) {
      super(message);
      if (message == null) return;
      this.result = message.result;
      this.user_uin = message.user_uin;
      this.area_id = message.area_id;
      // The list is taken through copyOf while the scalars are assigned directly; a null message
      // leaves every Builder field null.
      this.video_list = copyOf(message.video_list);
      this.total_num = message.total_num;
      this.end_sec = message.end_sec;
      this.end_usec = message.end_usec;
    }

    /**
     * 结果码
     */
    public Builder result(Integer result) {
      this.result = result;
      return this;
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
     * 本次请求拉到的视频列表
     */
    public Builder video_list(List<VideoInfo> video_list) {
      // checkForNulls refuses a list containing a null VideoInfo element; a null list itself is
      // stored as given.
      this.video_list = checkForNulls(video_list);
      return this;
    }

    /**
     * 此次有多少个视频
     */
    public Builder total_num(Integer total_num) {
      this.total_num = total_num;
      return this;
    }

    /**
     * 结束秒
     */
    public Builder end_sec(Integer end_sec) {
      this.end_sec = end_sec;
      return this;
    }

    /**
     * 结束微秒
     */
    public Builder end_usec(Integer end_usec) {
      this.end_usec = end_usec;
      return this;
    }

    @Override
    public GetVideoTimelineRsp build() {
      // Only result is REQUIRED, so a reply with an empty or absent video_list still builds.
      checkRequiredFields();
      return new GetVideoTimelineRsp(this);
    }
  }
}
