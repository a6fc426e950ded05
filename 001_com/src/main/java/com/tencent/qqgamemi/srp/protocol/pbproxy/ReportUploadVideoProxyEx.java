/*
 * Sends the finished video's VideoInfo to herotimesvr as a SetVideoTimelineReq, adding a fixed
 * area id, a source derived from the login type, the uuid and the current game package. Every
 * reply is passed to the callback, with its result copied into the same Param. The caller
 * (ReportUploadVideoCallBack) tells success from failure by that value.
 */
package com.tencent.qqgamemi.srp.protocol.pbproxy;

import com.qt.qq.herotimesvr.SetVideoTimelineReq;
import com.qt.qq.herotimesvr.SetVideoTimelineRsp;
import com.qt.qq.herotimesvr.VideoInfo;
import com.qt.qq.herotimesvr.herotimesvr_cmd_types;
import com.qt.qq.herotimesvr.herotimesvr_subcmd_types;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.pbware.core.MGCContext;
import com.tencent.qqgamemi.pbware.core.Md5Util;

/**
 * 上报视频上传结果的操作
 * 
 * 
 */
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
		SetVideoTimelineReq.Builder rb = new SetVideoTimelineReq.Builder();
		rb.area_id(400000000);
		rb.video_info(param.videoInfo);

		int loginType = MGCContext.getConnectionManager().getAuthType().getCode();
		// The source is the auth-type code shifted left one bit: code 1 gives 2, code 2 gives 4.
		rb.source(loginType << 1);
		rb.uuid(safeEncodeUtf8(MGCContext.getConnectionManager().getUUid()));
		rb.pkg_name(safeEncodeUtf8(QMiCommon.Application.getCurGamePkgName()));
		SetVideoTimelineReq in = rb.build();
		return in.toByteArray();
	}

	@Override
	protected void parseRspPB(SetVideoTimelineRsp rspObj) {
		LogUtil.i(TAG, "out:" + param.toString());
		// The Param sent with the request is the one returned, so the callback sees its own
		// VideoInfo together with the server's result.
		param.result = rspObj.result;
		
		callback.onResponse(param);
	}

	public static class Param {
		public VideoInfo videoInfo;
		/**
		 * Null until a reply has been parsed.
		 */
		public Integer result;
		public Param(VideoInfo videoInfo) {
			this.videoInfo = videoInfo;
		}

		@Override
		public String toString() {
			// The vid is printed as its size, its UTF-8 text and an MD5 of its bytes. A null vid
			// prints as "null".
			return "Param{" + "videoInfo="
					+ (videoInfo.vid == null ? videoInfo.vid
							: String.format("ByteString[size=%s utf8=%s md5=%s]", videoInfo.vid.size(),
									videoInfo.vid.utf8(), Md5Util.md5Hex(videoInfo.vid.toByteArray()))) + '}';
		}

	}

}
