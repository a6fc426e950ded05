/*
 * Wire message of four bytes fields: uuid and qt_token are required, openid and machine_code are
 * optional. Builder gathers the fields, and build checks the two required ones before calling the
 * private constructor; the public constructor takes any values, nulls included. equals and
 * hashCode cover all four fields null-safely, and the hash is cached after first use.
 */
package com.tencent.mgcproto.serviceproxy;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

/**
 * QT login on the service proxy link, sent as the verify (ST) request.
 */
public final class QTLoginReq extends Message {

    public static final ByteString DEFAULT_UUID = ByteString.EMPTY;
    public static final ByteString DEFAULT_OPENID = ByteString.EMPTY;
    public static final ByteString DEFAULT_QT_TOKEN = ByteString.EMPTY;
    public static final ByteString DEFAULT_MACHINE_CODE = ByteString.EMPTY;

    /**
     * The tag numbers, not the field names, identify each field on the wire, so changing one
     * breaks decoding on the other side.
     */
    @ProtoField(tag = 1, type = Message.Datatype.BYTES, label = Message.Label.REQUIRED)
    public final ByteString uuid;

    @ProtoField(tag = 2, type = Message.Datatype.BYTES)
    public final ByteString openid;

    @ProtoField(tag = 3, type = Message.Datatype.BYTES, label = Message.Label.REQUIRED)
    public final ByteString qt_token;

    @ProtoField(tag = 4, type = Message.Datatype.BYTES)
    public final ByteString machine_code;

    public QTLoginReq(ByteString uuid, ByteString openid, ByteString qt_token, ByteString machine_code) {
        this.uuid = uuid;
        this.openid = openid;
        this.qt_token = qt_token;
        this.machine_code = machine_code;
    }

    private QTLoginReq(Builder builder) {
        this(builder.uuid, builder.openid, builder.qt_token, builder.machine_code);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof QTLoginReq)) return false;
        QTLoginReq o = (QTLoginReq) other;
        return equals(uuid, o.uuid)
                && equals(openid, o.openid)
                && equals(qt_token, o.qt_token)
                && equals(machine_code, o.machine_code);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // Each field's hash is folded in with factor 37 in declaration order, and a null field
            // counts as 0, so a message with every field null hashes to 0 and is recomputed on
            // each call.
            result = (this.uuid != null ? this.uuid.hashCode() : 0);
            result = result * 37 + (this.openid != null ? this.openid.hashCode() : 0);
            result = result * 37 + (this.qt_token != null ? this.qt_token.hashCode() : 0);
            result = result * 37 + (this.machine_code != null ? this.machine_code.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<QTLoginReq> {

        public ByteString uuid;
        public ByteString openid;
        public ByteString qt_token;
        public ByteString machine_code;

        public Builder() {
        }

        /**
         * A null message leaves every field null, the same as the no-argument constructor.
         */
        public Builder(QTLoginReq message) {
            super(message);
            if (message == null) return;
            this.uuid = message.uuid;
            this.openid = message.openid;
            this.qt_token = message.qt_token;
            this.machine_code = message.machine_code;
        }

        /**
         * Setters return the builder so calls chain, and each one overwrites any earlier value for
         * its field.
         */
        public Builder uuid(ByteString uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder openid(ByteString openid) {
            this.openid = openid;
            return this;
        }

        public Builder qt_token(ByteString qt_token) {
            this.qt_token = qt_token;
            return this;
        }

        public Builder machine_code(ByteString machine_code) {
            this.machine_code = machine_code;
            return this;
        }

        @Override
        public QTLoginReq build() {
            // Fails when uuid or qt_token is still null; openid and machine_code may be left
            // unset.
            checkRequiredFields();
            return new QTLoginReq(this);
        }
    }
}
