/*
 * Polls from a background thread every 500 ms, posting a message to the main looper that checks
 * whether the top activity matches the current game package. Each foreground or background change
 * is forwarded to SCRPlugin once. Every background poll advances a counter that eventually stops
 * all recording. getInstance lazily creates one shared thread, startThread starts it, and
 * stopThread interrupts it and clears it so a fresh thread is built next time.
 */
package com.tencent.qqgamemi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.srp.SCRPlugin;
import com.tencent.qqgamemi.srp.agent.RecorderManager;

public class RecordPluginMorThread extends Thread {
	private static final String TAG = "RecordPluginMorThread";

	private static RecordPluginMorThread instance;
	private boolean isRunning = false;
	private boolean isStartShow = false;

	private static final int onGameResume = 0;// 前台
	private static final int onEnterBackground = 1;// 后台
	/**
	 * Starts at -1 so the first poll always triggers either onGameResume or onEnterBackground.
	 */
	private int curMethod = -1;
	/**
	 * -1 means the background timeout is disarmed; only a switch to the foreground arms it with 0.
	 */
	private int backgroundCount = -1;
	private final int MAX_BACKGROUND_COUNT = 6;// 后台时间大于3秒，则停止录制

	private Handler mHandler;

	public RecordPluginMorThread() {
		// Bound to the main looper, so SCRPlugin callbacks and both counters run on the main
		// thread.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == onGameResume) {

					if (isOurGame(SCRPlugin.getInstance().getContext())) {

						if (curMethod != onGameResume) {
							LogUtil.i(TAG,
									"RecordPluginMorThread onGameResume===========");

							// Set by startThread, so onStart runs once, on the first foreground
							// after each start.
							if (isStartShow) {
								LogUtil.i(TAG,
										"SCRPlugin onStart===========");
								SCRPlugin.getInstance().onStart();
								isStartShow = false;
							}
							SCRPlugin
									.getInstance()
									.onGameResume(
											QMiCommon.Application
													.getCurGamePkgName());
							backgroundCount = 0;
						}
						curMethod = onGameResume;
					} else {
						if (curMethod != onEnterBackground) {
							LogUtil.i(	
									TAG,
									" RecordPluginMorThread onEnterBackground===========");

							SCRPlugin.getInstance().onEnterBackground();
						}
						curMethod = onEnterBackground;
						
						// Runs on every background poll, not only on the change, so the counter
						// advances each 500 ms.
						enterBackgroundHandler();
					}

				}
			}

		};
	}

	/**
	 * 处于后台时每次轮询调用此方法，后台超过3秒则停止录制
	 */
	public void enterBackgroundHandler() {
		if (backgroundCount != -1) {
			// From 0, polls one to seven raise it to 7; the eighth sees 7 > 6, stops recording and
			// disarms.
			if (backgroundCount > MAX_BACKGROUND_COUNT) {
				LogUtil.i(TAG, "enterBackground is larger 3 second");
				RecorderManager.getInstance().stopAllRecord(1);
				backgroundCount = -1;
			} else {
				backgroundCount++;
			}
		}
	}

	public boolean isStopRunning() {
		if (instance != null && instance.isAlive() == false)
			return true;
		else
			return false;
	}

	public void startThread() {
		LogUtil.i(TAG,"RecordPluginMorThread startThreade===========");
		// A thread can be started only once, so this requires an existing instance that is not
		// alive.
		if (isStopRunning()) {
			LogUtil.i(TAG,"RecordPluginMorThread startThread");
			this.isRunning = true;
			this.isStartShow = true;
			instance.start();
		}
	}

	public void stopThread() {
		isRunning = false;
		if (instance != null) {
			LogUtil.i(TAG,"RecordPluginMorThread stopThread===========");
			instance.interrupt();
			instance = null;
		}
	}

	public static boolean isOurGame(Context context) {
		String curActivityName = QMiCommon.Application
				.getTopActivityName(context);
		String game = QMiCommon.Application.getCurGamePkgName();
		// A null name counts as not our game, and the comparison ignores case.
		if ((game != null) && (curActivityName != null)) {
			return curActivityName.equalsIgnoreCase(game);
		} else
			return false;
	}

	/**
	 * The form SCRPlugin calls; the context is the one isOurGame() checks against.
	 */
	public static RecordPluginMorThread getInstance(Context context) {
		return getInstance();
	}

	public boolean isOurGame() {
		return isOurGame(SCRPlugin.getInstance().getContext());
	}

	public static RecordPluginMorThread getInstance() {
		if (instance == null) {
			synchronized (RecordPluginMorThread.class) {
				if (instance == null)
					instance = new RecordPluginMorThread();
			}
		}
		return instance;
	}

	@Override
	public void run() {
		super.run();

		try {
			while (isRunning) {
				mHandler.sendEmptyMessage(onGameResume);
				Thread.sleep(500);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
