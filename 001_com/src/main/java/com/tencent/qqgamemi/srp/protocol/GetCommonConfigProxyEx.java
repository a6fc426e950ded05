/*
 * Fetches one common-config entry whose key is the game package name. It reports the server
 * result, the first returned value decoded as UTF-8, and the server's current time. The reply is
 * written into the Param passed to postReq and handed to onResponse. The request itself ignores
 * the Param's contents.
 */
package com.tencent.qqgamemi.srp.protocol;

import com.qt.qq.clicfgsvr.CommonDataKeyValue;
import com.qt.qq.clicfgsvr.GetCommonDataReq;
import com.qt.qq.clicfgsvr.GetCommonDataRsp;
import com.qt.qq.clicfgsvr.clicfgsvr_cmd_types;
import com.qt.qq.clicfgsvr.clicfgsvr_subcmd_types;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.plugin.QMiConfig;

import java.util.ArrayList;
import java.util.List;

public class GetCommonConfigProxyEx extends BaseProxy<GetCommonConfigProxyEx.Param, GetCommonDataRsp> {


    /**
     * Read once when the class is initialised; later changes to the configured package name do not
     * reach this key.
     */
    private static final String data_key = QMiConfig.getInstance().getGamePkgName();
    private String TAG = GetCommonConfigProxyEx.class.getSimpleName();


    public GetCommonConfigProxyEx() {
        super(GetCommonDataRsp.class);
    }

    @Override
    protected int getCommand() {
        return clicfgsvr_cmd_types.CMD_CLICFGSVR.getValue();
    }

    @Override
    protected int getSubCmd() {
        return clicfgsvr_subcmd_types.SUBCMD_GET_GLOBAL_CONFIG.getValue();
    }

    @Override
    protected byte[] convertParamToPBBuf(Param t) {
        final GetCommonDataReq.Builder builder = new GetCommonDataReq.Builder();
        List<String> items = new ArrayList<String>();


        LogUtil.i(TAG, "data_key:" + data_key);

        items.add(data_key);
        builder.data_keys(items);

        return builder.build().toByteArray();
    }

    @Override
    protected void parseRspPB(GetCommonDataRsp pb) {
        if (pb == null) {
            callback.onError(Callback.ERROR_UNKNOWN, Callback.DEF_ERROR_MSG);
        } else {
            // A missing result becomes -1, and onResponse is still called whatever the result is.
            param.result = safeInteger2Int(pb.result, -1);
            List<CommonDataKeyValue> items = pb.data_items;

            // Only the first item is used. With no items, value keeps its earlier content, which
            // is null for a fresh Param, and the callback still fires.
            if (items != null && items.size() > 0) {
                param.value = safeDecodeUtf8(items.get(0).value);
            } else {
                LogUtil.e(TAG, "CommonDataKeyValues is null ");
            }

            // A missing current_time becomes 0.
            param.current_time = safeInteger2Int(pb.current_time, 0);
            callback.onResponse(param);
            LogUtil.i(TAG, "out:" + param.toString());
        }
    }

    /**
     * The fields are package-private and filled only by parseRspPB; callers pass an empty
     * instance.
     */
    public static class Param {
        int result;
        String value;
        int current_time;

        @Override
        public String toString() {
            return "Param{" +
                    "result=" + result +
                    ", value=" + value +
                    ", current_time=" + current_time +
                    '}';
        }
    }

}
