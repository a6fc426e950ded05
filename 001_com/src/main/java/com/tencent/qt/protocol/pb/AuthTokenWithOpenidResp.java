/*
 * Wire protobuf message for the ticket server's reply. It holds a required result code, an error
 * text, the QT uuid and openid, lists of IP and port numbers, ticket bytes and an expiry. Messages
 * are made through the nested Builder, whose build checks result before the private constructor
 * runs. equals and hashCode cover all ten fields, and the hash is kept once computed.
 */
package com.tencent.qt.protocol.pb;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

/**
 * Reply to AuthTokenWithOpenidReq; same fields as GetTokenByImsdkTicketRsp. iplist holds IPv4 numbers, low byte first.
 */
public final class AuthTokenWithOpenidResp extends Message {

    /**
     * Nothing in this class applies these defaults: a scalar field left unset stays null in the
     * built message.
     */
    public static final Integer DEFAULT_RESULT = 0;
    public static final ByteString DEFAULT_ERRMSG = ByteString.EMPTY;
    public static final String DEFAULT_QT_UUID = "";
    public static final String DEFAULT_QT_OPENID = "";
    /**
     * Both list defaults are Collections.emptyList(), a shared list that can't be modified.
     */
    public static final List<Integer> DEFAULT_IPLIST = Collections.emptyList();
    public static final List<Integer> DEFAULT_PORTLIST = Collections.emptyList();
    public static final ByteString DEFAULT_QT_AUTH = ByteString.EMPTY;
    public static final ByteString DEFAULT_QT_TOKEN = ByteString.EMPTY;
    public static final Integer DEFAULT_EXPIRES = 0;
    public static final ByteString DEFAULT_QT_ACCESS_TOKEN = ByteString.EMPTY;

    /**
     * The only REQUIRED field, and build throws while it is null. As a Java Integer, a uint32
     * above 2147483647 reads as negative.
     */
    @ProtoField(tag = 1, type = Message.Datatype.UINT32, label = Message.Label.REQUIRED)
    public final Integer result;

    @ProtoField(tag = 2, type = Message.Datatype.BYTES)
    public final ByteString errmsg;

    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public final String qt_uuid;

    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public final String qt_openid;

    /**
     * REPEATED, so the field is a List with one entry per value in the message; protobuf keeps the
     * entries in their order.
     */
    @ProtoField(tag = 5, type = Message.Datatype.UINT32, label = Message.Label.REPEATED)
    public final List<Integer> iplist;

    @ProtoField(tag = 6, type = Message.Datatype.UINT32, label = Message.Label.REPEATED)
    public final List<Integer> portlist;

    @ProtoField(tag = 7, type = Message.Datatype.BYTES)
    public final ByteString qt_auth;

    @ProtoField(tag = 8, type = Message.Datatype.BYTES)
    public final ByteString qt_token;

    @ProtoField(tag = 9, type = Message.Datatype.UINT32)
    public final Integer expires;

    @ProtoField(tag = 10, type = Message.Datatype.BYTES)
    public final ByteString qt_access_token;

    public AuthTokenWithOpenidResp(Integer result, ByteString errmsg, String qt_uuid, String qt_openid, List<Integer> iplist, List<Integer> portlist, ByteString qt_auth, ByteString qt_token, Integer expires, ByteString qt_access_token) {
        this.result = result;
        this.errmsg = errmsg;
        this.qt_uuid = qt_uuid;
        this.qt_openid = qt_openid;
        // Only the two lists go through immutableCopyOf; every other field is stored exactly as
        // passed.
        this.iplist = immutableCopyOf(iplist);
        this.portlist = immutableCopyOf(portlist);
        this.qt_auth = qt_auth;
        this.qt_token = qt_token;
        this.expires = expires;
        this.qt_access_token = qt_access_token;
    }

