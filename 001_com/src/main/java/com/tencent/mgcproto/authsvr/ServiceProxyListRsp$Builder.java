package com.tencent.mgcproto.authsvr;

import com.squareup.wire.Message$Builder;

import java.util.List;

import okio.ByteString;

public final class ServiceProxyListRsp$Builder extends Message$Builder<ServiceProxyListRsp>
{
  public Integer result;
  public ByteString errmsg;
  public List<Integer> iplist;
  public List<Integer> portlist;

  public ServiceProxyListRsp$Builder()
  {
  }

  public ServiceProxyListRsp$Builder(ServiceProxyListRsp rsp)
  {
    super(rsp);

    if (rsp != null)
    {
      this.result = rsp.result;
      this.errmsg = rsp.errmsg;
      // Lists are copied so later edits through the builder do not reach rsp; the other fields are
      // immutable and shared.
      this.iplist = ServiceProxyListRsp.copyOf(rsp.iplist);
      this.portlist = ServiceProxyListRsp.copyOf(rsp.portlist);
    }
  }

  public ServiceProxyListRsp build()
  {
    // result is REQUIRED, so a builder without it cannot build.
    checkRequiredFields();
    return new ServiceProxyListRsp(this);
  }

  public ServiceProxyListRsp$Builder result(Integer result)
  {
    this.result = result;
    return this;
  }

  public ServiceProxyListRsp$Builder errmsg(ByteString errmsg)
  {
    this.errmsg = errmsg;
    return this;
  }

  public ServiceProxyListRsp$Builder iplist(List<Integer> list)
  {
    // Rejects lists holding null elements.
    this.iplist = checkForNulls(list);
    return this;
  }

  public ServiceProxyListRsp$Builder portlist(List<Integer> list)
  {
    this.portlist = checkForNulls(list);
    return this;
  }
}
