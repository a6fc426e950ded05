/*
 * Models the reply to the timeline delivery request as a Wire protobuf message with a REQUIRED
 * unsigned result code, an optional game openid and an optional area id. The Builder collects the
 * three values, build() rejects it while result is null, and the private constructor passes them
 * on and copies unknown fields. Equality needs all three to match, and the hash is folded from
 * them once and cached.
 */
package com.qt.qq.herotimesvr;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class SetVideoTimeLineWxDeliveryRsp extends Message
{

    public SetVideoTimeLineWxDeliveryRsp(Integer result, ByteString game_openid, Integer area_id)
    {
        this.result = result;
        this.game_openid = game_openid;
        this.area_id = area_id;
    }

    private SetVideoTimeLineWxDeliveryRsp(Builder builder)
    {
        this(builder.result, builder.game_openid, builder.area_id);
        setBuilder(builder);
    }

    public boolean equals(Object obj)
    {
        if(obj == this)
            return true;
        if(!(obj instanceof SetVideoTimeLineWxDeliveryRsp))
            return false;
        SetVideoTimeLineWxDeliveryRsp rsp = (SetVideoTimeLineWxDeliveryRsp)obj;
        // Fields are compared in tag order, and the check stops at the first mismatch; two nulls
        // count as equal.
        if(equals(result, rsp.result) && equals(game_openid, rsp.game_openid))
        {
            if(equals(area_id, rsp.area_id))
                return true;
        }
        return false;
    }

    public int hashCode()
    {
        int i = hashCode;
        if(i == 0)
        {
            int j;
            int k;
            if(result != null)
                i = result.hashCode();
            else
                i = 0;
            if(game_openid != null)
                j = game_openid.hashCode();
            else
                j = 0;
            if(area_id != null)
                k = area_id.hashCode();
            else
                k = 0;
            // For example, result = 1, no game_openid and area_id = 2 give (1 * 37 + 0) * 37 + 2 =
            // 1371. A message whose fold comes to 0, such as result = 0 with the rest null, is
            // recomputed on each call because 0 marks an empty cache.
            i = (i * 37 + j) * 37 + k;
            hashCode = i;
        }
        return i;
    }

    /**
     * The constructor does not substitute these defaults, so unset optional fields remain null.
     */
    public static final Integer DEFAULT_AREA_ID;
    public static final ByteString DEFAULT_GAME_OPENID;
    public static final Integer DEFAULT_RESULT;

    @ProtoField(tag = 3, type = com.squareup.wire.Message.Datatype.UINT32)
    public final Integer area_id;

    @ProtoField(tag = 2, type = com.squareup.wire.Message.Datatype.BYTES)
    public final ByteString game_openid;

    /**
     * Being REQUIRED, this is the only field build() checks. As a uint32 held in an Integer,
     * values from 2^31 up read as negative.
     */
    @ProtoField(label = com.squareup.wire.Message.Label.REQUIRED, tag = 1, type = com.squareup.wire.Message.Datatype.UINT32)
    public final Integer result;

    static 
    {
        DEFAULT_RESULT = Integer.valueOf(0);
        DEFAULT_GAME_OPENID = ByteString.EMPTY;
        DEFAULT_AREA_ID = Integer.valueOf(0);
    }


    public static final class Builder extends com.squareup.wire.Message.Builder<SetVideoTimeLineWxDeliveryRsp>
    {

        public SetVideoTimeLineWxDeliveryRsp build()
        {
            checkRequiredFields();
            return new SetVideoTimeLineWxDeliveryRsp(this);
        }

        public Builder area_id(Integer area_id)
        {
            this.area_id = area_id;
            return this;
        }

        public Integer area_id;
        public ByteString game_openid;
        public Integer result;

        public Builder game_openid(ByteString game_openid)
        {
            this.game_openid = game_openid;
            return this;
        }

        public Builder result(Integer result)
        {
            this.result = result;
            return this;
        }

        public Builder()
        {
        }

        public Builder(SetVideoTimeLineWxDeliveryRsp rsp)
        {
            super(rsp);
            if(rsp != null)
            {
                result = rsp.result;
                game_openid = rsp.game_openid;
                area_id = rsp.area_id;
            }
        }
    }

}
