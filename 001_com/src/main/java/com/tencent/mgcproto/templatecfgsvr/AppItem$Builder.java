package com.tencent.mgcproto.templatecfgsvr;

import com.squareup.wire.Message$Builder;

import okio.ByteString;

/**
 * Mutable staging for AppItem; setters return this so calls chain.
 */
public final class AppItem$Builder extends Message$Builder<AppItem>
{
  public Integer client_version;
  public ByteString appid;
  public Integer plat_type;
  public ByteString app_package_name;
  public ByteString sys_version;
  public ByteString dev_type;

  public AppItem$Builder()
  {
  }

  public AppItem$Builder(AppItem item)
  {
    // A null item leaves every field unset. All fields are immutable values, so sharing them with
    // item is enough.
    super(item);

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
    // No required-field check here, unlike builders of messages with REQUIRED fields.
    return new AppItem(this);
  }

  public AppItem$Builder client_version(Integer client_version)
  {
    this.client_version = client_version;
    return this;
  }

  public AppItem$Builder appid(ByteString appid)
  {
    this.appid = appid;
    return this;
  }

  public AppItem$Builder plat_type(Integer plat_type)
  {
    this.plat_type = plat_type;
    return this;
  }

  public AppItem$Builder app_package_name(ByteString app_package_name)
  {
    this.app_package_name = app_package_name;
    return this;
  }

  public AppItem$Builder sys_version(ByteString sys_version)
  {
    this.sys_version = sys_version;
    return this;
  }

  public AppItem$Builder dev_type(ByteString dev_type)
  {
    this.dev_type = dev_type;
    return this;
  }
}
