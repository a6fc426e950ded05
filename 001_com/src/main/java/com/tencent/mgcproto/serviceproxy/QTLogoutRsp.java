/*
 * Wire message for a logout response, with a required unsigned 32-bit result at tag 1 and an
 * optional string errMsg at tag 2. The builder copies fields from an existing message or sets them
 * one by one, and build checks that result is present before calling the private constructor. That
 * constructor also takes over the builder's unknown fields. Equality and the cached hash both
 * cover the two fields.
 */
package com.tencent.mgcproto.serviceproxy;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class QTLogoutRsp extends Message {

    public static final Integer DEFAULT_RESULT = 0;
    public static final String DEFAULT_ERRMSG = "";

    /**
     * 登出结果
     */
    @ProtoField(tag = 1, type = Message.Datatype.UINT32, label = Message.Label.REQUIRED)
    public final Integer result;

    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public final String errMsg;

    public QTLogoutRsp(Integer result, String errMsg) {
        this.result = result;
        this.errMsg = errMsg;
    }

    private QTLogoutRsp(QTLogoutRsp.Builder builder) {
        this(builder.result, builder.errMsg);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof QTLogoutRsp)) return false;
        QTLogoutRsp o = (QTLogoutRsp) obj;
        return equals(result, o.result)
                && equals(errMsg, o.errMsg);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = (this.result != null ? this.result.hashCode() : 0);
            // For example, result 0 with no errMsg sums to 0, which the cache reads as not yet
            // computed, so the hash is recomputed on each call.
            result = result * 37 + (errMsg != null ? errMsg.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<QTLogoutRsp> {

        public Integer result;
        public String errMsg;

        public Builder() {
        }

        public Builder(QTLogoutRsp message) {
            super(message);
            // A null message leaves both builder fields unset.
            if (message == null) return;
            this.result = message.result;
            this.errMsg = message.errMsg;
        }

        /**
         * 登出结果
         */
        public QTLogoutRsp.Builder result(Integer result) {
            this.result = result;
            return this;
        }

        public QTLogoutRsp.Builder errMsg(String errMsg) {
            this.errMsg = errMsg;
            return this;
        }

        @Override
        public QTLogoutRsp build() {
            checkRequiredFields();
            return new QTLogoutRsp(this);
        }
    }

}
