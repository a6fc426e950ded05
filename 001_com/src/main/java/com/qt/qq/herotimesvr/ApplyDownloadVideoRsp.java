/*
 * Holds a protobuf response message along with two nested message types, ui and ci, which appear
 * in it as the repeated fields ul and cl. Each of the three classes is built through its own
 * Builder and exposes public final fields annotated with tag and wire type. The build() methods
 * check the REQUIRED fields: result on the outer message, url and vt on ui, and none on ci. The
 * outer constructor passes both lists through immutableCopyOf, while Builder(message) passes them
 * through copyOf. equals and hashCode cover every field, and each hash is cached after its first
 * computation.
 */
package com.qt.qq.herotimesvr;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

public final class ApplyDownloadVideoRsp extends Message {
    /**
     * As with the request, this class never substitutes the DEFAULT_ values; an unset scalar field
     * stays null, and the two list defaults are empty lists for callers to fall back on.
     */
    public static final Integer DEFAULT_RESULT = 0;
    public static final String DEFAULT_ERROR_MSG = "";
    public static final String DEFAULT_NAME = "";
    public static final Integer DEFAULT_BR = 0;
    public static final List<ui> DEFAULT_UL = Collections.emptyList();
    public static final Integer DEFAULT_VW = 0;
    public static final Integer DEFAULT_VH = 0;
    public static final Integer DEFAULT_FS = 0;
    public static final String DEFAULT_FN = "";
    public static final Integer DEFAULT_TM = 0;
    public static final ByteString DEFAULT_TOKEN = ByteString.EMPTY;
    public static final List<ci> DEFAULT_CL = Collections.emptyList();
    
    /**
     * Only ul and cl are transformed on the way in, through immutableCopyOf; the other ten
     * arguments are stored as given, and result is not checked on this public path.
     */
    public ApplyDownloadVideoRsp(
    Integer result, 
    String error_msg, 
    String name, 
    Integer br, 
    List<ui> ul, 
    Integer vw, 
    Integer vh, 
    Integer fs, 
    String fn, 
    Integer tm, 
    ByteString token, 
    List<ci> cl) {
        this.result = result;
        this.error_msg = error_msg;
        this.name = name;
        this.br = br;
        this.ul = immutableCopyOf(ul);
        this.vw = vw;
        this.vh = vh;
        this.fs = fs;
        this.fn = fn;
        this.tm = tm;
        this.token = token;
        this.cl = immutableCopyOf(cl);
    }
    
    /**
     * Reached from Builder.build(); setBuilder must follow this(...), which Java requires to be
     * the first statement.
     */
    private ApplyDownloadVideoRsp(Builder builder) {
        this(
        builder.result, 
        builder.error_msg, 
        builder.name, 
        builder.br, 
        builder.ul, 
        builder.vw, 
        builder.vh, 
        builder.fs, 
        builder.fn, 
        builder.tm, 
        builder.token, 
        builder.cl);
        setBuilder(builder);
    }
    
    /**
     * Setters write the public fields directly and return this, so calls chain; the fields can
     * also be assigned without a setter, which skips the element check in ul and cl.
     */
    public static final class Builder extends com.squareup.wire.Message.Builder<ApplyDownloadVideoRsp> {
        public Integer result;
        public String error_msg;
        public String name;
        public Integer br;
        public List<ui> ul;
        public Integer vw;
        public Integer vh;
        public Integer fs;
        public String fn;
        public Integer tm;
        public ByteString token;
        public List<ci> cl;
        
        public Builder() {
        }
        
        /**
         * A null message returns early, leaving every field null as with the no-argument builder.
         */
        public Builder(ApplyDownloadVideoRsp message) {
            super(message);
            if (message == null) {
                return;
            }
            this.result = message.result;
            this.error_msg = message.error_msg;
            this.name = message.name;
            this.br = message.br;
            // The two lists go through copyOf, while every other field is shared by reference;
            // those other types are immutable.
            this.ul = copyOf(message.ul);
            this.vw = message.vw;
            this.vh = message.vh;
            this.fs = message.fs;
            this.fn = message.fn;
            this.tm = message.tm;
            this.token = message.token;
            this.cl = copyOf(message.cl);
        }
        
