/*
 * Immutable Wire message for a report request: identity fields, device fields, an
 * action/sub_action pair, a repeated string list and an optional client timestamp. Callers fill
 * the nested Builder with chained setters or by copying an existing message. Builder.build() then
 * checks that every REQUIRED field is non-null. Next the private constructor forwards to the
 * public one, which assigns the fields, and passes the builder to the superclass. The hash is
 * computed on the first call and cached in the inherited hashCode field.
 */
package com.qq.qt.profilesvr_pclive_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class MobileLuPinSdkReportReq extends Message {

  /**
   * Default values per field. Nothing in this class applies them, so a field left unset in the
   * builder stays null in the message and does not take these values.
   */
  public static final String DEFAULT_UUID = "";
  public static final Integer DEFAULT_ACCOUNT_TYPE = 0;
  public static final String DEFAULT_OPENID = "";
  public static final Integer DEFAULT_CLIENT_TYPE = 0;
  public static final String DEFAULT_GAME_ID = "";
  public static final String DEFAULT_QQ_OPENID = "";
  public static final String DEFAULT_WX_OPENID = "";
  public static final String DEFAULT_VERSION = "";
  public static final String DEFAULT_MACHINE_TYPE = "";
  public static final String DEFAULT_VIDEOID = "";
  public static final String DEFAULT_ACTION = "";
  public static final String DEFAULT_SUB_ACTION = "";
  public static final List<String> DEFAULT_VALUES = Collections.emptyList();
  public static final String DEFAULT_GPU = "";
  public static final String DEFAULT_CPU = "";
  public static final Long DEFAULT_CLIENT_TIME = 0L;
  public static final String DEFAULT_GAME_NAME = "";

  /**
   * Tags 1 to 5, 8, 9, 11 and 12 are REQUIRED, and Builder.build() refuses to produce a message
   * while any of those nine fields is null. The other eight fields are optional and may stay null.
   */
  @ProtoField(tag = 1, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
  public final String uuid;

  /**
   * UINT32 is held in a signed Integer, so wire values of 2^31 and above show up here as negative
   * numbers.
   */
  @ProtoField(tag = 2, type = Message.Datatype.UINT32, label = Message.Label.REQUIRED)
  public final Integer account_type;

  @ProtoField(tag = 3, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
  public final String openid;

  @ProtoField(tag = 4, type = Message.Datatype.UINT32, label = Message.Label.REQUIRED)
  public final Integer client_type;

  @ProtoField(tag = 5, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
  public final String game_id;

  @ProtoField(tag = 6, type = Message.Datatype.STRING)
  public final String qq_openid;

  @ProtoField(tag = 7, type = Message.Datatype.STRING)
  public final String wx_openid;

  @ProtoField(tag = 8, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
  public final String version;

  @ProtoField(tag = 9, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
  public final String machine_type;

  @ProtoField(tag = 10, type = Message.Datatype.STRING)
  public final String videoid;

  @ProtoField(tag = 11, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
  public final String action;

  @ProtoField(tag = 12, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
  public final String sub_action;

  /**
   * This is the only list in the message and the only REPEATED field; it is encoded as one string
   * entry per element, in list order.
   */
  @ProtoField(tag = 13, type = Message.Datatype.STRING, label = Message.Label.REPEATED)
  public final List<String> values;

  @ProtoField(tag = 14, type = Message.Datatype.STRING)
  public final String gpu;

  @ProtoField(tag = 15, type = Message.Datatype.STRING)
  public final String cpu;

  /**
   * UINT64 is held in a signed Long, so wire values of 2^63 and above read as negative.
   */
  @ProtoField(tag = 16, type = Message.Datatype.UINT64)
  public final Long client_time;

  @ProtoField(tag = 17, type = Message.Datatype.STRING)
  public final String game_name;

  /**
   * Assigns every field as passed and runs no required-field check, so only the builder path
   * enforces the REQUIRED labels. values is the one field wrapped by immutableCopyOf instead of
   * being stored as given.
   */
  public MobileLuPinSdkReportReq(String uuid, Integer account_type, String openid, Integer client_type, String game_id, String qq_openid, String wx_openid, String version, String machine_type, String videoid, String action, String sub_action, List<String> values, String gpu, String cpu, Long client_time, String game_name) {
    this.uuid = uuid;
    this.account_type = account_type;
    this.openid = openid;
    this.client_type = client_type;
    this.game_id = game_id;
    this.qq_openid = qq_openid;
    this.wx_openid = wx_openid;
    this.version = version;
    this.machine_type = machine_type;
    this.videoid = videoid;
    this.action = action;
    this.sub_action = sub_action;
    this.values = immutableCopyOf(values);
    this.gpu = gpu;
    this.cpu = cpu;
    this.client_time = client_time;
    this.game_name = game_name;
  }

  /**
   * Reuses the public constructor so field assignment lives in one place, and only then hands the
   * builder to the superclass through setBuilder.
   */
  private MobileLuPinSdkReportReq(Builder builder) {
    this(builder.uuid, builder.account_type, builder.openid, builder.client_type, builder.game_id, builder.qq_openid, builder.wx_openid, builder.version, builder.machine_type, builder.videoid, builder.action, builder.sub_action, builder.values, builder.gpu, builder.cpu, builder.client_time, builder.game_name);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    // The identity shortcut comes first, then a type check, so null or any other type returns
    // false before a field is read.
    if (o == this) return true;
    if (!(o instanceof MobileLuPinSdkReportReq)) return false;
    MobileLuPinSdkReportReq other = (MobileLuPinSdkReportReq) o;
    // Compares all 17 fields with the null-safe static equals helper inherited from Message; two
    // messages with the same field values are equal whichever constructor made them.
    return equals(uuid, other.uuid)
        && equals(account_type, other.account_type)
        && equals(openid, other.openid)
        && equals(client_type, other.client_type)
        && equals(game_id, other.game_id)
        && equals(qq_openid, other.qq_openid)
        && equals(wx_openid, other.wx_openid)
        && equals(version, other.version)
        && equals(machine_type, other.machine_type)
        && equals(videoid, other.videoid)
        && equals(action, other.action)
        && equals(sub_action, other.sub_action)
        && equals(values, other.values)
        && equals(gpu, other.gpu)
        && equals(cpu, other.cpu)
        && equals(client_time, other.client_time)
        && equals(game_name, other.game_name);
  }

  @Override
  public int hashCode() {
    // The inherited hashCode field caches the result, with 0 meaning not yet computed. A message
    // whose real hash is 0 is recomputed on every call, which gives the same answer because the
    // fields are final.
    int result = hashCode;
    if (result == 0) {
      // Folds the fields in declaration order with multiplier 37, and a null field counts as 0.
      // For example, uuid "a" (hash 97) followed by account_type 1 gives 97*37+1 = 3590 before
      // openid is folded in.
      result = uuid != null ? uuid.hashCode() : 0;
      result = result * 37 + (account_type != null ? account_type.hashCode() : 0);
      result = result * 37 + (openid != null ? openid.hashCode() : 0);
      result = result * 37 + (client_type != null ? client_type.hashCode() : 0);
      result = result * 37 + (game_id != null ? game_id.hashCode() : 0);
      result = result * 37 + (qq_openid != null ? qq_openid.hashCode() : 0);
      result = result * 37 + (wx_openid != null ? wx_openid.hashCode() : 0);
      result = result * 37 + (version != null ? version.hashCode() : 0);
      result = result * 37 + (machine_type != null ? machine_type.hashCode() : 0);
      result = result * 37 + (videoid != null ? videoid.hashCode() : 0);
      result = result * 37 + (action != null ? action.hashCode() : 0);
      result = result * 37 + (sub_action != null ? sub_action.hashCode() : 0);
      // A null values list adds 1 here, unlike every other field, where null adds 0.
      result = result * 37 + (values != null ? values.hashCode() : 1);
      result = result * 37 + (gpu != null ? gpu.hashCode() : 0);
      result = result * 37 + (cpu != null ? cpu.hashCode() : 0);
      result = result * 37 + (client_time != null ? client_time.hashCode() : 0);
      result = result * 37 + (game_name != null ? game_name.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  /**
   * Mutable holder for the same 17 fields. The public fields and the chained setters both write to
   * it, and build() turns its state into an immutable message.
   */
  public static final class Builder extends Message.Builder<MobileLuPinSdkReportReq> {

    public String uuid;
    public Integer account_type;
    public String openid;
    public Integer client_type;
    public String game_id;
    public String qq_openid;
    public String wx_openid;
    public String version;
    public String machine_type;
    public String videoid;
    public String action;
    public String sub_action;
    public List<String> values;
    public String gpu;
    public String cpu;
    public Long client_time;
    public String game_name;

    public Builder() {
    }

    /**
     * After super(message) runs, a null message leaves an empty builder. Otherwise each field is
     * taken from the message: values goes through copyOf, and the rest are shared directly because
     * Strings and boxed numbers are immutable.
     */
    public Builder(MobileLuPinSdkReportReq message) {
      super(message);
      if (message == null) return;
      this.uuid = message.uuid;
      this.account_type = message.account_type;
      this.openid = message.openid;
      this.client_type = message.client_type;
      this.game_id = message.game_id;
      this.qq_openid = message.qq_openid;
      this.wx_openid = message.wx_openid;
      this.version = message.version;
      this.machine_type = message.machine_type;
      this.videoid = message.videoid;
      this.action = message.action;
      this.sub_action = message.sub_action;
      this.values = copyOf(message.values);
      this.gpu = message.gpu;
      this.cpu = message.cpu;
      this.client_time = message.client_time;
      this.game_name = message.game_name;
    }

    public Builder uuid(String uuid) {
      this.uuid = uuid;
      return this;
    }

    public Builder account_type(Integer account_type) {
      this.account_type = account_type;
      return this;
    }

    public Builder openid(String openid) {
      this.openid = openid;
      return this;
    }

    public Builder client_type(Integer client_type) {
      this.client_type = client_type;
      return this;
    }

    public Builder game_id(String game_id) {
      this.game_id = game_id;
      return this;
    }

    public Builder qq_openid(String qq_openid) {
      this.qq_openid = qq_openid;
      return this;
    }

    public Builder wx_openid(String wx_openid) {
      this.wx_openid = wx_openid;
      return this;
    }

    public Builder version(String version) {
      this.version = version;
      return this;
    }

    public Builder machine_type(String machine_type) {
      this.machine_type = machine_type;
      return this;
    }

    public Builder videoid(String videoid) {
      this.videoid = videoid;
      return this;
    }

    public Builder action(String action) {
      this.action = action;
      return this;
    }

    public Builder sub_action(String sub_action) {
      this.sub_action = sub_action;
      return this;
    }

    /**
     * The only setter that validates: the list passes through checkForNulls before it is stored.
     * Writing the public values field directly skips this step.
     */
    public Builder values(List<String> values) {
      this.values = checkForNulls(values);
      return this;
    }

    public Builder gpu(String gpu) {
      this.gpu = gpu;
      return this;
    }

    public Builder cpu(String cpu) {
      this.cpu = cpu;
      return this;
    }

    public Builder client_time(Long client_time) {
      this.client_time = client_time;
      return this;
    }

    public Builder game_name(String game_name) {
      this.game_name = game_name;
      return this;
    }

    @Override
    public MobileLuPinSdkReportReq build() {
      // The required-field check runs before construction, so a builder that still has any
      // REQUIRED field null never reaches the private constructor.
      checkRequiredFields();
      return new MobileLuPinSdkReportReq(this);
    }
  }
}
