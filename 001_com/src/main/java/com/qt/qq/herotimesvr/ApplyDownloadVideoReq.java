/*
 * Holds one request message in a protobuf wire layout, built through the nested Builder and read
 * through public final fields that each carry a tag and wire type. A caller fills the Builder with
 * chainable setters, then build() checks that file_uuid and platform, the two REQUIRED fields, are
 * set before the private constructor copies the builder's values into the message. equals compares
 * all twelve fields, and hashCode folds them into a value cached on first use. Builder(message)
 * goes the other way, seeding a builder from an existing message so a field can be changed and the
 * message rebuilt.
 */
package com.qt.qq.herotimesvr;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class ApplyDownloadVideoReq extends Message {
    /**
     * Nothing in this class substitutes these DEFAULT_ values: a field the caller never sets is
     * stored as null, so code that needs a value must fall back on the matching constant itself.
     */
    public static final ByteString DEFAULT_FILE_UUID = ByteString.EMPTY;
    public static final Integer DEFAULT_PLATFORM = 0;
    public static final Integer DEFAULT_SPEED = 0;
    public static final String DEFAULT_DEFAULTFMT = "";
    public static final Integer DEFAULT_NETWORK = 0;
    /**
     * Unlike the other defaults this one is neither zero nor empty, so a null mcc and a zero mcc
     * lead to different values in any code that falls back on it.
     */
    public static final Integer DEFAULT_MCC = 460;
    public static final Integer DEFAULT_MNC = 0;
    public static final Float DEFAULT_LNG = 0.0F;
    public static final Float DEFAULT_LAT = 0.0F;
    public static final Integer DEFAULT_GAME_ID = 0;
    public static final Integer DEFAULT_SOURCE = 0;
    public static final ByteString DEFAULT_PKG_NAME = ByteString.EMPTY;
    
    /**
     * Stores each argument as given, with no null check, so this public path skips the
     * required-field check that build() performs.
     */
    public ApplyDownloadVideoReq(
    ByteString file_uuid, 
    Integer platform, 
    Integer speed, 
    String defaultfmt, 
    Integer network, 
    Integer mcc, 
    Integer mnc, 
    Float lng, 
    Float lat, 
    Integer game_id, 
    Integer source, 
    ByteString pkg_name) {
        this.file_uuid = file_uuid;
        this.platform = platform;
        this.speed = speed;
        this.defaultfmt = defaultfmt;
        this.network = network;
        this.mcc = mcc;
        this.mnc = mnc;
        this.lng = lng;
        this.lat = lat;
        this.game_id = game_id;
        this.source = source;
        this.pkg_name = pkg_name;
    }
    
    /**
     * Reached from Builder.build(); setBuilder has to come after this(...) because Java allows no
     * statement before a delegating constructor call.
     */
    private ApplyDownloadVideoReq(Builder builder) {
        this(
        builder.file_uuid, 
        builder.platform, 
        builder.speed, 
        builder.defaultfmt, 
        builder.network, 
        builder.mcc, 
        builder.mnc, 
        builder.lng, 
        builder.lat, 
        builder.game_id, 
        builder.source, 
        builder.pkg_name);
        setBuilder(builder);
    }
    
    public static final class Builder extends com.squareup.wire.Message.Builder<ApplyDownloadVideoReq> {
        public ByteString file_uuid;
        public Integer platform;
        public Integer speed;
        public String defaultfmt;
        public Integer network;
        public Integer mcc;
        public Integer mnc;
        public Float lng;
        public Float lat;
        public Integer game_id;
        public Integer source;
        public ByteString pkg_name;
        
        public Builder() {
        }
        
        /**
         * super(message) must run first; a null message then returns early, leaving every field
         * null just like the no-argument builder.
         */
        public Builder(ApplyDownloadVideoReq message) {
            super(message);
            if (message == null) {
                return;
            }
            // Values are shared by reference rather than copied; ByteString, String and the boxed
            // numbers are all immutable types.
            this.file_uuid = message.file_uuid;
            this.platform = message.platform;
            this.speed = message.speed;
            this.defaultfmt = message.defaultfmt;
            this.network = message.network;
            this.mcc = message.mcc;
            this.mnc = message.mnc;
            this.lng = message.lng;
            this.lat = message.lat;
            this.game_id = message.game_id;
            this.source = message.source;
            this.pkg_name = message.pkg_name;
        }
        
        public Builder file_uuid(ByteString file_uuid) {
            this.file_uuid = file_uuid;
            return this;
        }
        
        public Builder platform(Integer platform) {
            this.platform = platform;
            return this;
        }
        
        public Builder speed(Integer speed) {
            this.speed = speed;
            return this;
        }
        
        public Builder defaultfmt(String defaultfmt) {
            this.defaultfmt = defaultfmt;
            return this;
        }
        
        public Builder network(Integer network) {
            this.network = network;
            return this;
        }
        
        public Builder mcc(Integer mcc) {
            this.mcc = mcc;
            return this;
        }
        
        public Builder mnc(Integer mnc) {
            this.mnc = mnc;
            return this;
        }
        
        public Builder lng(Float lng) {
            this.lng = lng;
            return this;
        }
        
        public Builder lat(Float lat) {
            this.lat = lat;
            return this;
        }
        
        public Builder game_id(Integer game_id) {
            this.game_id = game_id;
            return this;
        }
        
        public Builder source(Integer source) {
            this.source = source;
            return this;
        }
        
        public Builder pkg_name(ByteString pkg_name) {
            this.pkg_name = pkg_name;
            return this;
        }
        
        @Override
        public ApplyDownloadVideoReq build() {
            // checkRequiredFields enforces the REQUIRED labels, here file_uuid and platform, so
            // build() fails instead of yielding a message missing either.
            checkRequiredFields();
            return new ApplyDownloadVideoReq(this);
        }
        
    }
    
    @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Datatype.BYTES)
     public final ByteString file_uuid;
    
    /**
     * UINT32 is held in a signed Integer, so a wire value above 2147483647, such as 4294967295,
     * reads back as -1; the same holds for every UINT32 field here.
     */
    @ProtoField(label = Message.Label.REQUIRED, tag = 2, type = Datatype.UINT32)
     public final Integer platform;
    
    @ProtoField(tag = 3, type = Datatype.UINT32)
     public final Integer speed;
    
    @ProtoField(tag = 4, type = Datatype.STRING)
     public final String defaultfmt;
    
    @ProtoField(tag = 5, type = Datatype.UINT32)
     public final Integer network;
    
    @ProtoField(tag = 6, type = Datatype.UINT32)
     public final Integer mcc;
    
    @ProtoField(tag = 7, type = Datatype.UINT32)
     public final Integer mnc;
    
    /**
     * lng and lat are single-precision, so only about seven significant digits survive; 12.3456789
     * comes back as roughly 12.345679.
     */
    @ProtoField(tag = 8, type = Datatype.FLOAT)
     public final Float lng;
    
    @ProtoField(tag = 9, type = Datatype.FLOAT)
     public final Float lat;
    
    @ProtoField(tag = 10, type = Datatype.UINT32)
     public final Integer game_id;
    
    @ProtoField(tag = 11, type = Datatype.UINT32)
     public final Integer source;
    
    @ProtoField(tag = 12, type = Datatype.BYTES)
     public final ByteString pkg_name;
    
    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof ApplyDownloadVideoReq)) return false;
        ApplyDownloadVideoReq o = (ApplyDownloadVideoReq)obj;
        // Each step uses Message's null-safe static equals, so two null fields match; Float fields
        // go through Float.equals, where NaN equals NaN but 0.0F and -0.0F differ.
        return equals(file_uuid, o.file_uuid)
        && equals(platform, o.platform)
        && equals(speed, o.speed)
        && equals(defaultfmt, o.defaultfmt)
        && equals(network, o.network)
        && equals(mcc, o.mcc)
        && equals(mnc, o.mnc)
        && equals(lng, o.lng)
        && equals(lat, o.lat)
        && equals(game_id, o.game_id)
        && equals(source, o.source)
        && equals(pkg_name, o.pkg_name);
    }
    
    @Override
    public int hashCode() {
        // hashCode is the field inherited from Message, and 0 marks it as not yet computed, so a
        // message whose fields fold to 0 recomputes on every call, still returning the same value.
        int result = hashCode;
        if (result == 0) {
            // Each step multiplies by 37 and adds the next field's hash, null adding 0. With only
            // platform set to 1, the first two steps give 0 and then 1, and the ten null fields
            // after it make 37^10, which overflows int and wraps.
            result = file_uuid != null ? file_uuid.hashCode() : 0;
            result = result * 37 + (platform != null ? platform.hashCode() : 0);
            result = result * 37 + (speed != null ? speed.hashCode() : 0);
            result = result * 37 + (defaultfmt != null ? defaultfmt.hashCode() : 0);
            result = result * 37 + (network != null ? network.hashCode() : 0);
            result = result * 37 + (mcc != null ? mcc.hashCode() : 0);
            result = result * 37 + (mnc != null ? mnc.hashCode() : 0);
            result = result * 37 + (lng != null ? lng.hashCode() : 0);
            result = result * 37 + (lat != null ? lat.hashCode() : 0);
            result = result * 37 + (game_id != null ? game_id.hashCode() : 0);
            result = result * 37 + (source != null ? source.hashCode() : 0);
            result = result * 37 + (pkg_name != null ? pkg_name.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }
}
