/*
 * Runs posted Runnables one at a time on a single background-priority thread that is started as
 * soon as it is constructed, including the shared instance created when the class loads.
 */
package com.tencent.qqgamemi.srp.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

/**
 * 执行后台任务的线程
 */
public class CommonTaskThread extends HandlerThread {
	private static CommonTaskThread instance = new CommonTaskThread("CommonTaskThread");
	private Handler handler;

	public CommonTaskThread(String name) {
        super(name, Process.THREAD_PRIORITY_BACKGROUND);
        start();
	}

	public static CommonTaskThread getInstance() {
		return instance;
	}

	/**
	 * The Handler is created on the first post, and getLooper() waits until the started thread has
	 * its Looper. The method is synchronized so that concurrent first calls create only one
	 * Handler.
	 */
	public synchronized void post(Runnable r) {
		if (handler == null) {
			handler = new Handler(getLooper());
		}
    	handler.post(r);
	}

	/**
	 * Same lazy Handler setup as post; delay is in milliseconds.
	 */
	public synchronized void postDelayed(Runnable r, long delay) {
		if (handler == null) {
			handler = new Handler(getLooper());
		}
    	handler.postDelayed(r, delay);
	}
}
