package com.tencent.qqgamemi.srp.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.model.VideoManager;

import java.util.List;

/**
 * Takes VideoManager's local video result to VideoListDialog's list on the main thread: hides the
 * spinner, shows the list and refills the adapter.
 */
class VideoListHandler extends Handler {

        final VideoListDialog dialog;

        VideoListHandler(VideoListDialog dialog, Looper looper) {
                super(looper);
                this.dialog = dialog;
        }

        @Override
        public void handleMessage(Message msg) {
                dialog.hideProgress();
                dialog.listView.setVisibility(View.VISIBLE);
                if (msg.obj instanceof VideoManager.VideoRequestResult) {
                        List<VideoInfo> videos = ((VideoManager.VideoRequestResult) msg.obj).videoInfos;
                        dialog.adapter.cleanVideos();
                        dialog.adapter.setLocalVideoInfos(videos);
                        dialog.adapter.notifyDataSetChanged();
                }
        }
}
