/*
 * Receives update-check and download notifications from the SDK's save-update observer and
 * forwards each one to Unity. Every callback packs its arguments into a JSONObject and sends the
 * string form to its own method on the Unity object named MSDKWrap. MSDKWrapper.init registers an
 * instance of this class. YYBCheckNeedUpdate and YYBStartUpdate start the SDK work whose results
 * end up here.
 */
package com.tencent.msdkwrap;

import com.tencent.msdk.myapp.autoupdate.WGSaveUpdateObserver;
import com.tencent.msdk.tools.Logger;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCallback extends WGSaveUpdateObserver{
	/**
	 * 检查升级信息
	 * @param apkSize apk文件字节长度
	 * @param newFeatureDesc 描述
	 * @param checkCode 以PathSize字段上报
	 * @param updateType 以Result字段上报
	 * @param downloadUrl apk下载路径
	 * @param updateMethod 更新方式
	 */
	@Override
	public void OnCheckNeedUpdateInfo(long apkSize, String newFeatureDesc, long checkCode, int updateType, String downloadUrl, int updateMethod)
	{
		Logger.d("OnCheckNeedUpdateInfo called");

		// A JSONException only prints its trace; keys already put are still sent, so Unity may
		// receive a partial object. The keys, including spellings such as NewFeatureDes, must
		// match what the Unity handler reads.
		JSONObject json = new JSONObject();
		try {
			json.put("Result", updateType);
			json.put("ApkSize", apkSize);
			json.put("NewFeatureDes", newFeatureDesc);
			json.put("PathSize", checkCode);
			json.put("DownloadUrl", downloadUrl);
			json.put("UpdateMethod", updateMethod);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sent to the onCheckUpdateResult method of MSDKWrap. The empty debug line after it only
		// marks the end of the callback in the log.
		UnityPlayer.UnitySendMessage("MSDKWrap", "onCheckUpdateResult", json.toString());
		Logger.d("");
	}

	/**
	 * 下载进度
	 * @param recivedDataLen 已下载数据长度
	 * @param totleDataLen 总数据长度
	 */
	@Override
	public void OnDownloadAppProgressChanged(long recivedDataLen, long totleDataLen) {
		// Both lengths are sent raw and any percentage is left to Unity. For example, 512 of 2048
		// bytes arrives as RecivedDataLen 512 and TotleDataLen 2048.
		JSONObject json = new JSONObject();
		try {
			json.put("RecivedDataLen", recivedDataLen);
			json.put("TotleDataLen", totleDataLen);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UnityPlayer.UnitySendMessage("MSDKWrap", "onDownloadAppProgress", json.toString());
	}

	/**
	 * 应用下载状态
	 * @param nState 下载状态
	 * @param errCode  错误码
	 * @param errMsg 描述信息
	 */
	@Override
	public void OnDownloadAppStateChanged(int nState, int errCode, String errMsg) {
		// The state and error code are forwarded as given, so their meaning is defined by the SDK,
		// not here.
		JSONObject json = new JSONObject();
		try {
			json.put("State", nState);
			json.put("ErrorCode", errCode);
			json.put("ErrorMsg", errMsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UnityPlayer.UnitySendMessage("MSDKWrap", "onDownloadAppState", json.toString());
	}

	/**
	 * YYB下载进度
	 * @param packageName 以DownloadUrl字段上报
	 * @param recivedDataLen 已下载字节长度
	 * @param totleDataLen 总数据长度
	 */
	@Override
	public void OnDownloadYYBProgressChanged(String packageName, long recivedDataLen, long totleDataLen) {
		// Differs from the app progress message only by the extra package key and a separate Unity
		// method, onDownloadYYBProgress.
		JSONObject json = new JSONObject();
		try {
			json.put("DownloadUrl", packageName);
			json.put("RecivedDataLen", recivedDataLen);
			json.put("TotleDataLen", totleDataLen);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UnityPlayer.UnitySendMessage("MSDKWrap", "onDownloadYYBProgress", json.toString());
	}

	/**
	 * YYB下载状态
	 * @param packageName 以DownloadUrl字段上报
	 * @param nState 下载状态
	 * @param errCode 错误码
	 * @param errMsg 描述信息
	 */
	@Override
	public void OnDownloadYYBStateChanged(String packageName, int nState, int errCode, String errMsg) {
		// Unlike the other download callbacks, this one logs on entry; it then packs its fields
		// the same way.
		Logger.d("OnDownloadYYBStateChanged called");
		JSONObject json = new JSONObject();
		try {
			json.put("DownloadUrl", packageName);
			json.put("State", nState);
			json.put("ErrorCode", errCode);
			json.put("ErrorMsg", errMsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UnityPlayer.UnitySendMessage("MSDKWrap", "onDownloadYYBState", json.toString());
	}
}
