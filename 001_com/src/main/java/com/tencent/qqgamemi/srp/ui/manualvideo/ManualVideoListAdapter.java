/*
 * Drives a list of locally recorded videos in which each row can be retitled, uploaded, paused,
 * resumed, deleted and shared. bindViewHolder fills a row from its VideoInfo, and
 * updateUploadStatus then picks the row layout and button state from uploadState. Clicks on the
 * share/upload button go through onShareClicked, which moves a video through its upload states.
 * Uploader callbacks write state and progress back into videoList and refresh the row's holder
 * when getViewHolder returns one. Two path sets cover the gap between queueing an upload and its
 * first state callback: pendingUploadPaths marks queued paths, and pausedUploadPaths records
 * pauses requested during that gap so they are applied once the task reports it is running.
 */
package com.tencent.qqgamemi.srp.ui.manualvideo;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.component.ui.widget.image.AsyncMarkImageView;
import com.tencent.component.utils.NetworkUtils;
import com.tencent.component.utils.log.Logger;
import com.tencent.qqgamemi.core.EventDispatcher;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.report.ReportHelper;
import com.tencent.qqgamemi.srp.aws.upload.UploadManager;
import com.tencent.qqgamemi.srp.aws.upload.UploadState;
import com.tencent.qqgamemi.srp.aws.upload.VideoUploaderTask;
import com.tencent.qqgamemi.srp.cache.VideoCacheManager;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.media.record.task.RecordTaskManager;
import com.tencent.qqgamemi.srp.ui.component.ClickListener;
import com.tencent.qqgamemi.srp.ui.component.TitleEditHelper;
import com.tencent.qqgamemi.srp.ui.component.dialog.WarnDialog;
import com.tencent.qqgamemi.srp.ui.dialog.DialogManager;
import com.tencent.qqgamemi.srp.ui.dialog.ManualAlertWiFiDialog;
import com.tencent.qqgamemi.srp.util.FileChecker;
import com.tencent.qqgamemi.srp.util.FileSizeUtils;
import com.tencent.qqgamemi.srp.util.TimeFormatter;

import java.util.HashSet;
import java.util.Set;

