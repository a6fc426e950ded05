/*
 * An abstract list adapter that shows a fixed set of video cells, each with a cover, duration,
 * title, save button and share button, and runs upload-then-share for them. Rows are drawn and
 * upload events are received by the inner GridAdapter, which forwards every hook back to the outer
 * class, so both adapters read the same ItemState list. A share click stores a channel in the
 * cell's ItemState, then either shares a valid cached VideoInfo at once or uploads first;
 * onUploadSucceed2 later shares with the stored channel. Uploads started from a cover tap are
 * recorded in uploadingPaths under a read-write lock, and the upload callbacks skip UI updates and
 * sharing for those paths until a share click removes them. startLoading must run before upload
 * callbacks are expected, and stopLoading ends them.
 */
package com.tencent.qqgamemi.srp.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.component.event.Event;
import com.tencent.component.event.EventBus;
import com.tencent.component.event.EventSource;
import com.tencent.component.ui.widget.image.AsyncMarkImageView;
import com.tencent.component.utils.NetworkUtil;
import com.tencent.component.utils.logging.Logger;
import com.tencent.qqgamemi.AppUtils;
import com.tencent.qqgamemi.plugin.PluginCommon;
import com.tencent.qqgamemi.plugin.PluginConfig;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.cache.VideoCache;
import com.tencent.qqgamemi.srp.cache.database.CacheManager;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.invite.LoginManager;
import com.tencent.qqgamemi.srp.invite.ShareManager;
import com.tencent.qqgamemi.srp.media.video.VideoManager;
import com.tencent.qqgamemi.srp.ui.SrpUIManager;
import com.tencent.qqgamemi.srp.ui.component.ProgressWheel;
import com.tencent.qqgamemi.srp.ui.dialog.AlertWiFiDialog;
import com.tencent.qqgamemi.srp.ui.dialog.ShareChannelDialog;
import com.tencent.qqgamemi.srp.ui.moment.VideoItem;
import com.tencent.qqgamemi.srp.util.MediaInfoUtils;
import com.tencent.qqgamemi.srp.util.RecordPathUtil;
import com.tencent.qqgamemi.srp.util.SystemUtil;
import com.tencent.qqgamemi.srp.util.TimeFormatUtil;
import com.tencent.qqgamemi.srp.util.VideoThumbUtil;
import com.tencent.qqgamemi.srp.util.VideoUtil;
import com.tencent.qqgamemi.upload.VideoUploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 本地视频上传和分享Adapter
 * 
 */