        public Builder result(Integer result) {
            this.result = result;
            return this;
        }
        
        public Builder error_msg(String error_msg) {
            this.error_msg = error_msg;
            return this;
        }
        
        public Builder name(String name) {
            this.name = name;
            return this;
        }
        
        public Builder br(Integer br) {
            this.br = br;
            return this;
        }
        
        /**
         * checkForNulls rejects a list that holds a null element, so a bad ul fails at this call
         * rather than later; a null list itself is accepted.
         */
        public Builder ul(List<ui> ul) {
            this.ul = checkForNulls(ul);
            return this;
        }
        
        public Builder vw(Integer vw) {
            this.vw = vw;
            return this;
        }
        
        public Builder vh(Integer vh) {
            this.vh = vh;
            return this;
        }
        
        public Builder fs(Integer fs) {
            this.fs = fs;
            return this;
        }
        
        public Builder fn(String fn) {
            this.fn = fn;
            return this;
        }
        
        public Builder tm(Integer tm) {
            this.tm = tm;
            return this;
        }
        
        public Builder token(ByteString token) {
            this.token = token;
            return this;
        }
        
        /**
         * Same element check as ul; the list is handed to immutableCopyOf when the message is
         * built.
         */
        public Builder cl(List<ci> cl) {
            this.cl = checkForNulls(cl);
            return this;
        }
        
        @Override
        public ApplyDownloadVideoRsp build() {
            // result is the only REQUIRED field of the outer message, so checkRequiredFields fails
            // on a builder where result was never set.
            checkRequiredFields();
            return new ApplyDownloadVideoRsp(this);
        }
        
    }
    
    /**
     * A nested message used for the elements of cl, with seven optional fields and no REQUIRED
     * one, which is why its build() skips checkRequiredFields.
     */
    public static final class ci extends Message {
        public static final Integer DEFAULT_IDX = 0;
        public static final Integer DEFAULT_CS = 0;
        public static final Float DEFAULT_CD = 0.0F;
        public static final String DEFAULT_CMD5 = "";
        public static final String DEFAULT_CN = "";
        public static final String DEFAULT_VKEY = "";
        public static final String DEFAULT_SHA = "";
        
        public ci(
        Integer idx, 
        Integer cs, 
        Float cd, 
        String cmd5, 
        String cn, 
        String vkey, 
        String sha) {
            this.idx = idx;
            this.cs = cs;
            this.cd = cd;
            this.cmd5 = cmd5;
            this.cn = cn;
            this.vkey = vkey;
            this.sha = sha;
        }
        
        private ci(Builder builder) {
            this(
            builder.idx, 
            builder.cs, 
            builder.cd, 
            builder.cmd5, 
            builder.cn, 
            builder.vkey, 
            builder.sha);
            setBuilder(builder);
        }
        
        public static final class Builder extends com.squareup.wire.Message.Builder<ci> {
            public Integer idx;
            public Integer cs;
            public Float cd;
            public String cmd5;
            public String cn;
            public String vkey;
            public String sha;
            
            public Builder() {
            }
            
            public Builder(ci message) {
                super(message);
                if (message == null) {
                    return;
                }
                this.idx = message.idx;
                this.cs = message.cs;
                this.cd = message.cd;
                this.cmd5 = message.cmd5;
                this.cn = message.cn;
                this.vkey = message.vkey;
                this.sha = message.sha;
            }
            
            public Builder idx(Integer idx) {
                this.idx = idx;
                return this;
            }
            
            public Builder cs(Integer cs) {
                this.cs = cs;
                return this;
            }
            
            public Builder cd(Float cd) {
                this.cd = cd;
                return this;
            }
            
