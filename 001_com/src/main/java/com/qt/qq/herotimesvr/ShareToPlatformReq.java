/*
 * Builds a Wire protobuf request that names a video by a REQUIRED vid. It also holds an optional
 * uuid, a repeated list of unsigned platform type codes, a game id, a source and a package name.
 * Callers fill the Builder, whose platform_type setter passes the list through checkForNulls.
 * build() rejects the builder while vid is null, and the constructor stores the list through
 * immutableCopyOf. Equality compares all six fields, and the hash is folded from them once and
 * cached in the inherited field.
 */
package com.qt.qq.herotimesvr;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

public final class ShareToPlatformReq extends Message
{

    public ShareToPlatformReq(ByteString uuid, ByteString vid, List<Integer> list, Integer gameid, Integer source, 
            ByteString pkg_name)
    {
        this.uuid = uuid;
        this.vid = vid;
        // Only the repeated field goes through immutableCopyOf; the other fields are immutable
        // Integer and ByteString values assigned directly.
        platform_type = immutableCopyOf(list);
        this.gameid = gameid;
        this.source = source;
        this.pkg_name = pkg_name;
    }

    private ShareToPlatformReq(Builder builder)
    {
        this(builder.uuid, builder.vid, builder.platform_type, builder.gameid, builder.source, builder.pkg_name);
        setBuilder(builder);
    }

    public boolean equals(Object obj)
    {
        if(obj == this)
            return true;
        if(!(obj instanceof ShareToPlatformReq))
            return false;
        ShareToPlatformReq req = (ShareToPlatformReq)obj;
        // The static equals helper treats two nulls as equal. List equality depends on element
        // order, so a platform_type of [1, 2] does not equal [2, 1].
        if(equals(uuid, req.uuid) && equals(vid, req.vid) && equals(platform_type, req.platform_type) && equals(gameid, req.gameid) && equals(source, req.source))
        {
            if(equals(pkg_name, req.pkg_name))
                return true;
        }
        return false;
    }

    public int hashCode()
    {
        int i = 0;
        // j holds the cached value first and is then reused for uuid's hash; i stays 0 when
        // pkg_name is absent.
        int j = hashCode;
        if(j == 0)
        {
            int k;
            int l;
            int i1;
            int j1;
            if(uuid != null)
                j = uuid.hashCode();
            else
                j = 0;
            if(vid != null)
                k = vid.hashCode();
            else
                k = 0;
            // an absent repeated field hashes as 1
            if(platform_type != null)
                l = platform_type.hashCode();
            else
                l = 1;
            if(gameid != null)
                i1 = gameid.hashCode();
            else
                i1 = 0;
            if(source != null)
                j1 = source.hashCode();
            else
                j1 = 0;
            if(pkg_name != null)
                i = pkg_name.hashCode();
            // Take an empty platform_type, which hashes to 1 by the List contract, with gameid = 4
            // and every other field null. The fold steps are 0, 1, 41, 1517, 56129.
            j = ((((j * 37 + k) * 37 + l) * 37 + i1) * 37 + j1) * 37 + i;
            hashCode = j;
        }
        return j;
    }

    public static final ByteString DEFAULT_PKG_NAME;
    /**
     * These defaults are not applied by the constructor or the Builder, so an unset optional
     * scalar stays null.
     */
    public static final List<Integer> DEFAULT_PLATFORM_TYPE;
    public static final ByteString DEFAULT_UUID;
    public static final ByteString DEFAULT_VID;
    public static final Integer DEFAULT_GAMEID = Integer.valueOf(0);
    public static final Integer DEFAULT_SOURCE = Integer.valueOf(0);

    @ProtoField(tag = 4, type = com.squareup.wire.Message.Datatype.UINT32)
    public final Integer gameid;

    @ProtoField(tag = 6, type = com.squareup.wire.Message.Datatype.BYTES)
    public final ByteString pkg_name;

    /**
     * Each element is a uint32 held in a signed Integer, so codes of 2^31 and above appear
     * negative.
     */
    @ProtoField(label = com.squareup.wire.Message.Label.REPEATED, tag = 3, type = com.squareup.wire.Message.Datatype.UINT32)
    public final List<Integer> platform_type;

    @ProtoField(tag = 5, type = com.squareup.wire.Message.Datatype.UINT32)
    public final Integer source;

    @ProtoField(tag = 1, type = com.squareup.wire.Message.Datatype.BYTES)
    public final ByteString uuid;

    @ProtoField(label = com.squareup.wire.Message.Label.REQUIRED, tag = 2, type = com.squareup.wire.Message.Datatype.BYTES)
    public final ByteString vid;

    static 
    {
        DEFAULT_UUID = ByteString.EMPTY;
        DEFAULT_VID = ByteString.EMPTY;
        DEFAULT_PLATFORM_TYPE = Collections.emptyList();
        DEFAULT_PKG_NAME = ByteString.EMPTY;
    }


    public static final class Builder extends com.squareup.wire.Message.Builder<ShareToPlatformReq>
    {

        public ShareToPlatformReq build()
        {
            checkRequiredFields();
            return new ShareToPlatformReq(this);
        }

        public Builder gameid(Integer gameid)
        {
            this.gameid = gameid;
            return this;
        }

        public Builder pkg_name(ByteString pkg_name)
        {
            this.pkg_name = pkg_name;
            return this;
        }

        public Builder platform_type(List<Integer> list)
        {
            // The list is passed through checkForNulls before it is stored; build() later hands it
            // to the constructor, which keeps it through immutableCopyOf.
            platform_type = checkForNulls(list);
            return this;
        }

        public Builder source(Integer source)
        {
            this.source = source;
            return this;
        }

        public Builder uuid(ByteString uuid)
        {
            this.uuid = uuid;
            return this;
        }

        public Builder vid(ByteString vid)
        {
            this.vid = vid;
            return this;
        }

        public Integer gameid;
        public ByteString pkg_name;
        public List<Integer> platform_type;
        public Integer source;
        public ByteString uuid;
        public ByteString vid;

        public Builder()
        {
        }

        public Builder(ShareToPlatformReq req)
        {
            super(req);
            if(req != null)
            {
                uuid = req.uuid;
                vid = req.vid;
                // The list goes through copyOf, while the other fields are immutable values shared
                // directly with req; a null req gives an empty builder.
                platform_type = ShareToPlatformReq.copyOf(req.platform_type);
                gameid = req.gameid;
                source = req.source;
                pkg_name = req.pkg_name;
            }
        }
    }

}
