package com.tencent.qqgamemi.srp.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.tencent.qqgamemi.srp.model.VideoManager;

/**
 * Takes VideoManager's local video result to LocalVideoListLayout's list on the main thread:
 * stops the loading animation, shows the list and refills the adapter.
 */
class LocalVideoHandler extends Handler {

	final LocalVideoListLayout layout;

	LocalVideoHandler(LocalVideoListLayout layout, Looper looper) {
		super(looper);
		this.layout = layout;
	}

	@Override
	public void handleMessage(Message msg) {
		layout.hideLoading();
		layout.listView.setVisibility(View.VISIBLE);
		if (msg.obj instanceof VideoManager.VideoRequestResult) {
			layout.adapter.cleanVideos();
			layout.adapter.setLocalVideoInfos(((VideoManager.VideoRequestResult) msg.obj).videoInfos);
			layout.adapter.notifyDataSetChanged();
		}
	}
}
