/*
 * Binds each local recorded video into a list row and drives its upload and share flow from one
 * share button whose meaning follows the video's UploadState. fillHolder fills the cover,
 * duration, title, size, date and new-video label, then picks the row layout by state. A share
 * click goes through shareVideo, which starts an upload (upload, then uploadInner with a
 * mobile-data dialog), pauses, resumes, or sends a share broadcast. Uploader callbacks write the
 * new state or progress into localVideoInfos at the given position, then refresh that row's holder
 * when one is found. Positions past the end of the list are ignored.
 */
package com.tencent.qqgamemi.srp.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.component.ui.widget.image.AsyncMarkImageView;
import com.tencent.component.utils.NetworkUtil;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.login.GRLoginManager;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.aws.upload.UploadState;
import com.tencent.qqgamemi.srp.aws.upload.UploaderManager;
import com.tencent.qqgamemi.srp.aws.upload.VideoUploaderTask;
import com.tencent.qqgamemi.srp.broadcast.GameEngineMessageEventManager;
import com.tencent.qqgamemi.srp.cache.VideoMapListCache;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.ui.component.NoMultiClickListener;
import com.tencent.qqgamemi.srp.ui.component.dialog.WarnDialog;
import com.tencent.qqgamemi.srp.ui.dialog.AlertWiFiDialog;
import com.tencent.qqgamemi.srp.ui.dialog.SrpUIController;
import com.tencent.qqgamemi.srp.util.DateUtil;
import com.tencent.qqgamemi.srp.util.Utility;
import com.tencent.qqgamemi.srp.util.VideoUtil;

