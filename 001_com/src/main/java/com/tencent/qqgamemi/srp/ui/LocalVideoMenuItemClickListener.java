package com.tencent.qqgamemi.srp.ui;

import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.ui.component.listview.swipemenu.SwipeMenu;
import com.tencent.qqgamemi.srp.ui.component.listview.swipemenu.SwipeMenuListView;

/**
 * The swipe menu's delete cell: asks, then deletes the row's video.
 */
class LocalVideoMenuItemClickListener implements SwipeMenuListView.OnMenuItemClickListener {

	final LocalVideoListLayout layout;

	LocalVideoMenuItemClickListener(LocalVideoListLayout layout) {
		this.layout = layout;
	}

	@Override
	public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
		VideoInfo videoInfo = (VideoInfo) layout.adapter.getItem(position);
		if (index == 0 && videoInfo != null) {
			SrpUIController.getInstance().showDeleteVideoWarn(layout.context, new WarnDialog.PositiveListener() {
				@Override
				public void onClick() {
					layout.adapter.deleteVideo(position);
				}
			}, videoInfo.fileName);
		}
		return false;
	}
}
