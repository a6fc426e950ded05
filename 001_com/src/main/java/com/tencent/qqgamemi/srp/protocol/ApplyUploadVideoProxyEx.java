/*
 * Builds the apply-upload-video request from a Param that carries the file's identity, size and
 * hashes, and reports the server's reply back through the same Param. The request also carries
 * values fixed here: the type "mp4", address type 0, the connection UUID and the current game
 * package name. A success result copies the upload target into the Param and passes it to
 * onResponse. Any other result goes to onError with the server's code and message. Sending, busy
 * state and cancelling come from BaseProxy.
 */
package com.tencent.qqgamemi.srp.protocol;

import com.qt.qq.herotimesvr.ApplyUploadVideoReq;
import com.qt.qq.herotimesvr.ApplyUploadVideoRsp;
import com.qt.qq.herotimesvr.herotimesvr_cmd_types;
import com.qt.qq.herotimesvr.herotimesvr_subcmd_types;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.Application;
import com.tencent.qqgamemi.pbware.core.MGCContext;

public class ApplyUploadVideoProxyEx extends BaseProxy<ApplyUploadVideoProxyEx.Param, ApplyUploadVideoRsp> {

    private String TAG = ApplyUploadVideoProxyEx.class.getSimpleName();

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
    protected byte[] convertParamToPBBuf(Param p) {
        final ApplyUploadVideoReq.Builder builder = new ApplyUploadVideoReq.Builder();

        builder.file_uuid(p.file_uuid);
        builder.filetype("mp4");
        builder.filesize(p.filesize);
        builder.filesha(p.filesha);
        builder.filemd5(p.filemd5);
        builder.addrtype(0);
        // A null UUID or package name is sent as empty bytes, because safeEncodeUtf8 falls back to
        // ByteString.EMPTY.
        builder.uuid(safeEncodeUtf8(MGCContext.getConnectionManager().getUUid()));
        builder.pkg_name(safeEncodeUtf8(Application.getCurGamePkgName()));

        LogUtil.i(TAG, "in:" + p.toString());
        return builder.build().toByteArray();
    }

    @Override
    protected void parseRspPB(ApplyUploadVideoRsp pb) {
        // ERROR_SUCCESS is the Integer 0, so any other result code, such as -1, ends the call at
        // onError and leaves the Param untouched.
        if (!pb.result.equals(Callback.ERROR_SUCCESS)) {
            callback.onError(pb.result, pb.error_msg);
            return;
        }
        // A missing exists or svr_port field becomes 0 rather than null.
        param.exists = safeInteger2Int(pb.exists, 0);
        param.svr_ip = pb.svr_ip;
        param.svr_port = safeInteger2Int(pb.svr_port, 0);
        param.upload_key = pb.upload_key;
        param.identityID = pb.identity_id;

        // The callback gets the same Param instance that the caller passed to postReq, now holding
        // the response fields.
        callback.onResponse(param);

        LogUtil.i(TAG, "out:" + param.toString());
    }

    /**
     * The constructor fills the first four fields as request input. The rest stay null until
     * parseRspPB fills them from a successful reply.
     */
    public static class Param {
        public String   file_uuid;
        public Long    filesize;
        public String   filesha;
        public String   filemd5;
        public Integer exists;
        public String   svr_ip;
        public Integer svr_port;
        public String    upload_key;
        public String    identityID;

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
}
