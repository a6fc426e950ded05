/*
 * Reply message for GetSdkFeatureReq, encoded with Wire: a required uint32 result (tag 1) and
 * optional uint32 video_bus_id (tag 2) and sdk_feature (tag 3). A Builder collects the fields, and
 * build() refuses to make a message without result, while the public constructor takes any values.
 * equals and hashCode cover all three fields, with null equal only to null.
 */
package com.qt.qq.SYRecordConf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Reply to GetSdkFeatureReq: result 0 with the feature bitmask and video business id of the package.
 */
public final class GetSdkFeatureRsp extends Message {

    public static final Integer DEFAULT_RESULT = 0;
    public static final Integer DEFAULT_VIDEO_BUS_ID = 0;
    public static final Integer DEFAULT_SDK_FEATURE = 0;

    /**
     * Required on the wire, but only Builder.build checks it, so a message made through the
     * constructor can hold null here.
     */
    @ProtoField(tag = 1, type = Message.Datatype.UINT32, label = Message.Label.REQUIRED)
    public final Integer result;

    @ProtoField(tag = 2, type = Message.Datatype.UINT32)
    public final Integer video_bus_id;

    /**
     * Carried as uint32 in an Integer, so a mask with the top bit set, e.g. 0x80000000, reads as a
     * negative number; test bits with & rather than comparing sizes.
     */
    @ProtoField(tag = 3, type = Message.Datatype.UINT32)
    public final Integer sdk_feature;

    public GetSdkFeatureRsp(Integer result, Integer video_bus_id, Integer sdk_feature) {
        this.result = result;
        this.video_bus_id = video_bus_id;
        this.sdk_feature = sdk_feature;
    }

    private GetSdkFeatureRsp(Builder builder) {
        this(builder.result, builder.video_bus_id, builder.sdk_feature);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof GetSdkFeatureRsp)) return false;
        GetSdkFeatureRsp o = (GetSdkFeatureRsp) other;
        return equals(result, o.result)
                && equals(video_bus_id, o.video_bus_id)
                && equals(sdk_feature, o.sdk_feature);
    }

    @Override
    public int hashCode() {
        // Computed once and cached, 0 marking not yet computed; e.g. result 0, bus id 2 and
        // feature 1 give (0 * 37 + 2) * 37 + 1 = 75.
        int result = hashCode;
        if (result == 0) {
            result = (this.result != null ? this.result.hashCode() : 0);
            result = result * 37 + (this.video_bus_id != null ? this.video_bus_id.hashCode() : 0);
            result = result * 37 + (this.sdk_feature != null ? this.sdk_feature.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetSdkFeatureRsp> {

        public Integer result;
        public Integer video_bus_id;
        public Integer sdk_feature;

        public Builder() {
        }

        public Builder(GetSdkFeatureRsp message) {
            super(message);
            if (message == null) return;
            this.result = message.result;
            this.video_bus_id = message.video_bus_id;
            this.sdk_feature = message.sdk_feature;
        }

        public Builder result(Integer result) {
            this.result = result;
            return this;
        }

        public Builder video_bus_id(Integer video_bus_id) {
            this.video_bus_id = video_bus_id;
            return this;
        }

        public Builder sdk_feature(Integer sdk_feature) {
            this.sdk_feature = sdk_feature;
            return this;
        }

        @Override
        public GetSdkFeatureRsp build() {
            // Throws IllegalStateException when result is null, before any message exists.
            checkRequiredFields();
            return new GetSdkFeatureRsp(this);
        }
    }
}
