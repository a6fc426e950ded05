/*
 * Protocol-buffer request message on the Wire runtime, with nineteen fields tagged 1 to 19. The
 * fields describe an account (uuid, account_type, uin and the openid, access token, appid and
 * signature fields) and an image (md5, file_size, width, height, ext, picname, biz_id). A Builder
 * collects values through chained setters or by copying an existing request. build() passes the
 * builder to a private constructor, which forwards every field to the public one and then calls
 * setBuilder. equals and hashCode cover all fields in tag order, and the hash is cached in the
 * inherited hashCode field.
 */
package taltavex;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

/**
 * Immutable once built: every field is final and every stored type (ByteString, Long, Integer, the
 * two enums) is immutable, so no defensive copies are made.
 */
public final class PicUploadReq extends Message
{
	/**
	 * One default per field, all assigned in the static block. The constructors never apply them,
	 * so an unset field reads as null and any fallback to these has to happen at the reader.
	 */
	public static final ByteString DEFAULT_UUID;
	public static final AccountType DEFAULT_ACCOUNT_TYPE;
	public static final Long DEFAULT_UIN;
	public static final ByteString DEFAULT_QQ_OPENID;
	public static final ByteString DEFAULT_WECHAT_OPENID;
	public static final ByteString DEFAULT_SIGNATURE;
	public static final ByteString DEFAULT_QQ_ACCESS_TOKEN;
	public static final ByteString DEFAULT_WECHAT_ACCESS_TOKEN;
	public static final ByteString DEFAULT_MD5;
	public static final Integer DEFAULT_FILE_SIZE;
	public static final Integer DEFAULT_WIDTH;
	public static final Integer DEFAULT_HEIGHT;
	public static final ByteString DEFAULT_EXT;
	public static final ByteString DEFAULT_PICNAME;
	public static final BizIdDef DEFAULT_BIZ_ID;
	public static final Long DEFAULT_QQ_APPID;
	public static final ByteString DEFAULT_WECHAT_APPID;
	public static final ByteString DEFAULT_QT_UUID;
	public static final ByteString DEFAULT_QT_SIGNATURE;
	/**
	 * No field here carries a REQUIRED label, so any field may be absent and build() does not call
	 * checkRequiredFields.
	 */
	@ProtoField(tag=1,type=com.squareup.wire.Message.Datatype.BYTES)
	public final ByteString uuid;
	/**
	 * ENUM fields hold AccountType or BizIdDef constants, and getValue() supplies the encoded
	 * number; for example QT_LOGIN_ST_OAUTH is written as 4.
	 */
	@ProtoField(tag=2,type=com.squareup.wire.Message.Datatype.ENUM)
	public final AccountType account_type;
	/**
	 * UINT64 values are held in a signed Long, so a value above Long.MAX_VALUE reads as negative
	 * here.
	 */
	@ProtoField(tag=3,type=com.squareup.wire.Message.Datatype.UINT64)
	public final Long uin;
	/**
	 * The openid fields are raw BYTES rather than STRING, so the message applies no text encoding
	 * to them.
	 */
	@ProtoField(tag=4,type=com.squareup.wire.Message.Datatype.BYTES)
	public final ByteString qq_openid;
	@ProtoField(tag=5,type=com.squareup.wire.Message.Datatype.BYTES)
	public final ByteString wechat_openid;
	@ProtoField(tag=6,type=com.squareup.wire.Message.Datatype.BYTES)
	public final ByteString signature;
	@ProtoField(tag=7,type=com.squareup.wire.Message.Datatype.BYTES)
	public final ByteString qq_access_token;
	@ProtoField(tag=8,type=com.squareup.wire.Message.Datatype.BYTES)
	public final ByteString wechat_access_token;
	@ProtoField(tag=9,type=com.squareup.wire.Message.Datatype.BYTES)
	public final ByteString md5;
	/**
	 * file_size, width and height are UINT32 held in signed Integer, each defaulting to 0.
	 */
	@ProtoField(tag=10,type=com.squareup.wire.Message.Datatype.UINT32)
	public final Integer file_size;
	@ProtoField(tag=11,type=com.squareup.wire.Message.Datatype.UINT32)
	public final Integer width;
	@ProtoField(tag=12,type=com.squareup.wire.Message.Datatype.UINT32)
	public final Integer height;
	@ProtoField(tag=13,type=com.squareup.wire.Message.Datatype.BYTES)
	public final ByteString ext;
	@ProtoField(tag=14,type=com.squareup.wire.Message.Datatype.BYTES)
	public final ByteString picname;
	@ProtoField(tag=15,type=com.squareup.wire.Message.Datatype.ENUM)
	public final BizIdDef biz_id;
	/**
	 * The two appid fields differ in type: qq_appid is UINT64 (Long) while wechat_appid is BYTES.
	 */
	@ProtoField(tag=16,type=com.squareup.wire.Message.Datatype.UINT64)
	public final Long qq_appid;
	@ProtoField(tag=17,type=com.squareup.wire.Message.Datatype.BYTES)
	public final ByteString wechat_appid;
	@ProtoField(tag=18,type=com.squareup.wire.Message.Datatype.BYTES)
	public final ByteString qt_uuid;
	@ProtoField(tag=19,type=com.squareup.wire.Message.Datatype.BYTES)
	public final ByteString qt_signature;
	
