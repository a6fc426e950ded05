/*
 * Sends a VideoInfo to the herotimesvr set-timeline command. buildRequest wraps the param's
 * VideoInfo with fixed and connection fields. onResponse copies the reply's result into the same
 * param and always calls onSuccess, so the caller must read param.result to learn the outcome.
 */
package com.tencent.qqgamemi.srp.proxy;

import com.qt.qq.herotimesvr.SetVideoTimelineReq;
import com.qt.qq.herotimesvr.SetVideoTimelineRsp;
import com.qt.qq.herotimesvr.VideoInfo;
import com.qt.qq.herotimesvr.herotimesvr_cmd_types;
import com.qt.qq.herotimesvr.herotimesvr_subcmd_types;
import com.tencent.component.utils.logging.Logger;
import com.tencent.qqgamemi.AppUtils;
import com.tencent.qqgamemi.pbware.core.MgcContext;

public class VideoTimelineProxy extends BaseVideoProxy<VideoTimelineProxy.TimelineParam, SetVideoTimelineRsp>
{
	private String logTag5 = "ReportUploadVideoProxyEx";
	
	public VideoTimelineProxy()
	{
		super(SetVideoTimelineRsp.class);
	}

	@Override
	protected int getCmd()
	{
		return herotimesvr_cmd_types.CMD_HEROTIMESVR.getValue();
	}

	@Override
	protected int getSubCmd()
	{
		return herotimesvr_subcmd_types.SUBCMD_SET_VIDEOTIMELINE.getValue();
	}

	@Override
	protected byte[] buildRequest(TimelineParam param)
	{
		SetVideoTimelineReq.Builder builder = new SetVideoTimelineReq.Builder();
		builder.area_id(400000000);
		builder.video_info(param.videoInfo);
		// source is the account type value shifted left one bit, that is doubled; for example,
		// account type 1 gives source 2.
		builder.source(MgcContext.getConnectManager().getAccountType().getValue() << 1);
		builder.uuid(stringToByteString(MgcContext.getConnectManager().getUuid()));
		builder.pkg_name(stringToByteString(AppUtils.getPackageName()));
		return builder.build().toByteArray();
	}

	@Override
	protected void onResponse(SetVideoTimelineRsp rsp)
	{
		// The param is logged before result is copied in, so the log shows the result held before
		// this reply.
		Logger.i(logTag5, "out:" + param.toString());
		param.result = rsp.result;
		callback.onSuccess(param);
	}
	
	public static class TimelineParam extends VideoParam
	{
		public TimelineParam(VideoInfo videoInfo)
		{
			super(videoInfo);
		}
	}
}
