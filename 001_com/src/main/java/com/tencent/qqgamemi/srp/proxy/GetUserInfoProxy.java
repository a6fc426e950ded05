/*
 * Requests the profile of the currently connected user, keyed by the connection manager's uuid and
 * account type. It fills a UserInfoParam with the returned head picture URL, nickname and uuid.
 * Login credentials from LoginManager are added when available, and the param passed to send is
 * used only for output.
 */
package com.tencent.qqgamemi.srp.proxy;

import com.qq.qt.profilesvr_pclive_protos.MobileLuPinSdkGetUserInfoByUuidReq;
import com.qq.qt.profilesvr_pclive_protos.MobileLuPinSdkGetUserInfoByUuidRsp;
import com.qq.qt.profilesvr_pclive_protos.ServiceCmd;
import com.qq.qt.profilesvr_pclive_protos.ServiceSubCmd;
import com.tencent.component.utils.logging.Logger;
import com.tencent.qqgamemi.pbware.core.MgcContext;
import com.tencent.qqgamemi.pbware.connection.SSOAuthType;
import com.tencent.qqgamemi.plugin.PluginCommon;
import com.tencent.qqgamemi.srp.invite.LoginManager;
import com.tencent.qqgamemi.srp.invite.MsdkWrapper;

public class GetUserInfoProxy extends
		BaseProxy<GetUserInfoProxy.UserInfoParam,
				MobileLuPinSdkGetUserInfoByUuidRsp> {

	public GetUserInfoProxy() {
		super(MobileLuPinSdkGetUserInfoByUuidRsp.class);
	}

	@Override
	protected int getCmd() {
		return ServiceCmd.CMD_PROFILESVR_PCLIVE.getValue();
	}

	@Override
	protected int getSubCmd() {
		return ServiceSubCmd.SUBCMD_MOBILE_LUPIN_GET_USER_INFO_BY_UUID.getValue();
	}

	@Override
	protected byte[] buildRequest(UserInfoParam param) {
		MobileLuPinSdkGetUserInfoByUuidReq.Builder builder = new MobileLuPinSdkGetUserInfoByUuidReq.Builder();

		int accountType = MgcContext.getConnectManager().getConnectType().getValue();
		builder.uuid(stringToByteString(MgcContext.getConnectManager().getUuid()));
		builder.account_type(accountType);
		builder.openappid(10015L);
		builder.client_type(PluginCommon.getClientType());

		// With no login info, the request still goes out without token, openid or app id fields.
		MsdkWrapper.LoginInfo loginInfo = LoginManager.getInstance().getLoginInfo();
		if (loginInfo != null) {
			builder.access_token(stringToByteString(loginInfo.accessToken));
			builder.openid(stringToByteString(loginInfo.openId));
			try {
				// For a QQ account the app id string is parsed as a number, so "123" becomes 123L;
				// any other account type sends it as bytes in wxappid.
				if (accountType == SSOAuthType.QQ.getValue()) {
					builder.qqappid(Long.valueOf(loginInfo.appId));
				} else {
					builder.wxappid(stringToByteString(loginInfo.appId));
				}
			} catch (Exception e) {
				// A non-numeric QQ app id makes Long.valueOf throw. The stack trace is printed and
				// the request is sent without qqappid, keeping the token and openid already set.
				e.printStackTrace();
			}

		}
		return builder.build().toByteArray();
	}

	@Override
	protected void handleResponse(MobileLuPinSdkGetUserInfoByUuidRsp rsp) {

		if (rsp == null) {
			callback.onError(Callback.FAILURE, "");

		} else {
			// Each field missing from the reply leaves null in the param, since byteStringToString
			// maps null to null.
			param.headpicUrl = byteStringToString(rsp.headpic_url);
			param.nick = byteStringToString(rsp.nick);
			param.uuid = byteStringToString(rsp.uuid);

			callback.onSuccess(param);
			Logger.i("GetUserInfoProxyEx", "out:" + param.toString());
		}
	}

	public static class UserInfoParam {

		// output params
		String uuid;
		String headpicUrl;
		String nick;

		public UserInfoParam() {
			Logger.i("GetUserInfoProxyEx", "new Param");
		}

		@Override
		public String toString() {
			return "Param{" +
					"uuid='" + uuid + '\'' +
					", headpic_url='" + headpicUrl + '\'' +
					", nick='" + nick + '\'' +
					'}';
		}
	}
}
