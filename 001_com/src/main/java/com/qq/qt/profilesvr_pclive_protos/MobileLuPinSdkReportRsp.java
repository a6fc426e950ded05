/*
 * Immutable Wire reply that holds an action/sub_action pair and a UINT32 result, all three
 * REQUIRED. It follows the same flow as the request: a Builder collects the fields, build() checks
 * that they are non-null, and the private constructor delegates to the public one and then calls
 * setBuilder.
 */
package com.qq.qt.profilesvr_pclive_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class MobileLuPinSdkReportRsp extends Message {

  public static final String DEFAULT_ACTION = "";
  public static final String DEFAULT_SUB_ACTION = "";
  public static final Integer DEFAULT_RESULT = 0;

  @ProtoField(tag = 1, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
  public final String action;

  @ProtoField(tag = 2, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
  public final String sub_action;

  /**
   * UINT32 is held in a signed Integer, so wire values of 2^31 and above read as negative.
   */
  @ProtoField(tag = 3, type = Message.Datatype.UINT32, label = Message.Label.REQUIRED)
  public final Integer result;

  public MobileLuPinSdkReportRsp(String action, String sub_action, Integer result) {
    this.action = action;
    this.sub_action = sub_action;
    this.result = result;
  }

  private MobileLuPinSdkReportRsp(Builder builder) {
    this(builder.action, builder.sub_action, builder.result);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof MobileLuPinSdkReportRsp)) return false;
    MobileLuPinSdkReportRsp other = (MobileLuPinSdkReportRsp) o;
    return equals(action, other.action)
        && equals(sub_action, other.sub_action)
        && equals(result, other.result);
  }

  @Override
  public int hashCode() {
    // The hash is cached with 0 meaning uncomputed. For example, action "", sub_action "" and
    // result 0 give 0, then 0*37+0 = 0, then 0*37+0 = 0, so such a reply is recomputed on every
    // call.
    int result = hashCode;
    if (result == 0) {
      result = action != null ? action.hashCode() : 0;
      result = result * 37 + (sub_action != null ? sub_action.hashCode() : 0);
      // this.result is needed because the local variable result hides the field of the same name.
      result = result * 37 + (this.result != null ? this.result.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<MobileLuPinSdkReportRsp> {

    public String action;
    public String sub_action;
    public Integer result;

    public Builder() {
    }

    public Builder(MobileLuPinSdkReportRsp message) {
      super(message);
      if (message == null) return;
      this.action = message.action;
      this.sub_action = message.sub_action;
      this.result = message.result;
    }

    public Builder action(String action) {
      this.action = action;
      return this;
    }

    public Builder sub_action(String sub_action) {
      this.sub_action = sub_action;
      return this;
    }

    public Builder result(Integer result) {
      this.result = result;
      return this;
    }

    @Override
    public MobileLuPinSdkReportRsp build() {
      checkRequiredFields();
      return new MobileLuPinSdkReportRsp(this);
    }
  }
}
