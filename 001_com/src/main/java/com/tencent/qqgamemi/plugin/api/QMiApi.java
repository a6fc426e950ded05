/*
 * Process-wide singleton through which the game plugin reads current-game details and login state
 * from QMiCommon, QMiConfig and QMiLoginManager, and exchanges engine events. Outbound,
 * notifyGameEngine sends record commands to GameEngineMessageEventManager. Inbound, the notify
 * methods pass an event to every registered GameEngineCallback, and the draw and call-method
 * variants return a single int. getInstance must be called first, and the context from that first
 * call is the one kept.
 */
package com.tencent.qqgamemi.plugin.api;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.GameEngineMessageEventManager;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.QMiConfig;
import com.tencent.qqgamemi.login.LoginCallBack;
import com.tencent.qqgamemi.login.QMiLoginManager;

import java.util.HashSet;

public class QMiApi {

	private static final String TAG = "QMiApi";

	/**
	 * Context from the first getInstance call, passed on to login.
	 */
	private Context context;

	/**
	 * volatile so the double-checked locking in getInstance sees a fully built instance.
	 */
	private static volatile QMiApi qmiApi = null;

	/**
	 * A set, so adding the same callback twice registers it once. Iteration order during dispatch
	 * is unspecified.
	 */
	private HashSet<GameEngineCallback> callbacks = new HashSet<GameEngineCallback>();

	private QMiApi(Context context) {
		this.context = context;
	}

	public static QMiApi getInstance(Context context) {
		// Later calls return the existing instance and ignore their context argument.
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
		// Always 0; no uin is looked up here.
		return 0;
	}

	/**
	 * 得到游戏名
	 */

	public String getCurrentGameName() {

		return QMiCommon.Application.getCurGameName();
	}

	/**
	 * 得到包名
	 */

	public String getCurrentPackageName() {
		return QMiCommon.Application.getCurGamePkgName();
	}

	/**
	 * 得到游戏引擎类型
	 */

	public static String getGameEngineType() {
		// A fixed value, unlike isUnity3d and its siblings, which read the game's engine type.
		return "root";
	}

	public Context getContext() {
		return context;
	}

	public void login(LoginCallBack callBack) {
		QMiLoginManager.getInstance().login(context, callBack);
	}

	public static boolean isLogined() {
		return QMiLoginManager.getInstance().isLogined();
	}

	private static boolean isEngine(String prefix) {
		String engine = QMiCommon.GameInfo.getGameEngineType();
		// Prefix match after lowercasing, so "UE4" becomes "ue4" and matches "ue"; a null or empty
		// type matches nothing.
		return !TextUtils.isEmpty(engine) && engine.toLowerCase().startsWith(prefix);
	}

	public boolean isUnity3d() {
		return isEngine("unity");
	}

	public boolean isUnrealEngine() {
		return isEngine("ue");
	}

	public boolean isCocos2dx() {
		return isEngine("cocos2d");
	}

	/**
	 * Tells the game's engine: 1 start recording, 2 stop, 3 report the engine type. A Cocos2d-x
	 * start takes {width, height, interval}. Exceptions are logged, never thrown to the caller.
	 */
	public void notifyGameEngine(int msg, Object... params) {
		try {
			GameEngineMessageEventManager manager = GameEngineMessageEventManager.getInstance();
			switch (msg) {
			case 1:
				// With fewer than three params it falls back to the no-argument start. Params must
				// be Numbers, or the cast throws and the exception is caught below.
				if (isCocos2dx() && params.length >= 3) {
					manager.startRecord(((Number) params[0]).intValue(), ((Number) params[1]).intValue(),
							((Number) params[2]).floatValue());
				} else {
					manager.startRecord();
				}
				break;
			case 2:
				manager.stopRecord();
				break;
			case 3:
				// The returned value, if any, is discarded here.
				manager.getGameEngineType();
				break;
			default:
				// Unknown message codes are ignored.
				break;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 游戏引擎回调：游戏通过插件命令报告的渲染与录像事件
	 */
	public static interface GameEngineCallback {
		public void onStartRecordVideo();

		public void onStartRecordVideo(long cocos2dxFuncPtr);

		public void onStopRecordVideo();

		public void onGameEnterForeground();

		public void onGameEnterBackground();

		public void onUpdateVideoFrame();

		public int onBeginDraw();

		public int onEndDraw();

		public int onCallMethod(int methodId, int argument1, int argument2,
				int argument3, int argument4, int argument5);
	}

	public void registerGameEngineCallback(GameEngineCallback callback) {
		// Null callbacks are ignored in both register and unregister.
		if (callback != null) {
			callbacks.add(callback);
		}
	}

	public void unregisterGameEngineCallback(GameEngineCallback callback) {
		if (callback != null) {
			callbacks.remove(callback);
		}
	}

	/**
	 * Returns the value from the last callback iterated, or 0 with no callbacks.
	 */
	public int notifyBeginDraw() {
		int ret = 0;
		// Every callback runs even if one returns non-zero; for example, two callbacks returning 1
		// and then 5 give 5.
		for (GameEngineCallback callback : callbacks) {
			ret = callback.onBeginDraw();
		}
		return ret;
	}

	public int notifyEndDraw() {
		int ret = 0;
		for (GameEngineCallback callback : callbacks) {
			ret = callback.onEndDraw();
		}
		return ret;
	}

	public int notifyCallMethod(int methodId, int argument1, int argument2,
			int argument3, int argument4, int argument5) {
		int ret = 0;
		for (GameEngineCallback callback : callbacks) {
			// Each callback receives the same arguments, and only the last return value survives,
			// as in notifyBeginDraw.
			ret = callback.onCallMethod(methodId, argument1, argument2, argument3, argument4, argument5);
		}
		return ret;
	}

	public void notifyStartRecordVideo() {
		for (GameEngineCallback callback : callbacks) {
			callback.onStartRecordVideo();
		}
	}

	public void notifyStartRecordVideo(long ptr) {
		// The same pass over all callbacks, with ptr handed through unchanged.
		for (GameEngineCallback callback : callbacks) {
			callback.onStartRecordVideo(ptr);
		}
	}

	public void notifyStopRecordVideo() {
		for (GameEngineCallback callback : callbacks) {
			callback.onStopRecordVideo();
		}
	}

	public void notifyUpdateVideoFrame() {
		for (GameEngineCallback callback : callbacks) {
			callback.onUpdateVideoFrame();
		}
	}
}
