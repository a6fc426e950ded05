package com.tencent.qqgamemi.srp.ui;

import com.tencent.component.event.Event;
import com.tencent.component.event.EventObserver;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.srp.model.VideoManager;

/**
 * Reloads VideoListDialog's local videos when "localVideoNotify" reports a change (what 0).
 */
class VideoListEventListener implements EventObserver {

        final VideoListDialog dialog;

        VideoListEventListener(VideoListDialog dialog) {
                this.dialog = dialog;
        }

        @Override
        public void onNotify(Event event) {
                if (event.what == 0) {
                        VideoManager.getInstance().getLocalMomentVideoInfos(QMiCommon.Application.getCurGamePkgName(), dialog.handler);
                }
        }
}
