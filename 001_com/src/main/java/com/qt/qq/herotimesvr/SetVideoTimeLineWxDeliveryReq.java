/*
 * Describes a Wire protobuf request with three REQUIRED fields (a game openid, an access token and
 * a VideoInfo) plus optional area, game, source and package-name fields. Callers set fields
 * through the Builder in any order. build() checks the three required fields, then the private
 * constructor passes all seven values to the public constructor in tag order 1 to 7 and copies the
 * builder's unknown fields. Two messages are equal only when all seven fields match, and the
 * combined hash is computed once and cached.
 */
package com.qt.qq.herotimesvr;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class SetVideoTimeLineWxDeliveryReq extends Message
{

    public SetVideoTimeLineWxDeliveryReq(ByteString game_openid, ByteString access_token, Integer area_id, VideoInfo video_info, Integer game_id, Integer source, 
            ByteString pkg_name)
    {
        this.game_openid = game_openid;
        this.access_token = access_token;
        this.area_id = area_id;
        this.video_info = video_info;
        this.game_id = game_id;
        this.source = source;
        this.pkg_name = pkg_name;
    }

    private SetVideoTimeLineWxDeliveryReq(Builder builder)
    {
        // The argument order must follow the public constructor's parameters, which run by tag
        // number, not by the order in which the fields are declared.
        this(builder.game_openid, builder.access_token, builder.area_id, builder.video_info, builder.game_id, builder.source, builder.pkg_name);
        setBuilder(builder);
    }

    public boolean equals(Object obj)
    {
        if(obj == this)
            return true;
        if(!(obj instanceof SetVideoTimeLineWxDeliveryReq))
            return false;
        SetVideoTimeLineWxDeliveryReq req = (SetVideoTimeLineWxDeliveryReq)obj;
        // Each field goes through the static equals helper, so two nulls count as equal; pkg_name
        // is compared last and only if the first six match.
        if(equals(game_openid, req.game_openid) && equals(access_token, req.access_token) && equals(area_id, req.area_id) && equals(video_info, req.video_info) && equals(game_id, req.game_id) && equals(source, req.source))
        {
            if(equals(pkg_name, req.pkg_name))
                return true;
        }
        return false;
    }

    public int hashCode()
    {
        int i = 0;
        // j starts as the cached value and, when that is 0, is reused to hold game_openid's hash.
        // i stays 0 unless pkg_name is set, so an absent pkg_name adds 0.
        int j = hashCode;
        if(j == 0)
        {
            int k;
            int l;
            int i1;
            int j1;
            int k1;
            if(game_openid != null)
                j = game_openid.hashCode();
            else
                j = 0;
            if(access_token != null)
                k = access_token.hashCode();
            else
                k = 0;
            if(area_id != null)
                l = area_id.hashCode();
            else
                l = 0;
            if(video_info != null)
                i1 = video_info.hashCode();
            else
                i1 = 0;
            if(game_id != null)
                j1 = game_id.hashCode();
            else
                j1 = 0;
            if(source != null)
                k1 = source.hashCode();
            else
                k1 = 0;
            if(pkg_name != null)
                i = pkg_name.hashCode();
            // Fields fold in tag order with multiplier 37, wrapping on int overflow. For example,
            // with only area_id = 3 set, the steps give 3, 111, 4107, 151959, 5622483, which
            // equals 3 * 37^4.
            j = (((((j * 37 + k) * 37 + l) * 37 + i1) * 37 + j1) * 37 + k1) * 37 + i;
            hashCode = j;
        }
        return j;
    }

    /**
     * None of these defaults is applied by the constructor or the Builder, so an optional field
     * that was never set stays null in the message.
     */
    public static final ByteString DEFAULT_ACCESS_TOKEN;
    public static final Integer DEFAULT_AREA_ID;
    public static final Integer DEFAULT_GAME_ID;
    public static final ByteString DEFAULT_GAME_OPENID;
    public static final ByteString DEFAULT_PKG_NAME;
    public static final Integer DEFAULT_SOURCE;

    @ProtoField(label = com.squareup.wire.Message.Label.REQUIRED, tag = 2, type = com.squareup.wire.Message.Datatype.BYTES)
    public final ByteString access_token;

    /**
     * A uint32 on the wire is held in a signed Integer, so values of 2^31 and above appear
     * negative.
     */
    @ProtoField(tag = 3, type = com.squareup.wire.Message.Datatype.UINT32)
    public final Integer area_id;

    @ProtoField(label = com.squareup.wire.Message.Label.REQUIRED, tag = 1, type = com.squareup.wire.Message.Datatype.BYTES)
    public final ByteString game_openid;

    @ProtoField(tag = 5, type = com.squareup.wire.Message.Datatype.UINT32)
    public final Integer game_id;

    @ProtoField(tag = 7, type = com.squareup.wire.Message.Datatype.BYTES)
    public final ByteString pkg_name;

    @ProtoField(tag = 6, type = com.squareup.wire.Message.Datatype.UINT32)
    public final Integer source;

    @ProtoField(label = com.squareup.wire.Message.Label.REQUIRED, tag = 4)
    public final VideoInfo video_info;

    static 
    {
        DEFAULT_GAME_OPENID = ByteString.EMPTY;
        DEFAULT_ACCESS_TOKEN = ByteString.EMPTY;
        DEFAULT_AREA_ID = Integer.valueOf(0);
        DEFAULT_GAME_ID = Integer.valueOf(0);
        DEFAULT_SOURCE = Integer.valueOf(0);
        DEFAULT_PKG_NAME = ByteString.EMPTY;
    }


    public static final class Builder extends com.squareup.wire.Message.Builder<SetVideoTimeLineWxDeliveryReq>
    {

        public SetVideoTimeLineWxDeliveryReq build()
        {
            // checkRequiredFields rejects the builder while game_openid, access_token or
            // video_info is null; the optional fields may stay unset.
            checkRequiredFields();
            return new SetVideoTimeLineWxDeliveryReq(this);
        }

        public Builder access_token(ByteString access_token)
        {
            this.access_token = access_token;
            return this;
        }

        public Builder area_id(Integer area_id)
        {
            this.area_id = area_id;
            return this;
        }

        /**
         * Because these fields are public, callers can assign them directly as well as through the
         * fluent setters; build() reads whatever they hold at that moment.
         */
        public ByteString access_token;
        public Integer area_id;
        public ByteString game_openid;
        public Integer game_id;
        public ByteString pkg_name;
        public Integer source;
        public VideoInfo video_info;

        public Builder game_id(Integer game_id)
        {
            this.game_id = game_id;
            return this;
        }

        public Builder game_openid(ByteString game_openid)
        {
            this.game_openid = game_openid;
            return this;
        }

        public Builder pkg_name(ByteString pkg_name)
        {
            this.pkg_name = pkg_name;
            return this;
        }

        public Builder source(Integer source)
        {
            this.source = source;
            return this;
        }

        public Builder video_info(VideoInfo video_info)
        {
            this.video_info = video_info;
            return this;
        }

        public Builder()
        {
        }

        /**
         * A null req gives an empty builder; otherwise all seven fields are taken over, so one can
         * be changed before build().
         */
        public Builder(SetVideoTimeLineWxDeliveryReq req)
        {
            super(req);
            if(req != null)
            {
                game_openid = req.game_openid;
                access_token = req.access_token;
                area_id = req.area_id;
                video_info = req.video_info;
                game_id = req.game_id;
                source = req.source;
                pkg_name = req.pkg_name;
            }
        }
    }

}
