/*
 * Routes numbered game-engine events to recording and report calls, and passes render-loop calls
 * on to registered RenderCallback listeners. getInstance creates one instance for the whole
 * process. dispatchEvent chooses a branch from the lowercased prefix of the engine name that
 * EngineInfo reports, and it catches exceptions so they never reach the caller. Each dispatch
 * method walks the listener set.
 */
package com.tencent.qqgamemi.plugin.engine;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.component.utils.log.Logger;
import com.tencent.qqgamemi.GameContext;
import com.tencent.qqgamemi.plugin.QmiSdkApiImpl;
import com.tencent.qqgamemi.plugin.info.EngineInfo;
import com.tencent.qqgamemi.srp.report.ErrorReporter;

import java.util.HashSet;

public class GameEngineApi {
	/**
	 * Holds each callback once, so adding the same object twice keeps a single entry; addCallback
	 * refuses null.
	 */
	private HashSet<RenderCallback> listeners = new HashSet<RenderCallback>();

	private Context context;

	public long getReservedValue() {
		return 0;
	}

	private GameEngineApi(Context context) {
		this.context = context;
	}

	private volatile static GameEngineApi instance;

	/**
	 * Double-checked locking on the volatile field builds one instance; the context from the first
	 * call is kept and contexts passed later are ignored.
	 */
	public static GameEngineApi getInstance(Context context) {
		if (instance == null) {
			synchronized (GameEngineApi.class) {
				if (instance == null) {
					instance = new GameEngineApi(context);
				}
			}
		}
		return instance;
	}

	public String getSdkVersion() {
		return GameContext.getSdkVersion();
	}

	public String getSdkChannel() {
		return GameContext.getSdkChannel();
	}

	public static String getGameEngineName() {
		return EngineInfo.getEngineName();
	}

	public void sendEvent(int event) {
		dispatchEvent(event, null);
	}

	/**
	 * Any Exception from handleEvent, including a bad cast of data, is logged here rather than
	 * thrown.
	 */
	public void dispatchEvent(int event, Object data) {
		try {
			handleEvent(event, data);
		} catch (Exception e) {
			Logger.e("QMiApi", e.getMessage(), e);
		}
	}

	/**
	 * For Unity or Unreal, 1 starts default recording and reports a record start, 2 stops
	 * recording and reports a start, and 3 reports a stop. For Cocos2d, 1 reports frame time from
	 * data, and 2 and 3 report a start and a stop. Other codes and other engines do nothing.
	 */
	private void handleEvent(int event, Object data) {
		if (isEmbedded()) {
			Logger.i("QMiApi", "game engine :" + getGameEngineName());
			if (isUnityEngine() || isUnrealEngine()) {
				Logger.i("QMiApi", "notifygameengine msg = " + event);
				switch (event) {
				case 1:
					QmiSdkApiImpl.getInstance().startRecordVideoDefault();
					ErrorReporter.getInstance().reportRecordStart();
					break;
				case 2:
					QmiSdkApiImpl.getInstance().stopRecordVideo();
					ErrorReporter.getInstance().reportStart();
					break;
				case 3:
					ErrorReporter.getInstance().reportStop();
					break;
				}
			} else if (isCocos2dEngine()) {
				switch (event) {
				case 1:
					// data must be an Object[] of Integer count, Integer fps and Float delay, e.g.
					// {60, 30, 16.6f}. A wrong type or a short array throws and is only logged,
					// and null data skips the report.
					if (data != null) {
						try {
							Object[] args = (Object[]) data;
							int count = (Integer) args[0];
							int fps = (Integer) args[1];
							float delay = (Float) args[2];
							ErrorReporter.getInstance().reportFrameTime(count,
									fps, delay);
						} catch (Exception e) {
							Logger.e("QMiApi", e.getMessage(), e);
						}
					}
					break;
				case 2:
					ErrorReporter.getInstance().reportStart();
					break;
				case 3:
					ErrorReporter.getInstance().reportStop();
					break;
				}
			}
		} else {
			Logger.i("QMiApi", "non embed sdk.");
		}
	}

	public void addCallback(RenderCallback callback) {
		if (callback != null) {
			listeners.add(callback);
		}
	}

	public void removeCallback(RenderCallback callback) {
		if (callback != null) {
			listeners.remove(callback);
		}
	}

	/**
	 * The returned value comes from whichever listener ran last, and HashSet order is unspecified:
	 * with listeners returning 1 and 0 the result may be either, and with none it is 0;
	 * dispatchEndDraw and dispatchCallMethod work the same way.
	 */
	public int dispatchBeginDraw() {
		int result = 0;
		for (RenderCallback callback : listeners) {
			if (callback != null) {
				result = callback.onBeginDraw();
			}
		}
		return result;
	}

	public int dispatchEndDraw() {
		int result = 0;
		for (RenderCallback callback : listeners) {
			if (callback != null) {
				result = callback.onEndDraw();
			}
		}
		return result;
	}

	public void dispatchStartRecordVideo() {
		for (RenderCallback callback : listeners) {
			if (callback != null) {
				callback.onStartRecordVideo();
			}
		}
	}

	public void dispatchStartRecordVideoAt(long startTime) {
		for (RenderCallback callback : listeners) {
			if (callback != null) {
				callback.onStartRecordVideo(startTime);
			}
		}
	}

	public int dispatchCallMethod(int methodId, int argument1, int argument2, int argument3, int argument4, int argument5) {
		int result = 0;
		for (RenderCallback callback : listeners) {
			if (callback != null) {
				result = callback.onCallMethod(methodId, argument1, argument2, argument3, argument4, argument5);
			}
		}
		return result;
	}

	public void dispatchStopRecordVideo() {
		for (RenderCallback callback : listeners) {
			if (callback != null) {
				callback.onStopRecordVideo();
			}
		}
	}

	public void dispatchUpdateVideoFrame() {
		for (RenderCallback callback : listeners) {
			if (callback != null) {
				callback.onUpdateVideoFrame();
			}
		}
	}

	public boolean isEmbedded() {
		return true;
	}

	/**
	 * Matches on the lowercased prefix, so "Unity5" qualifies, and "UE4" qualifies in the Unreal
	 * check below. A null or empty name makes all three engine checks false.
	 */
	public boolean isUnityEngine() {
		String engineName = getGameEngineName();
		return !TextUtils.isEmpty(engineName)
				&& engineName.toLowerCase().startsWith("unity");
	}

	public boolean isUnrealEngine() {
		String engineName = getGameEngineName();
		return !TextUtils.isEmpty(engineName)
				&& engineName.toLowerCase().startsWith("ue");
	}

	public boolean isCocos2dEngine() {
		String engineName = getGameEngineName();
		return !TextUtils.isEmpty(engineName)
				&& engineName.toLowerCase().startsWith("cocos2d");
	}

	public interface RenderCallback {
		int onBeginDraw();

		int onEndDraw();

		void onStartRecordVideo();

		void onStartRecordVideo(long startTime);

		void onUpdateVideoFrame();

		void onStopRecordVideo();

		int onCallMethod(int methodId, int argument1, int argument2, int argument3, int argument4, int argument5);
	}
}
