/*
 * Wraps a single required VideoInfo as a Wire protobuf request message. Callers fill a Builder,
 * and build() rejects it while video_info is null, then hands it to the private constructor, which
 * also copies the builder's unknown fields. Equality and hashing depend only on video_info.
 */
package com.qq.tgp.videosharesvr;

import com.qt.qq.herotimesvr.VideoInfo;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class WxVideoShareReq extends Message
{

    public WxVideoShareReq(VideoInfo video_info)
    {
        this.video_info = video_info;
    }

    private WxVideoShareReq(Builder builder)
    {
        this(builder.video_info);
        setBuilder(builder);
    }

    public boolean equals(Object obj)
    {
        if(obj == this)
            return true;
        if(!(obj instanceof WxVideoShareReq))
            return false;
        else
            return equals(video_info, ((WxVideoShareReq) obj).video_info);
    }

    public int hashCode()
    {
        // The hash is cached in the inherited hashCode field, where 0 means not yet computed. A
        // null video_info, or one whose own hash is 0, is therefore recomputed on every call.
        int i = hashCode;
        if(i == 0)
        {
            if(video_info != null)
                i = video_info.hashCode();
            else
                i = 0;
            hashCode = i;
        }
        return i;
    }

    @ProtoField(label = com.squareup.wire.Message.Label.REQUIRED, tag = 1)
    public final VideoInfo video_info;


    public static final class Builder extends com.squareup.wire.Message.Builder<WxVideoShareReq>
    {

        public WxVideoShareReq build()
        {
            checkRequiredFields();
            return new WxVideoShareReq(this);
        }

        public Builder video_info(VideoInfo video_info)
        {
            this.video_info = video_info;
            return this;
        }

        public VideoInfo video_info;

        public Builder()
        {
        }

        /**
         * Seeds a builder from an existing message so a field can be changed and rebuilt; a null
         * req leaves video_info null.
         */
        public Builder(WxVideoShareReq req)
        {
            super(req);
            if(req != null)
                video_info = req.video_info;
        }
    }

}
