/*
 * Carries one optional unsigned 32-bit result code as a Wire protobuf response. The Builder sets
 * it, and build() constructs the message with no required-field check, since no field is REQUIRED.
 * Equality and the cached hash depend only on result.
 */
package com.qq.tgp.videosharesvr;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class WxVideoShareRsp extends Message
{

    public WxVideoShareRsp(Integer result)
    {
        this.result = result;
    }

    private WxVideoShareRsp(Builder builder)
    {
        this(builder.result);
        setBuilder(builder);
    }

    public boolean equals(Object obj)
    {
        if(obj == this)
            return true;
        if(!(obj instanceof WxVideoShareRsp))
            return false;
        else
            return equals(result, ((WxVideoShareRsp) obj).result);
    }

    public int hashCode()
    {
        // A result of 0, the same value as DEFAULT_RESULT, hashes to 0, so it is recomputed on
        // each call rather than read from the cache.
        int i = hashCode;
        if(i == 0)
        {
            if(result != null)
                i = result.hashCode();
            else
                i = 0;
            hashCode = i;
        }
        return i;
    }

    /**
     * The constructor does not apply this default, so a message built without result keeps null,
     * not 0.
     */
    public static final Integer DEFAULT_RESULT;

    @ProtoField(tag = 1, type = com.squareup.wire.Message.Datatype.UINT32)
    public final Integer result;

    static 
    {
        DEFAULT_RESULT = Integer.valueOf(0);
    }


    public static final class Builder extends com.squareup.wire.Message.Builder<WxVideoShareRsp>
    {

        public WxVideoShareRsp build()
        {
            return new WxVideoShareRsp(this);
        }

        public Builder result(Integer result)
        {
            this.result = result;
            return this;
        }

        public Integer result;

        public Builder()
        {
        }

        public Builder(WxVideoShareRsp rsp)
        {
            super(rsp);
            if(rsp != null)
                result = rsp.result;
        }
    }

}
