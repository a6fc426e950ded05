/*
 * Deletes a video from the hero-time server's timeline by its vid. The request also carries the
 * connection's source, its UUID and the current game package name. The reply's result decides
 * whether the callback gets back the original Param or the error code.
 */
package com.tencent.qqgamemi.srp.protocol.pbproxy;

import com.qt.qq.herotimesvr.DelVideoTimelineReq;
import com.qt.qq.herotimesvr.DelVideoTimelineRsp;
import com.qt.qq.herotimesvr.herotimesvr_cmd_types;
import com.qt.qq.herotimesvr.herotimesvr_subcmd_types;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.pbware.core.MGCContext;

public class DeleteCloudVideoProxyEx extends BaseProxy<DeleteCloudVideoProxyEx.Param, DelVideoTimelineRsp> {

    public static class Param {
        public String vid;
        public Param(String vid) {
            this.vid = vid;
        }
    }

    public DeleteCloudVideoProxyEx() {
        super(DelVideoTimelineRsp.class);
    }

    @Override
    protected int getCommand() {
        return herotimesvr_cmd_types.CMD_HEROTIMESVR.getValue();
    }

    @Override
    protected int getSubCmd() {
        return herotimesvr_subcmd_types.SUBCMD_DEL_VIDEOTIMELINE.getValue();
    }

    @Override
    protected byte[] convertParamToPBBuf(Param param) {
        DelVideoTimelineReq.Builder builder = new DelVideoTimelineReq.Builder();
        // A null vid is sent as an empty byte string.
        builder.vid(safeEncodeUtf8(param.vid));

        // The area id is a fixed constant, not taken from the Param.
        builder.area_id(400000000);
        builder.source((MGCContext.getConnectionManager().getAuthType().getCode()) << 1);
        builder.uuid(safeEncodeUtf8(MGCContext.getConnectionManager().getUUid()));
        builder.pkg_name(safeEncodeUtf8(QMiCommon.Application.getCurGamePkgName()));
        return builder.build().toByteArray();
    }

    @Override
    protected void parseRspPB(DelVideoTimelineRsp rsp) {
        do {
            // A failed delete reports the server code with an empty message, because the reply's
            // message is not read here.
            if (rsp.result.equals(DeleteCloudVideoProxyEx.Callback.ERROR_SUCCESS)) {
                callback.onResponse(param);
            } else {
                callback.onError(rsp.result, "");
            }
        } while (false);
    }
}
