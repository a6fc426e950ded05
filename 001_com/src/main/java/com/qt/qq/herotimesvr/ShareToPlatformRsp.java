/*
 * Represents the reply to a share-to-platform request as a Wire protobuf message. It holds a
 * REQUIRED unsigned result code, an optional text error message and an optional vid in raw bytes.
 * The Builder gathers the three, build() rejects it while result is null, and the private
 * constructor passes them on and copies unknown fields. Equality needs all three to match, and the
 * hash is folded from them once and cached.
 */
package com.qt.qq.herotimesvr;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class ShareToPlatformRsp extends Message
{

    public ShareToPlatformRsp(Integer result, String error_msg, ByteString vid)
    {
        this.result = result;
        this.error_msg = error_msg;
        this.vid = vid;
    }

    private ShareToPlatformRsp(Builder builder)
    {
        this(builder.result, builder.error_msg, builder.vid);
        setBuilder(builder);
    }

    public boolean equals(Object obj)
    {
        if(obj == this)
            return true;
        if(!(obj instanceof ShareToPlatformRsp))
            return false;
        ShareToPlatformRsp rsp = (ShareToPlatformRsp)obj;
        // Comparison runs result, then error_msg, then vid, and stops at the first mismatch; a
        // null compares equal only to another null.
        if(equals(result, rsp.result) && equals(error_msg, rsp.error_msg))
        {
            if(equals(vid, rsp.vid))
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
            if(error_msg != null)
                j = error_msg.hashCode();
            else
                j = 0;
            if(vid != null)
                k = vid.hashCode();
            else
                k = 0;
            // For example, result = 2 with error_msg and vid null gives (2 * 37 + 0) * 37 + 0 =
            // 2738. result = 0 with both others null folds to 0, which is never cached and is
            // recomputed on each call.
            i = (i * 37 + j) * 37 + k;
            hashCode = i;
        }
        return i;
    }

    public static final String DEFAULT_ERROR_MSG = "";
    public static final ByteString DEFAULT_VID;
    public static final Integer DEFAULT_RESULT = Integer.valueOf(0);

    /**
     * error_msg is decoded as a Java String, while vid stays a ByteString of raw bytes.
     */
    @ProtoField(tag = 2, type = com.squareup.wire.Message.Datatype.STRING)
    public final String error_msg;

    @ProtoField(label = com.squareup.wire.Message.Label.REQUIRED, tag = 1, type = com.squareup.wire.Message.Datatype.UINT32)
    public final Integer result;

    @ProtoField(tag = 3, type = com.squareup.wire.Message.Datatype.BYTES)
    public final ByteString vid;

    static 
    {
        DEFAULT_VID = ByteString.EMPTY;
    }


    public static final class Builder extends com.squareup.wire.Message.Builder<ShareToPlatformRsp>
    {

        public ShareToPlatformRsp build()
        {
            checkRequiredFields();
            return new ShareToPlatformRsp(this);
        }

        public Builder error_msg(String error_msg)
        {
            this.error_msg = error_msg;
            return this;
        }

        public String error_msg;
        public Integer result;
        public ByteString vid;

        public Builder result(Integer result)
        {
            this.result = result;
            return this;
        }

        public Builder vid(ByteString vid)
        {
            this.vid = vid;
            return this;
        }

        public Builder()
        {
        }

        public Builder(ShareToPlatformRsp rsp)
        {
            super(rsp);
            if(rsp != null)
            {
                result = rsp.result;
                error_msg = rsp.error_msg;
                vid = rsp.vid;
            }
        }
    }

}