            public Builder cmd5(String cmd5) {
                this.cmd5 = cmd5;
                return this;
            }
            
            public Builder cn(String cn) {
                this.cn = cn;
                return this;
            }
            
            public Builder vkey(String vkey) {
                this.vkey = vkey;
                return this;
            }
            
            public Builder sha(String sha) {
                this.sha = sha;
                return this;
            }
            
            @Override
            public ci build() {
                return new ci(this);
            }
            
        }
        
        /**
         * idx and cs are UINT32 held in a signed Integer, so a wire value of 4294967295 appears
         * here as -1.
         */
        @ProtoField(tag = 1, type = Datatype.UINT32)
         public final Integer idx;
        
        @ProtoField(tag = 2, type = Datatype.UINT32)
         public final Integer cs;
        
        /**
         * cd is single-precision, holding about seven significant digits.
         */
        @ProtoField(tag = 3, type = Datatype.FLOAT)
         public final Float cd;
        
        @ProtoField(tag = 4, type = Datatype.STRING)
         public final String cmd5;
        
        @ProtoField(tag = 5, type = Datatype.STRING)
         public final String cn;
        
        @ProtoField(tag = 6, type = Datatype.STRING)
         public final String vkey;
        
        @ProtoField(tag = 7, type = Datatype.STRING)
         public final String sha;
        
        @Override
        public boolean equals(Object obj) {
            if (obj == this) return true;
            if (!(obj instanceof ci)) return false;
            ci o = (ci)obj;
            // Compares field by field through Message's null-safe static equals, so two ci with
            // every field null are equal; cd goes through Float.equals, where NaN equals NaN but
            // 0.0F differs from -0.0F.
            return equals(idx, o.idx)
            && equals(cs, o.cs)
            && equals(cd, o.cd)
            && equals(cmd5, o.cmd5)
            && equals(cn, o.cn)
            && equals(vkey, o.vkey)
            && equals(sha, o.sha);
        }
        
        @Override
        public int hashCode() {
            // Cached in the inherited hashCode field, with 0 meaning not yet computed; a ci with
            // every field null folds to 0 and is recomputed on each call.
            int result = hashCode;
            if (result == 0) {
                result = idx != null ? idx.hashCode() : 0;
                result = result * 37 + (cs != null ? cs.hashCode() : 0);
                result = result * 37 + (cd != null ? cd.hashCode() : 0);
                result = result * 37 + (cmd5 != null ? cmd5.hashCode() : 0);
                result = result * 37 + (cn != null ? cn.hashCode() : 0);
                result = result * 37 + (vkey != null ? vkey.hashCode() : 0);
                result = result * 37 + (sha != null ? sha.hashCode() : 0);
                hashCode = result;
            }
            return result;
        }
    }
    
    /**
     * A nested message used for the elements of ul; both of its fields are REQUIRED, so unlike ci
     * its build() checks them.
     */
    public static final class ui extends Message {
        public static final String DEFAULT_URL = "";
        public static final Integer DEFAULT_VT = 0;
        
        public ui(
        String url, 
        Integer vt) {
            this.url = url;
            this.vt = vt;
        }
        
        private ui(Builder builder) {
            this(
            builder.url, 
            builder.vt);
            setBuilder(builder);
        }
        
        public static final class Builder extends com.squareup.wire.Message.Builder<ui> {
            public String url;
            public Integer vt;
            
            public Builder() {
            }
            
            public Builder(ui message) {
                super(message);
                if (message == null) {
                    return;
                }
                this.url = message.url;
                this.vt = message.vt;
            }
            
            public Builder url(String url) {
                this.url = url;
                return this;
            }
            
            public Builder vt(Integer vt) {
                this.vt = vt;
                return this;
            }
            
            @Override
            public ui build() {
                // Fails when url or vt is unset, so a ui built this way always carries both.
                checkRequiredFields();
                return new ui(this);
            }
            
        }
        