	/**
	 * Stores each argument as given, with no validation and no defaulting. Parameter order follows
	 * tags 1 to 19.
	 */
	public PicUploadReq(
			ByteString uuid,
			AccountType account_type,
			Long uin,
			ByteString qq_openid,
			ByteString wechat_openid,
			ByteString signature,
			ByteString qq_access_token,
			ByteString wechat_access_token,
			ByteString md5,
			Integer file_size,
			Integer width,
			Integer height,
			ByteString ext,
			ByteString picname,
			BizIdDef biz_id,
			Long qq_appid,
			ByteString wechat_appid,
			ByteString qt_uuid,
			ByteString qt_signature)
	{
		this.uuid = uuid;
		this.account_type = account_type;
		this.uin = uin;
		this.qq_openid = qq_openid;
		this.wechat_openid = wechat_openid;
		this.signature = signature;
		this.qq_access_token = qq_access_token;
		this.wechat_access_token = wechat_access_token;
		this.md5 = md5;
		this.file_size = file_size;
		this.width = width;
		this.height = height;
		this.ext = ext;
		this.picname = picname;
		this.biz_id = biz_id;
		this.qq_appid = qq_appid;
		this.wechat_appid = wechat_appid;
		this.qt_uuid = qt_uuid;
		this.qt_signature = qt_signature;
	}

	/**
	 * Only build() calls this. The this(...) delegation must be the first statement, so setBuilder
	 * runs once all nineteen fields are assigned.
	 */
	private PicUploadReq(Builder builder)
	{
		this(
				builder.uuid,
				builder.account_type,
				builder.uin,
				builder.qq_openid,
				builder.wechat_openid,
				builder.signature,
				builder.qq_access_token,
				builder.wechat_access_token,
				builder.md5,
				builder.file_size,
				builder.width,
				builder.height,
				builder.ext,
				builder.picname,
				builder.biz_id,
				builder.qq_appid,
				builder.wechat_appid,
				builder.qt_uuid,
				builder.qt_signature);
		setBuilder(builder);
	}

	/**
	 * Identity check first, then instanceof, which is also false for null. After that every field
	 * goes through the inherited two-argument equals in tag order, stopping at the first
	 * difference.
	 */
	public boolean equals(Object obj)
	{
		if (obj == this)
			return true;
		if (!(obj instanceof PicUploadReq))
			return false;
		PicUploadReq o = (PicUploadReq)obj;
		return equals(uuid, o.uuid) && equals(account_type, o.account_type) && 
				equals(uin, o.uin) && 
				equals(qq_openid, o.qq_openid) && 
				equals(wechat_openid, o.wechat_openid) && 
				equals(signature, o.signature) && 
				equals(qq_access_token, o.qq_access_token) && 
				equals(wechat_access_token, o.wechat_access_token) && 
				equals(md5, o.md5) && 
				equals(file_size, o.file_size) && 
				equals(width, o.width) && 
				equals(height, o.height) && 
				equals(ext, o.ext) && 
				equals(picname, o.picname) && 
				equals(biz_id, o.biz_id) && 
				equals(qq_appid, o.qq_appid) && 
				equals(wechat_appid, o.wechat_appid) && 
				equals(qt_uuid, o.qt_uuid) && 
				equals(qt_signature, o.qt_signature);
	}

