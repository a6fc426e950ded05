/*
 * Provides authorization from an openid and access token. It hands the stored openid, token, game
 * app id and auth type to an AuthorityProto to build the request, and uses the same proto to parse
 * the reply. The QT key returned in qtAuth is decrypted with a key derived from the access token
 * by hashing it twice with MD5.
 */
package com.tencent.qqgamemi.mgc.connection;

import com.tencent.qqgamemi.mgc.core.ChecksumUtils;
import com.tencent.qqgamemi.mgc.log.ALog;
import com.tencent.qqgamemi.mgc.pb.cryptor;
import com.tencent.qqgamemi.srp.util.StringUtils;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * 基于openid、accessToken的MSDK鉴权实现
 */
public class MsdkAuthorizer extends Authorizer {

	private static final ALog.ALogger logger = new ALog.ALogger("ConnectionMgr",
			"MsdkAuthorizer");

	private ProtoFactory.AuthorityProto mAuthorityProto;
	private String mOpenid;
	private String mAccessToken;
	private String mGameAppId;
	private SSOAuthType mAuthType;

	public MsdkAuthorizer(String openid, String accessToken, String gameAppId,
			SSOAuthType authType, ProtoFactory.AuthorityProto authorityRequest) {
		this.mOpenid = openid;
		this.mAccessToken = accessToken;
		this.mGameAppId = gameAppId;
		this.mAuthType = authType;
		this.mAuthorityProto = authorityRequest;
	}

	public String getmOpenid() {
		return mOpenid;
	}

	public String getmAccessToken() {
		return mAccessToken;
	}

	public String getmGameAppId() {
		return mGameAppId;
	}

	/**
	 * appId and clientType are ignored; only areaId is taken from the caller, and the game id
	 * comes from the constructor.
	 */
	@Override
	protected ProtoFactory.ProtoRequest buildRequest(long appId, int areaId,
			int clientType) {
		ProtoFactory.ProtoRequest result = mAuthorityProto.buildRequest(mOpenid,
				mAccessToken, mGameAppId, areaId, mAuthType);
		return result;
	}

	@Override
	protected ProtoFactory.AuthorityResult parseResponse(byte[] sso)
			throws IOException {
		return mAuthorityProto.parseResponse(sso);
	}

	/**
	 * Returns null if either digest is null; otherwise it returns whatever cryptor.decrypt yields
	 * over the whole qtAuth array.
	 */
	@Override
	protected byte[] decryptQTKey(byte[] qtAuth) {
		byte[] result = null;
		String mayFirlMD5 = null;
		{
			byte[] accessTokenArr = StringUtils.getUtf8(mAccessToken);
			// The first digest is taken over the token's UTF-8 bytes, and the second over the
			// UTF-8 bytes of that digest's string.
			mayFirlMD5 = ChecksumUtils.MD5Str32(accessTokenArr);
		}

		if (mayFirlMD5 != null) {
			String key = null;
			// the decryption key is MD5(MD5(accessToken))
			key = ChecksumUtils.MD5Str32((byte[]) mayFirlMD5.getBytes(Charset
					.forName("UTF-8")));
			if (key != null) {
				result = cryptor.decrypt(
						qtAuth,
						0,
						qtAuth.length,
						key.getBytes(Charset
								.forName("UTF-8")));
				// Logs only the input length and whether decryption produced bytes, never the key
				// itself.
				logger.i("in decryptQTKey: " + "qtAuth.length=" + qtAuth.length
						+ ", qtKey decrypted=" + (result != null));
			}
		}
		return result;
	}

}
