/*
 * Asks the hero-time server for permission to upload an mp4 video and for the upload endpoint. A
 * Param carries the file's id, size and hashes into convertParamToPBBuf. When the reply arrives,
 * BaseProxy hands it to parseRspPB. That method writes the server's answer back into the same
 * Param and passes it to the callback, or reports the server's error code and message.
 */
package com.tencent.qqgamemi.srp.protocol.pbproxy;

import com.qt.qq.herotimesvr.ApplyUploadVideoReq;
import com.qt.qq.herotimesvr.ApplyUploadVideoRsp;
import com.qt.qq.herotimesvr.herotimesvr_cmd_types;
import com.qt.qq.herotimesvr.herotimesvr_subcmd_types;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.pbware.core.MGCContext;

public class ApplyUploadVideoProxyEx extends BaseProxy<ApplyUploadVideoProxyEx.Param, ApplyUploadVideoRsp> {
    /**
     * The first four fields are request inputs; exists, svr_ip, svr_port and upload_key stay null
     * until a successful response fills them.
     */
    public static class Param {
        public String file_uuid;
        public Long filesize;
        public String filesha;
        public String filemd5;

        public Integer exists;
        public String svr_ip;
        public Integer svr_port;
        public String upload_key;

        public Param(String file_uuid, Long filesize, String filesha, String filemd5) {
            this.file_uuid = file_uuid;
            this.filesize = filesize;
            this.filesha = filesha;
            this.filemd5 = filemd5;
        }

        @Override
        public String toString() {
            return "Param{" +
                    "file_uuid='" + file_uuid + '\'' +
                    ", filesize=" + filesize +
                    ", filesha='" + filesha + '\'' +
                    ", filemd5='" + filemd5 + '\'' +
                    ", exists=" + exists +
                    ", svr_ip='" + svr_ip + '\'' +
                    ", svr_port=" + svr_port +
                    ", upload_key='" + upload_key + '\'' +
                    '}';
        }
    }

    private String TAG = "ApplyUploadVideoProxyEx";
    public ApplyUploadVideoProxyEx() {
        super(ApplyUploadVideoRsp.class);
    }

    @Override
    protected int getCommand() {
        return herotimesvr_cmd_types.CMD_HEROTIMESVR.getValue();
    }

    @Override
    protected int getSubCmd() {
        return herotimesvr_subcmd_types.SUBCMD_APPLY_UPLOAD_VIDEO.getValue();
    }

    @Override
    protected byte[] convertParamToPBBuf(Param param) {
        ApplyUploadVideoReq.Builder builder = new ApplyUploadVideoReq.Builder();
        builder.file_uuid(param.file_uuid);
        builder.filetype("mp4");
        builder.filesize(param.filesize);
        builder.filesha(param.filesha);
        // filemd5 is required by the message; before the MD5 is known it is sent empty.
        builder.filemd5(param.filemd5 == null ? "" : param.filemd5);

        // The connection's auth type code is shifted left one bit, so a code of 1 is sent as 2;
        // the delete request builds its source the same way.
        builder.source((MGCContext.getConnectionManager().getAuthType().getCode()) << 1);
        // A null package name is sent as an empty byte string rather than left unset.
        builder.pkg_name(safeEncodeUtf8(QMiCommon.Application.getCurGamePkgName()));
        LogUtil.i(TAG, "in:" + param.toString());
        return builder.build().toByteArray();
    }

    @Override
    protected void parseRspPB(ApplyUploadVideoRsp rsp) {
        do {
            if (!rsp.result.equals(Callback.ERROR_SUCCESS)) {
                callback.onError(rsp.result, rsp.error_msg);
                break;
            }
            // Missing optional fields become 0, so callers can read exists and svr_port without
            // null checks.
            param.exists = safeInteger2Int(rsp.exists, 0);
            param.svr_ip = rsp.svr_ip;
            param.svr_port = safeInteger2Int(rsp.svr_port, 0);
            param.upload_key = rsp.upload_key;
            // The callback receives the same Param object that was passed to postReq, now holding
            // the response values.
            callback.onResponse(param);
            LogUtil.i(TAG, "out:" + param.toString());
        } while (false);
    }
}
