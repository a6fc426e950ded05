/*
 * Reads one element by index from a plugin command argument that is expected to be an Object[],
 * and logs when it cannot.
 */
package com.tencent.qqgamemi.srp.util;

import com.tencent.component.utils.log.LogUtil;

public class PluginCMDParser {

	private static String TAG = "PluginCMDParser";

	/**
	 * Returns defaultvalue when object is null, is not an Object[], or is too short. The cast to T
	 * is unchecked, so a wrong type only fails where the caller uses the result.
	 */
	public static <T> T parser(Object object,int index,T defaultvalue){
		Object result = defaultvalue;
		if(object == null){
			LogUtil.e(TAG, "PluginCMDParserImp parser oject is null at index:" + index);
		}else{
			try {
				Object[] params = (Object[]) object;
				if(params.length>index)
					result = params[index];
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.e(TAG, "PluginCMDParserImp parser fail at index:" + index);
			}
		}
		return (T) result;
	}
	
	/**
	 * Like the three-argument form, but returns null on every failure.
	 */
	public static <T> T parser(Object object,int index){
		Object result = null;
		if(object == null){
			LogUtil.e(TAG, "PluginCMDParserImp parser oject is null at index:" + index);
		}else{
			try {
				Object[] params = (Object[]) object;
				if(params.length>index)
					result = params[index];
			} catch (Exception e) {
				LogUtil.e(TAG, "PluginCMDParserImp parser fail at index:" + index);
			}
		}
		return (T) result;
	}
}