	public int hashCode()
	{
		// The inherited hashCode field is a cache in which 0 means not computed. A request with
		// every field null hashes to 0 and is therefore recomputed on each call.
		int result = hashCode;
		if (result == 0)
		{
			// Polynomial hash with multiplier 37 in tag order, where null adds 0 and int overflow
			// wraps. Example: file_size 5 with all else null gives 5 at tag 10, then 185, 6845,
			// 253265, 9370805 and 346719785. It wraps to -56269843 at tag 16, then -2081984191 and
			// 275996261, and ends at 1621927065 after tag 19.
			result = uuid != null ? uuid.hashCode(): 0;
			result = result * 37 + (account_type != null ? account_type.hashCode(): 0);
			result = result * 37 + (uin != null ? uin.hashCode(): 0);
			result = result * 37 + (qq_openid != null ? qq_openid.hashCode(): 0);
			result = result * 37 + (wechat_openid != null ? wechat_openid.hashCode(): 0);
			result = result * 37 + (signature != null ? signature.hashCode(): 0);
			result = result * 37 + (qq_access_token != null ? qq_access_token.hashCode(): 0);
			result = result * 37 + (wechat_access_token != null ? wechat_access_token.hashCode(): 0);
			result = result * 37 + (md5 != null ? md5.hashCode(): 0);
			result = result * 37 + (file_size != null ? file_size.hashCode(): 0);
			result = result * 37 + (width != null ? width.hashCode(): 0);
			result = result * 37 + (height != null ? height.hashCode(): 0);
			result = result * 37 + (ext != null ? ext.hashCode(): 0);
			result = result * 37 + (picname != null ? picname.hashCode(): 0);
			result = result * 37 + (biz_id != null ? biz_id.hashCode(): 0);
			result = result * 37 + (qq_appid != null ? qq_appid.hashCode(): 0);
			result = result * 37 + (wechat_appid != null ? wechat_appid.hashCode(): 0);
			result = result * 37 + (qt_uuid != null ? qt_uuid.hashCode(): 0);
			result = result * 37 + (qt_signature != null ? qt_signature.hashCode(): 0);
			hashCode = result;
		}
		return result;
	}

	/**
	 * Runs once at class initialization and assigns each blank-final default exactly once. Both
	 * enum defaults are the first constant of their enum, each with value 1; numeric defaults are
	 * zero and byte defaults are ByteString.EMPTY.
	 */
	static
	{
		DEFAULT_UUID = ByteString.EMPTY;
		DEFAULT_ACCOUNT_TYPE = AccountType.QQ_LOGIN_TYPE_KERBEROS;
		
		DEFAULT_UIN = Long.valueOf(0);
		DEFAULT_QQ_OPENID = ByteString.EMPTY;
		DEFAULT_WECHAT_OPENID = ByteString.EMPTY;
		DEFAULT_SIGNATURE = ByteString.EMPTY;
		DEFAULT_QQ_ACCESS_TOKEN = ByteString.EMPTY;
		DEFAULT_WECHAT_ACCESS_TOKEN = ByteString.EMPTY;
		DEFAULT_MD5 = ByteString.EMPTY;
		
		DEFAULT_FILE_SIZE = Integer.valueOf(0);
		DEFAULT_WIDTH = Integer.valueOf(0);
		DEFAULT_HEIGHT = Integer.valueOf(0);
		DEFAULT_EXT = ByteString.EMPTY;
		DEFAULT_PICNAME = ByteString.EMPTY;
		DEFAULT_BIZ_ID = BizIdDef.BIZID_SYRECORD_SMOBA;
		DEFAULT_QQ_APPID = Long.valueOf(0);
		DEFAULT_WECHAT_APPID = ByteString.EMPTY;
		DEFAULT_QT_UUID = ByteString.EMPTY;
		DEFAULT_QT_SIGNATURE = ByteString.EMPTY;
	}

	/**
	 * Mutable, unsynchronized builder. Its public fields can be set directly or through the
	 * chained setters, which store values without any checks.
	 */
	public static final class Builder extends com.squareup.wire.Message.Builder<PicUploadReq>
	{

