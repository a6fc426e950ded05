/*
 * Sends a prepared VideoInfo to the herotime server as a set-timeline request and returns the
 * reply's result code inside the same Param. The request adds the connection UUID, the current
 * game's package name and a fixed area id. The reply is not judged here: onResponse always
 * receives the Param, and the caller decides success by comparing result.
 */
package com.tencent.qqgamemi.srp.protocol;

import com.qt.qq.herotimesvr.SetVideoTimelineReq;
import com.qt.qq.herotimesvr.SetVideoTimelineRsp;
import com.qt.qq.herotimesvr.VideoInfo;
import com.qt.qq.herotimesvr.herotimesvr_cmd_types;
import com.qt.qq.herotimesvr.herotimesvr_subcmd_types;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.Application;
import com.tencent.qqgamemi.pbware.core.MGCContext;

public class ReportUploadVideoProxyEx extends
		BaseProxy<ReportUploadVideoProxyEx.Param, SetVideoTimelineRsp> {
	
	private String TAG = "ReportUploadVideoProxyEx";

	public ReportUploadVideoProxyEx() {
		super(SetVideoTimelineRsp.class);
	}

	@Override
	protected int getCommand() {
		return herotimesvr_cmd_types.CMD_HEROTIMESVR.getValue();
	}

	@Override
	protected int getSubCmd() {
		return herotimesvr_subcmd_types.SUBCMD_SET_VIDEOTIMELINE.getValue();
	}

	@Override
	protected byte[] convertParamToPBBuf(Param param) {
		com.qt.qq.herotimesvr.SetVideoTimelineReq.Builder data = new SetVideoTimelineReq.Builder();
		data.area_id(400000000);
		data.video_info(param.videoInfo);
		data.uuid(safeEncodeUtf8(MGCContext.getConnectionManager().getUUid()));
		data.pkg_name(safeEncodeUtf8(Application.getCurGamePkgName()));
		return data.build().toByteArray();
	}

	@Override
	protected void parseRspPB(SetVideoTimelineRsp out) {
		LogUtil.i(TAG, "out:"+param.toString());
		// Copies the server's result into the request's Param, since PBProxyManager's callback
		// reads it from there.
		param.result = out.result;
		callback.onResponse(param);
	}

	public static class Param {
		/**
		 * Stays null until a reply arrives.
		 */
		public Integer result;
		public VideoInfo videoInfo;

		public Param(VideoInfo videoInfo) {
			this.videoInfo = videoInfo;
		}

		@Override
		public String toString() {
			// Reads videoInfo.vid, so videoInfo must be set before this is called.
			return "Param{" + "videoInfo=" + videoInfo.vid + '}';
		}
	}
}
