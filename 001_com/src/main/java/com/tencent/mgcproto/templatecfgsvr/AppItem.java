/*
 * Represents a Wire protobuf message with six optional fields: two unsigned ints and four byte
 * strings. It is built either directly or through the nested Builder, whose build() passes itself
 * to a private constructor that forwards to the public one and then calls setBuilder. No field is
 * REQUIRED, so build() performs no required-field check and any field may stay null. equals and
 * hashCode cover all six fields in tag order, and the hash is cached in the inherited hashCode
 * field.
 */
package com.tencent.mgcproto.templatecfgsvr;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class AppItem extends Message
{
  /**
   * These are defaults for absent fields; the constructor stores its arguments as given and never
   * substitutes them.
   */
  public static final Integer DEFAULT_CLIENT_VERSION = Integer.valueOf(0);

  public static final ByteString DEFAULT_APPID = ByteString.EMPTY;
  public static final Integer DEFAULT_PLAT_TYPE = Integer.valueOf(0);

  public static final ByteString DEFAULT_APP_PACKAGE_NAME = ByteString.EMPTY;
  public static final ByteString DEFAULT_SYS_VERSION = ByteString.EMPTY;
  public static final ByteString DEFAULT_DEV_TYPE = ByteString.EMPTY;

  @ProtoField(tag=1, type=Message.Datatype.UINT32)
  public final Integer client_version;

  @ProtoField(tag=2, type=Message.Datatype.BYTES)
  public final ByteString appid;

  @ProtoField(tag=3, type=Message.Datatype.UINT32)
  public final Integer plat_type;

  @ProtoField(tag=4, type=Message.Datatype.BYTES)
  public final ByteString app_package_name;

  @ProtoField(tag=5, type=Message.Datatype.BYTES)
  public final ByteString sys_version;

  @ProtoField(tag=6, type=Message.Datatype.BYTES)
  public final ByteString dev_type;

  public AppItem(Integer client_version, ByteString appid, Integer plat_type, ByteString app_package_name, ByteString sys_version, ByteString dev_type)
  {
    this.client_version = client_version;
    this.appid = appid;
    this.plat_type = plat_type;
    this.app_package_name = app_package_name;
    this.sys_version = sys_version;
    this.dev_type = dev_type;
  }

  private AppItem(Builder builder)
  {
    this(builder.client_version, builder.appid, builder.plat_type, builder.app_package_name, builder.sys_version, builder.dev_type);
    setBuilder(builder);
  }

  public boolean equals(Object other)
  {
    boolean equal = true;
    // An identical reference returns true without comparing fields.
    if (other != this)
    {
      if (!(other instanceof AppItem))
        equal = false;
      else {
        AppItem item = (AppItem)other;
        // Each pair goes through the inherited equals helper, and the first mismatch in tag order
        // makes the result false.
        if ((!equals(this.client_version, item.client_version)) || (!equals(this.appid, item.appid)) || (!equals(this.plat_type, item.plat_type)) || (!equals(this.app_package_name, item.app_package_name)) || (!equals(this.sys_version, item.sys_version)) || (!equals(this.dev_type, item.dev_type)))
          equal = false;
      }
    }
    return equal;
  }

  public int hashCode()
  {
    int hash = this.hashCode;
    // Zero marks an uncached hash, so an AppItem with every field null hashes to 0 and is
    // recomputed on every call.
    if (hash == 0)
    {
      // absent fields count as 0
      hash = this.client_version != null ? this.client_version.hashCode() : 0;
      // Example: client_version 5 and everything else null yields 5, 185, 6845, 253265, 9370805
      // and then 346719785. Each step multiplies by 37 before adding the next field's hash.
      hash = hash * 37 + (this.appid != null ? this.appid.hashCode() : 0);
      hash = hash * 37 + (this.plat_type != null ? this.plat_type.hashCode() : 0);
      hash = hash * 37 + (this.app_package_name != null ? this.app_package_name.hashCode() : 0);
      hash = hash * 37 + (this.sys_version != null ? this.sys_version.hashCode() : 0);
      hash = hash * 37 + (this.dev_type != null ? this.dev_type.hashCode() : 0);
      this.hashCode = hash;
    }
    return hash;
  }

  public static final class Builder extends Message.Builder<AppItem>
  {
    public Integer client_version;
    public ByteString appid;
    public Integer plat_type;
    public ByteString app_package_name;
    public ByteString sys_version;
    public ByteString dev_type;

    public Builder()
    {
    }

    public Builder(AppItem item)
    {
      super(item);

      // Passing null gives an empty builder with all six fields null.
      if (item != null)
      {
        this.client_version = item.client_version;
        this.appid = item.appid;
        this.plat_type = item.plat_type;
        this.app_package_name = item.app_package_name;
        this.sys_version = item.sys_version;
        this.dev_type = item.dev_type;
      }
    }

    public AppItem build()
    {
      // Every field is optional, so there is no checkRequiredFields call and even an empty builder
      // produces a message.
      return new AppItem(this);
    }

    /**
     * Each setter assigns its value without validation and returns this, so calls can be chained.
     */
    public Builder client_version(Integer client_version)
    {
      this.client_version = client_version;
      return this;
    }

    public Builder appid(ByteString appid)
    {
      this.appid = appid;
      return this;
    }

    public Builder plat_type(Integer plat_type)
    {
      this.plat_type = plat_type;
      return this;
    }

    public Builder app_package_name(ByteString app_package_name)
    {
      this.app_package_name = app_package_name;
      return this;
    }

    public Builder sys_version(ByteString sys_version)
    {
      this.sys_version = sys_version;
      return this;
    }

    public Builder dev_type(ByteString dev_type)
    {
      this.dev_type = dev_type;
      return this;
    }
  }
}