        @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Datatype.STRING)
         public final String url;
        
        @ProtoField(label = Message.Label.REQUIRED, tag = 2, type = Datatype.UINT32)
         public final Integer vt;
        
        @Override
        public boolean equals(Object obj) {
            if (obj == this) return true;
            if (!(obj instanceof ui)) return false;
            ui o = (ui)obj;
            return equals(url, o.url)
            && equals(vt, o.vt);
        }
        
        @Override
        public int hashCode() {
            int result = hashCode;
            if (result == 0) {
                // With url "a" (hash 97) and vt 2, the fold is 97*37 + 2 = 3591.
                result = url != null ? url.hashCode() : 0;
                result = result * 37 + (vt != null ? vt.hashCode() : 0);
                hashCode = result;
            }
            return result;
        }
    }
    
    @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Datatype.UINT32)
     public final Integer result;
    
    @ProtoField(tag = 2, type = Datatype.STRING)
     public final String error_msg;
    
    @ProtoField(tag = 3, type = Datatype.STRING)
     public final String name;
    
    @ProtoField(tag = 4, type = Datatype.UINT32)
     public final Integer br;
    
    @ProtoField(label = Message.Label.REPEATED, tag = 5)
     public final List<ui> ul;
    
    @ProtoField(tag = 6, type = Datatype.UINT32)
     public final Integer vw;
    
    @ProtoField(tag = 7, type = Datatype.UINT32)
     public final Integer vh;
    
    @ProtoField(tag = 8, type = Datatype.UINT32)
     public final Integer fs;
    
    @ProtoField(tag = 9, type = Datatype.STRING)
     public final String fn;
    
    @ProtoField(tag = 10, type = Datatype.UINT32)
     public final Integer tm;
    
    @ProtoField(tag = 11, type = Datatype.BYTES)
     public final ByteString token;
    
    @ProtoField(label = Message.Label.REPEATED, tag = 12)
     public final List<ci> cl;
    
    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof ApplyDownloadVideoRsp)) return false;
        ApplyDownloadVideoRsp o = (ApplyDownloadVideoRsp)obj;
        // ul and cl are compared as Lists, position by position, so the same elements in a
        // different order make two responses unequal.
        return equals(result, o.result)
        && equals(error_msg, o.error_msg)
        && equals(name, o.name)
        && equals(br, o.br)
        && equals(ul, o.ul)
        && equals(vw, o.vw)
        && equals(vh, o.vh)
        && equals(fs, o.fs)
        && equals(fn, o.fn)
        && equals(tm, o.tm)
        && equals(token, o.token)
        && equals(cl, o.cl);
    }
    
    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // this.result is needed because the local int result shadows the field; without the
            // qualifier the expression would name the int local, which cannot be compared with
            // null.
            result = this.result != null ? this.result.hashCode() : 0;
            result = result * 37 + (error_msg != null ? error_msg.hashCode() : 0);
            result = result * 37 + (name != null ? name.hashCode() : 0);
            result = result * 37 + (br != null ? br.hashCode() : 0);
            // A null list adds 1 rather than 0; by the List contract an empty list also hashes to
            // 1, so a null ul and an empty ul add the same amount here.
            result = result * 37 + (ul != null ? ul.hashCode() : 1);
            result = result * 37 + (vw != null ? vw.hashCode() : 0);
            result = result * 37 + (vh != null ? vh.hashCode() : 0);
            result = result * 37 + (fs != null ? fs.hashCode() : 0);
            result = result * 37 + (fn != null ? fn.hashCode() : 0);
            result = result * 37 + (tm != null ? tm.hashCode() : 0);
            result = result * 37 + (token != null ? token.hashCode() : 0);
            // cl follows the same rule as ul, so null and empty both contribute 1 before the final
            // value is cached.
            result = result * 37 + (cl != null ? cl.hashCode() : 1);
            hashCode = result;
        }
        return result;
    }
}
