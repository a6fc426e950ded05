/*
 * An event observer that reloads the current game's manual local videos into LocalVideoListLayout
 * on each what-0 event. The result is delivered to the layout's handler.
 */
package com.tencent.qqgamemi.srp.ui;

import com.tencent.component.event.Event;
import com.tencent.component.event.EventObserver;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.srp.model.VideoManager;

/**
 * Reloads LocalVideoListLayout's videos when "localVideoNotify" reports a change (what 0).
 */
class LocalVideoEventListener implements EventObserver {

	final LocalVideoListLayout layout;

	LocalVideoEventListener(LocalVideoListLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onNotify(Event event) {
		if (event.what == 0) {
			// VideoManager sends the result to layout.handler, which updates the list on that
			// handler's thread.
			VideoManager.getInstance().getLocalManualVideoInfos(QMiCommon.Application.getCurGamePkgName(), layout.handler);
		}
	}
}
