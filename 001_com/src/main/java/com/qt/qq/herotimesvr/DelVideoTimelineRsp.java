/*
 * Carries a reply as an immutable Wire protobuf message: a required result code plus an optional
 * UINT64 user id and area id. Instances come from the public constructor or from Builder, whose
 * build checks that result is set before the private constructor forwards the builder's fields.
 * equals compares all three fields, and hashCode caches its value in the base-class hashCode
 * field.
 */
package com.qt.qq.herotimesvr;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.UINT32;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class DelVideoTimelineRsp extends Message {

  /**
   * These defaults are not applied here; an unset field stays null in both Builder and message.
   */
  public static final Integer DEFAULT_RESULT = 0;
  public static final Long DEFAULT_USER_UIN = 0L;
  public static final Integer DEFAULT_AREA_ID = 0;

  /**
   * 结果码
   */
  @ProtoField(label = REQUIRED, tag = 1, type = UINT32)
  public final Integer result;

  /**
   * Declared UINT64 but held in a Java Long, so an unsigned value above Long.MAX_VALUE reads as
   * negative.
   */
  @ProtoField(tag = 2, type = UINT64)
  public final Long user_uin;

  /**
   * 大区ID
   */
  @ProtoField(tag = 3, type = UINT32)
  public final Integer area_id;

  public DelVideoTimelineRsp(Integer result, Long user_uin, Integer area_id) {
    this.result = result;
    this.user_uin = user_uin;
    this.area_id = area_id;
  }

  private DelVideoTimelineRsp(Builder builder) {
    this(builder.result, builder.user_uin, builder.area_id);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) return true;
    if (!(obj instanceof DelVideoTimelineRsp)) return false;
    DelVideoTimelineRsp o = (DelVideoTimelineRsp) obj;
    return equals(result, o.result)
        && equals(user_uin, o.user_uin)
        && equals(area_id, o.area_id);
  }

  @Override
  public int hashCode() {
    // Zero means not yet computed, so a hash that works out to 0 is recomputed on every call; e.g.
    // result=1, user_uin=5, area_id=2 gives (1*37+5)*37+2 = 1556.
    int result = hashCode;
    return result != 0 ? result : (hashCode = (((this.result != null ? this.result.hashCode() : 0) * 37 + (user_uin != null ? user_uin.hashCode() : 0)) * 37 + (area_id != null ? area_id.hashCode() : 0)));
  }

  public static final class Builder extends Message.Builder<DelVideoTimelineRsp> {

    public Integer result;
    public Long user_uin;
    public Integer area_id;

    public Builder() {
      super();
    }

    public Builder(DelVideoTimelineRsp message) {
      super(message);
      if (message == null) return;
      this.result = message.result;
      this.user_uin = message.user_uin;
      this.area_id = message.area_id;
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

    @Override
    public DelVideoTimelineRsp build() {
      // result is the only REQUIRED field, so a Builder with a null result fails here before any
      // message is created.
      checkRequiredFields();
      return new DelVideoTimelineRsp(this);
    }
  }
}
