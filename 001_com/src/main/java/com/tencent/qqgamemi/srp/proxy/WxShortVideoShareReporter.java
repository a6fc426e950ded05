/*
 * Sends a VideoInfo to the video-share service under CMD_VIDEO_SHARE and SUBCMD_WX_SHARE through
 * BaseProxy. The response's result is copied into the ShareParam before the callback runs.
 */
package com.tencent.qqgamemi.srp.proxy;

import com.qq.tgp.videosharesvr.WxVideoShareReq;
import com.qq.tgp.videosharesvr.WxVideoShareRsp;
import com.qq.tgp.videosharesvr.videosharesvr_cmd_types;
import com.qq.tgp.videosharesvr.videosharesvr_subcmd_types;
import com.qt.qq.herotimesvr.VideoInfo;
import com.tencent.component.utils.logging.Logger;

public class WxShortVideoShareReporter extends BaseProxy<WxShortVideoShareReporter.ShareParam, WxVideoShareRsp> {

    public WxShortVideoShareReporter() {
        super(WxVideoShareRsp.class);
    }

    @Override
    protected int getCmd() {
        return videosharesvr_cmd_types.CMD_VIDEO_SHARE.getValue();
    }

    @Override
    protected int getSubCmd() {
        return videosharesvr_subcmd_types.SUBCMD_WX_SHARE.getValue();
    }

    @Override
    protected byte[] buildRequest(ShareParam param) {
        WxVideoShareReq.Builder b = new WxVideoShareReq.Builder();
        b.video_info(param.videoInfo);
        return b.build().toByteArray();
    }

    @Override
    protected void handleResponse(WxVideoShareRsp rsp) {
        if (rsp != null) {
            Logger.i("ReportWXShortVideoShareProxyEx", "out: " + rsp.toString()
                    + ", vid:" + (request != null && request.videoInfo != null ? request.videoInfo.vid : ""));
            if (request != null) {
                request.result = rsp.result;
            }
            callback.onSuccess(request);
        } else {
            callback.onError2(-1, "videoShareNoticeRsp is null!");
        }
    }

    public static class ShareParam {
        public VideoInfo videoInfo;
        /**
         * Stays null until handleResponse copies the response's result into it.
         */
        public Integer result;

        public ShareParam(VideoInfo videoInfo) {
            this.videoInfo = videoInfo;
        }

        @Override
        public String toString() {
            return "Param{" +
                    "videoInfo=" + videoInfo +
                    '}';
        }
    }

}
