/*
 * Wire message for a login response, with a required unsigned 32-bit result at tag 1 and an
 * optional string errMsg at tag 2. Instances come from the public constructor or from the builder,
 * whose build refuses to proceed while result is null. The private constructor also attaches the
 * builder's unknown fields to the message. equals compares both fields null-safely.
 */
package com.tencent.mgcproto.serviceproxy;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class QTLoginRsp extends Message {

    public static final Integer DEFAULT_RESULT = 0;
    /**
     * These defaults are only declared here; an unset field is stored as null by the constructors.
     */
    public static final String DEFAULT_ERRMSG = "";

    /**
     * 登陆结果
     */
    @ProtoField(tag = 1, type = Message.Datatype.UINT32, label = Message.Label.REQUIRED)
    public final Integer result;

    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public final String errMsg;

    public QTLoginRsp(Integer result, String errMsg) {
        this.result = result;
        this.errMsg = errMsg;
    }

    private QTLoginRsp(QTLoginRsp.Builder builder) {
        this(builder.result, builder.errMsg);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof QTLoginRsp)) return false;
        QTLoginRsp o = (QTLoginRsp) obj;
        return equals(result, o.result)
                && equals(errMsg, o.errMsg);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = (this.result != null ? this.result.hashCode() : 0);
            // Multiplies result's hash by 37 and adds errMsg's hash. For example, result 1 with no
            // errMsg gives 37, which is cached; a total of 0 is treated as uncached.
            result = result * 37 + (errMsg != null ? errMsg.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<QTLoginRsp> {

        public Integer result;
        public String errMsg;

        public Builder() {
        }

        public Builder(QTLoginRsp message) {
            super(message);
            // A null message leaves both builder fields unset.
            if (message == null) return;
            this.result = message.result;
            this.errMsg = message.errMsg;
        }

        /**
         * 登陆结果
         */
        public QTLoginRsp.Builder result(Integer result) {
            this.result = result;
            return this;
        }

        public QTLoginRsp.Builder errMsg(String errMsg) {
            this.errMsg = errMsg;
            return this;
        }

        @Override
        public QTLoginRsp build() {
            checkRequiredFields();
            return new QTLoginRsp(this);
        }
    }

}
