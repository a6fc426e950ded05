/*
 * Sends one ReportData entry to the profile server as a mobile recording report, and keeps the
 * entry in the local database when sending fails. convertParamToPBBuf combines connection
 * identity, client type, current game and device details with the entry's own fields. parseRspPB
 * passes the inherited param back to callback on a success result, or passes the server's result
 * code to onError.
 */
package com.tencent.qqgamemi.srp.protocol;

import android.os.Build;

import com.qq.qt.profilesvr_pclive_protos.MobileLuPinSdkReportReq;
import com.qq.qt.profilesvr_pclive_protos.MobileLuPinSdkReportRsp;
import com.qq.qt.profilesvr_pclive_protos.ServiceCmd;
import com.qq.qt.profilesvr_pclive_protos.ServiceSubCmd;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.Application;
import com.tencent.qqgamemi.pbware.core.MGCContext;
import com.tencent.qqgamemi.plugin.QMiCommon;
import com.tencent.qqgamemi.plugin.SCRPlugin;
import com.tencent.qqgamemi.report.ReportData;
import com.tencent.qqgamemi.srp.cache.database.DataModel;

public class ReportProxyEx extends 
		BaseProxy<ReportData, MobileLuPinSdkReportRsp> {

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
		com.qq.qt.profilesvr_pclive_protos.MobileLuPinSdkReportReq.Builder data = new MobileLuPinSdkReportReq.Builder();
		data.uuid(MGCContext.getConnectionManager().getUUid());
		data.openid(MGCContext.getConnectionManager().getOpenid());
		data.client_type(QMiCommon.getClientType());
		data.account_type(3);
		data.game_id(Application.getCurGamePkgName());
		// Device fields come from android.os.Build: the OS release string and the model name.
		data.version(Build.VERSION.RELEASE);
		data.machine_type(Build.MODEL);

		data.videoid(param.videoId);
		data.cpu(param.cpu);
		data.gpu(param.gpu);
		data.action(param.action);
		data.sub_action(param.sub_action);
		data.values(param.params);
		LogUtil.i(TAG, String.format("in.param =%s", param));
		return data.build().toByteArray();
	}

	/**
	 * 上报信息cache
	 */
	@Override
	protected void preOnErrorcallback() {
		// Without a param there is nothing to keep, so the error goes on without storing anything.
		if(param == null){
			return;
		}
			
		// Keeps the failed entry in the local database through DataModel, using the plugin's
		// context.
		DataModel.getInstance(SCRPlugin.getInstance().getContext())
				.saveReportData(param);

		LogUtil.i(TAG, String.format("preOnErrorcallback.param = %s", param));
	}

	@Override
	protected void parseRspPB(MobileLuPinSdkReportRsp out) {
		if (out.result.equals(Callback.ERROR_SUCCESS)) {
			String action = out.action;
			String sub_action = out.sub_action;
			LogUtil.i(TAG, "action:" + action + ",sub_action:" + sub_action);
			// The callback gets the request's own ReportData back, not the reply; the reply's
			// action and sub_action are only logged.
			callback.onResponse(param);
		} else {
			LogUtil.e(TAG, "onError is " + out.result);
			// Passes the server's result code as the error code, with an empty message.
			callback.onError(out.result, "");
		}
	}
}
