/*
 * Builds an upload-application request for an MP4 file from the caller's uuid, size and hashes,
 * sends it through BaseProxy, and writes the server's reply back into the same parameter object.
 * BaseProxy calls buildRequest when sending, and calls handleResponse only for a non-null reply
 * that is neither cancelled nor superseded by a pending resend. The param filled in here is
 * therefore the one handed to send. Input fields must be set before sending; output fields stay
 * null until a successful reply.
 */
package com.tencent.qqgamemi.srp.proxy;

import com.qt.qq.herotimesvr.ApplyUploadVideoReq;
import com.qt.qq.herotimesvr.ApplyUploadVideoRsp;
import com.qt.qq.herotimesvr.herotimesvr_cmd_types;
import com.qt.qq.herotimesvr.herotimesvr_subcmd_types;
import com.tencent.component.utils.logging.Logger;
import com.tencent.qqgamemi.AppUtils;
import com.tencent.qqgamemi.pbware.core.MgcContext;

public class ApplyUploadVideoProxy extends BaseProxy<ApplyUploadVideoProxy.ApplyUploadVideoParam,
		ApplyUploadVideoRsp> {

	private String logTag = "ApplyUploadVideoProxyEx";

	public ApplyUploadVideoProxy() {
		super(ApplyUploadVideoRsp.class);
	}

	@Override
	protected int getCmd() {
		return herotimesvr_cmd_types.CMD_HEROTIMESVR.getValue();
	}

	@Override
	protected int getSubCmd() {
		return herotimesvr_subcmd_types.SUBCMD_APPLY_UPLOAD_VIDEO.getValue();
	}

	@Override
	protected byte[] buildRequest(ApplyUploadVideoProxy.ApplyUploadVideoParam param) {
		ApplyUploadVideoReq.Builder builder = new ApplyUploadVideoReq.Builder();
		builder.file_uuid(param.fileUuid);
		builder.filetype("mp4");
		builder.filesize(param.fileSize);
		builder.filesha(param.fileSha);
		// A null MD5 is sent as an empty string rather than left unset.
		builder.filemd5(param.fileMd5 != null ? param.fileMd5 : "");

		// The connection type value is shifted left one bit, so a type value of 2 is sent as 4.
		builder.source(MgcContext.getConnectManager().getConnectType().getValue() << 1);
		builder.pkg_name(stringToByteString(AppUtils.getPackageName()));

		Logger.i(logTag, "in:" + param.toString());
		return builder.build().toByteArray();
	}

	@Override
	protected void handleResponse(ApplyUploadVideoRsp rsp) {
		// Any result other than 0 goes to the callback's onError with the server's own code and
		// message, and the output fields stay untouched.
		if (!rsp.result.equals(Callback.SUCCESS)) {
			callback.onError(rsp.result, rsp.error_msg);
		} else {
			// get detailed info

			param.exists = integerOrDefault(rsp.exists, 0);
			param.svrIp = rsp.svr_ip;
			// A missing port becomes 0, as exists does above, while svrIp and uploadKey may stay
			// null.
			param.svrPort = integerOrDefault(rsp.svr_port, 0);
			param.uploadKey = rsp.upload_key;

			callback.onSuccess(param);
			Logger.i(logTag, "out:" + param.toString());
		}
	}

	public static class ApplyUploadVideoParam {

		// Input params
		public String fileUuid;
		public Long fileSize;
		public String fileSha;
		public String fileMd5;

		// output params
		public Integer exists;
		public String svrIp;
		public Integer svrPort;
		public String uploadKey;

		public ApplyUploadVideoParam(String fileUuid, Long fileSize, String fileSha, String fileMd5) {
			this.fileUuid = fileUuid;
			this.fileSize = fileSize;
			this.fileSha = fileSha;
			this.fileMd5 = fileMd5;
		}

		@Override
		public String toString() {
			return "Param{" +
					"file_uuid='" + fileUuid + '\'' +
					", filesize=" + fileSize +
					", filesha='" + fileSha + '\'' +
					", filemd5='" + fileMd5 + '\'' +
					", exists=" + exists +
					", svr_ip='" + svrIp + '\'' +
					", svr_port=" + svrPort +
					", upload_key='" + uploadKey + '\'' +
					'}';
		}
	}
}