    /**
     * Reached only from build, after checkRequiredFields; setBuilder also hands the builder to the
     * Message base.
     */
    private AuthTokenWithOpenidResp(Builder builder) {
        this(builder.result, builder.errmsg, builder.qt_uuid, builder.qt_openid, builder.iplist, builder.portlist, builder.qt_auth, builder.qt_token, builder.expires, builder.qt_access_token);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof AuthTokenWithOpenidResp)) return false;
        AuthTokenWithOpenidResp o = (AuthTokenWithOpenidResp) other;
        // Lists compare with List.equals, element by element in order, so the same IPs in another
        // order make two replies unequal.
        return equals(result, o.result)
                && equals(errmsg, o.errmsg)
                && equals(qt_uuid, o.qt_uuid)
                && equals(qt_openid, o.qt_openid)
                && equals(iplist, o.iplist)
                && equals(portlist, o.portlist)
                && equals(qt_auth, o.qt_auth)
                && equals(qt_token, o.qt_token)
                && equals(expires, o.expires)
                && equals(qt_access_token, o.qt_access_token);
    }

    @Override
    public int hashCode() {
        // hashCode is Message's cache field and 0 means not yet computed, so a reply whose hash
        // works out to 0 is recomputed on every call.
        int result = hashCode;
        if (result == 0) {
            result = (this.result != null ? this.result.hashCode() : 0);
            result = result * 37 + (this.errmsg != null ? this.errmsg.hashCode() : 0);
            result = result * 37 + (this.qt_uuid != null ? this.qt_uuid.hashCode() : 0);
            result = result * 37 + (this.qt_openid != null ? this.qt_openid.hashCode() : 0);
            // A null list adds 1 where a null scalar adds 0. An empty list's List.hashCode is also
            // 1, so for the hash null and empty look alike. For example, result 0, both lists
            // empty and every other field null gives 0, 0, 0, 0, 1, 38, 1406, 52022, 1924814 and
            // finally 71218118.
            result = result * 37 + (this.iplist != null ? this.iplist.hashCode() : 1);
            result = result * 37 + (this.portlist != null ? this.portlist.hashCode() : 1);
            result = result * 37 + (this.qt_auth != null ? this.qt_auth.hashCode() : 0);
            result = result * 37 + (this.qt_token != null ? this.qt_token.hashCode() : 0);
            result = result * 37 + (this.expires != null ? this.expires.hashCode() : 0);
            result = result * 37 + (this.qt_access_token != null ? this.qt_access_token.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    /**
     * Mutable staging for a reply. Setters return the builder for chaining, and nothing is checked
     * until build.
     */
    public static final class Builder extends Message.Builder<AuthTokenWithOpenidResp> {

        public Integer result;
        public ByteString errmsg;
        public String qt_uuid;
        public String qt_openid;
        public List<Integer> iplist;
        public List<Integer> portlist;
        public ByteString qt_auth;
        public ByteString qt_token;
        public Integer expires;
        public ByteString qt_access_token;

        public Builder() {
        }

        /**
         * A null message leaves every field null. Otherwise the lists go through copyOf, while the
         * scalars are taken as they are.
         */
        public Builder(AuthTokenWithOpenidResp message) {
            super(message);
            if (message == null) return;
            this.result = message.result;
            this.errmsg = message.errmsg;
            this.qt_uuid = message.qt_uuid;
            this.qt_openid = message.qt_openid;
            this.iplist = copyOf(message.iplist);
            this.portlist = copyOf(message.portlist);
            this.qt_auth = message.qt_auth;
            this.qt_token = message.qt_token;
            this.expires = message.expires;
            this.qt_access_token = message.qt_access_token;
        }

        public Builder result(Integer result) {
            this.result = result;
            return this;
        }

        public Builder errmsg(ByteString errmsg) {
            this.errmsg = errmsg;
            return this;
        }

        public Builder qt_uuid(String qt_uuid) {
            this.qt_uuid = qt_uuid;
            return this;
        }

        public Builder qt_openid(String qt_openid) {
            this.qt_openid = qt_openid;
            return this;
        }

        /**
         * Keeps the caller's list itself, so a change to that list before build is still seen when
         * the message is built.
         */
        public Builder iplist(List<Integer> iplist) {
            this.iplist = iplist;
            return this;
        }

        public Builder portlist(List<Integer> portlist) {
            this.portlist = portlist;
            return this;
        }

        public Builder qt_auth(ByteString qt_auth) {
            this.qt_auth = qt_auth;
            return this;
        }

        public Builder qt_token(ByteString qt_token) {
            this.qt_token = qt_token;
            return this;
        }

        public Builder expires(Integer expires) {
            this.expires = expires;
            return this;
        }

        public Builder qt_access_token(ByteString qt_access_token) {
            this.qt_access_token = qt_access_token;
            return this;
        }

        @Override
        public AuthTokenWithOpenidResp build() {
            // Throws while result is null; otherwise the private constructor takes every field
            // from this builder.
            checkRequiredFields();
            return new AuthTokenWithOpenidResp(this);
        }
    }
}
