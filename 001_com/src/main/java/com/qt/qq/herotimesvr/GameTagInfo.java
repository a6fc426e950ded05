/*
 * Holds a tag's extra data as a repeated list of byte-string key/value pairs, each pair being a
 * nested KVInfo message with its own Builder. A GameTagInfo is built from a list of KVInfo, and
 * each KVInfo from its key and value. Build on either Builder needs no field set, since none is
 * REQUIRED. Equality and hashing follow the list for the outer message and both byte strings for a
 * pair.
 */
package com.qt.qq.herotimesvr;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

import static com.squareup.wire.Message.Datatype.BYTES;
import static com.squareup.wire.Message.Label.REPEATED;

/**
 * 标签的附加信息(通用KV格式)
 */
public final class GameTagInfo extends Message {

  public static final List<KVInfo> DEFAULT_KV_LIST = Collections.emptyList();

  @ProtoField(label = REPEATED, tag = 1, messageType = KVInfo.class)
  public final List<KVInfo> kv_list;

  public GameTagInfo(List<KVInfo> kv_list) {
    // Unlike a plain field assignment, the list goes through the base-class immutableCopyOf before
    // it is stored.
    this.kv_list = immutableCopyOf(kv_list);
  }

  private GameTagInfo(Builder builder) {
    this(builder.kv_list);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) return true;
    if (!(obj instanceof GameTagInfo)) return false;
    GameTagInfo o = (GameTagInfo) obj;
    return equals(kv_list, o.kv_list);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // A null list hashes to 1, the same as an empty list under the List hashCode contract, so both
    // cache as 1; only a list whose hash is 0 is recomputed on each call.
    return result != 0 ? result : (hashCode = kv_list != null ? kv_list.hashCode() : 1);
  }

  public static final class Builder extends Message.Builder<GameTagInfo> {

    public List<KVInfo> kv_list;

    public Builder() {
      super();
    }

    public Builder(GameTagInfo message) {
      super(message);
      if (message == null) return;
      this.kv_list = copyOf(message.kv_list);
    }

    /**
     * KV列表
     */
    public Builder kv_list(List<KVInfo> kv_list) {
      // checkForNulls vets the elements, so a list containing a null KVInfo is refused at this
      // setter rather than later.
      this.kv_list = checkForNulls(kv_list);
      return this;
    }

    @Override
    public GameTagInfo build() {
      return new GameTagInfo(this);
    }
  }

  public static final class KVInfo extends Message {

    public static final ByteString DEFAULT_KEY = ByteString.EMPTY;
    public static final ByteString DEFAULT_VALUE = ByteString.EMPTY;

    /**
     * KEY
     */
    @ProtoField(tag = 1, type = BYTES)
    public final ByteString key;

    /**
     * VALUE
     */
    @ProtoField(tag = 2, type = BYTES)
    public final ByteString value;

    public KVInfo(ByteString key, ByteString value) {
      this.key = key;
      this.value = value;
    }

    private KVInfo(Builder builder) {
      this(builder.key, builder.value);
      setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
      if (obj == this) return true;
      if (!(obj instanceof KVInfo)) return false;
      KVInfo o = (KVInfo) obj;
      return equals(key, o.key)
          && equals(value, o.value);
    }

    @Override
    public int hashCode() {
      int result = hashCode;
      // A null key or value contributes 0, so a pair with both unset hashes to 0 and is recomputed
      // on every call instead of being cached.
      return result != 0 ? result : (hashCode = (key != null ? key.hashCode() : 0) * 37 + (value != null ? value.hashCode() : 0));
    }

    public static final class Builder extends Message.Builder<KVInfo> {

      public ByteString key;
      public ByteString value;

      public Builder() {
        super();
      }

      public Builder(KVInfo message) {
        super(message);
        if (message == null) return;
        this.key = message.key;
        this.value = message.value;
      }

      /**
       * KEY
       */
      public Builder key(ByteString key) {
        this.key = key;
        return this;
      }

      /**
       * VALUE
       */
      public Builder value(ByteString value) {
        this.value = value;
        return this;
      }

      @Override
      public KVInfo build() {
        return new KVInfo(this);
      }
    }
  }
}
