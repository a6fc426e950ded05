/*
 * Sends one analytics record (a ReportData) to the profile server as a MobileLuPinSdkReportReq.
 * Before sending, the request is filled from several sources: the connection's identity, the login
 * type and openid from the MSDK login info, the client and game, the device model and OS release,
 * and the record's own fields. A success reply hands the original record back to the callback. A
 * non-success reply goes to onError with the server's code. When an error path triggers
 * preOnErrorcallback, the record is stored through DataModel.
 */
package com.tencent.qqgamemi.srp.protocol.pbproxy;

import android.os.Build;

import com.qq.qt.profilesvr_pclive_protos.MobileLuPinSdkReportReq;
import com.qq.qt.profilesvr_pclive_protos.MobileLuPinSdkReportRsp;
import com.qq.qt.profilesvr_pclive_protos.ServiceCmd;
import com.qq.qt.profilesvr_pclive_protos.ServiceSubCmd;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.login.QMiLoginManager;
import com.tencent.qqgamemi.pbware.core.MGCContext;
import com.tencent.qqgamemi.report.ReportData;
import com.tencent.qqgamemi.srp.cache.database.DataModel;

/**
 * 打点记录操作类
 * 
 */
public class ReportProxyEx extends BaseProxy<ReportData, MobileLuPinSdkReportRsp> {

	private String TAG = "ReportProxyEx";

	public ReportProxyEx() {
		super(MobileLuPinSdkReportRsp.class);
	}

	@Override
	protected int getCommand() {
		return ServiceCmd.CMD_PROFILESVR_PCLIVE.getValue();
	}

	@Override
	protected int getSubCmd() {
		return ServiceSubCmd.SUBCMD_MOBILE_LUPIN_REPORT.getValue();
	}

	@Override
	protected byte[] convertParamToPBBuf(ReportData param) {

		MobileLuPinSdkReportReq.Builder builder = new MobileLuPinSdkReportReq.Builder();
		builder.uuid(MGCContext.getConnectionManager().getUUid());
		builder.account_type(MGCContext.getConnectionManager().getAuthType().getCode());
		builder.openid(MGCContext.getConnectionManager().getOpenid());

		// The cached login info is used first, and it is requested again only when none is cached.
		QMiLoginManager.MsdkLoginBean msdkLoginBean = QMiLoginManager.getInstance().getMsdkLoginBean();
		if (msdkLoginBean == null) {
			msdkLoginBean = QMiLoginManager.getInstance().reqMsdkLoginInfo();
		}
		if (msdkLoginBean != null && msdkLoginBean.validated()) {
			int loginType = msdkLoginBean.msdkLoginType;
			// Type 2 fills qq_openid and type 1 fills wx_openid. Any other type, or login info
			// that is missing or fails validation, leaves both unset.
			if (loginType == 2) {
				builder.qq_openid(msdkLoginBean.msdkOpenID);
			} else if (loginType == 1) {
				builder.wx_openid(msdkLoginBean.msdkOpenID);
			}
		}

		builder.client_type(QMiCommon.getClientType());
		builder.game_id(QMiCommon.Application.getCurGamePkgName());

		builder.version(Build.VERSION.RELEASE);
		builder.machine_type(Build.MODEL);

		// 特殊参数
		builder.videoid(param.videoId);
		builder.cpu(param.cpu);
		builder.gpu(param.gpu);
		builder.client_time(param.client_time);
		// game_name is trimmed and must be non-null.
		builder.game_name(param.game_name.trim());

		builder.action(param.action);
		builder.sub_action(param.sub_action);
		builder.values(param.params);

		LogUtil.i(TAG, String.format("in.param =%s", param));
		return builder.build().toByteArray();
	}

	@Override
	protected void preOnErrorcallback() {
		// The record is stored only if one was set on this proxy.
		if (param != null) {
			DataModel.getInstance().saveReportData(param);
			LogUtil.i(TAG, String.format("preOnErrorcallback.param = %s", param));
		}
	}

	@Override
	protected void parseRspPB(MobileLuPinSdkReportRsp rspObj) {
		if (rspObj.result.equals(BaseProxy.Callback.ERROR_SUCCESS)) {
			String action = rspObj.action;
			String sub_action = rspObj.sub_action;
			LogUtil.i(TAG, "action:" + action + ",sub_action:" + sub_action);
			// The callback gets the request record back, not the server reply; action and
			// sub_action from the reply are only logged.
			callback.onResponse(param);
		} else {

			LogUtil.e(TAG, "onError is " + rspObj.result);
			// The server's result code becomes the error code, with an empty message.
			callback.onError(rspObj.result, "");
		}
	}

}