public abstract class VideoUploadShareAdapter<T extends VideoUploadShareAdapter.ViewHolder> extends
		BaseAdapter {

	/**
	 * Tag shared by the android Log call in buildVideoList and every Logger call in this class.
	 */
	private static final String LOG_TAG = "MomentVideoUploadShare";

	/**
	 * 单元格状态管理类
	 * 
	 */
	private class ItemState {
		/**
		 * A new state has no channel chosen (status -1) and no upload timed (start time 0).
		 */
		public ItemState(VideoItem video) {
			this.video = video;
			status = -1;
			uploadStartTime = 0;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		/**
		 * Clears only the channel; uploadStartTime is kept, and resetItemState clears both.
		 */
		public void reset() {
			status = -1;
		}

		private VideoItem video;
		/**
		 * -1 means no share channel has been chosen; otherwise it holds the channel passed to
		 * onShare or to startShare.
		 */
		private int status = -1;
		/**
		 * Wall-clock millis when an upload was started or resumed for this cell; 0 means none is
		 * running, and isShareInFlight reads it.
		 */
		private long uploadStartTime = 0;
	}

	/**
	 * Upload-aware base adapter whose overrides all call back into the outer class, so layout,
	 * holders, binding, counts and upload events are defined here while VideoUploadAdapter manages
	 * the tasks.
	 */
	private class GridAdapter extends VideoUploadAdapter<ViewHolder> {
		public GridAdapter(Context ctx) {
			super(ctx);
		}
		
		public Object getItem(int position) {
			return getVideoItem(position);
		}

		@Override
		protected int getLayoutId() {
			return getItemLayout();
		}

		@Override
		protected ViewHolder createViewHolder(View convertView) {
			return buildViewHolder(convertView);
		}

		@Override
		protected void bindItemView(ViewHolder holder, int position) {
			bindView(holder, position);
		}

		@Override
		protected String getItemPath(int position) {
			return getVideoPath(position);
		}

		@Override
		protected void onMobileUploadConfirm(String videoPath, String videoSize) {
			VideoUploadShareAdapter.this.onMobileUploadConfirm(videoPath,
					videoSize);
		}

		@Override
		protected void onUploadProgress2(VideoUploadTask task, long totalSize,
				long uploadSize, int position) {
			VideoUploadShareAdapter.this.onUploadProgress2(task, totalSize,
					uploadSize, position);
		}

		@Override
		protected void onUploadError2(VideoUploadTask task, int errorCode,
				String errorMessage, int position) {
			VideoUploadShareAdapter.this.onUploadError2(task, errorCode,
					errorMessage, position);
		}

		@Override
		protected void onUploadStateChanged(VideoUploadTask task, int state,
				int position) {
			VideoUploadShareAdapter.this.onUploadStateChanged(task, state,
					position);
		}

		@Override
		protected void onUploadSucceed2(VideoUploadTask task, VideoInfo info,
				int position) {
			VideoUploadShareAdapter.this.onUploadSucceed2(task, info, position);
		}

		@Override
		public int getCount() {
			return VideoUploadShareAdapter.this.getCount();
		}

		public VideoItem getVideoItem(int position) {
			// Returns null for positions with no ItemState, for example before setItems has run.
			return VideoUploadShareAdapter.this.getChildViewAt(position);
		}
		
		public long getItemId(int position) {
			return VideoUploadShareAdapter.this.getItemId(position);
		}
	}

	/**
	 * Created in the constructor and never reassigned, so the null checks in click handlers never
	 * skip work once constructed.
	 */
	private GridAdapter gridAdapter = null;
	
	@Override
	public Object getItem(int position) {
		return getChildViewAt(position);
	}
	
	public VideoUploadShareAdapter(Context ctx) {
		context2 = ctx;
		// GridAdapter needs the context, and context2 is set first because click and bind code
		// reads it.
		gridAdapter = new GridAdapter(ctx);
	}
	
	/**
	 * item过滤接口,可以过滤掉不适合当前视频的item
	 */
	public interface ItemFilter {
		/**
		 * 
		 * @param video  VideoItem
		 * @param channel 分享的渠道
		 * @param position 脚标
		 * @return true 允许
		 */
		public boolean allow(VideoItem video, int channel, int position);
	}

	/**
	 * Optional; when null, allowItem accepts every video and channel.
	 */
	private ItemFilter itemFilter;

	/**
	 * it got call back to implement by child
	 * 
	 * @param viewHolder
	 * @param position
	 */
	protected void bindViewHolder(T viewHolder, int position) {

	}

	/**
	 * 是否允许加入分享队列，如果不允许，则跳过这个item的分享
	 * 
	 * @param video
	 * @param channel
	 * @param position
	 * @return
	 */
	protected boolean allowItem(VideoItem video, int channel, int position) {
		// Consulted by shareToChannel just before sharing, so a filter can block the share after
		// an upload has already finished.
		if (itemFilter != null) {
			return itemFilter.allow(video, channel, position);
		}

		return true;
	}

	/**
	 * 设置列表项
	 * 
	 * @param videos
	 *            VideoItem
	 */
	public void setItems(List<VideoItem> videos) {
		// Old states are dropped, so channels, upload start times and per-cell status from the
		// previous list are lost.
		itemStates.clear();

		List<ItemState> states = new ArrayList<ItemState>();
		// A null list leaves the adapter empty, and getItemState then returns null for every
		// position.
		if (videos != null) {
			for (VideoItem item : videos) {
				states.add(new ItemState(item));
			}
		}

		itemStates.addAll(states);
		notifyDataSetChanged();
	}

	/**
	 * 设置列表，各参数间使用索引对应，priority[i]对应VideoItem.priority,videos[i]对应VideoItem.path;
	 * 
	 * @param priority
	 * @param videos
	 */
	public void setVideos(int[] priority, String[] videos) {
		// Both arrays must be non-null, because buildVideoList reads their lengths directly.
		setItems(buildVideoList(priority, videos));
	}

	/**
	 * Builds exactly getCount() items: clip cells from the paired arrays, empty placeholders for
	 * clips that are missing, then one compound cell. With getCount() of 2, priority {3} and
	 * videos {a, b}, the result is clip a, then compound b; with priority {3, 5} and videos {a,
	 * b}, it is clip a, then an empty compound; with priority {} and videos {a}, it is a
	 * placeholder, then compound a.
	 */
	private List<VideoItem> buildVideoList(int[] priority, String[] videos) {
		List<VideoItem> data = new ArrayList<VideoItem>();
		int videoSize = videos.length;
		int prioritySize = priority.length;
		Log.i(LOG_TAG, "videoSize:" + videoSize + ",prioritySize:"
				+ prioritySize);
		// Clips fill at most getCount()-1 slots, which keeps the last slot for the compound video
		// even when priority has more entries.
		for (int i = 0; i < prioritySize && i < getCount() - 1; i++) {
			VideoItem video = new VideoItem();
			video.priority = priority[i];
			video.path = videos[i];
			video.videoKey = VideoCache.getTitle(video.path);
			// The duration is formatted in seconds or milliseconds depending on which share mode
			// is on; with neither mode on, durationText stays at its default.
			if (SrpUIManager.isShareEnabled()) {
				
				video.durationText = MediaInfoUtils.formatSeconds(VideoManager
						.getInstance().getDurationSeconds(video.path));
			} else if(SrpUIManager.isAltShareEnabled()){
				video.durationText = TimeFormatUtil
						.formatDuration(VideoManager.getInstance().getDurationMillis(video.path));
			}
         
			// Clip cells are classed by ShareManager's duration limit, while the compound cell
			// below uses RecordPathUtil.isSmallVideo instead.
			if (ShareManager.isWithinDuration(video.path)) {
				video.videoType = VideoItem.VideoType.TYPE_SHORT_VIDEO;
			} else {
				video.videoType = VideoItem.VideoType.TYPE_NORMAL_VIDEO;
			}
			data.add(video);
		}
		// 如果和的某项数据丢失，则增加一个假video作为占位
		for (int i = 0; i < getCount() - prioritySize - 1; i++) {
			VideoItem video = new VideoItem();
			video.priority = -1;
			video.durationText = "";
			video.path = "";
			video.videoKey = "";
			data.add(video);
		}
		// 最后一项对应合成视频
		VideoItem video = new VideoItem();
		video.priority = 0;
		// When every video has a matching priority, none of them is treated as the compound video,
		// so the last cell becomes a placeholder. Otherwise the last element of videos is the
		// compound, and videos must not be empty.
		if (videoSize > 1 && videoSize == prioritySize) {
			video.durationText = "";
			video.path = "";
			video.videoKey = "";
		} else {
			String path = videos[videoSize - 1];
			video.path = path;
			video.videoKey = VideoCache.getTitle(video.path);
			if (SrpUIManager.isShareEnabled()) {
				video.durationText = MediaInfoUtils.formatSeconds(VideoManager
						.getInstance().getDurationSeconds(video.path));
			} else if(SrpUIManager.isAltShareEnabled()){
				video.durationText = TimeFormatUtil
						.formatDuration(VideoManager.getInstance().getDurationMillis(video.path));
			}
			if (RecordPathUtil.isSmallVideo(video.path)) {
				video.videoType = VideoItem.VideoType.TYPE_SHORT_VIDEO;
			} else {
				video.videoType = VideoItem.VideoType.TYPE_NORMAL_VIDEO;
			}
		}
		data.add(video);
		return data;
	}

	/**
	 * 设置过滤item
	 * 
	 * @param itemFilter
	 */
	public void setItemFilter(ItemFilter itemFilter) {
		this.itemFilter = itemFilter;
	}

	@Override
	public int getCount() {
		// The cell count is fixed at 2 no matter how many items setItems received, so the last
		// position (1) is always the compound cell.
		return 2;
	}

	public VideoItem getChildViewAt(int position) {
		VideoItem video = null;
		ItemState state = getItemState(position);
		if (state != null) {
			video = state.video;
		}
		return video;
	}

	public ItemState getItemState(int position) {
		// Returns null for any out-of-range position, which lets callers pass positions that come
		// from upload callbacks without checking them first.
		if (itemStates != null && position >= 0 && position < itemStates.size()) {
			return itemStates.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows come from GridAdapter, whose overrides send layout, holder creation and binding
		// back to getItemLayout, buildViewHolder and bindView.
		return gridAdapter.getView(position, convertView, parent);
	}

	private ViewHolder buildViewHolder(View convertView) {
		// The subclass creates the holder and this class fills in the shared views, so every
		// holder GridAdapter binds is a T and the casts in bindView hold.
		T holder = createViewHolder(convertView);
		findViews(holder, convertView);
		return holder;
	}

	protected abstract int getItemLayout();

	protected abstract T createViewHolder(View convertView);

	private void findViews(ViewHolder viewHolder, View convertView) {
		viewHolder.titleView = (TextView) convertView
				.findViewById(R.id.video_title);
		viewHolder.coverView = (AsyncMarkImageView) convertView
				.findViewById(R.id.video_cover);
		viewHolder.progressWheel = (ProgressWheel) convertView
				.findViewById(R.id.upload_progress_bar);
		viewHolder.durationView = (TextView) convertView
				.findViewById(R.id.video_duration);
		viewHolder.saveButton = (Button) convertView
				.findViewById(R.id.btn_save);
		viewHolder.shareButton = (Button) convertView
				.findViewById(R.id.btn_share);
		viewHolder.divider = convertView.findViewById(R.id.cell_padding_right);
	}

	/**
	 * Cells with no state or video are left as they are, so a recycled view can keep content from
	 * an earlier binding.
	 */
	protected void bindView(ViewHolder holder, int position) {
		ItemState state = getItemState(position);
		if (state == null || state.video == null) {
			return;
		}

		holder.durationView.setText(state.video.durationText);

		bindTitle((T) holder, state, position);
		bindCover((T) holder, state, position);
		bindSaveButton((T) holder, state, position);
		bindShareButton((T) holder, state, position);
		bindDivider((T) holder, position);
		// The subclass hook runs last, so it can override anything set by the bind methods above
		// it.
		bindViewHolder((T) holder, position);
	}

	private String getVideoPath(int position) {
		String path = null;
		VideoItem video = getChildViewAt(position);
		if (video != null) {
			path = video.path;
		}
		return path;
	}

	private String getVideoKey(int position) {
		String key = null;
		VideoItem video = getChildViewAt(position);
		if (video != null) {
			key = video.videoKey;
		}
		return key;
	}

	private int getItemStatus(int position) {
		return getStatus(getItemState(position));
	}

	private int getStatus(ItemState state) {
		int status = -1;
		if (state != null) {
			status = state.status;
		}
		return status;
	}

	private long getUploadStartTime(int position) {
		ItemState state = getItemState(position);
		long startTime = 0;
		if (state != null) {
			startTime = state.uploadStartTime;
		}
		return startTime;
	}

	/**
	 * Returns the first cell whose path matches, or -1 when the path is empty or no cell matches;
	 * onMobileUploadConfirm uses this because its callback has only a path.
	 */
	private int findPosition(String videoPath) {
		int position = -1;
		if (!TextUtils.isEmpty(videoPath)) {
			int count = getCount();
			for (int i = 0; i < count; i++) {
				VideoItem video = getChildViewAt(i);
				if (video != null && TextUtils.equals(videoPath, video.path)) {
					position = i;
					break;
				}
			}
		}
		return position;
	}

	private void bindTitle(T holder, ItemState state, int position) {
		String title;
		// The last position is the compound cell, and every other position uses the cut title; a
		// title missing from PluginConfig falls back to a string resource.
		if (position == getCount() - 1) {
			title = PluginConfig.getInstance().getCompoundTitle();
			if (TextUtils.isEmpty(title)) {
				title = context2.getResources().getString(
						R.string.moment_compound_default_video_title);
			}
		} else {
			title = PluginConfig.getInstance().getCutTitle();
			if (TextUtils.isEmpty(title)) {
				title = context2.getResources().getString(
						R.string.moment_cut_default_video_title);
			}
		}
		holder.titleView.setText(title);
	}

	private void bindCover(final T holder, final ItemState state,
			final int position) {
		final String path = state.video.path;
		holder.coverView.setAsyncImageUrl(path);
		holder.coverView.setMarker(R.drawable.upload_share_play);
		holder.coverView.setMarkerPosition(1);
		holder.coverView.setMarkerVisible(true);
		// On Wi-Fi a cover tap first pauses every upload in uploadingPaths, then starts an upload
		// for this path if none exists and marks it as one whose callbacks stay silent. The saving
		// dialog opens in every case, whatever the network state.
		holder.coverView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtil.isWifiConnected(context2)) {
					Logger.i(LOG_TAG, "wifi connected, upload " + path);
					pauseUploads();
					if (gridAdapter != null) {
						VideoUploadTask task = gridAdapter.getUploadTask(path);
						if (task == null) {
							Logger.d(LOG_TAG, "cover clicked, auto upload with wifi");
							// The path is added before the upload starts, so the first progress or
							// state callback for this task already skips the UI.
							addUploading(path);
							uploadVideo(state, position);
						}
					}
				}
				SrpUIManager.getInstance().showSavingDialog(2, path);
			}
		});
	}

	/**
	 * Works on a snapshot from getUploadingPaths, so the lock is not held while tasks are paused.
	 */
	private void pauseUploads() {
		List<String> uploadingPaths = getUploadingPaths();
		if (uploadingPaths != null && uploadingPaths.size() > 0 && gridAdapter != null) {
			for (String path : uploadingPaths) {
				VideoUploadTask task = gridAdapter.getUploadTask(path);
				if (task != null) {
					task.pause();
				}
			}
		}
	}

	/**
	 * Writes take the write lock, so isUploading readers, which may run on upload callback
	 * threads, never see a half-updated set.
	 */
	private void addUploading(String path) {
		if (!TextUtils.isEmpty(path)) {
			try {
				uploadingLock.writeLock().lock();
				if (!uploadingPaths.contains(path)) {
					uploadingPaths.add(path);
				}
			} finally {
				uploadingLock.writeLock().unlock();
			}
		}
	}

	private void removeUploading(String path) {
		if (!TextUtils.isEmpty(path)) {
			try {
				uploadingLock.writeLock().lock();
				if (uploadingPaths.contains(path)) {
					uploadingPaths.remove(path);
				}
			} finally {
				uploadingLock.writeLock().unlock();
			}
		}
	}

	private boolean isUploading(String path) {
		boolean isUploading = false;
		if (!TextUtils.isEmpty(path)) {
			try {
				uploadingLock.readLock().lock();
				isUploading = uploadingPaths.contains(path);
			} finally {
				uploadingLock.readLock().unlock();
			}
		}
		return isUploading;
	}

	/**
	 * Returns a copy made under the read lock; later changes to the set do not affect it.
	 */
	private List<String> getUploadingPaths() {
		List<String> uploadingPathList = null;
		try {
			uploadingLock.readLock().lock();
			uploadingPathList = new ArrayList<String>();
			uploadingPathList.addAll(uploadingPaths);
		} finally {
			uploadingLock.readLock().unlock();
		}
		return uploadingPathList;
	}

	private void bindSaveButton(final T holder, final ItemState state,
			final int position) {
		final VideoItem video = state.video;
		// A save marks the video as handled, which saves its record and protects it from
		// deletePendingVideos, then shows it as saved and lets the subclass finish it.
		holder.saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				markClicked(video);
				setSaveState(holder, true);
				finishVideo(video, position);
			}
		});
		// Rebinding restores the saved look from clickedItems, so recycled views show the right
		// state.
		setSaveState(holder, hasBeenClicked(video));
	}

	private void setSaveState(ViewHolder holder, boolean clicked) {
		if (holder == null) {
			return;
		}
		Button btnSave = holder.saveButton;
		updateSaveButton(btnSave, clicked);
	}

	/**
	 * A clicked save button is grey and disabled, and an unclicked one is blue and enabled, so
	 * each video can be saved once per adapter instance.
	 */
	private void updateSaveButton(Button btnSave, boolean clicked) {
		if (clicked) {
			btnSave.setText(R.string.saved);
			btnSave.setBackground(context2.getResources().getDrawable(
					R.drawable.upload_share_graybtn));
			btnSave.setEnabled(false);
		} else {
			btnSave.setText(R.string.save);
			btnSave.setBackground(context2.getResources().getDrawable(
					R.drawable.upload_share_bluebtn));
			btnSave.setEnabled(true);
		}
	}

	private void bindShareButton(final T holder, final ItemState state,
			final int position) {
		if (state == null || state.video == null) {
			return;
		}
		// The label from the layout is captured the first time a button is bound, so it can be
		// restored after onUploadStateChanged changes it to "uploading".
		if (shareButtonText == null) {
			shareButtonText = holder.shareButton.getText();
		}
		// Buttons are restored only while no share-driven upload is timed; otherwise they keep the
		// disabled look set by disableShareButtons.
		if (!isShareInFlight()) {
			holder.progressWheel.setVisibility(View.INVISIBLE);
			holder.shareButton.setText(shareButtonText);
			holder.shareButton.setBackground(context2.getResources()
					.getDrawable(R.drawable.upload_share_bluebtn));
			holder.shareButton.setEnabled(true);
		}
		holder.shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ReportManager.getInstance().report("video_share", "generate_share");
				markClicked(state.video);

				// The holder is looked up again at click time instead of using the bound one,
				// because the view may have been recycled since binding.
				final ViewHolder viewHolder = gridAdapter.getViewHolder(position,
						ViewHolder.class);

				int status = getStatus(state);
				final String videoPath;
				VideoItem video = state.video;
				if (video != null) {
					videoPath = video.path;
				} else {
					videoPath = null;
				}

				if (videoPath == null) {
					Logger.e(LOG_TAG, "video path is null");
				} else {
					// Taking the path out of uploadingPaths means later callbacks for an existing
					// cover-tap upload update this cell's UI and trigger a share when the upload
					// finishes.
					removeUploading(videoPath);
					// With no stored channel the user picks one in a dialog, and cancelling clears
					// the state. With a stored channel the share goes ahead at once and the
					// subclass is told through bindVideo.
					if (status == -1) {
						SrpUIManager.getInstance().showShareDialog(videoPath,
								new ShareChannelDialog.ShareChannelListener() {

									@Override
									public void onCancel() {
										Logger.i(LOG_TAG, "onShareCancel");
										state.reset();
									}

									@Override
									public void onShare(int channel) {
										Logger.i(LOG_TAG, "onShareToChannel: " + channel);
										// The channel is stored before shareVideo, because if an
										// upload is needed, dispatchShare reads it back after the
										// upload succeeds.
										state.setStatus(channel);
										ReportManager.getInstance().reportWithParams(
												"video_share",
												"generate_share_channel",
												channel, position);
										shareVideo(state, viewHolder, channel, position);
									}
								});

					} else {
						shareVideo(state, viewHolder, status, position);
						bindVideo(state.video, position);
					}
				}
			}
		});	
	}

	/**
	 * True when some cell has a timed upload whose path is not in uploadingPaths, meaning an
	 * upload started by a share click is still going.
	 */
	private boolean isShareInFlight() {
		for (ItemState s : itemStates) {
			if (s.uploadStartTime != 0 && s.video != null && !isUploading(s.video.path)) {
				return true;
			}
		}
		return false;
	}

	protected boolean hasBeenClicked(VideoItem video) {
		return clickedItems != null && clickedItems.contains(video);
	}

	/**
	 * Only the first click on a video with a non-empty path records it and saves its cache record;
	 * later clicks do nothing.
	 */
	private void markClicked(VideoItem item) {
		if (item != null && !TextUtils.isEmpty(item.path) && clickedItems != null && !clickedItems.contains(item)) {
			clickedItems.add(item);
			saveVideoRecord(item.path);
		}
	}

	private void saveVideoRecord(String videoPath) {
		CacheManager.getInstance(PluginCommon.getPluginContext()).saveEncryptionMd5(videoPath);
	}

	/**
	 * 所有有路径的视频是否都已被点击处理
	 * 
	 * @return true 全部已处理
	 */
	public boolean areAllUploaded() {
		// Returns true for an empty or unset list, and false as soon as one video with a path has
		// not been clicked; empty-path placeholders are ignored.
		boolean isAllUploaded = false;
		if (itemStates != null && itemStates.size() > 0) {
			for (int i = 0; i < itemStates.size(); i++) {
				VideoItem video = getChildViewAt(i);
				if (video != null && !TextUtils.isEmpty(video.path)
						&& !hasBeenClicked(video)) {
					return isAllUploaded;
				}
			}
		}
		isAllUploaded = true;
		return isAllUploaded;
	}

	/**
	 * 删除未被点击处理的视频
	 */
	public void deletePendingVideos() {
		// Deletes the thumbnail and file of every video not yet clicked through save or share.
		if (itemStates != null && itemStates.size() > 0) {
			for (int i = 0; i < itemStates.size(); i++) {
				VideoItem video = getChildViewAt(i);
				if (video != null && !hasBeenClicked(video)) {
					deleteVideo(video.path);
				}
			}
		}
	}

	/**
	 * 重置所有单元格的分享状态
	 */
	public void resetAllItems() {
		// Clears only the stored channels, directly on the calling thread; upload start times are
		// kept.
		int count = getCount();
		for (int i = 0; i < count; i++) {
			ItemState state = getItemState(i);
			if (state != null) {
				state.reset();
			}
		}
	}

	/**
	 * 删除视频
	 * 
	 * @param videoPath
	 */
	public void deleteVideo(String videoPath) {
		VideoThumbUtil.deleteThumbnail(videoPath);
		VideoUtil.deleteVideo(videoPath);
	}

	/**
	 * Non-last cells keep the divider's space by making it invisible, while the last cell removes
	 * it from layout.
	 */
	private void bindDivider(T holder, int position) {
		if (position != getCount() - 1) {
			holder.divider.setVisibility(View.INVISIBLE);
		} else {
			holder.divider.setVisibility(View.GONE);
		}
	}

	/**
	 * Lets a subclass start a share with a known channel, skipping the channel dialog.
	 */
	public void startShare(int position, int status) {
		shareVideo(getItemState(position), gridAdapter.getViewHolder(position,
				ViewHolder.class), status, position);
	}

	/**
	 * Picks the share route in order: the test-environment short-video route, then a direct share
	 * from valid cached info, then resuming a running upload, then a new upload. Null state, a
	 * null video or an empty path does nothing.
	 */
	private void shareVideo(ItemState state, ViewHolder holder, int status,
			int position) {
		if (state == null) {
			return;
		}

		VideoItem video = state.video;
		if (video == null || TextUtils.isEmpty(video.path)) {
			return;
		}

		String videoPath = video.path;
		boolean isShortVideo = ShareManager.isWithinDuration(videoPath);
		// In debug builds the last (compound) cell always counts as a short video.
		if (AppUtils.isDebugEnabled()) {
			if (position == getCount() - 1) {
				isShortVideo = true;
			}
		}
		if (isShortVideo && AppUtils.isTestEnvironment()) {
			// Only channel values 4 and 8 take this route. It makes sure a cached VideoInfo with a
			// generated wxVideoId exists, then shares in mode 2 with uploadShareListener and
			// returns without an upload.
			if (status == 4 || status == 8) {
				boolean shareable = ShareManager.isShareableVideo(context2,
						videoPath);
				Logger.i(LOG_TAG, "can use weixin upload short video : "
						+ shareable);
				if (shareable) {
					VideoInfo videoInfo = VideoCache.getVideoInfo(videoPath);
					if (videoInfo == null) {
						videoInfo = VideoUtil
								.createVideoInfoFromFile(videoPath);
						if (videoInfo != null) {
							videoInfo.wxVideoId = VideoUtil.generateFileName();
							VideoCache.saveVideoInfo(videoInfo);
						}
					} else { // make sure VideoInfo inserted into cache
						if (TextUtils.isEmpty(videoInfo.wxVideoId)) {
							videoInfo.wxVideoId = VideoUtil.generateFileName();
							VideoCache.saveVideoInfo(videoInfo);
						}
					}
					if (videoInfo != null) {
						ShareManager.getInstance().shareWithCallback(
								context2,
								videoInfo,
								status,
								2,
								uploadShareListener);
					}
					// The method returns here even when no VideoInfo could be built, so the upload
					// route below is not tried for a shareable short video.
					return;
				}
			}
		}

		// A valid cached VideoInfo means the upload is already done, so the share happens at once.
		VideoInfo info = gridAdapter.getVideoInfo(videoPath);
		if (info != null && VideoCache.isValidVideo(info)) {
			shareToChannel(info, status, position);
		} else {
			VideoUploadTask runningTask = gridAdapter.getUploadTask(videoPath);
			if (runningTask == null) {
				uploadVideo(state, position);
			} else {
				// An existing task is handed back to GridAdapter for network checks, and its start
				// time is reset so that the success report times from this point.
				gridAdapter.checkNetworkAndUpload(runningTask);
				state.uploadStartTime = System.currentTimeMillis();
			}
		}
	}

	private void uploadVideo(ItemState state, int position) {
		if (state == null || state.video == null
				|| TextUtils.isEmpty(state.video.path)) {
			return;
		}

		// A cell with an empty key falls back to the configured default key.
		String videoKey = getVideoKey(position);
		if(TextUtils.isEmpty(videoKey)){
			videoKey = PluginConfig.getInstance().getDefaultVideoKey();
		}
		ReportManager.getInstance().report("video_upload", "start_upload");
		// The start time is set before the login check, so the cell counts as in flight;
		// onUploadFailed then clears it if the user is not logged in.
		state.uploadStartTime = System.currentTimeMillis();
		if (LoginManager.getInstance().isLoggedIn()) {
			Logger.i(LOG_TAG, "isLogin true");
			startUpload(state.video, videoKey, position);
		} else {
			Logger.i(LOG_TAG, "onLoginCancel ");
			ReportManager.getInstance().reportWithParams("video_upload",
					"fail_upload", 204);
			onUploadFailed(position);
		}
	}
	
	private void startUpload(VideoItem item, final String videoKey, final int position) {
		final String videoPath;
		if(item != null){
			videoPath = item.path;
		} else {
			return;
		}
		
		// Mobile data is checked before Wi-Fi and asks for confirmation, showing the file size as
		// megabytes followed by "M"; the size is left blank if the file is missing.
		if (NetworkUtil.isMobileConnected(context2)) {
			File videoFile = new File(videoPath);
			String videoSize = "";
			if (videoFile != null && videoFile.exists()) {
				videoSize = SystemUtil.StorageUtil.bytesToMb(videoFile
						.length()) + "M";
			}
			SrpUIManager.getInstance().showAlertWiFiDialog(
					new AlertWiFiDialog.Listener() {

						@Override
						public void onConfirm() {
							ReportManager.getInstance().reportWithParams(
									"video_upload", "nowifi_upload", 1);
							gridAdapter.startUpload(videoPath, videoKey,
									position);
						}

						@Override
						public void onCancel() {
							ReportManager.getInstance().reportWithParams(
									"video_upload", "nowifi_upload", 0);
							onUploadFailed(position);
						}
					}, videoSize);
		} else if (NetworkUtil.isWifiConnected(context2)) {
			gridAdapter.startUpload(videoPath, videoKey, position);
		} else {
			// With no connection there is no failure toast, only the network toast, and the cell's
			// channel and start time are cleared.
			SrpUIManager.getInstance().showToastResource(
					R.string.toast_please_connect_network);
			resetItem(position);
			refresh();
		}
	}
	
	/**
	 * Called through GridAdapter when a running task needs approval to continue on mobile data.
	 * Confirming resumes that task, and cancelling fails the cell that has this path, if one
	 * exists.
	 */
	protected void onMobileUploadConfirm(final String videoPath,
			String videoSize) {
		SrpUIManager.getInstance().showAlertWiFiDialog(new AlertWiFiDialog.Listener() {

			@Override
			public void onConfirm() {
				ReportManager.getInstance().reportWithParams("video_upload",
						"nowifi_upload", 1);
				resumeUpload(videoPath);
			}

			@Override
			public void onCancel() {
				ReportManager.getInstance().reportWithParams("video_upload",
						"nowifi_upload", 0);
				int position = findPosition(videoPath);
				if (position >= 0) {
					onUploadFailed(position);
				}
			}

		}, videoSize);
	}

	/**
	 * Shows a retry toast, clears the cell's channel and start time, and redraws the list so
	 * isShareInFlight re-enables the share buttons.
	 */
	protected void onUploadFailed(int position) {
		SrpUIManager.getInstance().showToastWithDuration(
				context2,
				context2.getResources().getString(
						R.string.share_failed_please_retry),
				Toast.LENGTH_SHORT);
		resetItem(position);
		refresh();
	}

	/**
	 * notifyDataSetChanged goes through the main thread because upload callbacks may call this
	 * from other threads.
	 */
	public void refresh() {
		PluginCommon.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Runs on the main thread so that clearing a cell does not race with binding, which reads
	 * status and uploadStartTime.
	 */
	public void resetItemState(final ItemState state) {
		PluginCommon.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				if (state != null) {
					state.reset();
					state.uploadStartTime = 0;
				}
			}
		});
	}

	public void resetItem(int position) {
		ItemState state = getItemState(position);
		if (state != null) {
			resetItemState(state);
		}
	}

	private void resumeUpload(String path) {
		VideoUploadTask task = gridAdapter.getUploadTask(path);
		if (task != null) {
			gridAdapter.resumeTask(task);
		}
	}

	/**
	 * Progress is drawn only for uploads that are not in uploadingPaths; the holder is looked up
	 * by position and may be null when the row is off screen.
	 */
	protected void onUploadProgress2(VideoUploadTask task, long totalSize,
			long uploadSize, int position) {
		if (task == null || TextUtils.isEmpty(task.uploadFilePath)) {
			return;
		}

		if (!isUploading(task.uploadFilePath)) {
			ViewHolder holder = gridAdapter.getViewHolder(position,
					ViewHolder.class);
			setProgress(
					holder,
					progressCalculator.calculatePercent(uploadSize,
							totalSize));
		}
	}

	/**
	 * 进度计算
	 * 
	 */
	private static class ProgressCalculator {
		/**
		 * Truncates to a whole percent, for example 512 of 2048 bytes gives 25; a total of zero or
		 * less gives 0.
		 */
		public int calculatePercent(final long divisor, final long divisee) {
			return divisee > 0 ? (int) (divisor * 1.0 / divisee * 100) : 0;
		}
	}

	public void setProgress(final ViewHolder holder, final int percent) {
		if (holder == null) {
			return;
		}
		PluginCommon.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				holder.progressWheel.setVisibility(View.VISIBLE);
				// Converts the percent to degrees on the wheel, for example 25% gives 90.
				holder.progressWheel.setProgress(percent * 360 / 100);
				holder.progressWheel.setText(percent + "%");
			}
		});
	}

	protected void onUploadError2(VideoUploadTask task, int errorCode,
			String errorMessage, int position) {
		Logger.d(LOG_TAG, "uploadError=" + errorCode + "<<<<" + errorMessage
				+ ", position: " + position);
		if (task == null || TextUtils.isEmpty(task.uploadFilePath)) {
			return;
		}

		// Only uploads not in uploadingPaths send the notify event and fail the cell. The event
		// differs from the success event in onUploadSucceed2 only by the value 2 instead of 1
		// before the video key.
		if (!isUploading(task.uploadFilePath)) {
			EventBus.getInstance().send(
					new EventSource("UploadShareNotify"),
					1, Event.EventRank.NORMAL,
					2, getVideoKey(position),
					task.uploadFilePath, getItemStatus(position), position);
			onUploadFailed(position);
		} else {
			Logger.i(LOG_TAG, "task error auto upload " + task.uploadFilePath);
		}
	}

	/**
	 * Guards uploadingPaths, which upload callbacks read and UI clicks write.
	 */
	private ReentrantReadWriteLock uploadingLock = new ReentrantReadWriteLock();

	/**
	 * Paths of uploads started by a cover tap; while a path is here, the progress, state, error
	 * and success callbacks leave the UI alone and do not share.
	 */
	private Set<String> uploadingPaths = new HashSet<String>(2);

	protected void onUploadStateChanged(final VideoUploadTask task,
			final int state, final int position) {

		Logger.i(LOG_TAG, "onUploadStateChange " + state + ", position: "
				+ position);
		if (task == null || TextUtils.isEmpty(task.uploadFilePath)) {
			return;
		}

		if (!isUploading(task.uploadFilePath)) {
			PluginCommon.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					ViewHolder holder = gridAdapter.getViewHolder(position,
							ViewHolder.class);
					if (holder != null) {
						// States 1 and 3 show the wheel, change this button's text to "uploading"
						// and grey out every cell's share button; other states change nothing
						// here.
						switch (state) {
						case 1:
						case 3:
							holder.progressWheel.setVisibility(View.VISIBLE);
							holder.shareButton.setText(R.string.uploading);
							disableShareButtons();
							break;
						default:
							break;
						}
					}
				}
			});
		} else {
			Logger.i(LOG_TAG, "upload state changed auto upload");
		}
	}

	/**
	 * Disables the share buttons of every visible cell, so only one share upload runs at a time
	 * from the UI.
	 */
	private void disableShareButtons() {
		int count = getCount();
		for (int i = 0; i < count; i++) {
			ViewHolder holder = gridAdapter.getViewHolder(i, ViewHolder.class);
			if (holder != null) {
				holder.shareButton.setBackground(context2.getResources()
						.getDrawable(R.drawable.upload_share_graybtn));
				holder.shareButton.setEnabled(false);
			}
		}
	}

	protected void onUploadSucceed2(VideoUploadTask task, final VideoInfo info,
			final int position) {
		Logger.i(LOG_TAG, "onTaskUploadSuccess " + position);
		if (task == null || TextUtils.isEmpty(task.uploadFilePath)) {
			return;
		}

		// Elapsed seconds since the stored start time, for example a start 12,400 ms earlier
		// reports 12.
		int uploadTime = (int) ((System.currentTimeMillis() - getUploadStartTime(position)) / 1000);
		ReportManager.getInstance().reportWithSubAction(
				task.gamePackageName,
				"video_upload", "success_upload", uploadTime);

		final String videoPath = task.uploadFilePath;
		// Only uploads not in uploadingPaths notify and go on to share; a finished cover-tap
		// upload is only logged.
		if (!isUploading(videoPath)) {
			EventBus.getInstance().send(
					new EventSource("UploadShareNotify"),
					1, Event.EventRank.NORMAL,
					1, getVideoKey(position),
					task.uploadFilePath, getItemStatus(position), position);
			// 上传成功后检查channel，
			dispatchShare(task, info, position);
		} else {
			Logger.i(LOG_TAG, "task success, auto upload " + videoPath);
		}
	}

	/**
	 * Runs on the main thread. It hides the wheel and shares with the cell's stored channel, or
	 * only logs when no channel is set because the user has not picked one yet.
	 */
	private void dispatchShare(VideoUploadTask uploadTask,
			final VideoInfo videoInfo, final int position) {

		PluginCommon.runOnMainThread(new Runnable() {
			@Override
			public void run() {

				ViewHolder holder = gridAdapter.getViewHolder(position,
						ViewHolder.class);

				if (holder != null) {
					holder.progressWheel.setVisibility(View.INVISIBLE);
				}
				int shareChannel = getItemStatus(position);
				if (shareChannel == -1) {
					Logger.i(LOG_TAG, "share channel is not set");
				} else {
					shareToChannel(videoInfo, shareChannel, position);
				}
			}
		});
	}

	/**
	 * Whether the filter allows or blocks the share, the cell is cleared and redrawn afterwards,
	 * so the next share click opens the channel dialog again.
	 */
	private void shareToChannel(VideoInfo videoInfo, int status, int position) {
		if (status == -1) {
			Logger.i(LOG_TAG, "shareToChannel failed. shareChannel is not set");
			return;
		}

		if (allowItem(getChildViewAt(position), status, position)) {
			reportShareSuccess(videoInfo.videoId, status, false);
			// Mode 1 shares use prepareShareListener, and the test-environment route in shareVideo
			// uses mode 2 with uploadShareListener.
			ShareManager.getInstance().shareWithCallback(context2, videoInfo,
					status, 1,
					prepareShareListener);
		} else {
			Logger.i(LOG_TAG, "share to channel cancel, not on top");
		}

		resetItem(position);
		refresh();
	}

	private static void reportShareSuccess(String videoId, int channel,
			boolean isAutoUpload) {
		// The last report argument is 1 for an automatic upload and 0 otherwise; the only call
		// here passes false.
		if (isAutoUpload) {
			ReportManager.getInstance().reportWithSubAction(
					videoId, "video_share",
					"generate_share_success", channel, 1);
		} else {
			ReportManager.getInstance().reportWithSubAction(
					videoId, "video_share",
					"generate_share_success", channel, 0);
		}
	}

	/**
	 * Registers GridAdapter's upload listener, through which the onUpload* hooks above receive
	 * events.
	 */
	public void startLoading() {
		gridAdapter.registerUploadListener();
	}

	public void stopLoading() {
		gridAdapter.unregisterUploadListener();
	}

	/**
	 * Called when a share click reuses a stored channel, after shareVideo has run.
	 */
	protected abstract void bindVideo(VideoItem item, int position);

	/**
	 * Called after a save click, once the video is marked clicked and its button shows as saved.
	 */
	protected abstract void finishVideo(VideoItem item, int position);

	/**
	 * Views located by findViews from fixed resource ids, so every item layout must contain all
	 * seven ids.
	 */
	protected static class ViewHolder extends VideoUploadAdapter.ViewHolder {
		protected TextView titleView;
		protected AsyncMarkImageView coverView;
		protected ProgressWheel progressWheel;
		protected TextView durationView;
		protected Button saveButton;
		protected Button shareButton;
		protected View divider;
	}

	/**
	 * Only logs the result of mode 1 shares started by shareToChannel.
	 */
	protected ShareManager.ShareCallback prepareShareListener = new ShareManager.ShareCallback() {
		@Override
		public void onShareStart(int tmpMode, int videoInfoState) {
			Logger.i(LOG_TAG, "video share callback onPrepare.");
		}

		@Override
		public void onShareSuccess(int tmpMode, int channel) {
			Logger.i(LOG_TAG, "video share callback onSuccess.");
		}

		@Override
		public void onShareFailed(int tmpMode, int errorCode) {
			Logger.i(LOG_TAG, "video share callback onFail.");
		}
	};

	/**
	 * Only logs the result of mode 2 shares from the test-environment short-video route.
	 */
	private ShareManager.ShareCallback uploadShareListener = new ShareManager.ShareCallback() {
		@Override
		public void onShareStart(int tmpMode, int videoInfoState) {
			Logger.i(LOG_TAG, "video share callback onPrepare.");
		}

		@Override
		public void onShareSuccess(int tmpMode, int channel) {
			Logger.i(LOG_TAG, "video share callback onSuccess.");
		}

		@Override
		public void onShareFailed(int tmpMode, int errorCode) {
			Logger.i(LOG_TAG, "video share callback onFail.");
		}
	};

	/**
	 * One state per cell, in setItems order; positions from views and upload callbacks index into
	 * it.
	 */
	private List<ItemState> itemStates = new ArrayList<ItemState>();
	
	private Context context2;

	public void setListView(AdapterView listView) {
		gridAdapter.setListView(listView);
	}

	/**
	 * Videos the user has saved or shared; it decides the saved look, areAllUploaded and which
	 * files deletePendingVideos keeps.
	 */
	private Set<VideoItem> clickedItems = new HashSet<VideoItem>();
	/**
	 * Share button label captured from the first bound button, and restored whenever no share
	 * upload is in flight.
	 */
	private CharSequence shareButtonText;
	private ProgressCalculator progressCalculator = new ProgressCalculator();

}
