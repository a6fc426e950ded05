/*
 * Sends a set-video-timeline request to the herotime server and hands the result back through the
 * proxy's callback. getCmdType and getSubCmdType supply the command pair, buildRequest serializes
 * the body, and onResponse receives the reply as a SetVideoTimelineRsp, the class passed to the
 * base constructor.
 */
package com.tencent.qqgamemi.srp.report.video;

import com.qt.qq.herotimesvr.SetVideoTimelineReq;
import com.qt.qq.herotimesvr.SetVideoTimelineRsp;
import com.qt.qq.herotimesvr.VideoInfo;
import com.qt.qq.herotimesvr.herotimesvr_cmd_types;
import com.qt.qq.herotimesvr.herotimesvr_subcmd_types;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.mgc.login.LoginManager;

/**
 * 设置视频时间轴上报
 */
public class VideoTimelineReportProxy extends ReportProxy<VideoTimelineReportProxy.Param, SetVideoTimelineRsp> {

	private String tag = "ReportUploadVideoProxyEx";

	public VideoTimelineReportProxy() {
		super(SetVideoTimelineRsp.class);
	}

	@Override
	protected int getCmdType() {
		return herotimesvr_cmd_types.CMD_HEROTIMESVR.getValue();
	}

	@Override
	protected int getSubCmdType() {
		return herotimesvr_subcmd_types.SUBCMD_SET_VIDEOTIMELINE.getValue();
	}

	@Override
	protected byte[] buildRequest(Param param) {
		SetVideoTimelineReq.Builder builder = new SetVideoTimelineReq.Builder();
		builder.area_id(400000000);
		builder.video_info(param.videoInfo);
		// Besides the caller's video info, the request carries the logged-in uuid and the current
		// game's package name, each passed through safeString.
		builder.uuid(safeString(LoginManager.getInstance().getUuid()));
		builder.pkg_name(safeString(QMiCommon.gameInfo.getPackageName()));
		
		return builder.build().toByteArray();
	}

	@Override
	protected void onResponse(SetVideoTimelineRsp rsp) {
		LogUtil.info(tag, "out:" + param.toString());
		// The result is written onto the inherited param before the callback, so the caller reads
		// it from the same Param it sent.
		param.result = rsp.result;
		callback.onResult(param);
	}

	public static class Param {

		public Integer result;
		
		public VideoInfo videoInfo;

		public Param(VideoInfo videoInfo) {
			this.videoInfo = videoInfo;
		}

		@Override
		public String toString() {
			// Logs only the video id.
			return "Param{" +
					"videoInfo=" + videoInfo.vid + 
					'}';
		}
	}
}
