/*
 * Holds the reply to a timeline-setting request as a Wire protobuf message with a required result
 * code and an optional user uin and area id. A message is made through the public constructor or
 * through the Builder, whose build() checks that result is set. equals and the cached hashCode
 * cover all three fields.
 */
package com.qt.qq.herotimesvr;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.UINT32;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class SetVideoTimelineRsp extends Message {

  public static final Integer DEFAULT_RESULT = 0;
  public static final Long DEFAULT_USER_UIN = 0L;
  public static final Integer DEFAULT_AREA_ID = 0;

  @ProtoField(tag = 1, type = UINT32, label = REQUIRED)
  public final Integer result;

  @ProtoField(tag = 2, type = UINT64)
  public final Long user_uin;

  @ProtoField(tag = 3, type = UINT32)
  public final Integer area_id;

  public SetVideoTimelineRsp(Integer result, Long user_uin, Integer area_id) {
    this.result = result;
    this.user_uin = user_uin;
    this.area_id = area_id;
  }

  private SetVideoTimelineRsp(Builder builder) {
    this(builder.result, builder.user_uin, builder.area_id);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof SetVideoTimelineRsp)) return false;
    SetVideoTimelineRsp o = (SetVideoTimelineRsp) other;
    return equals(result, o.result)
        && equals(user_uin, o.user_uin)
        && equals(area_id, o.area_id);
  }

  @Override
  public int hashCode() {
    // The cached value is reused unless it is 0, which marks it as not yet computed.
    int result = hashCode;
    if (result == 0) {
      result = this.result != null ? this.result.hashCode() : 0;
      result = result * 37 + (user_uin != null ? user_uin.hashCode() : 0);
      // Worked example: result 1, a null uin and area 3 give 1, then 1*37+0 = 37, then 37*37+3 =
      // 1372.
      result = result * 37 + (area_id != null ? area_id.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<SetVideoTimelineRsp> {

    public Integer result;
    public Long user_uin;
    public Integer area_id;

    public Builder() {
    }

    public Builder(SetVideoTimelineRsp message) {
      super(message);
      // A null source message leaves every builder field null.
      if (message == null) return;
      this.result = message.result;
      this.user_uin = message.user_uin;
      this.area_id = message.area_id;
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

    @Override
    public SetVideoTimelineRsp build() {
      // Fails when result is null, because tag 1 is marked REQUIRED, while uin and area may stay
      // unset.
      checkRequiredFields();
      return new SetVideoTimelineRsp(this);
    }
  }
}
