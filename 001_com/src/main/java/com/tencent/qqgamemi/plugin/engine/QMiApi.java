/*
 * Entry point through which a game engine's commands reach the plugin, and the fan-out of engine
 * callbacks to registered listeners. notifyEngine passes a message code to handleNotify, which
 * picks a branch from the game's engine-type string and forwards record start, stop or engine-type
 * queries to the recording singletons. The dispatch methods loop over the shared listener set and
 * call the matching callback on each listener. The single instance keeps the Context from the
 * first getInstance call, and the listener set lives as long as that instance.
 */
package com.tencent.qqgamemi.plugin.engine;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.component.utils.logging.Logger;
import com.tencent.qqgamemi.plugin.PluginCommon;
import com.tencent.qqgamemi.plugin.QmiSdkApiImpl;
import com.tencent.qqgamemi.srp.messaging.GameEngineMessageManager;

import java.util.HashSet;

/**
 * 游戏引擎发送过来的指令入口
 */
public class QMiApi {
	/**
	 * Volatile so that the double-checked locking in getInstance never hands out a partly built
	 * instance.
	 */
	private static volatile QMiApi instance;
	private Context context;
	/**
	 * A HashSet, so a listener added twice is held once and the dispatch order is not fixed.
	 */
	private HashSet<GameEngineListener> listeners = new HashSet<GameEngineListener>();

	private QMiApi(Context context) {
		this.context = context;
	}

	/**
	 * Only the first caller's context is stored; contexts passed on later calls are ignored.
	 */
	public static QMiApi getInstance(Context context) {
		if (instance == null) {
			synchronized (QMiApi.class) {
				if (instance == null) {
					instance = new QMiApi(context);
				}
			}
		}
		return instance;
	}

	public long getElapsedTime() {
		return 0;
	}

	// msg: 1 = start record, 2 = stop record, 3 = query engine type
	private void handleNotify(int msg, Object param) {
		String engineType = PluginCommon.GameExtraInfo.getGameEngineType();
		Logger.i("QMiApi", "game engine :" + engineType);
		// Unity and UE share one branch, and there a start also notifies QmiSdkApiImpl, not just
		// the message manager.
		if (isUnityEngine() || isUeEngine()) {
			Logger.i("QMiApi", "notifygameengine msg = " + msg);
			switch (msg) {
			case 1:
				QmiSdkApiImpl.getInstance().startRecordVideo();
				GameEngineMessageManager.getInstance().startRecord();
				break;
			case 2:
				QmiSdkApiImpl.getInstance().onStopRecordVideo();
				GameEngineMessageManager.getInstance().stopRecord();
				break;
			case 3:
				GameEngineMessageManager.getInstance().getGameEngineType();
				break;
			default:
				break;
			}
		} else if (isCocos2dEngine()) {
			switch (msg) {
			case 1:
				try {
					// Cocos2d start needs an Object[] of Integer x, Integer y and Float zoom, e.g.
					// {0, 120, 1.5f}; a null param starts nothing.
					if(param != null) {
						Object[] obj = (Object[])param;
						int widthLocation= (Integer)obj[0];
						int startLocationy = (Integer)obj[1];
						float zoom = (Float)obj[2];
						GameEngineMessageManager.getInstance().startRecordWithParams(widthLocation, startLocationy,zoom);
					}
				}
				catch(Exception e) {
					Logger.e("QMiApi", e.getMessage(), e);
				}
				
				break;
			case 2:
				GameEngineMessageManager.getInstance().stopRecord();
				break;
			case 3:
				GameEngineMessageManager.getInstance().getGameEngineType();
				break;
			default:
				break;
			}
		}
	}

	public void notifyEngine(int msg) {
		notifyEngine(msg, null);
	}

	/**
	 * Any exception from handleNotify is caught and logged, so a bad message never reaches the
	 * engine's calling thread.
	 */
	public void notifyEngine(int msg, Object param) {
		try {
			handleNotify(msg, param);
		} catch (Exception e) {
			Logger.e("QMiApi", e.getMessage(), e);
		}
	}

	public static interface GameEngineListener {
		public int onCallMethod(int methodId, int argument1, int argument2,
				int argument3, int argument4, int argument5);

		public void onStartRecordVideo();

		public void onStartRecordVideo(long timestamp);

		public int onBeginDraw();

		public int onEndDraw();

		public void onUpdateVideoFrame();

		public void onStopRecordVideo();
	}

	public void addListener(GameEngineListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	public void removeListener(GameEngineListener listener) {
		if (listener != null) {
			listeners.remove(listener);
		}
	}

	/**
	 * Returns the result of the last listener visited, which depends on the set's order, or 0 when
	 * no listener is registered. Adding or removing a listener from inside a callback during this
	 * loop makes the HashSet iterator throw ConcurrentModificationException. The same holds for
	 * the other dispatch methods.
	 */
	public int dispatchBeginDraw() {
		int ret = 0;
		for (GameEngineListener listener : listeners) {
			if (listener != null) {
				ret = listener.onBeginDraw();
			}
		}
		return ret;
	}

	public int dispatchEndDraw() {
		int ret = 0;
		for (GameEngineListener listener : listeners) {
			if (listener != null) {
				ret = listener.onEndDraw();
			}
		}
		return ret;
	}

	public void dispatchStartRecordVideo() {
		for (GameEngineListener listener : listeners) {
			if (listener != null) {
				listener.onStartRecordVideo();
			}
		}
	}

	/**
	 * The value is handed on unchanged as each listener's timestamp argument.
	 */
	public void dispatchStartRecordVideo(long size) {
		for (GameEngineListener listener : listeners) {
			if (listener != null) {
				listener.onStartRecordVideo(size);
			}
		}
	}

	public int dispatchCallMethod(int methodId, int argument1, int argument2,
			int argument3, int argument4, int argument5) {
		int ret = 0;
		for (GameEngineListener listener : listeners) {
			if (listener != null) {
				ret = listener.onCallMethod(methodId, argument1, argument2,
						argument3, argument4, argument5);
			}
		}
		return ret;
	}

	public void dispatchStopRecordVideo() {
		for (GameEngineListener listener : listeners) {
			if (listener != null) {
				listener.onStopRecordVideo();
			}
		}
	}

	public void dispatchUpdateVideoFrame() {
		for (GameEngineListener listener : listeners) {
			if (listener != null) {
				listener.onUpdateVideoFrame();
			}
		}
	}
	/**
	 * Each check re-reads the engine type and compares a lowercased prefix, so "Unity5" matches
	 * while a null or empty type matches no engine.
	 */
	public boolean isUnityEngine() {
		String engine = PluginCommon.GameExtraInfo.getGameEngineType();
		return (!TextUtils.isEmpty(engine) 
				&& engine.toLowerCase().startsWith("unity"));
	}

	/**
	 * Any type starting with "ue" in any case, such as "UE4", matches.
	 */
	public boolean isUeEngine() {
		String engine = PluginCommon.GameExtraInfo.getGameEngineType();
		return (!TextUtils.isEmpty(engine) 
				&& engine.toLowerCase().startsWith("ue"));
	}

	public boolean isCocos2dEngine() {
		String engine = PluginCommon.GameExtraInfo.getGameEngineType();
		return (!TextUtils.isEmpty(engine) 
				&& engine.toLowerCase().startsWith("cocos2d"));
	}
}
