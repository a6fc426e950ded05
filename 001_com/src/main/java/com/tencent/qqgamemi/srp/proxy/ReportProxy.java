/*
 * Sends one event report to the profile service. buildRequest turns a ReportData into a
 * MobileLuPinSdkReportReq, adding the connection's uuid, account type and openid, the logged-in
 * platform's openid, and device details. onResponse passes the same param to the callback on a
 * success code, or passes the server's code to onError2. onReset stores a pending report through
 * CacheManager.
 */
package com.tencent.qqgamemi.srp.proxy;

import android.os.Build;

import com.qq.qt.profilesvr_pclive_protos.MobileLuPinSdkReportReq;
import com.qq.qt.profilesvr_pclive_protos.MobileLuPinSdkReportRsp;
import com.qq.qt.profilesvr_pclive_protos.ServiceCmd;
import com.qq.qt.profilesvr_pclive_protos.ServiceSubCmd;
import com.tencent.component.utils.logging.Logger;
import com.tencent.qqgamemi.AppUtils;
import com.tencent.qqgamemi.pbware.core.MgcContext;
import com.tencent.qqgamemi.plugin.PluginCommon;
import com.tencent.qqgamemi.report.ReportData;
import com.tencent.qqgamemi.srp.cache.database.CacheManager;
import com.tencent.qqgamemi.srp.invite.LoginManager;
import com.tencent.qqgamemi.srp.invite.MsdkWrapper;

public class ReportProxy extends BaseProxy<ReportData, MobileLuPinSdkReportRsp>
{
	private String logTag4 = "ReportProxyEx";

	public ReportProxy()
	{
		super(MobileLuPinSdkReportRsp.class);
	}

	@Override
	protected int getCmd()
	{
		return ServiceCmd.CMD_PROFILESVR_PCLIVE.getValue();
	}

	@Override
	protected int getSubCmd()
	{
		return ServiceSubCmd.SUBCMD_MOBILE_LUPIN_REPORT.getValue();
	}

	@Override
	protected byte[] buildRequest(ReportData param)
	{
		MobileLuPinSdkReportReq.Builder builder = new MobileLuPinSdkReportReq.Builder();
		builder.uuid(MgcContext.getConnectManager().getUuid());
		builder.account_type(MgcContext.getConnectManager().getAccountType().getValue());
		builder.openid(MgcContext.getConnectManager().getOpenId());
		MsdkWrapper.LoginInfo info = LoginManager.getInstance().getLoginInfo();
		// The platform openid is set only for a valid login: platform 2 fills qq_openid, platform
		// 1 fills wx_openid, and any other value leaves both unset.
		if (info != null && info.isValid())
		{
			int platform = info.platform;
			if (platform == 2)
			{
				builder.qq_openid(info.openId);
			}
			else if(platform == 1)
			{
				builder.wx_openid(info.openId);
			}
		}

		builder.client_type(PluginCommon.getClientType());
		builder.game_id(AppUtils.getPackageName());
		// Both device fields come from android.os.Build: the OS release string and the device
		// model name.
		builder.version(Build.VERSION.RELEASE);
		builder.machine_type(Build.MODEL);
		builder.videoid(param.videoId);
		builder.cpu(param.cpu);
		builder.gpu(param.gpu);
		builder.client_time(param.client_time);
		// game_name is trimmed here, so the ReportData must carry a non-null game_name.
		builder.game_name(param.game_name.trim());
		builder.action(param.action);
		builder.sub_action(param.sub_action);
		builder.values(param.params);
		Logger.i(logTag4, String.format("in.param =%s", param));
		return builder.build().toByteArray();
	}

	@Override
	protected void onReset(){
		// Only a non-null pending report is handed to CacheManager.saveReport; with no param
		// nothing is stored.
		if (param != null){
			CacheManager.getInstance().saveReport(param);
			Logger.i(logTag4, String.format("preOnErrorcallback.param = %s", param));			
		}
	}

	@Override
	protected void onResponse(MobileLuPinSdkReportRsp rsp)
	{
		// Success means the reply's result equals Callback.SUCCESS. The reply's action fields are
		// only logged, and onError2 always gets an empty message.
		if (rsp.result.equals(Callback.SUCCESS))
		{
			String action = rsp.action;
			String sub_action = rsp.sub_action;
			Logger.i(logTag4, "action:" + action + ",sub_action:" + sub_action);
			callback.onSuccess(param);
		}
		else
		{
			Logger.e(logTag4, "onError is " + rsp.result);
			callback.onError2(rsp.result, "");
		}
	}
}
