/*
 * Builds a GetSdkFeatureReq from the package name and plugin version in Param. It parses the
 * GetSdkFeatureRsp back into the same Param object and hands that object to the callback. The
 * command and subcommand identify the SDK feature request of the record-configuration service.
 */
package com.tencent.qqgamemi.srp.protocol.pbproxy;

import com.qt.qq.SYRecordConf.GetSdkFeatureReq;
import com.qt.qq.SYRecordConf.GetSdkFeatureRsp;
import com.qt.qq.SYRecordConf.syrecordconf_cmd_types;
import com.qt.qq.SYRecordConf.syrecordconf_subcmd_types;
import com.tencent.component.utils.log.LogUtil;

/**
 * Asks which SDK features (a bitmask) and which video business id the game package gets.
 */
public class SdkFeatureProxyEx extends BaseProxy<SdkFeatureProxyEx.Param, GetSdkFeatureRsp> {

    /**
     * Serves as both request and result: pkgName and pluginVersion go out, and result, videoBusId
     * and sdkFeature are filled from the response.
     */
    public static class Param {
        public String pkgName;
        public int pluginVersion;
        public int result;
        public int videoBusId;
        public int sdkFeature;

        public Param(String pkgName, int pluginVersion) {
            this.pkgName = pkgName;
            this.pluginVersion = pluginVersion;
        }

        @Override
        public String toString() {
            return "Param{pkgName=" + pkgName + ", pluginVersion=" + pluginVersion + ", result=" + result
                    + ", videoBusId=" + videoBusId + ", sdkFeature=" + sdkFeature + '}';
        }
    }

    private String TAG = "SdkFeatureProxyEx";

    public SdkFeatureProxyEx() {
        super(GetSdkFeatureRsp.class);
    }

    @Override
    protected int getCommand() {
        return syrecordconf_cmd_types.CMD_SYRECORDCONF.getValue();
    }

    @Override
    protected int getSubCmd() {
        return syrecordconf_subcmd_types.SUBCMD_GET_SDK_FEATURE.getValue();
    }

    @Override
    protected byte[] convertParamToPBBuf(Param param) {
        GetSdkFeatureReq.Builder builder = new GetSdkFeatureReq.Builder();
        // The package name is passed through safeEncodeUtf8 before it is set on the request.
        builder.pkg_name(safeEncodeUtf8(param.pkgName));
        builder.plugin_version(param.pluginVersion);
        LogUtil.i(TAG, "in:" + param);
        return builder.build().toByteArray();
    }

    @Override
    protected void parseRspPB(GetSdkFeatureRsp rsp) {
        // The server's result code travels in param, so onError only carries transport errors.
        param.result = safeInteger2Int(rsp.result, -1);
        // The second argument of each safeInteger2Int call is used when the response field gives
        // no value: 0 here and for sdkFeature, -1 for result.
        param.videoBusId = safeInteger2Int(rsp.video_bus_id, 0);
        param.sdkFeature = safeInteger2Int(rsp.sdk_feature, 0);
        LogUtil.i(TAG, "out:" + param);
        // The callback receives the same Param that was sent, now with its output fields set.
        callback.onResponse(param);
    }
}
