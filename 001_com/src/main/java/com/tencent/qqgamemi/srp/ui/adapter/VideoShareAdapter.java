/*
 * Drives a list adapter whose rows each offer a save button and a share button for a recorded
 * video. Rows are built from ItemState objects set through setVideos or setVideoPaths. View
 * creation, recycling and the upload machinery are handed to an inner ProxyAdapter, which calls
 * back into this class to bind rows and to report upload progress, errors, state changes and
 * success. A share click picks a channel (asking through a dialog if none is stored), uploads the
 * video if it has no uploaded record, and shares once the upload succeeds. Per-row state lives in
 * ItemState: a channel of -1 and a start time of 0 mean nothing is pending.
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
import com.tencent.component.event.EventCenter;
import com.tencent.component.event.EventSource;
import com.tencent.component.ui.widget.image.AsyncMarkImageView;
import com.tencent.component.utils.NetworkUtil;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.plugin.PluginHelper;
import com.tencent.qqgamemi.plugin.PluginInfo;
import com.tencent.qqgamemi.plugin.account.AccountManager;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.cache.VideoInfoCache;
import com.tencent.qqgamemi.srp.cache.database.DatabaseManager;
import com.tencent.qqgamemi.srp.login.LoginCallback;
import com.tencent.qqgamemi.srp.login.QMiLoginManager;
import com.tencent.qqgamemi.srp.login.ShareManager;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.media.video.VideoDurationReader;
import com.tencent.qqgamemi.srp.ui.UiManager;
import com.tencent.qqgamemi.srp.ui.component.ProgressWheel;
import com.tencent.qqgamemi.srp.ui.dialog.AlertWiFiDialog;
import com.tencent.qqgamemi.srp.ui.dialog.ShareDialog;
import com.tencent.qqgamemi.srp.ui.moment.VideoItem;
import com.tencent.qqgamemi.srp.util.DurationFormatter;
import com.tencent.qqgamemi.srp.util.FileUtils;
import com.tencent.qqgamemi.srp.util.TimeFormatter;
import com.tencent.qqgamemi.srp.util.ArgumentChecks;
import com.tencent.qqgamemi.srp.util.VideoFileCleaner;
import com.tencent.qqgamemi.srp.util.VideoCacheCleaner;
import com.tencent.qqgamemi.upload.VideoUploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * List视频分享适配器
 * 负责视频分享列表的方式
 * 子实现类负责布局和事件分派的分发
 */
public abstract class VideoShareAdapter<T extends VideoShareAdapter.ViewHolder> extends BaseAdapter {

	/**
	 * Used for resources, login, network checks and the share call.
	 */
	private Context context;
	/**
	 * Builds and recycles row views, looks up holders by position and runs the upload tasks; every
	 * override it has forwards back into this adapter.
	 */
	private ProxyAdapter proxyAdapter = null;
	/**
	 * One entry per list position, in display order; getItemState reads it with a bounds check.
	 */
	private List<ItemState> itemStates = new ArrayList<ItemState>();
	/**
	 * Videos whose save or share button has been pressed; isClicked and deleteUnclickedVideos
	 * consult it.
	 */
	private Set<VideoItem> clickedItems = new HashSet<VideoItem>();
	private ProgressCalculator progressCalculator = new ProgressCalculator();
	/**
	 * Asked by shareToChannel whether a share may go ahead; when null, no share is performed.
	 */
	private VideoActionListener actionListener;

	@Override
	public Object getItem(int position) {
		// Returns the VideoItem at the position, or null when the position is out of range.
		return getVideoItem(position);
	}

	public VideoShareAdapter(Context context) {
		this.context = context;
		// The proxy is an inner class, so it is created here and tied to this instance.
		proxyAdapter = new ProxyAdapter(context);
	}

	/*
	 * 被子类复写，用于绑定其它控件
	 */
	protected void onBindHolder(T holder, int position) {
	}

	/*
	 * 被子类复写，方便管理ViewHolder
	 */
	protected abstract T newViewHolder(View view);
	/**
	 * Layout that the proxy inflates for every row; it must contain every id that bindViews looks
	 * up.
	 */
	protected abstract int getItemLayoutId();
	/**
	 * Called after a share click that already had a channel, once the upload or share has been
	 * dispatched.
	 */
	protected abstract void onItemAttached(VideoItem item, int position);
	/**
	 * Called after the save button is pressed, once the item is marked clicked and the button
	 * greyed.
	 */
	protected abstract void onItemDetached(VideoItem item, int position);