		public ByteString uuid;
		public AccountType account_type;
		public Long uin;
		public ByteString qq_openid;
		public ByteString wechat_openid;
		public ByteString signature;
		public ByteString qq_access_token;
		public ByteString wechat_access_token;
		public ByteString md5;
		public Integer file_size;
		public Integer width;
		public Integer height;
		public ByteString ext;
		public ByteString picname;
		public BizIdDef biz_id;
		public Long qq_appid;
		public ByteString wechat_appid;
		public ByteString qt_uuid;
		public ByteString qt_signature;

		/**
		 * Starts with every field null; build() on it yields a request with all fields null.
		 */
		public Builder()
		{
		}

		/**
		 * A null message leaves all fields null after super(message). The copied values are
		 * immutable, so changing this builder never alters the source request.
		 */
		public Builder(PicUploadReq message)
		{
			super(message);
			if (message == null)
			{
				return;
			} else
			{
				uuid = message.uuid;
				account_type = message.account_type;
				uin = message.uin;
				qq_openid = message.qq_openid;
				wechat_openid = message.wechat_openid;
				signature = message.signature;
				qq_access_token = message.qq_access_token;
				wechat_access_token = message.wechat_access_token;
				md5 = message.md5;
				file_size = message.file_size;
				width = message.width;
				height = message.height;
				ext = message.ext;
				picname = message.picname;
				biz_id = message.biz_id;
				qq_appid = message.qq_appid;
				wechat_appid = message.wechat_appid;
				qt_uuid = message.qt_uuid;
				qt_signature = message.qt_signature;
				return;
			}
		}

		/**
		 * Each setter assigns and returns this so calls chain; passing null clears the field.
		 */
		public Builder uuid(ByteString uuid)
		{
			this.uuid = uuid;
			return this;
		}

		/**
		 * Any AccountType may be set. Nothing here ties account_type to which of the qq_, wechat_
		 * or qt_ fields are filled.
		 */
		public Builder account_type(AccountType account_type)
		{
			this.account_type = account_type;
			return this;
		}

		public Builder uin(Long uin)
		{
			this.uin = uin;
			return this;
		}

		public Builder qq_openid(ByteString qq_openid)
		{
			this.qq_openid = qq_openid;
			return this;
		}

		public Builder wechat_openid(ByteString wechat_openid)
		{
			this.wechat_openid = wechat_openid;
			return this;
		}

		public Builder signature(ByteString signature)
		{
			this.signature = signature;
			return this;
		}

		public Builder qq_access_token(ByteString qq_access_token)
		{
			this.qq_access_token = qq_access_token;
			return this;
		}

		public Builder wechat_access_token(ByteString wechat_access_token)
		{
			this.wechat_access_token = wechat_access_token;
			return this;
		}

		public Builder md5(ByteString md5)
		{
			this.md5 = md5;
			return this;
		}

		public Builder file_size(Integer file_size)
		{
			this.file_size = file_size;
			return this;
		}

		public Builder width(Integer width)
		{
			this.width = width;
			return this;
		}

		public Builder height(Integer height)
		{
			this.height = height;
			return this;
		}

		public Builder ext(ByteString ext)
		{
			this.ext = ext;
			return this;
		}

		public Builder picname(ByteString picname)
		{
			this.picname = picname;
			return this;
		}

		public Builder biz_id(BizIdDef biz_id)
		{
			this.biz_id = biz_id;
			return this;
		}

		public Builder qq_appid(Long qq_appid)
		{
			this.qq_appid = qq_appid;
			return this;
		}

		public Builder wechat_appid(ByteString wechat_appid)
		{
			this.wechat_appid = wechat_appid;
			return this;
		}

		public Builder qt_uuid(ByteString qt_uuid)
		{
			this.qt_uuid = qt_uuid;
			return this;
		}

		public Builder qt_signature(ByteString qt_signature)
		{
			this.qt_signature = qt_signature;
			return this;
		}

		public PicUploadReq build()
		{
			// Field references are taken at this moment, so later setter calls on the builder do
			// not change the built request's fields.
			return new PicUploadReq(this);
		}
	}

}
