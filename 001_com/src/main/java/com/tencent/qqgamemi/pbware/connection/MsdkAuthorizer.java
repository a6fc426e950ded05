package com.tencent.qqgamemi.pbware.connection;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.pbware.core.ChecksumUtils;
import com.tencent.qqgamemi.pbware.pb.Base16;
import com.tencent.qqgamemi.pbware.pb.cryptor;
import com.tencent.qqgamemi.srp.util.StringUtils;

import java.io.IOException;

/**
 * <p>
 * 对应手游的MSDK授权信息
 * </p>
 *
 */
public class MsdkAuthorizer extends Authorizer {
	private final static String TAG = "MsdkAuthorizer";
	
	private long mOpenid;
	private String mImsdkTicket;
	private int mLocationid;
	
	private ProtoFactory.AuthorityProto mAuthorityProto;
	
	public MsdkAuthorizer(long openid, String imsdkTicket, int locationid, 
			ProtoFactory.AuthorityProto authProto
			) {
		mOpenid = openid;
		mImsdkTicket = imsdkTicket;
		mLocationid = locationid;
		mAuthorityProto = authProto;
	}
	
	@Override
	protected ProtoFactory.ProtoRequest buildRequest(long seqId, int protoVer) {
		return mAuthorityProto.buildRequest(mOpenid, mImsdkTicket, mLocationid, seqId, protoVer);
	}
	
	@Override
	protected ProtoFactory.AuthorityResult parseResponse(byte[] data) throws IOException {
		return mAuthorityProto.parseResponse(data);
	}
	
	@Override
	protected byte[] decryptQTKey(byte[] data) {
		if (mImsdkTicket == null) {
			LogUtil.e(TAG, "imsdkTicket is null");
			return null;
		}

		String firstKey = ChecksumUtils.MD5Str32(StringUtils.getUtf8(mImsdkTicket));
		String passkey = ChecksumUtils.MD5Str32(firstKey.getBytes());
		byte[] password = passkey.getBytes();
		
		byte[] qtKey = cryptor.decrypt(data, 0, data.length, password);
		
		LogUtil.i(TAG, "in decryptQTKey: qtAuth.length=" + data.length
				+ ", qtKey decrypted=" + (qtKey != null)
				);
		
		return qtKey;
	};
}