	/*
	 * 视频入队，你总是要告诉我视频数据和优先级信息
	 */
	public void setVideos(List<VideoItem> videos) {
		// The old states are dropped before the new ones are added, so stale channels and start
		// times never carry over.
		itemStates.clear();

		List<ItemState> temp = new ArrayList<ItemState>();
		// A null list leaves the adapter empty.
		if (videos != null) {
			for (VideoItem item : videos) {
				temp.add(new ItemState(item));
			}
		}
		itemStates.addAll(temp);

		// Refreshes the rows at once; notifyDataChanged is the variant that posts to the UI
		// thread.
		notifyDataSetChanged();
	}
	
	/*
	 * 方便的入队!
	 */
	public void setVideoPaths(int[] priorities, String[] videoPaths) {
		// Both arrays are read by index, so priorities[i] pairs with videoPaths[i].
		List<VideoItem> videos = buildVideoList(priorities, videoPaths);
		setVideos(videos);
	}

	/*
	 * 将视频路径和优先级拼装成VideoItem
	 */
	private List<VideoItem> buildVideoList(int[] priorities, String[] videoPaths) {
		int videoSize = videoPaths.length;
		int prioritySize = priorities.length;
		Log.i("MomentVideoUploadShare", "videoSize:" + videoSize + ",prioritySize:" + prioritySize);

		List<VideoItem> videos = new ArrayList<VideoItem>();
		
		// 已经占有的排位
		for (int i = 0; i < prioritySize; i++) {
			// With getCount() at 2 this takes at most index 0, which keeps the last slot for the
			// moment item built below.
			if (i >= getCount() - 1) {
				break;
			}
			VideoItem item = new VideoItem();
			item.priority = priorities[i];
			item.path = videoPaths[i];
			item.coverPath = VideoInfoCache.getCoverPath(videoPaths[i]);
			// The duration text comes from the media reader or the raw reader, as the UiManager
			// flags select; if neither is set, duration is left at its VideoItem default.
			if (UiManager.useMediaDuration()) {
				item.duration = DurationFormatter.format(VideoDurationReader.getInstance().getDuration(videoPaths[i]));
			} else if (UiManager.useNativeDuration()) {
				item.duration = TimeFormatter.format(VideoDurationReader.getInstance().getRawDuration(videoPaths[i]));
			}
			// Paths that FileUtils treats as short clips become short videos, which bindTitle
			// labels differently.
			item.type = FileUtils.isShortVideo(videoPaths[i]) ? VideoItem.VideoType.TYPE_SHORT_VIDEO
			        : VideoItem.VideoType.TYPE_NORMAL_VIDEO;
			videos.add(item);
		}

		// 未占有的排位
		for (int i = 0; i < getCount() - prioritySize - 1; i++) {
			VideoItem item = new VideoItem();
			item.priority = -1;
			item.duration = "";
			item.path = "";
			item.coverPath = "";
			videos.add(item);
		}

		// 精彩瞬间和合集
		VideoItem itemMoment = new VideoItem();
		itemMoment.priority = 0;
		// When every path has a priority and there is more than one, the moment slot is an empty
		// placeholder. Example: priorities {3} with paths {a, b} gives [a, moment b], while
		// priorities {3, 4} with paths {a, b} gives [a, empty moment].
		if (videoSize > 1 && videoSize == prioritySize) {
			itemMoment.duration = "";
			itemMoment.path = "";
			itemMoment.coverPath = "";
		} else {
			// The moment item uses the last path in the array.
			itemMoment.path = videoPaths[videoSize - 1];
			itemMoment.coverPath = VideoInfoCache.getCoverPath(itemMoment.path);
			if (UiManager.useMediaDuration()) {
				itemMoment.duration = DurationFormatter.format(VideoDurationReader.getInstance()
				        .getDuration(itemMoment.path));
			} else if (UiManager.useNativeDuration()) {
				itemMoment.duration = TimeFormatter.format(VideoDurationReader.getInstance()
				        .getRawDuration(itemMoment.path));
			}
			itemMoment.type = FileUtils.isShortVideo(itemMoment.path) ? VideoItem.VideoType.TYPE_SHORT_VIDEO
			        : VideoItem.VideoType.TYPE_NORMAL_VIDEO;
		}

		videos.add(itemMoment);

		return videos;
	}

	/*
	 * 负责人当调用onVideoAction时的通知
	 */
	public interface VideoActionListener {
		/**
		 * Returns true to let the share go ahead; actionType carries the share channel.
		 */
		boolean confirm(VideoItem item, int actionType, int position);
	}

	/**
	 * 视频触发了某个动作，被监听到
	 */
	protected boolean onVideoAction(VideoItem video, int actionType, int position) {
		// Without a listener the action counts as refused, so shareToChannel only resets the row.
		if (actionListener != null) {
			return actionListener.confirm(video, actionType, position);
		}
		return false;
	}

	public void setActionListener(VideoActionListener listener) {
		this.actionListener = listener;
	}