public class MomentVideoListAdapter extends
		BaseUploaderVideoAdapter<MomentVideoListAdapter.MomentViewHolder> {
	private Context mContext;

	private String TAG = "VideoListAdapter";

	/**
	 * The context is kept for resource strings and colors, dialogs, network checks and the share
	 * broadcast.
	 */
	public MomentVideoListAdapter(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	int getItemLayout() {
		return R.layout.video_list_item;
	}

	@Override
	protected MomentViewHolder createHolder(View itemView) {
		MomentViewHolder holder = new MomentViewHolder();
		holder.mVideoCover = (AsyncMarkImageView) itemView
				.findViewById(R.id.video_cover);
		holder.mVideoRecordTime = (TextView) itemView
				.findViewById(R.id.txt_record_time);
		holder.mVideoTitle = (TextView) itemView.findViewById(R.id.txt_title);
		holder.mVideoSize = (TextView) itemView.findViewById(R.id.txt_total_size);
		holder.mVideoDate = (TextView) itemView.findViewById(R.id.txt_date_time);
		holder.mVideoDelete = (Button) itemView.findViewById(R.id.btn_delete);
		holder.mVideoShare = (Button) itemView.findViewById(R.id.btn_share);
		holder.mUploadDescribe = (TextView) itemView
				.findViewById(R.id.txt_upload_statu);
		holder.mVideoUploadProgress = (ProgressBar) itemView
				.findViewById(R.id.upload_progress);
		holder.mVideoLineDriver = itemView.findViewById(R.id.line_driver);
		holder.mMomentLabelNewVideo = (ImageView) itemView.findViewById(R.id.label_new_moment_video);

		return holder;
	}

	/**
	 * Sets every view and listener on each call, so each click acts on this call's videoInfo and
	 * position.
	 */
	@Override
	void fillHolder(final VideoInfo videoInfo, final MomentViewHolder viewHolder,
			final int position) {

		// localSourceUrl本地完整路径
		viewHolder.mVideoCover.setAsyncImageUrl(videoInfo.localSourceUrl);

		viewHolder.mVideoCover.setMarker(R.drawable.videolist_share_play);
		viewHolder.mVideoCover.setMarkerPosition(1);
		viewHolder.mVideoCover.setMarkerVisible(true);

        // Besides previewing, a cover click hides the label at once and removes the path from the
        // new-video cache, so later binds of this row keep the label hidden.
        viewHolder.mVideoCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewVideo(videoInfo);
                setNewVideoLabel(viewHolder, false);
                if (VideoMapListCache.isNewVideoLabel(videoInfo.localSourceUrl)) {
                    VideoMapListCache.deleteNewVideoLabelListSize(videoInfo.localSourceUrl);
                }
            }
        });


		viewHolder.mVideoRecordTime
				.setText(DateUtil.getVideoRecordDuration(videoInfo.playTime));

		// An empty fileDesc falls back to the default title, and that title is written back into
		// videoInfo, so the object carries the title the row shows.
		String title = videoInfo.fileDesc;
		if (TextUtils.isEmpty(title)) {
			title = mContext.getResources().getString(R.string.game_default_moment_video_title);
		}

		viewHolder.mVideoTitle.setText(title);
		videoInfo.fileDesc = title;
		
		// This displayed text, with "M" appended, is what shareVideo later passes on as the size
		// for the mobile-data dialog.
		viewHolder.mVideoSize.setText(Utility.Space.getFileSize(videoInfo.fileSize) + "M");
		viewHolder.mVideoDate.setText(DateUtil.getDateFull(videoInfo.date));

		setNewVideoLabel(viewHolder, VideoMapListCache.isNewVideoLabel(videoInfo.localSourceUrl));

		// NULL and PAUSE show the idle layout. UPOADING and RESUME show the describe text with the
		// stored progress. SUCCESS and FAIL go through the same helpers the uploader callbacks
		// use.
		switch (videoInfo.uploadState) {
		case NULL:
			setDescribeLayout(viewHolder, false);
			resetShareBtn(viewHolder.mVideoShare, UploadState.NULL);
			break;
		case UPOADING:
		case RESUME:
			viewHolder.mUploadDescribe.setText(mContext.getResources().getString(
					R.string.upload_describe_content_ing));
			viewHolder.mUploadDescribe.setTextColor(mContext.getResources().getColor(
					R.color.video_list_discribe_color));
			int progress = videoInfo.progress;
			viewHolder.mVideoUploadProgress.setProgress(progress);
			resetShareBtn(viewHolder.mVideoShare, UploadState.UPOADING);

			setDescribeLayout(viewHolder, true);
			break;
		case SUCCESS:
			refreshUploaderContentOnSuccess(viewHolder, videoInfo);
			break;
		case PAUSE:
			setDescribeLayout(viewHolder, false);
			resetShareBtn(viewHolder.mVideoShare, UploadState.PAUSE);
			break;
		case FAIL:
			refreshUploaderContentOnFail(viewHolder);
			break;
		default:
			break;
		}

		// The click reads videoInfo.uploadState when it fires, not at bind time, so state changes
		// from the uploader callbacks decide what the button does. Without a login ticket it only
		// logs.
		viewHolder.mVideoShare.setOnClickListener(new NoMultiClickListener() {

			@Override
			public void onNoMultiClick(View v) {
				boolean isLogin = GRLoginManager.getInstance()
						.hasTicket();
				if (isLogin) {
                    LogUtil.i(TAG, "isLogin is true");
					shareVideo(viewHolder, videoInfo, videoInfo.uploadState, position);
				} else {
                    LogUtil.i(TAG, "onLoginCancel ");
				}
			}
		});

		// Deleting is refused while a preview dialog shows. On confirm, the upload for the path is
		// cancelled before the row at the bound position is deleted.
		viewHolder.mVideoDelete.setOnClickListener(new NoMultiClickListener() {

			@Override
			public void onNoMultiClick(View v) {
				if (!SrpUIController.getInstance().isPreviewDialogShow()) {
					SrpUIController.getInstance().showDeleteVideoWarn(
							mContext,
							new WarnDialog.PositiveListener() {

								@Override
								public void onClick() {
									UploaderManager.getInstance().cancle(
											videoInfo.localSourceUrl);
									deleteVideo(position);
								}
							}, videoInfo.fileName);
				}
			}
		});
	}

	/**
	 * Mobile-data prompt used when resuming. Stop only reports 0. Continue reports 1, resumes the
	 * upload and switches the button to UPOADING.
	 */
	@Override
	protected void showWifiAlterDialog(final Button shareBtn,
			final VideoInfo videoInfo, String size) {
		SrpUIController.getInstance().showAlterWiFiDialog(new AlertWiFiDialog.AlterListener() {

					@Override
					public void onStop() {
						ReportManager.getInstance().reportData(
								"video_upload", "nowifi_upload",
								Integer.valueOf(0));
					}

					@Override
					public void onContinue() {
						ReportManager.getInstance().reportData(
								"video_upload", "nowifi_upload",
								Integer.valueOf(1));
						resumeUploadingVideo(shareBtn, videoInfo.localSourceUrl);
						resetShareBtn(shareBtn, UploadState.UPOADING);
					}
				}, size);
	}

	/**
	 * Runs both when a SUCCESS row is bound and when the uploader reports SUCCESS, so its
	 * cloud-info update and share-URL request happen on each of those calls.
	 */
	private void refreshUploaderContentOnSuccess(MomentViewHolder viewHolder,
			VideoInfo videoInfo) {
		setDescribeLayout(viewHolder, false);
		resetShareBtn(viewHolder.mVideoShare, UploadState.SUCCESS);
		updateVideoCloudInfoIfNecessary(videoInfo);

		GameEngineMessageEventManager.getInstance().shareVideoUrlByVideoId(
				videoInfo.videoId);
		setNewVideoLabel(viewHolder, false);
	}

	/**
	 * Changes only the bar; which layout is visible is left to the state handlers.
	 */
	private void refreshUploaderContentProgressChanged(
			MomentViewHolder viewHolder, int progress) {
		viewHolder.mVideoUploadProgress.setProgress(progress);
	}

	/**
	 * Reuses the upload describe layout with retry text in its own color, so a failed row keeps
	 * the delete button hidden.
	 */
	private void refreshUploaderContentOnFail(MomentViewHolder viewHolder) {
		viewHolder.mUploadDescribe.setText(mContext.getResources().getString(
				R.string.upload_describe_content_retry));
		viewHolder.mUploadDescribe.setTextColor(mContext.getResources().getColor(
				R.color.video_list_net_try_color));
		setDescribeLayout(viewHolder, true);
		resetShareBtn(viewHolder.mVideoShare, UploadState.FAIL);
	}

	/**
	 * The state passed in is the one read at click time. NULL starts an upload using the title and
	 * size text shown in the row. UPOADING and RESUME pause. SUCCESS reports the share, marks the
	 * video as local and sends the share broadcast. PAUSE and FAIL resume.
	 */
	private void shareVideo(MomentViewHolder viewHolder,
			VideoInfo videoInfo, UploadState state, int position) {

		switch (state) {
		case NULL:
			String title = viewHolder.mVideoTitle.getText().toString();
			String size = viewHolder.mVideoSize.getText().toString();

			// The button switches to UPOADING before the login and network checks in upload and
			// uploadInner run.
			resetShareBtn(viewHolder.mVideoShare, UploadState.UPOADING);
			upload(videoInfo.localSourceUrl, size, title, position);
			break;
		case UPOADING:
		case RESUME:
			resetShareBtn(viewHolder.mVideoShare, UploadState.PAUSE);
			pauseUploadingVideo(videoInfo.localSourceUrl);
			break;
		case SUCCESS:
			ReportManager.getInstance().reportData("video_share",
					"list_share");
			videoInfo.videoSourceType = VideoInfo.VIDEO_SOURCE_TYPE_LOCAL;
			VideoUtil.sendVideoManagerShareReceiver(mContext, videoInfo);
			break;
		case PAUSE:
		case FAIL:
			checkNetworkToResumeUploadTask(viewHolder.mVideoShare, videoInfo);
			// The button becomes UPOADING here only on Wi-Fi; on mobile data it changes when the
			// user continues in the dialog.
			if (!NetworkUtil.isViaMobile(mContext) && NetworkUtil.isWifiConnected(mContext)) {
				resetShareBtn(viewHolder.mVideoShare, UploadState.UPOADING);
			}
			break;
		default:
			break;
		}
	}

	private void setNewVideoLabel(MomentViewHolder viewHolder, boolean isShow) {
		if (isShow) {
			viewHolder.mMomentLabelNewVideo.setVisibility( View.VISIBLE);
		} else {
			viewHolder.mMomentLabelNewVideo.setVisibility(View.GONE);
		}
	}

	/**
	 * true shows the upload text and bar and hides date, duration, size and delete; false does the
	 * reverse.
	 */
	private void setDescribeLayout(MomentViewHolder viewHolder, boolean upload) {
		if (upload) {
			// 上传状态
			viewHolder.mVideoDate.setVisibility(View.GONE);
			viewHolder.mVideoRecordTime.setVisibility(View.GONE);
			viewHolder.mVideoSize.setVisibility(View.GONE);
			viewHolder.mVideoDelete.setVisibility(View.GONE);
			viewHolder.mUploadDescribe.setVisibility(View.VISIBLE);
			viewHolder.mVideoUploadProgress.setVisibility(View.VISIBLE);
		} else {
			// 非上传状态
			viewHolder.mVideoRecordTime.setVisibility(View.VISIBLE);
			viewHolder.mVideoDelete.setVisibility(View.VISIBLE);
			viewHolder.mVideoDate.setVisibility(View.VISIBLE);
			viewHolder.mVideoSize.setVisibility(View.VISIBLE);
			viewHolder.mUploadDescribe.setVisibility(View.GONE);
			viewHolder.mVideoUploadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * start_upload is reported before the login check. Without a ticket, fail_upload is reported
	 * with code 204 and nothing starts.
	 */
	private void upload(final String path, final String size,
			final String title, final int position) {
		boolean isLogin = GRLoginManager.getInstance()
				.hasTicket();
        LogUtil.i(TAG, "isLogin" + "：" + isLogin);
		ReportManager.getInstance()
				.reportData("video_upload", "start_upload");
		if (isLogin) {
            LogUtil.i(TAG, "isLogin is true");
			uploadInner(path, size, title, position);
		} else {
			ReportManager.getInstance().reportData(
					"video_upload", "fail_upload",
					Integer.valueOf(204));
            LogUtil.i(TAG, "onLoginCancel====");
		}
	}

	/**
	 * Mobile data is checked before Wi-Fi, so a connection reported as both gets the dialog. Stop
	 * there only reports 0. With neither connection, only a toast shows.
	 */
	private void uploadInner(final String path, String size,
			final String title, final int position) {
		if (NetworkUtil.isViaMobile(mContext)) {
			SrpUIController.getInstance().showAlterWiFiDialog(
					new AlertWiFiDialog.AlterListener() {

						@Override
						public void onStop() {
							ReportManager.getInstance().reportData(
									"video_upload",
									"nowifi_upload",
									Integer.valueOf(0));
						}

						@Override
						public void onContinue() {
							ReportManager.getInstance().reportData(
									"video_upload",
									"nowifi_upload",
									Integer.valueOf(1));
							startVideoUpload(path, title, position);
						}
					}, size);

		} else if (NetworkUtil.isWifiConnected(mContext)) {
			startVideoUpload(path, title, position);
		} else {
			SrpUIController.getInstance().showUISRPToast(
					mContext.getResources().getString(
							R.string.toast_please_connect_network));
		}
	}
	
	/**
	 * The new state is stored before any view work, so a later fillHolder for this position shows
	 * it even if no holder is found now. RESUME and NULL fall to default, so they are stored
	 * without a row refresh.
	 */
	@Override
	void onStateChanged(final VideoUploaderTask task, final UploadState newState, final int position) {
		if (position >= localVideoInfos.size()) {
			return;
		}
		
		localVideoInfos.get(position).uploadState = newState;
		switch (newState) {
		// The share button is left unchanged here; only the describe text and layout change.
		case UPOADING:
			// 如果当前在uploader后台线程内，所有这里可能该项数据已经从数据库中被移除了也或者还没来得及从数据库中
			// 加进来（例如在分享瞬间过来的任务），所以需要检查是否为空
			
			MomentViewHolder viewHolder = getViewHolderByPosision(position,
					MomentViewHolder.class);
			final VideoInfo videoInfo = localVideoInfos.get(position);
			if ((viewHolder != null) && (videoInfo != null)) {
				viewHolder.mUploadDescribe.setText(mContext.getResources().getString(
						R.string.upload_describe_content_ing));
				viewHolder.mUploadDescribe.setTextColor(mContext.getResources().getColor(
						R.color.video_list_discribe_color));
				setDescribeLayout(viewHolder, true);
			}
			break;

		case SUCCESS:
			viewHolder = getViewHolderByPosision(position,
					MomentViewHolder.class);
			if (viewHolder != null) {
				refreshUploaderContentOnSuccess(viewHolder, localVideoInfos.get(position));
			}
            LogUtil.i(TAG, "onUploadSucceed=========");
			break;

		case PAUSE:
			viewHolder = getViewHolderByPosision(position,
					MomentViewHolder.class);
			if (viewHolder != null) {
				setDescribeLayout(viewHolder, false);
				resetShareBtn(viewHolder.mVideoShare, UploadState.PAUSE);
			}

            LogUtil.i(TAG, "onUploadPause=========");
			break;

		case FAIL:
			viewHolder = getViewHolderByPosision(position,
					MomentViewHolder.class);
			if (viewHolder != null) {
				refreshUploaderContentOnFail(viewHolder);
			}

            LogUtil.i(TAG, "onUploadFail=========");
			break;

		default:
			break;
		}
	}

	/**
	 * current and total are not used; only progress reaches the row.
	 */
	@Override
	void onProgressChanged(final VideoUploaderTask task, final long current, 
			final long total, final int progress, final int position) {
		publishProgress(position, progress);
	}
	
	@Override
	void onError(final VideoUploaderTask task, final int position) {
		if (position >= localVideoInfos.size()) {
			return;
		}
		localVideoInfos.get(position).uploadState = UploadState.FAIL;
	}
	
	/**
	 * Stores progress so that fillHolder's UPOADING case restores the bar on a later bind, then
	 * moves the bar of the visible holder if one is found.
	 */
	private void publishProgress(final int position, final int progress) {
		if (position >= localVideoInfos.size()) {
			return;
		}
		localVideoInfos.get(position).progress = progress;

		MomentViewHolder viewHolder = getViewHolderByPosision(position,
				MomentViewHolder.class);
		if (viewHolder != null) {
			refreshUploaderContentProgressChanged(viewHolder, progress);
		}	
	}
	
	/**
	 * Adds only the title view; the other views set in createHolder are fields of the base
	 * ViewHolder.
	 */
	public static class MomentViewHolder extends
			BaseUploaderVideoAdapter.ViewHolder {

		private TextView mVideoTitle;
	}
}
