/*
 * Supplies MSDK login data to the Authorizer base. Request building and response parsing go to the
 * injected auth protocol with the stored openid, access token, game app id and auth type.
 * transformKey turns the encrypted qtAuth bytes from the server into the qt key, using a password
 * derived from the access token.
 */
package com.tencent.qqgamemi.pbware.connection;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.pbware.core.Md5Util;
import com.tencent.qqgamemi.pbware.pb.ByteUtil;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * <p>
 * 对应手游的MSDK授权信息
 * </p>
 *
 */
public class MsdkAuthorizer extends Authorizer {
	private final static String TAG = "MsdkAuthorizer";
	/**
	 * Fixes the charset so the hashes of the token do not depend on the platform default.
	 */
	private final static Charset UTF8 = Charset.forName("UTF-8");

	private String mOpenid;
	private String mAccessToken;
	private String mGameAppId;
	private SSOAuthType mAuthType;

	private ProtocolFactory.AuthProtocol mAuthorityProto;

	public MsdkAuthorizer(String openid, String accessToken, String gameAppId,
			SSOAuthType authType, ProtocolFactory.AuthProtocol authProto) {
		mOpenid = openid;
		mAccessToken = accessToken;
		mGameAppId = gameAppId;
		mAuthType = authType;
		mAuthorityProto = authProto;
	}

	/**
	 * The area id is not known to the plug-in and goes out as 0.
	 */
	@Override
	protected ProtocolFactory.RequestPacket buildRequest(long plugId, int clientType) {
		return mAuthorityProto.buildRequest(mOpenid, mAccessToken, mGameAppId, 0, mAuthType);
	}

	@Override
	protected ProtocolFactory.AuthResult parseResponse(byte[] data) throws IOException {
		return mAuthorityProto.parseResponse(data);
	}

	/**
	 * The qt key is qtAuth decrypted with MD5(MD5(accessToken)), both as lower-case hex text.
	 */
	@Override
	protected byte[] transformKey(byte[] data) {
		// Without a token no password can be derived, so null is returned instead of decrypting.
		if (mAccessToken == null) {
			LogUtil.e(TAG, "accessToken is null");
			return null;
		}

		String firstKey = Md5Util.md5Hex(mAccessToken.getBytes(UTF8));
		String passkey = Md5Util.md5Hex(firstKey.getBytes(UTF8));
		byte[] password = passkey.getBytes(UTF8);

		byte[] qtKey = new ByteUtil().decrypt(data, 0, data.length, password);

		// Logs only the input length and whether decryption produced a key, not the key itself.
		LogUtil.i(TAG, "in decryptQTKey: qtAuth.length=" + data.length
				+ ", qtKey decrypted=" + (qtKey != null)
				);

		return qtKey;
	}
}
