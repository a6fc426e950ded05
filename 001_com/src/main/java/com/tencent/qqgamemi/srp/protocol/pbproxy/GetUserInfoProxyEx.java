/*
 * Looks up a user's nickname and avatar URL by the connection's UUID. convertParamToPBBuf adds the
 * account type and client type. When the login manager has login info, it also adds the access
 * token, openid and an app id. parseRspPB decodes the three returned strings into the Param and
 * passes it to the callback.
 */
package com.tencent.qqgamemi.srp.protocol.pbproxy;

import com.qq.qt.profilesvr_pclive_protos.MobileLuPinSdkGetUserInfoByUuidReq;
import com.qq.qt.profilesvr_pclive_protos.MobileLuPinSdkGetUserInfoByUuidRsp;
import com.qq.qt.profilesvr_pclive_protos.ServiceCmd;
import com.qq.qt.profilesvr_pclive_protos.ServiceSubCmd;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.login.QMiLoginManager;
import com.tencent.qqgamemi.pbware.connection.SSOAuthType;
import com.tencent.qqgamemi.pbware.core.MGCContext;
import com.tencent.qqgamemi.pbware.log.ALog;

public class GetUserInfoProxyEx extends BaseProxy<GetUserInfoProxyEx.Param, MobileLuPinSdkGetUserInfoByUuidRsp> {
    private static final ALog.ALogger logger = new ALog.ALogger("PBProxyManager", "GetUserInfoProxyEx");

    public static class Param {
        /**
         * Package-private and filled only from the response; the Param sent carries no request
         * data.
         */
        String uuid;
        String headpic_url;
        String nick;

        public Param() {
            logger.i("new Param");
        }

        @Override
        public String toString() {
            return "Param{" +
                    "uuid='" + uuid + '\'' +
                    ", headpic_url='" + headpic_url + '\'' +
                    ", nick='" + nick + '\'' +
                    '}';
        }
    }

    public GetUserInfoProxyEx() {
        super(MobileLuPinSdkGetUserInfoByUuidRsp.class);
    }

    @Override
    protected int getCommand() {
        return ServiceCmd.CMD_PROFILESVR_PCLIVE.getValue();
    }

    @Override
    protected int getSubCmd() {
        return ServiceSubCmd.SUBCMD_MOBILE_LUPIN_GET_USER_INFO_BY_UUID.getValue();
    }

    @Override
    protected byte[] convertParamToPBBuf(Param param) {
        MobileLuPinSdkGetUserInfoByUuidReq.Builder builder = new MobileLuPinSdkGetUserInfoByUuidReq.Builder();
        // Sent as the raw auth type code, unlike the upload and delete requests, which shift it
        // left one bit.
        int account_type = MGCContext.getConnectionManager().getAuthType().getCode();

        builder.uuid(safeEncodeUtf8(MGCContext.getConnectionManager().getUUid()));
        builder.account_type(account_type);
        builder.openappid(10015L);
        builder.client_type(QMiCommon.getClientType());

        // With no login info, the request goes out without access token, openid or app id.
        QMiLoginManager.MsdkLoginBean bean = QMiLoginManager.getInstance().reqMsdkLoginInfo();
        if (bean != null) {
            builder.access_token(safeEncodeUtf8(bean.msdkAcessToken));
            builder.openid(safeEncodeUtf8(bean.msdkOpenID));

            try {
                // QQ accounts send the app id as a number, others as a UTF-8 string. Long.valueOf
                // throws on a non-numeric id, and the catch then leaves qqappid unset.
                if (account_type == SSOAuthType.QQ.getCode()) {
                    builder.qqappid(Long.valueOf(bean.msdkAppID));
                } else {
                    builder.wxappid(safeEncodeUtf8(bean.msdkAppID));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return builder.build().toByteArray();
    }

    @Override
    protected void parseRspPB(MobileLuPinSdkGetUserInfoByUuidRsp rsp) {
        do {
            if (rsp == null) {
                callback.onError(Callback.ERROR_UNKNOWN, Callback.DEF_ERROR_MSG);
                break;
            }

            // Absent fields decode to null rather than empty strings.
            param.headpic_url = safeDecodeUtf8(rsp.headpic_url);
            param.nick = safeDecodeUtf8(rsp.nick);
            param.uuid = safeDecodeUtf8(rsp.uuid);
            this.callback.onResponse(param);
            logger.i("out:" + param.toString());
        } while (false);
    }
}