	/*
	 * 获取总的item个数
	 */
	@Override
	public int getCount() {
		// The list shows two rows, which matches the two items buildVideoList produces; any
		// further states passed to setVideos are not shown.
		return 2;
	}

	/*
	 * 获取索引为position的数据
	 */
	public VideoItem getVideoItem(int position) {
		ItemState state = getItemState(position);
		return state != null ? state.videoItem : null;
	}

	/*
	 * 获取position为索引的视频状态对象
	 */
	public ItemState getItemState(int position) {
		ItemState item = null;
		// Negative or too large positions yield null instead of throwing, and every caller checks
		// for that null.
		if (itemStates != null && position >= 0 && position < itemStates.size()) {
			item = itemStates.get(position);
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The proxy inflates or reuses the row and then binds it through onBindHolder, which
		// reaches bindItem.
		return proxyAdapter.getView(position, convertView, parent);
	}
	
	/*
	 * 创建ViewHolder
	 */
	private ViewHolder createViewHolder(View convertView) {
		// The subclass creates its holder type first, and the shared views are then filled into
		// it.
		T holder = newViewHolder(convertView);
		bindViews(holder, convertView);
		return holder;
	}

	/*
	 * 绑定界面
	 */
	private void bindViews(ViewHolder holder, View convertView) {
		holder.titleView = (TextView) convertView.findViewById(R.id.video_title);
		holder.coverView = (AsyncMarkImageView) convertView.findViewById(R.id.video_cover);
		holder.progressWheel = (ProgressWheel) convertView.findViewById(R.id.upload_progress_bar);
		holder.durationView = (TextView) convertView.findViewById(R.id.video_duration);
		holder.saveButton = (Button) convertView.findViewById(R.id.btn_save);
		holder.shareButton = (Button) convertView.findViewById(R.id.btn_share);
		// Keeps the layout's own share label so bindShareButton can restore it after the text has
		// changed to the uploading label.
		holder.shareText = holder.shareButton.getText();
		holder.paddingRight = convertView.findViewById(R.id.cell_padding_right);
	}

	/*
	 * 绑定条目数据
	 */
	protected void bindItem(ViewHolder holder, int position) {
		ItemState state = getItemState(position);
		// Rows without a state or item keep whatever the recycled view showed.
		if (state == null || state.videoItem == null) {
			return;
		}
		holder.durationView.setText(state.videoItem.duration);
		// The casts hold because createViewHolder only produces holders from newViewHolder, which
		// returns T.
		bindTitle((T) holder, state, position);
		bindCover((T) holder, state);
		bindSaveButton((T) holder, state, position);
		bindShareButton((T) holder, state, position);
		// The subclass hook runs last so that it can override anything set above.
		updateSeparatorVisibility((T) holder, position);
		onBindHolder((T) holder, position);
	}

	/*
	 * 根据位置信息获取视频的路径
	 */
	private String getVideoPath(int position) {
		VideoItem video = getVideoItem(position);
		return video != null ? video.path : null;
	}

	private String getVideoThumbnail(int position) {
		VideoItem video = getVideoItem(position);
		return video != null ? video.coverPath : null;
	}

	/*
	 * 根据位置获取分享渠道
	 */
	private int getShareChannel(int position) {
		ItemState item = getItemState(position);
		return getChannelOf(item);
	}

	/*
	 * 根据视频状态获取分享渠道
	 */
	private int getChannelOf(ItemState item) {
		// Gives -1 when no state exists, the same value used for "no channel chosen".
		return item != null ? item.shareChannel : -1;
	}

	/*
	 * 获取上传开始时间
	 */
	private long getUploadStartTime(int position) {
		ItemState item = getItemState(position);
		// Gives 0 when no state exists, which isShareInFlight reads as "not uploading".
		return item != null ? item.uploadStartTime : 0;
	}

	/*
	 * 根据路径获取索引值
	 */
	private int indexOfPath(String videoPath) {
		// An empty or null path gives -1 at once; otherwise the first position whose path matches
		// is returned.
		if (!TextUtils.isEmpty(videoPath)) {
			for (int i = 0; i < getCount(); i++) {
				VideoItem item = getVideoItem(i);
				if (item != null && TextUtils.equals(videoPath, item.path)) {
					return i;
				}
			}
		}
		return -1;
	}
	
	private void bindTitle(T holder, ItemState state, int position) {
		String title = "精彩瞬间";
		// Normal videos are titled as a compilation and all other types as a moment.
		if (VideoItem.VideoType.TYPE_NORMAL_VIDEO == state.videoItem.type) {
			title = "精彩视频合辑";
		}
		holder.titleView.setText(title);
	}

	private void bindCover(T holder, ItemState state) {
		
		final String path = state.videoItem.path;
		// The cover is loaded from the video path itself, not from coverPath.
		holder.coverView.setAsyncImageUrl(path);
		holder.coverView.setMarker(R.drawable.videolist_share_play);
		holder.coverView.setMarkerPosition(1);
		holder.coverView.setMarkerVisible(true);
		holder.coverView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 点击播放
				UiManager.getInstance().playVideo(2, path);
			}
		});
	}

	private void bindSaveButton(T holder, ItemState state, final int position) {

		final VideoItem item = state.videoItem;
		holder.saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Marking first also records the path in the database, then the button is greyed
				// and the subclass is told.
				markClicked(item);
				setSaveState(holder, true);
				onItemDetached(item, position);
			}
		});
		
		// Restores the saved look on a rebind, since views are recycled.
		setSaveState(holder, isClicked(item));
	}

	private void setSaveState(ViewHolder holder, boolean clicked) {
		if (holder != null) {
			updateButtonState(holder.saveButton, clicked);
		}
	}

	/**
	 * A clicked button shows the saved text, turns grey and is disabled; otherwise it shows the
	 * save text, turns blue and is enabled.
	 */
	private void updateButtonState(Button button, boolean clicked) {
		if (clicked) {
			button.setText(R.string.saved);
			button.setBackground(context.getResources().getDrawable(R.drawable.upload_share_graybtn));
			button.setEnabled(false);
		} else {
			button.setText(R.string.save);
			button.setBackground(context.getResources().getDrawable(R.drawable.upload_share_bluebtn));
			button.setEnabled(true);
		}
	}

	private void bindShareButton(T holder, final ItemState state, final int position) {
		if (state == null || state.videoItem == null) {
			return;
		}
		
		// The label is restored only while no row has an upload running; otherwise the uploading
		// text and grey look set by onUploadStateChanged and disableUploadButtons remain.
		if (!isShareInFlight()) {
			holder.shareButton.setText(holder.shareText);
			holder.shareButton.setBackground(context.getResources().getDrawable(R.drawable.upload_share_bluebtn));
			holder.shareButton.setEnabled(true);
		}
		holder.shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				ReportManager.getInstance().report("video_share", "generate_share");
				
				// A share counts as a click, so the video is kept by deleteUnclickedVideos and
				// recorded in the database.
				markClicked(state.videoItem);

				// The holder is looked up now, when the click happens, and passed through the
				// dialog callback to dispatchUpload.
				ViewHolder viewHolder = proxyAdapter.findViewHolder(position, ViewHolder.class);

				// The channel is read once per click; -1 means none has been picked yet.
				final int channel = state.shareChannel;
				String path = null;
				VideoItem videoItem = state.videoItem;
				if (videoItem != null) {
					path = videoItem.path;
				}

				if (path == null) {
					LogUtil.error("MomentVideoUploadShare", "video path is null");
					return;
				}

				// 1. 分享渠道决策
				if (channel == -1) {
					// The channel is stored on the state before uploading, so that
					// handleUploadSuccess can share once the upload ends.
					UiManager.getInstance().showShareDialog(path, new ShareDialog.OnShareListener() {

						@Override
						public void onShareToChannel(int channel) {
							LogUtil.info("MomentVideoUploadShare", "onShareToChannel: " + channel);
							state.setShareChannel(channel);
							ReportManager.getInstance().report("video_share", "generate_share_channel", channel);
							// 上传到服务器
							dispatchUpload(state, viewHolder, channel, position);
						}

						@Override
						public void onShareCancel() {
							LogUtil.info("MomentVideoUploadShare", "onShareCancel");
							// Cancelling leaves the row with no channel, so the next click asks
							// again.
							state.resetShareChannel();
						}

					});
				}
				else {
					// 直接分享
					dispatchUpload(state, viewHolder, channel, position);
					onItemAttached(state.videoItem, position);
				}
			}
		});
	}

	protected boolean isClicked(VideoItem item) {
		// Depends on how VideoItem equality is defined, since a HashSet does the lookup.
		return clickedItems != null && clickedItems.contains(item);
	}

	private void markClicked(VideoItem item) {
		// Items with an empty path, such as placeholders, are never marked.
		if (item != null && !TextUtils.isEmpty(item.path)) {
			// The database write happens only the first time an item is marked.
			if (clickedItems != null && !clickedItems.contains(item)) {
				clickedItems.add(item);
				recordVideoPath(item.path);
			}
		}
	}

	/*
	 * 记录数据库
	 */
	private void recordVideoPath(String videoPath) {
		DatabaseManager manager = DatabaseManager.getInstance(PluginHelper.getContext());
		manager.addVideoPath(videoPath);
	}

	/*
	 * 是否所有视频都已被点击
	 */
	public boolean areAllItemsClicked() {
		// An empty list counts as all clicked; items with an empty path are skipped.
		if (itemStates != null && itemStates.size() > 0) {
			for (int i = 0; i < itemStates.size(); i++) {
				VideoItem item = getVideoItem(i);
				if (item != null && !TextUtils.isEmpty(item.path) && !isClicked(item)) {
					return false;
				}
			}
		}
		return true;
	}

	/*
	 * 删除没有被点过的视频
	 */
	public void deleteUnclickedVideos() {
		if (itemStates != null && itemStates.size() > 0) {
			for (int i = 0; i < itemStates.size(); i++) {
				VideoItem item = getVideoItem(i);
				// Every unclicked item has its path passed to both cleaners, which remove the file
				// and its cache.
				if (item != null && !isClicked(item)) {
					deleteVideoFiles(item.path);
				}
			}
		}
	}
	
	public void clearShareChannels() {
		// Walks the visible positions; getItemState gives null for any position without a state.
		int len = getCount();
		for (int i = 0; i < len; i++) {
			ItemState state = getItemState(i);
			if (state != null) {
				state.resetShareChannel();
			}
		}
	}

	public void deleteVideoFiles(String videoPath) {
		VideoFileCleaner.delete(videoPath);
		VideoCacheCleaner.delete(videoPath);
	}

	private void updateSeparatorVisibility(T holder, int position) {
		// All rows except the last keep the padding's space (INVISIBLE); the last row removes it
		// (GONE).
		if (position != getCount() - 1) {
			holder.paddingRight.setVisibility(View.INVISIBLE);
		}
		else {
			holder.paddingRight.setVisibility(View.GONE);
		}
	}

	/*
	 * 在分享按钮的上传和分享之间决策，有填过分享渠道的话就直接分享
	 */
	public void onShareClicked(int position, int channel) {
		// Lets callers share a row with a given channel without the click handler or dialog.
		ItemState state = getItemState(position);
		ViewHolder holder = proxyAdapter.findViewHolder(position, ViewHolder.class);
		dispatchUpload(state, holder, channel, position);
	}

	/**
	 * 判断是否要上传，或者已经有id还是
	 * 
	 * @param state
	 *            待上传视频状态
	 * @param holder
	 *            holder视图
	 * @param shareTo
	 *            分享渠道
	 */
	private void dispatchUpload(ItemState state, ViewHolder holder, int shareTo, int position) {
		if (state == null || state.videoItem == null || TextUtils.isEmpty(state.videoItem.path)) {
			return;
		}
		
		String path = state.videoItem.path;
		// A video with an uploaded record is shared at once and not uploaded again.
		VideoInfo info = proxyAdapter.getUploadedVideo(path);
		if (info != null) {// 已上传成功
			shareToChannel(info, shareTo, position);
			return;
		}
		
		VideoUploadTask task = proxyAdapter.getUploadTask(path);
		if (task == null) {
			// The cover path is used as the upload cover, falling back to the plugin's default
			// cover when empty.
			String defaultUploadPath = getVideoThumbnail(position);
			if (TextUtils.isEmpty(defaultUploadPath)) {
				defaultUploadPath = PluginInfo.getInstance().getDefaultCoverPath();
			}
			startUpload(state, defaultUploadPath, position);
		} else {
			// An existing task for this path is resumed rather than started again, and the start
			// time is reset so the success report measures from now.
			proxyAdapter.resumeTask(task);
			state.uploadStartTime = System.currentTimeMillis();
			return;
		}
	}

	/*
	 * 开始上传
	 */
	private void startUpload(final ItemState state, final String coverPath, final int position) {
		if (state == null || state.videoItem == null || TextUtils.isEmpty(state.videoItem.path)) {
			return;
		}
		
		ReportManager.getInstance().report("video_upload", "start_upload");
		// Setting the start time marks this row as in flight for isShareInFlight and feeds the
		// cost reported in handleUploadSuccess.
		state.uploadStartTime = System.currentTimeMillis();

		// Uploading needs a logged-in account; otherwise login runs first and the upload continues
		// only on success.
		if (AccountManager.isLogin()) {
			LogUtil.info("MomentVideoUploadShare", "isLogin true");
			uploadWhenNetworkReady(state.videoItem, coverPath, position);
		} else {
			// 登录操作
			QMiLoginManager.getInstance().login(context, new LoginCallback() {
				@Override
				public void onLoginSuccess() {
					LogUtil.info("MomentVideoUploadShare", "onLoginSuccess ");
					// 登录成功，开始上传
					uploadWhenNetworkReady(state.videoItem, coverPath, position);
				}

				@Override
				public void onLoginCancel() {
					LogUtil.info("MomentVideoUploadShare", "onLoginCancel ");
					// 登陆取消，上传失败
					ReportManager.getInstance().report("video_upload", "fail_upload", 204);
					notifyShareFailed(position);
				}
			});
		}
	}

	/*
	 * 谨慎操作video，与网络相关
	 */
	private void uploadWhenNetworkReady(VideoItem videoItem, String coverPath, final int position) {
		if (videoItem == null) {
			return;
		}
		
		final String videoPath = videoItem.path;
		// On a mobile network the user confirms first; the prompt shows the file size in
		// megabytes, or an empty string if the file is missing.
		if (NetworkUtil.isMobileNetwork(context)) {
			// 使用非wifi提示
			File videoFile = new File(videoPath);
			String size = "";
			if (videoFile != null && videoFile.exists()) {
				size = ArgumentChecks.FileSize.toMegabytes(videoFile.length()) + "M";
			}
			
			UiManager.getInstance().showWifiAlert(new AlertWiFiDialog.WiFiAlertCallback() {
				
				@Override
				public void onCancel() {
					// The last report argument is 0 for a declined prompt and 1 for a confirmed
					// one.
					ReportManager.getInstance().report("video_upload", "nowifi_upload", 0);
					notifyShareFailed(position);
				}
				
				@Override
				public void onConfirm() {
					ReportManager.getInstance().report("video_upload", "nowifi_upload", 1);
					proxyAdapter.upload(videoPath, coverPath, position);
				}
			}, size);
			
			
		} else if (NetworkUtil.isWifiNetwork(context)) {
			// wifi不用提示,立即上传
			proxyAdapter.upload(videoPath, coverPath, position);
		} else {
			// 没有网络，调用失败
			UiManager.getInstance().showToast(R.string.toast_please_connect_network);
			// With no network the row is reset and redrawn so that its buttons return to their
			// idle look.
			resetItemAt(position);
			notifyDataChanged();
		}
	}

	/**
	 * 非Wifi提示拉起，此时需要进行提示
	 */
	protected void uploadAfterWifiPrompt(final String videoPath, String size) {
		// Reached through the proxy; works from the video path, since the position is only known
		// by searching with indexOfPath.
		UiManager.getInstance().showWifiAlert(new AlertWiFiDialog.WiFiAlertCallback() {
			
			@Override
			public void onCancel() {
				ReportManager.getInstance().report("video_upload", "nowifi_upload", 0);
				int position = indexOfPath(videoPath);
				// A path no longer in the list gives -1 and no failure is shown.
				if (position >= 0) {
					notifyShareFailed(position);
				}
			}
			
			@Override
			public void onConfirm() {
				ReportManager.getInstance().report("video_upload", "nowifi_upload", 1);
				// Hands the task found for this path to the proxy's confirmTask.
				cancelUpload(videoPath);
			}
		}, size);
	}

	/*
	 * 通知分享操作失败
	 */
	protected void notifyShareFailed(int position) {
		String text = context.getResources().getString(R.string.share_failed_please_retry);
		UiManager.getInstance().showToastMessage(context, text, Toast.LENGTH_SHORT);
		// Clears the row's channel and start time, then redraws on the UI thread.
		resetItemAt(position);
		notifyDataChanged();
	}

	/*
	 * 刷新adapter
	 */
	public void notifyDataChanged() {
		// Posts the refresh to the UI thread, so upload callbacks from other threads can call it.
		PluginHelper.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	/*
	 * 重置分享状态
	 */
	public void resetItem(final ItemState state) {
		// The reset runs through runOnUiThread, so the fields are changed on the UI thread that
		// reads them in bindShareButton.
		PluginHelper.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (state != null) {
					state.resetShareChannel();
					// A start time of 0 takes the row out of isShareInFlight.
					state.uploadStartTime = 0;
				}
			}
		});
	}

	/*
	 * 重置分享状态
	 */
	public void resetItemAt(int position) {
		ItemState state = getItemState(position);
		if (state != null) {
			resetItem(state);
		}
	}

	/*
	 * 取消上传
	 */
	private void cancelUpload(String videoPath) {
		VideoUploadTask task = proxyAdapter.getUploadTask(videoPath);
		proxyAdapter.confirmTask(task);
	}

	protected void onUploadProgress(VideoUploadTask task, long total, long sent, int position) {
		final int percent = progressCalculator.calculatePercent(sent, total);
		// The holder is found by position, so a row that has scrolled out of view gives null and
		// no progress is drawn.
		final ViewHolder holder = proxyAdapter.findViewHolder(position, ViewHolder.class);
		setUploadProgress(holder, percent);
	}

	/*
	 * 设置上传的进度
	 */
	public void setUploadProgress(final ViewHolder holder, final int percent) {
		if (holder != null) {
			PluginHelper.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					holder.progressWheel.setVisibility(View.VISIBLE);
					// Converts the percent to the wheel's degrees. Example: 25% gives 25 * 360 /
					// 100 = 90.
					int progress = percent * 360 / 100;
					holder.progressWheel.setProgress(progress);
					holder.progressWheel.setText(percent + "%");
				}
			});
		}
	}

	protected void onUploadError(VideoUploadTask task, int resultCode, String message, int position) {
		LogUtil.warn("MomentVideoUploadShare", "uploadError=" + resultCode + "<<<<" + message + ", position: " + position);
		// Posts a notification with result 2 for failure (onUploadSuccess posts 1), together with
		// the thumbnail, upload file path, channel and position.
		EventSource source = new EventSource("UploadShareNotify");
		EventCenter.getInstance().post(source, 1, Event.EventRank.NORMAL,
				2, getVideoThumbnail(position), task.uploadFilePath, getShareChannel(position),
				position);
		notifyShareFailed(position);
	}

	protected void onUploadStateChanged(VideoUploadTask task, int state, int position) {
		LogUtil.info("MomentVideoUploadShare", "onUploadStateChange " + state + ", position: " + position);
		PluginHelper.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ViewHolder holder = proxyAdapter.findViewHolder(position, ViewHolder.class);
				if (holder != null) {
					// Only states 1 and 3 change the row: the wheel appears, the button shows the
					// uploading text and every share button is disabled.
					switch (state) {
					case 1:
					case 3:
						holder.progressWheel.setVisibility(View.VISIBLE);
						holder.shareButton.setText(R.string.uploading);
						disableUploadButtons();
						break;
					default:
						break;
					}
				}
			}
		});
	}
	private boolean isShareInFlight() {
		// True when any row has a non-zero start time, meaning an upload was started or resumed
		// and the row has not been reset.
		for (ItemState s : itemStates) {
			if (s.uploadStartTime != 0) {
				return true;
			}
		}
		return false;
	}

	/*
	 * 使所有上传按钮是无效的
	 */
	private void disableUploadButtons() {
		// Only rows whose holder the proxy can find are greyed; rows bound later are handled by
		// bindShareButton's in-flight check.
		for (int i = 0; i < getCount(); i++) {
			ViewHolder holder = proxyAdapter.findViewHolder(i, ViewHolder.class);
			if (holder != null) {
				holder.shareButton.setBackground(context.getResources().getDrawable(
						R.drawable.upload_share_graybtn));
				holder.shareButton.setEnabled(false);
			}
		}
	}

	protected void onUploadSuccess(VideoUploadTask task, VideoInfo info, int position) {
		LogUtil.info("MomentVideoUploadShare", "onTaskUploadSuccess " + position);
		EventSource source = new EventSource("UploadShareNotify");
		EventCenter.getInstance().post(source, 1, Event.EventRank.NORMAL,
				1, getVideoThumbnail(position), task.uploadFilePath,
				getShareChannel(position), position);
		handleUploadSuccess(task, info, position);
	}

	/*
	 * 处理服务器上传成功返回结果，恢复图片状态，并用户触发的操作
	 */
	private void handleUploadSuccess(VideoUploadTask task, final VideoInfo info, final int position) {
		LogUtil.info("MomentVideoUploadShare", "onVideoUploadSuccess position: " + position);
		// Elapsed whole seconds since the upload started. Example: a start at 10000 ms and a
		// finish at 25500 ms give 15500 / 1000 = 15.
		int costSeconds = (int) ((System.currentTimeMillis() - getUploadStartTime(position)) / 1000);
		ReportManager.getInstance().reportVideo(
				task.vid, "video_upload", "success_upload", costSeconds);
		PluginHelper.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ViewHolder holder = proxyAdapter.findViewHolder(position, ViewHolder.class);
				if (holder != null) {
					holder.progressWheel.setVisibility(View.INVISIBLE);
				}
				// The channel stored when the share was clicked decides the share; with -1 the
				// upload completes without sharing.
				int channel = getShareChannel(position);
				if (channel != -1) {
					shareToChannel(info, channel, position);
				} else {
					LogUtil.info("MomentVideoUploadShare", "share channel is not set");
				}
			}
		});
	}

	/*
	 * 根据渠道，主动触发
	 * 通过接口方法回调
	 */
	private void shareToChannel(VideoInfo info, int shareChannel, int position) {
		if (shareChannel == -1) {
			LogUtil.info("MomentVideoUploadShare", "shareToChannel failed. shareChannel is not set");
			return;
		}

		// The listener decides whether the share proceeds; the share is reported and sent only
		// when it returns true.
		boolean success = onVideoAction(getVideoItem(position), shareChannel, position);
		if (success) {
			reportShareResult(info.videoId, shareChannel, false);
			ShareManager.getInstance().share(context, info, shareChannel, 1, null);
		} else {
			LogUtil.info("MomentVideoUploadShare", "share to channel cancel, not on top");
		}
		// The row is reset and redrawn whether or not the share went ahead.
		resetItemAt(position);
		notifyDataChanged();
	}

	private static void reportShareResult(String customValue, int shareTo,
	        boolean confirmed) {

		// The final report argument is 1 when confirmed and 0 otherwise.
		if (confirmed) {
			ReportManager.getInstance().reportVideo(customValue, "video_share", "generate_share_success",
			        shareTo, 1);
		} else {
			ReportManager.getInstance().reportVideo(customValue, "video_share", "generate_share_success",
			        shareTo, 0);
		}
	}

	/**
	 * 注册监听器
	 */
	public void registerListeners() {
		// Forwarded to the proxy; the upload callbacks above are reached through it.
		proxyAdapter.register();
	}

	/**
	 * 注销监听器
	 */
	public void unregisterListeners() {
		proxyAdapter.unregister();
	}

	/**
	 * 将列表视图绑定ProxyAdapter，该Adapter负责更新列表视图对应的数据
	 */
	public void attachListView(AdapterView view) {
		// The proxy needs the list view to find the holders of visible rows by position.
		proxyAdapter.attach(view);
	}

	/**
	 * Adapts this class to BaseUploadAdapter: the layout, holder creation, binding, paths, counts
	 * and upload callbacks each forward to the outer adapter.
	 */
	private class ProxyAdapter extends BaseUploadAdapter<ViewHolder> {

		@Override
		public Object getItem(int position) {
			return getVideoItemAt(position);
		}

		public ProxyAdapter(Context context) {
			super(context);
		}

		@Override
		protected int getItemLayoutId() {
			return VideoShareAdapter.this.getItemLayoutId();
		}

		@Override
		protected ViewHolder newViewHolder(View convertView) {
			// Goes through createViewHolder so that the shared views are bound before the holder
			// is used.
			return VideoShareAdapter.this.createViewHolder(convertView);
		}

		@Override
		protected void onBindHolder(ViewHolder holder, int position) {
			VideoShareAdapter.this.bindItem(holder, position);
		}

		@Override
		protected String getVideoPath(int position) {
			return VideoShareAdapter.this.getVideoPath(position);
		}

		@Override
		protected void uploadAfterWifiPrompt(String videoPath, String size) {
			VideoShareAdapter.this.uploadAfterWifiPrompt(videoPath, size);
		}

		@Override
		protected void onUploadProgress(VideoUploadTask task, long total, long sent, int position) {
			VideoShareAdapter.this.onUploadProgress(task, total, sent, position);
		}

		@Override
		protected void onUploadError(VideoUploadTask task, int resultCode, String message, int position) {
			VideoShareAdapter.this.onUploadError(task, resultCode, message, position);
		}

		@Override
		protected void onUploadStateChanged(VideoUploadTask task, int state, int position) {
			VideoShareAdapter.this.onUploadStateChanged(task, state, position);
		}

		@Override
		protected void onUploadSuccess(VideoUploadTask task, VideoInfo info, int position) {
			VideoShareAdapter.this.onUploadSuccess(task, info, position);
		}

		@Override
		public int getCount() {
			return VideoShareAdapter.this.getCount();
		}

		public VideoItem getVideoItemAt(int position) {
			return VideoShareAdapter.this.getVideoItem(position);
		}

		@Override
		public long getItemId(int position) {
			return VideoShareAdapter.this.getItemId(position);
		}
		
	}

	/**
	 * Per-row mutable state: the chosen channel (-1 when none) and the upload start time in
	 * milliseconds (0 when no upload is running).
	 */
	private class ItemState {
		private VideoItem videoItem;
		private int shareChannel = -1;
		private long uploadStartTime = 0;
		public ItemState(VideoItem item) {
			this.videoItem = item;
			shareChannel = -1;
			uploadStartTime = 0;
		}
		public void setShareChannel(int channel) {
			this.shareChannel = channel;
		}
		public void resetShareChannel() {
			this.shareChannel = -1;
		}
	}

	/**
	 * Holds the views that bindViews looks up; subclasses extend it to add their own views.
	 */
	protected static class ViewHolder extends BaseUploadAdapter.BaseViewHolder {
		protected TextView titleView;
		protected AsyncMarkImageView coverView;
		protected ProgressWheel progressWheel;
		protected TextView durationView;
		protected Button saveButton;
		protected Button shareButton;
		protected CharSequence shareText;
		protected View paddingRight;
	}

	private static class ProgressCalculator {
		/**
		 * Percent as an integer, truncated. Example: 512 sent of 2048 gives 25; a total of 0 or
		 * less gives 0.
		 */
		public int calculatePercent(long sent, long total) {
			if (total > 0) {
				return (int) ((sent * 1.0 / total) * 100);
			}
			return 0;
		}
	}

}
