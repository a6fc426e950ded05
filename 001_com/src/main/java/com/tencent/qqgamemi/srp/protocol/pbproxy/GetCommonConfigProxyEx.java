/*
 * Fetches one client configuration entry from the config server, keyed by the current game's
 * package name. The Param sent with postReq carries no request data. parseRspPB fills its result
 * code, the first returned value and the server time, then hands it to the callback.
 */
package com.tencent.qqgamemi.srp.protocol.pbproxy;

import com.qt.qq.clicfgsvr.CommonDataKeyValue;
import com.qt.qq.clicfgsvr.GetCommonDataReq;
import com.qt.qq.clicfgsvr.GetCommonDataRsp;
import com.qt.qq.clicfgsvr.clicfgsvr_cmd_types;
import com.qt.qq.clicfgsvr.clicfgsvr_subcmd_types;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.QMiConfig;

import java.util.ArrayList;
import java.util.List;

public class GetCommonConfigProxyEx extends BaseProxy<GetCommonConfigProxyEx.Param, GetCommonDataRsp> {
    /**
     * Read once when the class is loaded, so every request uses the package name configured at
     * that moment.
     */
    private static final String data_key = QMiConfig.getInstance().getGamePkgName();

    public static class Param {
        /**
         * Fields are package-private and only filled from the response; result defaults to -1 and
         * current_time to 0 when the server omits them.
         */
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

    private String TAG = "GetCommonConfigProxyEx";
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
    protected byte[] convertParamToPBBuf(Param param) {
        GetCommonDataReq.Builder builder = new GetCommonDataReq.Builder();

        List<String> data_keys = new ArrayList<String>();

        LogUtil.i(TAG, "data_key:" + data_key);

        data_keys.add(data_key);

        builder.data_keys(data_keys);

        return builder.build().toByteArray();
    }

    @Override
    protected void parseRspPB(GetCommonDataRsp rsp) {
        do {
            if (rsp == null) {
                callback.onError(Callback.ERROR_UNKNOWN, Callback.DEF_ERROR_MSG);
                break;
            }

            param.result = safeInteger2Int(rsp.result,  -1);

            List<CommonDataKeyValue> CommonDataKeyValues = rsp.data_items;
            if (CommonDataKeyValues != null && CommonDataKeyValues.size() > 0) {
                // Only the first entry is read, matching the single key requested; an empty list
                // leaves value as it was, which is null for a fresh Param.
                param.value = safeDecodeUtf8(CommonDataKeyValues.get(0).value);
            } else {
                LogUtil.e(TAG, "CommonDataKeyValues is null ");
            }

            param.current_time = safeInteger2Int(rsp.current_time, 0);
            // onResponse is called whatever result holds, so the code is left for the callback to
            // check.
            callback.onResponse(param);
            LogUtil.i(TAG, "out:" + param.toString());
        } while(false);
    }
}
