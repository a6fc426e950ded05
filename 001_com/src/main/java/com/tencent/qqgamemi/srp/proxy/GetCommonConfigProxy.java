/*
 * Asks the client config server for one data key, taken from PluginConfig. It copies the result
 * code, the first returned value and the server time into a CommonConfigParam for the callback.
 * The request body depends only on that key, not on the param passed to send.
 */
package com.tencent.qqgamemi.srp.proxy;

import com.qt.qq.clicfgsvr.CommonDataKeyValue;
import com.qt.qq.clicfgsvr.GetCommonDataReq;
import com.qt.qq.clicfgsvr.GetCommonDataRsp;
import com.qt.qq.clicfgsvr.clicfgsvr_cmd_types;
import com.qt.qq.clicfgsvr.clicfgsvr_subcmd_types;
import com.tencent.component.utils.logging.Logger;
import com.tencent.qqgamemi.plugin.PluginConfig;

import java.util.ArrayList;
import java.util.List;

public class GetCommonConfigProxy extends
		BaseProxy<GetCommonConfigProxy.CommonConfigParam,
				GetCommonDataRsp> {

	/**
	 * Read once when the class loads, so later changes in PluginConfig do not reach requests.
	 */
	static private final String DATA_KEY = PluginConfig.getInstance().getDataKey();
	private String logTag = "GetCommonConfigProxyEx";

	public GetCommonConfigProxy() {
		super(GetCommonDataRsp.class);
	}

	@Override
	protected int getCmd() {
		return clicfgsvr_cmd_types.CMD_CLICFGSVR.getValue();
	}

	@Override
	protected int getSubCmd() {
		return clicfgsvr_subcmd_types.SUBCMD_GET_GLOBAL_CONFIG.getValue();
	}

	@Override
	protected byte[] buildRequest(GetCommonConfigProxy.CommonConfigParam param) {
		GetCommonDataReq.Builder builder = new GetCommonDataReq.Builder();
		List<String> list = new ArrayList<String>();
		Logger.i(logTag, "data_key:" + DATA_KEY);
		list.add(DATA_KEY);

		builder.data_keys(list);
		return builder.build().toByteArray();
	}

	@Override
	protected void handleResponse(GetCommonDataRsp rsp) {

		if (rsp == null) {
			callback.onError(Callback.FAILURE, "");
		} else {
			// A missing result becomes -1; the reply is passed to onSuccess whatever this code is,
			// so callers must check result themselves.
			param.result = integerOrDefault(rsp.result, -1);

			// get detailed info. DATA_KEY might not exists in CommonDataKeyValues
			List<CommonDataKeyValue> items = rsp.data_items;
			if (items != null && items.size() > 0) {
				// Only the first item's value is used; with no items, value keeps whatever it held
				// before, which is null for a fresh param.
				param.value = byteStringToString(items.get(0).value);
			} else {
				Logger.e(logTag, "CommonDataKeyValues is null ");
			}
			param.currentTime = integerOrDefault(rsp.current_time, 0);

			callback.onSuccess(param);
			Logger.i(logTag, "out:" + param.toString());
		}
	}

	public static class CommonConfigParam {

		// output params
		int result;
		String value;
		int currentTime;

		public CommonConfigParam() {
		}

		@Override
		public String toString() {
			return "Param{" +
					"result=" + result +
					", value=" + value +
					", current_time=" + currentTime +
					'}';
		}
	}
}
