/*
 * Defines a message of twelve optional fields, command numbers, sequence, user and client
 * identity, signature, uin, openid, an ext byte string and a result code, mapped to protobuf tags
 * 1 to 12. No field is labelled REQUIRED, so build() goes straight to the private constructor
 * without a required-field check and any combination of set and null fields is accepted. A Builder
 * collects values through chained setters or copies them from an existing message. equals and
 * hashCode both cover all twelve fields in tag order, and the hash is cached in the inherited
 * hashCode field.
 */
package zalmeto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class CSHead extends Message {

    /**
     * Zero or empty value named after each field; nothing in this class assigns them, so unset
     * fields remain null on both the builder and the built message.
     */
    public static final Integer DEFAULT_COMMAND = 0;
    public static final Integer DEFAULT_SUBCMD = 0;
    public static final Integer DEFAULT_SEQ = 0;
    public static final ByteString DEFAULT_USER_ID = ByteString.EMPTY;
    public static final Integer DEFAULT_CLIENT_TYPE = 0;
    public static final Integer DEFAULT_HEAD_FLAG = 0;
    public static final Integer DEFAULT_CLIENT_VER = 0;
    public static final ByteString DEFAULT_SIGNATURE = ByteString.EMPTY;
    public static final Long DEFAULT_UIN = 0L;
    public static final Long DEFAULT_OPENID = 0L;
    public static final ByteString DEFAULT_EXT = ByteString.EMPTY;
    public static final Integer DEFAULT_RESULT = 0;
    /**
     * Six of the fields, command, subcmd, seq, client_type, head_flag and client_ver, are UINT32
     * held in a signed Integer, so values above 2147483647 read back negative, for example
     * 4294967295 as -1.
     */
    @ProtoField(
            tag = 1,
            type = Datatype.UINT32
    )
    public final Integer command;
    @ProtoField(
            tag = 2,
            type = Datatype.UINT32
    )
    public final Integer subcmd;
    @ProtoField(
            tag = 3,
            type = Datatype.UINT32
    )
    public final Integer seq;
    @ProtoField(
            tag = 4,
            type = Datatype.BYTES
    )
    public final ByteString user_id;
    @ProtoField(
            tag = 5,
            type = Datatype.UINT32
    )
    public final Integer client_type;
    @ProtoField(
            tag = 6,
            type = Datatype.UINT32
    )
    public final Integer head_flag;
    @ProtoField(
            tag = 7,
            type = Datatype.UINT32
    )
    public final Integer client_ver;
    @ProtoField(
            tag = 8,
            type = Datatype.BYTES
    )
    public final ByteString signature;
    /**
     * uin and openid are UINT64 in a signed Long, so 18446744073709551615 reads back as -1L.
     */
    @ProtoField(
            tag = 9,
            type = Datatype.UINT64
    )
    public final Long uin;
    @ProtoField(
            tag = 10,
            type = Datatype.UINT64
    )
    public final Long openid;
    @ProtoField(
            tag = 11,
            type = Datatype.BYTES
    )
    public final ByteString ext;
    @ProtoField(
            tag = 12,
            type = Datatype.UINT32
    )
    public final Integer result;

    /**
     * Takes all twelve values positionally in tag order and stores them unchanged, nulls included;
     * swapping two arguments of the same type compiles silently, which the Builder avoids by
     * naming each field.
     */
    public CSHead(Integer command, Integer subcmd, Integer seq, ByteString user_id, Integer client_type, Integer head_flag, Integer client_ver, ByteString signature, Long uin, Long openid, ByteString ext, Integer result) {
        this.command = command;
        this.subcmd = subcmd;
        this.seq = seq;
        this.user_id = user_id;
        this.client_type = client_type;
        this.head_flag = head_flag;
        this.client_ver = client_ver;
        this.signature = signature;
        this.uin = uin;
        this.openid = openid;
        this.ext = ext;
        this.result = result;
    }

    /**
     * Reuses the public constructor for the twelve fields, then setBuilder hands the builder to
     * the Wire base class so state it gathered beyond those fields, such as unknown fields, is
     * kept with the message.
     */
    private CSHead(CSHead.Builder builder) {
        this(builder.command, builder.subcmd, builder.seq, builder.user_id, builder.client_type, builder.head_flag, builder.client_ver, builder.signature, builder.uin, builder.openid, builder.ext, builder.result);
        this.setBuilder(builder);
    }

    /**
     * True for the same instance, otherwise only for another instance of this class whose twelve
     * fields all match through the base class's two-argument equals; comparison stops at the first
     * mismatch in tag order.
     */
    public boolean equals(Object other) {
        boolean equal = true;
        if(other != this) {
            if(!(other instanceof CSHead)) {
                equal = false;
            } else {
                CSHead o = (CSHead)other;
                if(!this.equals(this.command, o.command) || !this.equals(this.subcmd, o.subcmd) || !this.equals(this.seq, o.seq) || !this.equals(this.user_id, o.user_id) || !this.equals(this.client_type, o.client_type) || !this.equals(this.head_flag, o.head_flag) || !this.equals(this.client_ver, o.client_ver) || !this.equals(this.signature, o.signature) || !this.equals(this.uin, o.uin) || !this.equals(this.openid, o.openid) || !this.equals(this.ext, o.ext) || !this.equals(this.result, o.result)) {
                    equal = false;
                }
            }
        }

        return equal;
    }

    /**
     * Starts from the command hash and folds each later field as hash * 37 + fieldHash, null
     * counting as 0; for example, with only command = 1 and subcmd = 2 set, the steps give 1 * 37
     * + 2 = 39, then 39 multiplied by 37 once for each of the ten remaining null fields, wrapping
     * on int overflow. The value is cached, but a computed 0 cannot be told apart from not yet
     * cached, so it is recomputed each time.
     */
    public int hashCode() {
        int cached = this.hashCode;
        if(cached == 0) {
            int first = this.command != null?this.command.hashCode():0;
            int hash = first * 37 + (this.subcmd != null?this.subcmd.hashCode():0);
            hash = hash * 37 + (this.seq != null?this.seq.hashCode():0);
            hash = hash * 37 + (this.user_id != null?this.user_id.hashCode():0);
            hash = hash * 37 + (this.client_type != null?this.client_type.hashCode():0);
            hash = hash * 37 + (this.head_flag != null?this.head_flag.hashCode():0);
            hash = hash * 37 + (this.client_ver != null?this.client_ver.hashCode():0);
            hash = hash * 37 + (this.signature != null?this.signature.hashCode():0);
            hash = hash * 37 + (this.uin != null?this.uin.hashCode():0);
            hash = hash * 37 + (this.openid != null?this.openid.hashCode():0);
            hash = hash * 37 + (this.ext != null?this.ext.hashCode():0);
            hash = hash * 37 + (this.result != null?this.result.hashCode():0);
            this.hashCode = hash;
            cached = hash;
        }

        return cached;
    }

    /**
     * Mutable staging object; each setter assigns one public field and returns this, and the same
     * builder can be built more than once, giving messages with the values it held at each call.
     */
    public static final class Builder extends com.squareup.wire.Message.Builder<CSHead> {

        public Integer command;
        public Integer subcmd;
        public Integer seq;
        public ByteString user_id;
        public Integer client_type;
        public Integer head_flag;
        public Integer client_ver;
        public ByteString signature;
        public Long uin;
        public Long openid;
        public ByteString ext;
        public Integer result;

        public Builder() {
        }

        /**
         * Copies all twelve field references from the given message; a null message leaves every
         * field null.
         */
        public Builder(CSHead message) {
            super(message);
            if(message != null) {
                this.command = message.command;
                this.subcmd = message.subcmd;
                this.seq = message.seq;
                this.user_id = message.user_id;
                this.client_type = message.client_type;
                this.head_flag = message.head_flag;
                this.client_ver = message.client_ver;
                this.signature = message.signature;
                this.uin = message.uin;
                this.openid = message.openid;
                this.ext = message.ext;
                this.result = message.result;
            }

        }

        public CSHead.Builder command(Integer command) {
            this.command = command;
            return this;
        }

        public CSHead.Builder subcmd(Integer subcmd) {
            this.subcmd = subcmd;
            return this;
        }

        public CSHead.Builder seq(Integer seq) {
            this.seq = seq;
            return this;
        }

        public CSHead.Builder user_id(ByteString user_id) {
            this.user_id = user_id;
            return this;
        }

        public CSHead.Builder client_type(Integer client_type) {
            this.client_type = client_type;
            return this;
        }

        public CSHead.Builder head_flag(Integer head_flag) {
            this.head_flag = head_flag;
            return this;
        }

        public CSHead.Builder client_ver(Integer client_ver) {
            this.client_ver = client_ver;
            return this;
        }

        public CSHead.Builder signature(ByteString signature) {
            this.signature = signature;
            return this;
        }

        public CSHead.Builder uin(Long uin) {
            this.uin = uin;
            return this;
        }

        public CSHead.Builder openid(Long openid) {
            this.openid = openid;
            return this;
        }

        public CSHead.Builder ext(ByteString ext) {
            this.ext = ext;
            return this;
        }

        public CSHead.Builder result(Integer result) {
            this.result = result;
            return this;
        }

        /**
         * No checkRequiredFields() call is made; with no field labelled REQUIRED, the builder's
         * values, nulls included, go straight into the message.
         */
        public CSHead build() {
            return new CSHead(this);
        }
    }
}
