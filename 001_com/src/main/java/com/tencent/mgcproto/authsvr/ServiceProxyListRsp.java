/*
 * Holds a Wire protobuf response with a required unsigned-int result, an optional byte-string
 * error message and two repeated unsigned-int lists. The nested Builder collects the fields,
 * build() checks required fields, and the private constructor forwards to the public one before
 * calling setBuilder. equals and hashCode cover all four fields, and the hash is cached in the
 * inherited hashCode field.
 */
package com.tencent.mgcproto.authsvr;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

public final class ServiceProxyListRsp extends Message
{
  /**
   * The constructor stores result and errmsg as passed and never substitutes these constants, so
   * unset scalars stay null.
   */
  public static final Integer DEFAULT_RESULT = Integer.valueOf(0);

  public static final ByteString DEFAULT_ERRMSG = ByteString.EMPTY;
  public static final List<Integer> DEFAULT_IPLIST = Collections.emptyList();
  public static final List<Integer> DEFAULT_PORTLIST = Collections.emptyList();

  @ProtoField(tag=1, type=Message.Datatype.UINT32, label=Message.Label.REQUIRED)
  public final Integer result;

  @ProtoField(tag=2, type=Message.Datatype.BYTES)
  public final ByteString errmsg;

  @ProtoField(tag=3, type=Message.Datatype.UINT32, label=Message.Label.REPEATED)
  public final List<Integer> iplist;

  @ProtoField(tag=4, type=Message.Datatype.UINT32, label=Message.Label.REPEATED)
  public final List<Integer> portlist;

  public ServiceProxyListRsp(Integer result, ByteString errmsg, List<Integer> iplist, List<Integer> portlist)
  {
    this.result = result;
    this.errmsg = errmsg;
    this.iplist = immutableCopyOf(iplist);
    this.portlist = immutableCopyOf(portlist);
  }

  private ServiceProxyListRsp(Builder builder)
  {
    this(builder.result, builder.errmsg, builder.iplist, builder.portlist);
    setBuilder(builder);
  }

  public boolean equals(Object other)
  {
    boolean equal = true;
    // The same instance returns true without comparing any field.
    if (other != this)
    {
      if (!(other instanceof ServiceProxyListRsp))
        equal = false;
      else {
        ServiceProxyListRsp rsp = (ServiceProxyListRsp)other;
        // Fields are compared in tag order, and the first mismatch decides.
        if ((!equals(this.result, rsp.result)) || (!equals(this.errmsg, rsp.errmsg)) || (!equals(this.iplist, rsp.iplist)) || (!equals(this.portlist, rsp.portlist)))
          equal = false;
      }
    }
    return equal;
  }

  public int hashCode()
  {
    int hash = this.hashCode;
    // Zero means not yet computed, so a message whose hash really is 0 is recomputed on every
    // call.
    if (hash == 0)
    {
      // absent scalar fields count as 0, absent repeated fields as 1
      hash = this.result != null ? this.result.hashCode() : 0;
      hash = hash * 37 + (this.errmsg != null ? this.errmsg.hashCode() : 0);
      // Example: result 0, errmsg null and both lists empty give 0, 0, then 1 (an empty List
      // hashes to 1), then 1*37+1=38.
      hash = hash * 37 + (this.iplist != null ? this.iplist.hashCode() : 1);
      hash = hash * 37 + (this.portlist != null ? this.portlist.hashCode() : 1);
      this.hashCode = hash;
    }
    return hash;
  }

  public static final class Builder extends Message.Builder<ServiceProxyListRsp>
  {
    public Integer result;
    public ByteString errmsg;
    public List<Integer> iplist;
    public List<Integer> portlist;

    public Builder()
    {
    }

    public Builder(ServiceProxyListRsp rsp)
    {
      super(rsp);

      // A null rsp leaves every builder field null.
      if (rsp != null)
      {
        this.result = rsp.result;
        this.errmsg = rsp.errmsg;
        this.iplist = ServiceProxyListRsp.copyOf(rsp.iplist);
        this.portlist = ServiceProxyListRsp.copyOf(rsp.portlist);
      }
    }

    public ServiceProxyListRsp build()
    {
      // result is tag 1 and REQUIRED, so building without setting it fails here, before any
      // message is constructed.
      checkRequiredFields();
      return new ServiceProxyListRsp(this);
    }

    public Builder result(Integer result)
    {
      this.result = result;
      return this;
    }

    public Builder errmsg(ByteString errmsg)
    {
      this.errmsg = errmsg;
      return this;
    }

    public Builder iplist(List<Integer> list)
    {
      // Unlike the scalar setters, the list setters pass the argument through checkForNulls before
      // storing it.
      this.iplist = checkForNulls(list);
      return this;
    }

    public Builder portlist(List<Integer> list)
    {
      this.portlist = checkForNulls(list);
      return this;
    }
  }
}
