package com.tencent.qqgamemi.plugin.api;

import android.content.Context;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.QMiConfig;

public class QMiApi {

	private static final String TAG = "QMiApi";

	private Context context;

	private static volatile QMiApi qmiApi = null;

	private QMiApi(Context context) {
		this.context = context;
	}

	/**
	 * Only the context from the first call is kept; later contexts are ignored.
	 */
	public static QMiApi getInstance(Context context) {
		if (qmiApi == null) {
			synchronized (QMiApi.class) {
				if (qmiApi == null) {
					qmiApi = new QMiApi(context);
				}
			}
		}
		return qmiApi;
	}

	/**
	 * 是否是嵌入模式
	 */
	public boolean isEmbedSDK() {

		LogUtil.i(TAG, "qmiApi isEmbedSDK is " + QMiConfig.isEmbedSDK());

		return QMiConfig.isEmbedSDK();
	}

	/**
	 * 得到Uin
	 */
	public long getUin() {
		// Always 0.
		long result = 0;
		return result;
	}

	/**
	 * 得到游戏名
	 */

	public String getCurrentGameName() {

		return QMiCommon.getCurGameName();
	}

	/**
	 * 得到包名
	 */

	public String getCurrentPackageName() {
		return QMiCommon.getCurGamePkgName();
	}

	/**
	 * 得到游戏引擎类型
	 */

	public static String getGameEngineType() {
		// Fixed value, whatever the game.
		return "root";
	}
}
