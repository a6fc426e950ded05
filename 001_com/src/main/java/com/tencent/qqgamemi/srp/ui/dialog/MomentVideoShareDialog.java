/*
 * Shows a full-screen floating panel that lists generated moment videos so the user can upload and
 * share them. The constructor stores the panel position and registers two event-bus listeners, one
 * for recorder status and one for upload-share actions. When a status event delivers video paths,
 * the loading spinner is swapped for a horizontal list backed by a small- or large-panel adapter.
 * Share confirmations and upload-action events look the path up in the stored videoPaths array,
 * then either hand a cached, valid video to ShareManager or redraw the list. Destroying the panel
 * unregisters both listeners and has the adapter stop loading and upload what is pending.
 */
package com.tencent.qqgamemi.srp.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ProgressBar;

import com.tencent.component.event.Event;
import com.tencent.component.event.EventBus;
import com.tencent.component.event.EventListener;
import com.tencent.component.utils.logging.Logger;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.cache.RecordSettings;
import com.tencent.qqgamemi.srp.cache.VideoCache;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.invite.ShareManager;
import com.tencent.qqgamemi.srp.ui.SrpUIManager;
import com.tencent.qqgamemi.srp.ui.adapter.LargePanelAdapter;
import com.tencent.qqgamemi.srp.ui.adapter.SmallPanelAdapter;
import com.tencent.qqgamemi.srp.ui.adapter.VideoUploadShareAdapter;
import com.tencent.qqgamemi.srp.ui.component.floatpanel.SRPNotFocusNotFullFloatPanel;
import com.tencent.qqgamemi.srp.ui.component.listview.HorizontalListView;
import com.tencent.qqgamemi.srp.ui.moment.VideoItem;
import com.tencent.qqgamemi.srp.util.PluginCMDParser;

