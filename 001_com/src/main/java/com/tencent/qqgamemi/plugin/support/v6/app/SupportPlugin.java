/*
 * Plugin entry that fills SupportUtil and the default FloatViewManager on create, then ties panels
 * to the plugin lifecycle: they go to the back on background, all are finished on stop, and come
 * to the front on game resume.
 */
package com.tencent.qqgamemi.plugin.support.v6.app;

import android.content.Intent;

import com.tencent.component.plugin.Plugin;
import com.tencent.qqgamemi.plugin.api.QMiApi;
import com.tencent.qqgamemi.plugin.support.v6.utils.SupportUtil;

public class SupportPlugin extends Plugin {

	private FloatViewManager mFloatViewManager;

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs first so SupportUtil's values are set before the view manager is built; later
		// callbacks use mFloatViewManager, so onCreate must come before them.
		SupportUtil.init(this, myPluginInfo());

		FloatViewManager.initDefaultPluginViewManager(getContext(), myPluginInfo().pluginId, getPluginHelper());
		mFloatViewManager = FloatViewManager.getDefaultViewManager();
	}

	/**
	 * 版本低于300时不调用父类的onStart
	 */
	@Override
	public void onStart() {
		// Below 300 this goes to onStart(null), whose own version check also fails, so the
		// parent's start is skipped entirely.
		if (getPluginHelper().currentVersion() < 300) {
			onStart(null);
		} else {
			super.onStart();
		}
	}

	@Override
	public void onStart(Intent i) {
		if (getPluginHelper().currentVersion() >= 300) {
			super.onStart(i);
		}
	}

	@Override
	public void onEnterBackground() {
		super.onEnterBackground();
		mFloatViewManager.moveTaskToBack();
	}

	@Override
	public void onStop() {
		super.onStop();
		mFloatViewManager.finishAllFloatPanels();
	}

	@Override
	public void onBusinessLifeCycle(int type, Object data) {
		// Only in embedded SDK mode at version 100 or lower is the event handled here, and then
		// only type 1; other types are dropped instead of reaching the parent.
		if (QMiApi.getInstance(getContext()).isEmbedSDK() && getPluginHelper().currentVersion() <= 100) {
			switch (type) {
			case 1: // 游戏回到前台
				onGameResume((String) data);
				break;
			}
		} else {
			super.onBusinessLifeCycle(type, data);
		}

	}

	/**
	 * 游戏回到前台时调用，将浮动面板带回前台
	 */
	protected void onGameResume(String packageName) {
		mFloatViewManager.broughtToFront();
	}

	public FloatViewManager getFloatViewManager() {
		return mFloatViewManager;
	}
}