public class ManualVideoListAdapter extends
		BaseUploadVideoAdapter<ManualVideoListAdapter.ViewHolder> {
	private String TAG = "ManualVideoListAdapter";
	
	/**
	 * 下面几个属性用于处理用户在等在上传过程中点击暂停或其他原因使用户没办法等到上传任务启动就暂停的情况
	 */
	private Set<String> pendingUploadPaths;// 等在上传的任务fileName集合
	/**
	 * Both sets are keyed by VideoInfo.localSourceUrl. A path enters pendingUploadPaths in
	 * enqueueUpload and leaves it at its first onUploadStateChanged call. pausedUploadPaths is
	 * toggled by clicks while a path is pending and is checked at the end of onUploadStateChanged.
	 */
	private Set<String> pausedUploadPaths;// 用户暂停的上传任务fileName集合
	
	/**
	 * Passed to TitleEditHelper.attach as the title length limit.
	 */
	private final int maxTitleLength = 64;
	/**
	 * Used for resources, dialogs, network checks and sharing.
	 */
	private Context context2;

	public ManualVideoListAdapter(Context context) {
		super(context);
		pendingUploadPaths = new HashSet<String>();
		pausedUploadPaths = new HashSet<String>();
		context2 = context;
	}

	/**
	 * Extends the base holder with the title editor, the sent and total size labels, the upload
	 * success badge and the new-video label.
	 */
	public static class ViewHolder extends BaseUploadVideoAdapter.ViewHolder {
		private EditText titleEdit;
		private TextView uploadProgressSizeView;
		private TextView uploadFileTotalSizeView;
		private TextView uploadSuccessView;
		private ImageView newVideoLabel;
	}

	@Override
	protected ViewHolder createViewHolder(View view) {
		// The holder field names do not match the controls they drive. uploadButton holds
		// btn_delete and is wired by bindDeleteButton. deleteButton holds btn_share and is wired
		// by bindShareButton as the upload/pause/share control.
		ViewHolder holder = new ViewHolder();
		holder.coverImage = (AsyncMarkImageView) view
				.findViewById(R.id.video_cover);
		holder.sizeText = (TextView) view.findViewById(R.id.txt_record_time);
		holder.titleEdit = (EditText) view.findViewById(R.id.txt_title);
		holder.stateText = (TextView) view.findViewById(R.id.txt_total_size);
		holder.titleText = (TextView) view.findViewById(R.id.txt_date_time);
		holder.uploadProgressSizeView = (TextView) view
				.findViewById(R.id.upload_progress_size);
		holder.uploadFileTotalSizeView = (TextView) view
				.findViewById(R.id.upload_file_total_size);
		holder.uploadSuccessView = (TextView) view
				.findViewById(R.id.upload_success);
		holder.uploadButton = (Button) view.findViewById(R.id.btn_delete);
		holder.deleteButton = (Button) view.findViewById(R.id.btn_share);
		holder.durationText = (TextView) view.findViewById(R.id.txt_upload_statu);
		holder.progressBar = (ProgressBar) view.findViewById(R.id.upload_progress);
		holder.contentView = view.findViewById(R.id.line_driver);
		holder.newVideoLabel = (ImageView) view.findViewById(R.id.label_new_video);
		// The listener is set once per holder. It reads position and holder from the tags that
		// loadCover writes on every bind, so a recycled view always plays the video it shows at
		// the moment.
		holder.coverImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag(R.id.tag_List_position);
				ViewHolder holder = (ViewHolder) v.getTag(R.id.tag_list_holder);
				VideoInfo videoInfo = videoList.get(position);
				playVideo(videoInfo);
				setNewVideoLabelVisible(holder, false);
				// Watching a video drops its cache entry, and updateUploadStatus uses that entry
				// to decide whether the new-video label is shown. Record task 1 is then started
				// only when the cache state for the path is 0 and the pending count is 0.
				if(VideoCacheManager.isCached(videoInfo.localSourceUrl))
					VideoCacheManager.removeCache(videoInfo.localSourceUrl);
				int state = VideoCacheManager.getCacheState(videoInfo.localSourceUrl);
				  int pendingCount = VideoCacheManager.getPendingCount();
				if(state==0 && pendingCount==0){
					RecordTaskManager.getInstance().startTask(1);
				}
			}
		});
		return holder;
	}

	@Override
	void bindViewHolder(VideoInfo videoInfo, ViewHolder holder, int position) {
		// updateUploadStatus runs last because it changes the visibility of the views filled
		// above.
		loadCover(videoInfo.localSourceUrl, holder, position);
		holder.sizeText.setText(TimeFormatter.format(videoInfo.playTime));
		bindSizes(videoInfo, holder);
		bindDate(videoInfo, holder);
		bindTitle(videoInfo, holder, position);

		// 设置删除按钮
		bindDeleteButton(holder, videoInfo, position);
		bindShareButton(holder, position);

		Logger.d(TAG, "fillHolder:" + position + "<<<<" + videoInfo.uploadState
				+ "<<<<" + videoInfo.localSourceUrl);

		updateUploadStatus(holder, videoInfo);
	}

	/**
	 * 更新上传状态
	 */
	private void updateUploadStatus(ViewHolder holder, VideoInfo videoInfo) {
		if (videoInfo == null)
			return;
		// The success badge follows whether the cache holds the videoId, whatever the uploadState.
		// The SUCCESS branch also forces it visible.
		boolean contained = VideoCacheManager.containsVideo(videoInfo.videoId);
		setUploadSuccessVisible(holder, contained);
		switch (videoInfo.uploadState) {
		case NULL:
			// The uploader has not reported yet, so the row is still in state NULL. Showing the
			// uploading layout keeps a rebound or recycled row from falling back to the idle look
			// while the upload is queued.
			if (pendingUploadPaths.contains(videoInfo.localSourceUrl)) {
				Logger.d(TAG, "updateUploadStatus waiting for upload:"
						+ videoInfo.localSourceUrl);
				setUploadingMode(holder, true);
				updateButtonState(holder.deleteButton, UploadState.UPOADING);
			} else {
        // The new-video label stays visible while the path is still cached. Playing, deleting or a
        // successful upload removes the entry.
        setNewVideoLabelVisible(holder, VideoCacheManager.isCached(videoInfo.localSourceUrl));
				updateButtonState(holder.deleteButton, UploadState.NULL);
				setUploadingMode(holder, false);
			}
			break;
		case UPOADING:
		case RESUME:
			// Progress and sendFileSize are the values that updateProgress last stored. A row
			// scrolled back into view therefore shows the last known progress without waiting for
			// the next callback.
			int progress = videoInfo.progress;
			holder.progressBar.setProgress(progress);
			holder.uploadProgressSizeView.setText(
					FileSizeUtils.SizeFormatter.format(videoInfo.sendFileSize) + "M");
			holder.durationText.setText(context2.getResources().getString(
					R.string.uploading));
			holder.durationText.setTextColor(context2.getResources().getColor(
					R.color.share_type_txt_color));
			setUploadingMode(holder, true);
			updateButtonState(holder.deleteButton, UploadState.UPOADING);
			break;
		// Keeps the idle layout, but the button shows the paused state so that the next click
		// resumes the upload.
		case PAUSE:
			setUploadingMode(holder, false);
			updateButtonState(holder.deleteButton, UploadState.PAUSE);
			break;
		case SUCCESS:
			markUploadSuccess(holder, videoInfo);
			break;
		case FAIL:
			showUploadFailed(holder);
			break;
		}
	}

	/**
	 * Besides the base-class success update, this removes the cache entry so that the new-video
	 * label is not shown again on later binds.
	 */
	private void markUploadSuccess(ViewHolder holder, VideoInfo videoInfo) {
		if (holder == null || videoInfo == null) {
			return;
		}
		final String path = videoInfo.localSourceUrl;
		updateUploadStatusSuccess(videoInfo);
		updateButtonState(holder.deleteButton, UploadState.SUCCESS);
		setUploadingMode(holder, false);
		setUploadSuccessVisible(holder, true);
		setNewVideoLabelVisible(holder, false);
		if(VideoCacheManager.isCached(path))
			VideoCacheManager.removeCache(path);
	}

	/**
	 * Puts the failure text and color into durationText, leaves uploading mode, and sets the
	 * button to FAIL so that the next click retries.
	 */
	private void showUploadFailed(ViewHolder holder) {
		holder.durationText.setText(context2.getResources().getString(
				R.string.upload_failed_tips));
		holder.durationText.setTextColor(
				context2.getResources().getColor(R.color.network_failed));
		setUploadingMode(holder, false);
		updateButtonState(holder.deleteButton, UploadState.FAIL);
	}

	/**
	 * The position and holder tags are read back by the cover click listener set in
	 * createViewHolder.
	 */
	private void loadCover(String path, ViewHolder holder, int position) {
		if (holder.coverImage == null)
			return;
		holder.coverImage.setTag(R.id.tag_List_position, position);
		holder.coverImage.setTag(R.id.tag_list_holder, holder);
		holder.coverImage.setAsyncImageUrl(path);
		holder.coverImage.setMarker(R.drawable.videolist_share_play);
		holder.coverImage.setMarkerPosition(1);
		holder.coverImage.setMarkerVisible(true);
	}

	private void bindTitle(VideoInfo videoInfo, ViewHolder holder, int position) {
		if (holder.titleEdit == null)
			return;
		initTitle(position, holder, videoInfo);
	}

	/**
	 * The same formatted size fills both views. The "/" prefix makes uploadFileTotalSizeView read
	 * as a total next to uploadProgressSizeView, as in "xM" followed by "/yM".
	 */
	private void bindSizes(VideoInfo videoInfo, ViewHolder holder) {
		if (holder.stateText == null || holder.uploadFileTotalSizeView == null)
			return;
		holder.stateText
				.setText(FileSizeUtils.SizeFormatter.format(videoInfo.fileSize) + "M");
		holder.uploadFileTotalSizeView.setText("/"
				+ FileSizeUtils.SizeFormatter.format(videoInfo.fileSize) + "M");
	}

	private void bindDate(VideoInfo videoInfo, BaseUploadVideoAdapter.ViewHolder holder) {
		if (holder.titleText == null)
			return;
		holder.titleText.setText(TimeFormatter.format(videoInfo.date));
	}

	/**
	 * The position is stored as a tag and read back at click time. The size check skips clicks
	 * whose position is beyond a list that deletions have shortened. When the user is not logged
	 * in, the click only writes a log entry.
	 */
	private void bindShareButton(ViewHolder holder, final int position) {
		holder.deleteButton.setTag(position);
		holder.deleteButton.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View view) {
				int position = (Integer) view.getTag();
				if (videoList.size() > position) {
					VideoInfo videoInfo = videoList.get(position);
					if (EventDispatcher.getInstance().isLogin()) {
						Logger.i(TAG, "share btn clicked isLogin is true");
						onShareClicked(holder,videoInfo, position);
					} else {// 用户取消登录
						Logger.i(TAG, "onLoginCancel ");
					}
				}
			}
		});
	}

	/**
	 * A new warning dialog opens only when none is showing. On confirm the upload for the path is
	 * cancelled before the row is removed, using the videoInfo and position captured at bind time.
	 */
	private void bindDeleteButton(BaseUploadVideoAdapter.ViewHolder holder, final VideoInfo videoInfo,
			final int position) {
		if (holder.uploadButton == null) {
			return;
		}
		holder.uploadButton.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View view) {
				if (!DialogManager.getInstance().isShowing()) {
					DialogManager.getInstance().showWarnDialog(context2,
							new WarnDialog.OnConfirmListener() {
								@Override
								public void onConfirm() {
									UploadManager.getInstance().cancelUpload(videoInfo.localSourceUrl);
									deleteVideo(position);
								}
							}, videoInfo.fileName);
				}
			}
		});
	}

	@Override
	int getItemLayoutId() {
		return R.layout.manual_video_list_item;
	}

	/**
	 * An empty cached title is replaced by the default title, which is written to fileDesc and to
	 * the cache so later binds find it. On IME done the text goes into the videoList entry at the
	 * editor's tag position and is saved. Returning false leaves the IME action unconsumed, so the
	 * default handling still runs.
	 */
	private void initTitle(final int position, ViewHolder holder,
			VideoInfo videoInfo) {
		String titleText = VideoCacheManager.getTitle(videoInfo.localSourceUrl);
		final String defaultTitle = context2.getResources().getString(
				R.string.game_default_manual_video_title);
		holder.titleEdit.setHint(defaultTitle);
		holder.titleEdit.setHintTextColor(context2.getResources().getColor(R.color.manual_video_list_title_color));

		// if title is null, set default title
		if (TextUtils.isEmpty(titleText)) {
			titleText = defaultTitle;
			videoInfo.fileDesc = titleText;
			VideoCacheManager.updateInfo(videoInfo.localSourceUrl, titleText,
					null, true);
		}
		holder.titleEdit.setText(titleText);
		holder.titleEdit.setSelection(0);
		holder.titleEdit.setTag(R.id.tag_editTitle_position, position);
		TitleEditHelper.attach(holder.titleEdit, defaultTitle, maxTitleLength,
				new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE
								&& v != null) {
							Object tag = v
									.getTag(R.id.tag_editTitle_position);
							if (tag == null) {
								return false;
							}
							int position = (Integer) tag;
							VideoInfo videoInfo = videoList.get(position);
							videoInfo.fileDesc = v.getText().toString();
							VideoCacheManager.updateInfo(
									videoInfo.localSourceUrl,
									videoInfo.fileDesc, null, true);
						}
						return false;
					}
				});

	}

	/**
	 * 设置成上传模式
	 * 
	 * @param flag
	 *            true设置成上传模式
	 */
	private void setUploadingMode(ViewHolder holder, boolean flag) {
		// Switches a row between the upload layout (status, progress bar and sent/total sizes) and
		// the idle layout (date, duration, size and delete button). Neither layout changes
		// titleEdit or the share/upload button.
		if (flag) {
			holder.titleText.setVisibility(View.GONE);
			holder.sizeText.setVisibility(View.GONE);
			holder.stateText.setVisibility(View.GONE);
			holder.uploadButton.setVisibility(View.GONE);
			holder.durationText.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.uploadProgressSizeView.setVisibility(View.VISIBLE);
			holder.uploadFileTotalSizeView.setVisibility(View.VISIBLE);
		} else {
			holder.sizeText.setVisibility(View.VISIBLE);
			holder.uploadButton.setVisibility(View.VISIBLE);
			holder.titleText.setVisibility(View.VISIBLE);
			holder.stateText.setVisibility(View.VISIBLE);
			holder.durationText.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
			holder.uploadProgressSizeView.setVisibility(View.GONE);
			holder.uploadFileTotalSizeView.setVisibility(View.GONE);
		}
	}

	private void setUploadSuccessVisible(ViewHolder holder, boolean isVisible) {
		if (holder.uploadSuccessView == null)
			return;
		if (isVisible)
			holder.uploadSuccessView.setVisibility(View.VISIBLE);
		else
			holder.uploadSuccessView.setVisibility(View.GONE);
	}

	private void setNewVideoLabelVisible(ViewHolder holder, boolean isVisible) {
		if (holder.newVideoLabel == null)
			return;
		if (isVisible)
			holder.newVideoLabel.setVisibility(View.VISIBLE);
		else
			holder.newVideoLabel.setVisibility(View.GONE);
	}

	/**
	 * Each upload state gives this button a different action: start, pause or resume the upload,
	 * or share a video that finished uploading.
	 */
	private void onShareClicked(ViewHolder holder, VideoInfo videoInfo, int position) {
		Logger.d(TAG, "shareVideo state:" + videoInfo.uploadState);
		switch (videoInfo.uploadState) {
		case NULL:
			// The first click while pending marks the path paused and pauses it through
			// UploadManager. A second click only clears the mark and shows the uploading state
			// again.
			if (pendingUploadPaths.contains(videoInfo.localSourceUrl)) {
				// 上传还没有启动，用户就点了暂停
				Logger.d(TAG, "waiting for upload:" + videoInfo.localSourceUrl);
				togglePaused(videoInfo.localSourceUrl);
				if (isPaused(videoInfo.localSourceUrl)) {
					UploadManager.getInstance().pauseUpload(videoInfo.localSourceUrl);
					updateButtonState(holder.deleteButton, UploadState.PAUSE);
				} else {
					updateButtonState(holder.deleteButton, UploadState.UPOADING);
				}
			} else {
				// Starting an upload needs a network connection. Login and connection type are
				// checked further along in requestUpload.
				if (NetworkUtils.isNetworkAvailable(context2)) {
					requestUpload(videoInfo.localSourceUrl, holder, position);
				} else {
					showNoNetworkToast();
				}
			}
			break;
		case UPOADING:
		case RESUME:
			// Goes through the pauseUpload override, which marks the path paused only while the
			// base pause runs.
			updateButtonState(holder.deleteButton, UploadState.PAUSE);
			pauseUpload(videoInfo.localSourceUrl);
			ReportHelper.getInstance().report("free_video_upload", "cancel_upload");
			break;
		case PAUSE:
		case FAIL:
			// Clears any leftover paused mark, so the end of onUploadStateChanged does not pause
			// the upload again once it is running, then hands the video to updateShareButton.
			clearPaused(videoInfo.localSourceUrl);
			updateShareButton(holder.deleteButton, videoInfo);
			break;
		case SUCCESS:
			ReportHelper.getInstance().report("free_video_share", "list_share");
			// The source type is set to cloud before the video is handed to
			// FileChecker.checkAndShare.
			videoInfo.videoSourceType = VideoInfo.VIDEO_SOURCE_TYPE_CLOUD;
			FileChecker.checkAndShare(context2, videoInfo);
			break;
		}
	}

	/**
	 * Each call flips the mark: the first click while pending adds the path and the second removes
	 * it.
	 */
	private void togglePaused(String path) {
		if (pausedUploadPaths.contains(path)) {
			pausedUploadPaths.remove(path);
		} else {
			pausedUploadPaths.add(path);
		}
	}

	private boolean isPaused(String path) {
		return pausedUploadPaths.contains(path);
	}

	private void clearPaused(String path) {
		if (pausedUploadPaths.contains(path)) {
			pausedUploadPaths.remove(path);
		}
	}

	/**
	 * 暂停上传任务
	 */
	@Override
	protected void pauseUpload(String path) {
		// The path is marked paused only while super.pauseUpload runs, so a state callback
		// delivered on the same thread during that call sees it as paused. Afterwards the mark is
		// removed, including one that togglePaused set earlier.
		if (!pausedUploadPaths.contains(path)) {
			pausedUploadPaths.add(path);
		}
		super.pauseUpload(path);
		if (pausedUploadPaths.contains(path)) {
			pausedUploadPaths.remove(path);
		}
	}

	@Override
	public boolean deleteVideo(int position) {
		VideoInfo deletedVideoInfo = getVideoInfo(position);
		if (!super.deleteVideo(position)) {
			return false;
		}
		if(videoList.size()==0){
			RecordTaskManager.getInstance().startTask(1);
		}else{
			if(deletedVideoInfo==null)
				return true;
			String path = deletedVideoInfo.localSourceUrl;
			String videoId = deletedVideoInfo.videoId;
			if(VideoCacheManager.isCached(path)){
				VideoCacheManager.removeCache(path);
			}
			int state = VideoCacheManager.getCacheState(deletedVideoInfo.localSourceUrl);
			if(VideoCacheManager.containsVideo(videoId))
				VideoCacheManager.removeVideo(videoId);
			if(VideoCacheManager.getPendingCount()==0
					&& state == 0)
				RecordTaskManager.getInstance().startTask(1);
		}
		return true;
	}

	@Override
	protected void showMobileUploadAlert(final Button button, final VideoInfo videoInfo, String title) {
		DialogManager.getInstance().showWiFiAlert(new ManualAlertWiFiDialog.WiFiAlertListener() {
			@Override
			public void onContinue() {
				
				ReportHelper.getInstance().report("free_video_upload",
						"nowifi_upload", 1);
				uploadFromButton(button, videoInfo.localSourceUrl);
			}

			@Override
			public void onCancel() {
				ReportHelper.getInstance().report("free_video_upload",
						"nowifi_upload", 0);
			}
		}, title);
	}

	/**
	 * start_upload is reported before the login check, so attempts made while logged out are
	 * counted too. Those attempts report fail_upload with 204 and go no further.
	 */
	private void requestUpload(String path, ViewHolder holder, int position) {
		boolean isLogin = EventDispatcher.getInstance().isLogin();
		ReportHelper.getInstance().report("free_video_upload", "start_upload");
		if (isLogin) {
			Logger.i(TAG, "isLogin is true");
			checkNetworkAndUpload(path, holder, position);
		} else {// 用户取消登录
			ReportHelper.getInstance().report("free_video_upload",
					"fail_upload", 204);
			Logger.i(TAG, "onLoginCancel====");
		}
	}

	/**
	 * The row's displayed file size is passed as the dialog text. Mobile data is checked first and
	 * needs confirmation, Wi-Fi uploads directly, and any other state shows the no-network toast.
	 */
	private void checkNetworkAndUpload(final String path, final ViewHolder holder, final int position) {
		final String fileSizeText = holder.stateText.getText().toString();
		if (NetworkUtils.isMobile(context2)) {
			DialogManager.getInstance().showWiFiAlert(new ManualAlertWiFiDialog.WiFiAlertListener() {
				@Override
				public void onContinue() {
					ReportHelper.getInstance().report(
							"free_video_upload",
							"nowifi_upload", 1);
					enqueueUpload(path, holder, position);
				}

				@Override
				public void onCancel() {
					ReportHelper.getInstance().report(
							"free_video_upload",
							"nowifi_upload", 0);
				}
			}, fileSizeText);
		} else if (NetworkUtils.isWifi(context2)) {
			enqueueUpload(path, holder, position);
		} else {
			showNoNetworkToast();
		}
	}

	/**
	 * The title comes from the editor's current text, so it is used even if the user never pressed
	 * done. A null path changes nothing. After startUpload the row looks like it is uploading and
	 * the path is marked pending until the first state callback.
	 */
	private void enqueueUpload(String path, ViewHolder holder, int position) {
		String titleText = holder.titleEdit.getText().toString();
		if (path != null) {
			startUpload(path, titleText, position);
			setUploadingMode(holder, true);
			updateButtonState(holder.deleteButton, UploadState.UPOADING);
			pendingUploadPaths.add(path);
			Logger.i(TAG, "new pending upload task: " + path);
		}
	}
	
	@Override
	void onUploadStateChanged(VideoUploaderTask task, UploadState state, int position) {
		if(position>=videoList.size())
			return;
		videoList.get(position).uploadState = state;
		Logger.e(TAG, "onStateChanged " + position + ", state="+state);
		
		if (pendingUploadPaths.contains(task.uploadFilePath)) {
			Logger.i(TAG, "pending upload list changed.");
			pendingUploadPaths.remove(task.uploadFilePath);
		}
		
		switch(state) {
		case UPOADING:
			ViewHolder holder = getViewHolder(position, ViewHolder.class);
			VideoInfo videoInfo = videoList.get(position);
			if (holder == null || videoInfo == null) {
				break;
			}
			setUploadingMode(holder, true);
			updateButtonState(holder.deleteButton, UploadState.UPOADING);
			holder.durationText.setText(context2.getResources().getString(R.string.uploading));
			holder.durationText.setTextColor(context2.getResources().getColor(R.color.share_type_txt_color));
			break;
		case PAUSE:
			holder = getViewHolder(position, ViewHolder.class);
			if (holder != null) {
				setUploadingMode(holder, false);
				updateButtonState(holder.deleteButton, UploadState.PAUSE);
			}
			Logger.i(TAG, "onUploadPause=========");
			break;
		case SUCCESS:
			holder = getViewHolder(position, ViewHolder.class);
			if (holder != null) {
				markUploadSuccess(holder, videoList.get(position));
			}
			Logger.i(TAG, "onUploadSucceed=========");
			break;
		case FAIL:
			holder = getViewHolder(position, ViewHolder.class);
			if (holder != null) {
				showUploadFailed(holder);
			}
			Logger.i(TAG, "onUploadFail=========");
			break;
		}

		// Applies a pause that was requested while the path was pending. For example, a click
		// during the wait adds the path through togglePaused, and when UPOADING arrives
		// pauseUpload is called, which removes the mark afterwards.
		if (isPaused(task.uploadFilePath)) {
			if (state == UploadState.UPOADING || state == UploadState.RESUME) {
				Logger.d(TAG, "user paused task, pause: " + task.uploadFilePath);
				pauseUpload(task.uploadFilePath);
			}
		}
	}
	
	@Override
	void onUploadProgress(VideoUploaderTask task, long sendSize, long fileSize, int percent, int position) {
		Log.i(TAG, String.format("fileName[%s],sendSize[%d],totalSize[%d],position[%d]", task.uploadFilePath,sendSize,fileSize,position));
		updateProgress(position, percent, sendSize);
	}
	
	@Override
	void onUploadFailed(VideoUploaderTask task, int position) {
		if(position>=videoList.size())
			return;
		videoList.get(position).uploadState = UploadState.FAIL;
	}
	
	/**
	 * The values are stored in the VideoInfo first so that updateUploadStatus can restore them on
	 * a rebind. The holder is updated only when getViewHolder returns one.
	 */
	private void updateProgress(int position, int percent, long sendSize) {
		if (position >= videoList.size()) {
			return;
		}
		videoList.get(position).progress = percent;
		videoList.get(position).sendFileSize = sendSize;
		ViewHolder holder = getViewHolder(position, ViewHolder.class);
		if (holder != null) {
			holder.progressBar.setProgress(percent);
			holder.uploadProgressSizeView.setText(FileSizeUtils.SizeFormatter.format(sendSize) + "M");
		}
	}

	
}