public class MomentVideoShareDialog extends SRPNotFocusNotFullFloatPanel implements
		OnClickListener {

	/**
	 * Coordinates passed to the constructor; they are applied only in onCreate2, once the panel
	 * exists.
	 */
	private float panelX;
	private float panelY;

	// 生成视频文件中
	private HorizontalListView videoList;
	private VideoUploadShareAdapter adapter;
	private ProgressBar loadProgress;
	/**
	 * Row waiting for a share channel, or -1 for none; it is reset to -1 whenever a new adapter is
	 * built.
	 */
	private int pendingIndex = -1;

	/**
	 * Paths from the latest status event, in the same order as the adapter's rows; until that
	 * event arrives, every indexOfPath lookup returns -1.
	 */
	private String[] videoPaths = null;
	private int[] priorities;

	private Context context;
	/**
	 * 视频渲染状态
	 */
	private int recordStatus = -1;

	public MomentVideoShareDialog(Context context, float x, float y) {
		super(context);

		this.panelX = x;
		this.panelY = y;

		this.context = context;
		// Paired with unregisterListeners in onDestroy2.
		registerListeners();
	}

	@Override
	protected void onCreate2() {
		super.onCreate2();
		// Applies the stored position, then looks up the views inside the inflated panel.
		setPosition(panelX, panelY);
		initViews();
	}

	@Override
	protected int getPanelLayoutId() {
		// The switch selector is the constant 2, so this always returns the small two-panel
		// layout; the one-panel default and the three- and four-panel cases are never reached.
		int layout = R.layout.moment_video_generate_small_one_panel;

		// 面板数量固定为2
		switch (2) {
		case 2:
			layout = R.layout.moment_video_generate_small_two_panel;
			break;
		case 3:
			layout = R.layout.moment_video_generate_large_three_panel;
			break;
		case 4:
			layout = R.layout.moment_video_generate_large_four_panel;
			break;
		}
		return layout;
	}

	@Override
	protected boolean isFullScreen() {
		return true;
	}

	@Override
	protected boolean isAltLayout() {
		return SrpUIManager.isAltShareEnabled();
	}

	public void initViews() {
		findViewInPanel(R.id.btn_close_common).setOnClickListener(this);

		loadProgress = (ProgressBar) findViewInPanel(R.id.load_progress_common);
		videoList = (HorizontalListView) findViewInPanel(R.id.video_list);
		// The panel starts with the spinner shown and the list hidden; the recorder-status
		// listener swaps them once paths arrive.
		videoList.setVisibility(View.GONE);
		loadProgress.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy2() {
		super.onDestroy2();
		unregisterListeners();
		if (adapter != null) {
			// Stops loading first, then asks the adapter to upload whatever is still pending.
			adapter.stopLoading();
			adapter.uploadPending();
		}
	}

	@Override
	protected void onStart2() {
		super.onStart2();
		Logger.i("MomentVideoShare", "onStart");
	}

	@Override
	protected void onStop2() {
		super.onStop2();
		Logger.i("MomentVideoShare", "onStop");
	}

	public void setShareChannel(int shareChannel) {
		// Ignored when no row is pending or no adapter has been built yet.
		if (pendingIndex == -1 || adapter == null)
			return;

		adapter.startShare(pendingIndex, shareChannel);
	}

	public void onConfirmShare(String videoPath, int extra, int progress) {
		Logger.i("MomentVideoShare", "onConfirmShareVideo " + videoPath
				+ " , " + extra);
		// The position only serves as a presence check: a path absent from videoPaths gives -1 and
		// the call returns.
		int position = indexOfPath(videoPath);
		if (position == -1 || adapter == null)
			return;

		// The extra argument is passed on as the share channel; progress is not used.
		shareIfUploaded(videoPath, extra);
	}

	public void onCancelShare(String videoPath, int extra, int progress) {
		Logger.i("MomentVideoShare", "onCancelShare " + videoPath + " , "
				+ extra);
		int position = indexOfPath(videoPath);
		if (position == -1 || adapter == null)
			return;

		// refreshVideoList ignores its arguments and just redraws every row.
		refreshVideoList(videoPath, extra, progress);
	}

	public void resetSelection() {
		if (adapter == null)
			return;
		adapter.unregisterUploadListener();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Consumes the back key on release so it cannot close the panel; any other key returns
		// false.
		return keyCode == KeyEvent.KEYCODE_BACK ? true : false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close_common:
			onCloseClicked();
			break;
		}
	}

	private void onCloseClicked() {
		// 不再提示
		if (RecordSettings.getInstance().isMomentVideoShareClosed()) {
			SrpUIManager.getInstance().dismissMomentShareDialog();
		} else {
			if (adapter != null && adapter.areAllUploaded()) {
				SrpUIManager.getInstance().dismissMomentShareDialog();
			} else {
				SrpUIManager.getInstance().showMomentVideoShareClose();
			}
		}
	}

	private int indexOfPath(String videoPath) {
		// Linear search returning the first matching index, or -1 for an empty path, a null or
		// empty array, or no match; for example, with videoPaths {"a", "b"}, "b" gives 1.
		int position = -1;
		if (!TextUtils.isEmpty(videoPath)) {
			if (videoPaths == null || videoPaths.length <= 0)
				return position;
			for (int j = 0; j < videoPaths.length; j++) {
				if (TextUtils.equals(videoPath, videoPaths[j])) {
					position = j;
					break;
				}
			}
		}
		return position;
	}

	/**
	 * 刷新列表状态
	 * 
	 * @param videoPath
	 */
	public void refreshVideoList(String videoPath, int shareChannel, int shareProgress) {
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	/**
	 * 如果视频已经上传成功就分享
	 * 
	 * @param videoPath
	 */
	private void shareIfUploaded(String videoPath, int shareChannel) {
		if (TextUtils.isEmpty(videoPath)) {
			Logger.i("MomentVideoShare",
					"shareToChannelIfUploaded failed videopath is empty");
			return;
		}

		VideoInfo videoInfo = VideoCache.getVideoInfo(videoPath);
		// Sharing goes ahead only if VideoCache holds an entry for the path that isValidVideo
		// accepts; otherwise the request is logged and dropped without starting an upload.
		if (videoInfo == null || !VideoCache.isValidVideo(videoInfo)) {
			Logger.i("MomentVideoShare",
					"shareToChannelIfUploaded failed video info is null not uploaded");
			return;
		}

		/**
		 * 视频已经上传成功直接进行分享
		 */
		shareToChannel(videoInfo, shareChannel);
	}

	/**
	 * 分享到渠道
	 * 
	 * @param videoInfo
	 */
	private void shareToChannel(VideoInfo videoInfo, int shareChannel) {
		// -1 marks an unset channel.
		if (shareChannel == -1) {
			Logger.i("MomentVideoShare",
					"shareToChannel failed. shareChannel is not set");
			return;
		}

		// The share is reported with success false, sent as flag 0, before ShareManager is called.
		reportShareResult(videoInfo.videoId, shareChannel, false);

		ShareManager manager = ShareManager.getInstance();
		manager.dispatchShare(context, videoInfo, shareChannel,
				1, null);
		refreshAfterShare();
	}

	public void refreshAfterShare() {
		// Posted to the view's queue, so the selection reset and redraw run later on the UI
		// thread.
		post(new Runnable() {
			@Override
			public void run() {
				resetSelection();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	private EventListener recordStatusListener = new EventListener() {
		@Override
		public void onEvent(Event event) {
			if (event == null) {
				return;
			}

			// Only event code 1 is handled. A status equal to the last stored one is ignored, so a
			// repeated event does nothing; a missing first param reads as -1.
			if (event.what == 1) {
				Object[] data = (Object[]) event.params;
				int tempStatus = PluginCMDParser.getParamOrDefault(data, 0, -1);
				if (recordStatus != tempStatus) {
					recordStatus = tempStatus;
					switch (recordStatus) {
					// 视频渲染失败
					case 6:
						Logger.i("MomentVideoShare", "recordStatue fail");
						SrpUIManager.getInstance().dismissMomentShareDialog();
						SrpUIManager.getInstance().showToastResource(
								R.string.toast_generate_failed);
						dismiss();
						break;
					case 7:
						// 视频合成部分完成
						videoPaths = (String[]) PluginCMDParser.getParam(data, 1);
						priorities = (int[]) PluginCMDParser.getParam(data, 3);

						int pathLen = videoPaths == null ? 0 : videoPaths.length;
						int priLen = priorities.length;
						// Dismisses when there are no paths, or when there are fewer paths than
						// priorities.
						if (videoPaths == null || pathLen == 0) {
							SrpUIManager.getInstance()
									.dismissMomentShareDialog();
							return;
						}
						if (pathLen < priLen) {
							Logger.e("MomentVideoShare",
									"pathLen is lower than priorityLen!!!! ");
							SrpUIManager.getInstance()
									.dismissMomentShareDialog();
							return;
						}
						loadProgress.setVisibility(View.GONE);
						videoList.setVisibility(View.VISIBLE);
						// The previous adapter stops loading before it is replaced, so each
						// status-7 event rebuilds the list.
						if (adapter != null) {
							adapter.stopLoading();
						}
						// Small-panel adapter when sharing is enabled, large-panel adapter when
						// only alternate sharing is enabled.
						if (SrpUIManager.isShareEnabled()) {
							adapter = new SmallPanelAdapter(context);
						} else if (SrpUIManager.isAltShareEnabled()) {
							adapter = new LargePanelAdapter(context);
						}
						// The adapter gets its data before it is attached, and the list view
						// before loading starts.
						adapter.setVideos(priorities, videoPaths);
						videoList.setAdapter(adapter);
						adapter.setListView(videoList);
						adapter.startLoading();
						adapter.setItemFilter(adapterCallback);
						// Rows were rebuilt, so any earlier pending index no longer applies.
						pendingIndex = -1;
					}
				}
			}
		}
	};

	private EventListener uploadShareListener = new EventListener() {
		@Override
		public void onEvent(Event event) {
			if (event == null) {
				return;
			}
			// UploadShareActionNotify
			Object[] data = (Object[]) event.params;
			// Codes 1 and 2 are dispatched the same way: the first param chooses the action, 1 or
			// 3 continuing and 2 or 4 cancelling, and any other value is ignored.
			if (event.what == 1
					|| event.what == 2) {
				switch (PluginCMDParser.getParamOrDefault(data, 0, -1)) {
				case 1:
				case 3:
					Logger.i("MomentVideoShare", "continue share received.");
					continueUpload(data);
					break;
				case 2:
				case 4:
					Logger.i("MomentVideoShare", "cancel upload received.");
					cancelUpload(data);
					break;
				}
			}
		}

		private void continueUpload(Object[] objs) {
			try {
				// A param of the wrong type, or a null channel during unboxing, throws here and is
				// caught and logged below.
				final String path = (String) PluginCMDParser.getParam(objs, 1);
				final int channel = (Integer) PluginCMDParser
						.getParam(objs, 2);
				Logger.i("MomentVideoShare",
						"process continue upload share : " + path);
				post(new Runnable() {
					@Override
					public void run() {
						int position = indexOfPath(path);
						// The channel is forwarded only when the path belongs to the row that is
						// currently pending.
						if (position == -1 || pendingIndex != position)
							return;

						setShareChannel(channel);
					}
				});
			} catch (Throwable th) {
				Logger.w("MomentVideoShare",
						"process continue upload failed. " + th.getMessage());
				th.printStackTrace();
			}
		}

		private void cancelUpload(Object[] objs) {
			try {
				final String path = (String) PluginCMDParser.getParam(objs, 1);
				Logger.i("MomentVideoShare",
						"process cancel upload share : " + path);
				post(new Runnable() {
					@Override
					public void run() {
						int position = indexOfPath(path);
						// Cancel applies to any known path, not just the pending row.
						if (position == -1)
							return;

						resetSelection();
						// The redraw is skipped while the panel is not in the foreground.
						if (isForeground() && adapter != null)
							adapter.notifyDataSetChanged();
					}
				});
			} catch (Throwable th) {
				Logger.w("MomentVideoShare",
						"process cancel upload failed. " + th.getMessage());
				th.printStackTrace();
			}
		}
	};

	public void registerListeners() {
		// The codes registered here match the what values the two listeners check.
		EventBus.getInstance().register(recordStatusListener,
				"RecorderStatusNotify",
				1);
		EventBus.getInstance().register(uploadShareListener,
				"UploadShareActionNotify",
				1,
				2);
	}

	private void unregisterListeners() {
		if (recordStatusListener != null) {
			EventBus.getInstance().unregister(recordStatusListener);
		}

		if (uploadShareListener != null) {
			EventBus.getInstance().unregister(uploadShareListener);
		}
	}

	// 小panel中点击事件过滤
	private VideoUploadShareAdapter.ItemFilter adapterCallback = new VideoUploadShareAdapter.ItemFilter() {
		@Override
		public boolean allowItem(VideoItem item, int position, int state) {
			// 小panel在失焦的情况下禁止点击事件
			return isForeground();
		}
	};

	private static void reportShareResult(String videoId, int shareChannel,
			boolean success) {
		// Both branches send the same sub-action name and differ only in the final flag: 1 on
		// success, 0 otherwise.
		if (success) {
			ReportManager.getInstance().reportWithSubAction(
					videoId,
					"video_share",
					"generate_share_success",
					new Object[] { shareChannel, 1 });
		} else {
			ReportManager.getInstance().reportWithSubAction(
					videoId,
					"video_share",
					"generate_share_success",
					new Object[] { shareChannel, 0 });
		}
	}
}
