/*
 * Lists locally recorded videos and drives their upload. Each row shows a cover, duration, size,
 * date, an editable title and delete and share buttons. fillHolder binds a row from its VideoInfo,
 * and updateUploadStatus picks the row's layout from uploadState. The share button then steps that
 * state: start the upload after login and a network check, pause it, resume it, or share the
 * finished video. Upload callbacks from the base class write state and progress into
 * localVideoInfos before touching the visible holder, so a later rebind shows the same thing.
 * New-video labels, upload-done labels and success tips are read from VideoMapListCache, and
 * red-dot event 1 is broadcast once the new-label and success-tip counts are both zero.
 */
package com.tencent.qqgamemi.srp.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.component.ui.widget.image.AsyncMarkImageView;
import com.tencent.component.utils.NetworkUtil;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.login.LoginCallBack;
import com.tencent.qqgamemi.login.QMiLoginManager;
import com.tencent.qqgamemi.plugin.api.QMiApi;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.agent.BaseRecordTask;
import com.tencent.qqgamemi.srp.aws.upload.UploadState;
import com.tencent.qqgamemi.srp.aws.upload.UploaderManager;
import com.tencent.qqgamemi.srp.aws.upload.VideoUploaderTask;
import com.tencent.qqgamemi.srp.model.VideoInfo;
import com.tencent.qqgamemi.srp.model.VideoMapListCache;
import com.tencent.qqgamemi.srp.ui.ManualAlertWiFiDialog;
import com.tencent.qqgamemi.srp.ui.SrpUIController;
import com.tencent.qqgamemi.srp.ui.WarnDialog;
import com.tencent.qqgamemi.srp.util.DateUtil;
import com.tencent.qqgamemi.srp.util.Utility;
import com.tencent.qqgamemi.srp.util.VideoUtil;

public class ManualVideoListAdapterTest extends BaseUploaderVideoAdapter<ManualVideoListAdapterTest.ManualViewHolder> {
	/**
	 * Log tag shared by every LogUtil and Log call in this adapter, including those inside login
	 * callbacks.
	 */
	private String TAG = "ManualVideoListAdapter";
	private Context mContext;
	/**
	 * Bound to the main looper, so the delayed keyboard runnables posted by onFocusChange run on
	 * the UI thread, where view and input-method calls are allowed.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Set by onDetachedFromWindow and cleared by onAttachedToWindow; the delayed keyboard runnable
	 * checks it so it does nothing once the list has left the window.
	 */
	private boolean isOnDetachedFromWindow = false;
	/**
	 * Title field most recently handled by the keyboard runnable; onDetachedFromWindow uses it to
	 * hide the keyboard, and a finished Done edit resets it to null.
	 */
	private EditText mCurEditTitle;

	public ManualVideoListAdapterTest(Context context,ListView listView) {
		super(context,listView);
		mContext = context;
	}

	@Override
	int getItemLayout() {
		return R.layout.manual_video_list_item;
	}

	@Override
	protected ManualViewHolder createHolder(final View convertView) {
		ManualViewHolder viewHolder = new ManualViewHolder();
		viewHolder.mVideoCover = (AsyncMarkImageView) convertView.findViewById(R.id.video_cover);
		viewHolder.mVideoRecordTime = (TextView) convertView.findViewById(R.id.txt_record_time);
		viewHolder.mVideoTitle = (EditText) convertView.findViewById(R.id.txt_title);
		viewHolder.mVideoSize = (TextView) convertView.findViewById(R.id.txt_total_size);
		viewHolder.mVideoDate = (TextView) convertView.findViewById(R.id.txt_date_time);
		viewHolder.mUploadingProgressTxt = (TextView) convertView.findViewById(R.id.upload_progress_size);
		viewHolder.mFileSize = (TextView) convertView.findViewById(R.id.upload_file_total_size);
		viewHolder.mUploadSuccessTips = (TextView) convertView.findViewById(R.id.upload_success);
		viewHolder.mVideoDelete = (Button) convertView.findViewById(R.id.btn_delete);
		viewHolder.mVideoShare = (Button) convertView.findViewById(R.id.btn_share);
		viewHolder.mUploadDescribe = (TextView) convertView.findViewById(R.id.txt_upload_statu);
		viewHolder.mVideoUploadProgress = (ProgressBar) convertView.findViewById(R.id.upload_progress);
		viewHolder.mVideoLineDriver = convertView.findViewById(R.id.line_driver);
		viewHolder.mLabelUploadDone = (ImageView) convertView.findViewById(R.id.label_upload);
		viewHolder.mLabelNewVideo = (ImageView) convertView.findViewById(R.id.label_new_video);
		
		viewHolder.mVideoCover.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both tags are written by setVideoCover during fillHolder, so a cover click
				// always sees the row's latest binding even after the view is recycled.
				int position = (Integer)v.getTag(R.id.tag_List_position);
				ManualViewHolder viewHolder = (ManualViewHolder)v.getTag(R.id.tag_list_holder);
				VideoInfo videoInfo = localVideoInfos.get(position);
				previewVideo(videoInfo);
				
				//"播放视频"，改变状态
				setNewVideoLabel(viewHolder, false);//消除"New"标签
				// Playing a video counts as seeing it, so it leaves the new-video cache; the label
				// is hidden first whether or not the cache still held the path.
				boolean isNewLabel = VideoMapListCache.isNewVideoLabel(videoInfo.localSourceUrl);
				if(isNewLabel){
					VideoMapListCache.deleteNewVideoLabelListSize(videoInfo.localSourceUrl);
				}
				/*如果新Video缓存列表size为0，同时成功消息提示列表的size也为0,那么红点将不再显示*/
				int newLabelNum = VideoMapListCache.getNewLabelCacheListSize(videoInfo.localSourceUrl);
				int uploadSuccessTipsNum = VideoMapListCache.getUploadSuccessTipsSize();
				// Red-dot event 1 is sent only when nothing new and no unread success tip remain,
				// e.g. 0 new labels and 0 tips; with 1 tip left the dot is kept.
				if(newLabelNum == 0 && uploadSuccessTipsNum == 0){
					BaseRecordTask.getInstance().broadcastRedDotEvent(1);
				}
				
			}
		});
		
		return viewHolder;
	}

	@Override
	void fillHolder(VideoInfo videoInfo, ManualViewHolder viewHolder, int position) {
		setVideoCover(videoInfo.localSourceUrl, viewHolder, position);
		viewHolder.mVideoRecordTime.setText(DateUtil.getVideoRecordDuration(videoInfo.playTime));
		setVideoSize(videoInfo, viewHolder);
		setVideoDate(videoInfo, viewHolder);
		setVideoTitle(videoInfo, viewHolder, position);
		setDeleteVideoListener(viewHolder, videoInfo, position);
		setVideoShareClickListener(viewHolder, position);
		updateUploadStatus(viewHolder,videoInfo);
		setVideoLineDivider(viewHolder,position);
	}
	
	/**
	 * 根据视频的上传状态刷新条目视图
	 * 
	 * @param viewHolder
	 * @param videoInfo
	 */
	private void updateUploadStatus(ManualViewHolder viewHolder, VideoInfo videoInfo) {
		// Only UPOADING and RESUME show the progress layout, and both take their numbers from the
		// values publishProgress last stored on videoInfo, so a row rebound mid-upload resumes at
		// the saved progress.
		if(videoInfo != null){
			switch (videoInfo.uploadState) {
			case NULL:/* 未上传状态 */
				// For a video that has not been uploaded, all three markers (new, upload-done,
				// success tip) come from VideoMapListCache rather than from the VideoInfo itself.
				boolean isNewVideo = VideoMapListCache.isNewVideoLabel(videoInfo.localSourceUrl);
				setNewVideoLabel(viewHolder, isNewVideo);
				
				boolean isUploadDone = VideoMapListCache.isContainUploadDoneLabelByPath(videoInfo.localSourceUrl);
				setUploadLabel(viewHolder, isUploadDone);

				boolean isUploadSuccess = VideoMapListCache.isContainUploadVideoId(videoInfo.videoId);
				setUploadSuccessTips(viewHolder, isUploadSuccess);
				
				resetShareBtn(viewHolder.mVideoShare, UploadState.NULL);
				setDescribeLayout(viewHolder, false);
				break;
			case UPOADING:/* 上传中状态 */
			case RESUME:
				int progress = videoInfo.progress;
				viewHolder.mVideoUploadProgress.setProgress(progress);
				viewHolder.mUploadingProgressTxt.setText(Utility.Space.getFileSize(videoInfo.sendFileSize) + "M");
				viewHolder.mUploadDescribe.setText(mContext.getResources().getString(R.string.uploading));
				viewHolder.mUploadDescribe.setTextColor(mContext.getResources().getColor(R.color.share_type_txt_color));
				setDescribeLayout(viewHolder, true);
				resetShareBtn(viewHolder.mVideoShare, UploadState.UPOADING);
				break;
			case PAUSE:/* 暂停上传状态 */
				setDescribeLayout(viewHolder, false);
				resetShareBtn(viewHolder.mVideoShare, UploadState.PAUSE);
				break;
			case SUCCESS:/* 上传成功状态 */
				refreshUploaderContentOnSuccess(viewHolder, videoInfo);
				break;
			case FAIL:/* 上传失败状态 */
				refreshUploaderContentOnFail(viewHolder);
				break;
			}
		}
	}
	
	/**
	 * Shared by the bind path and onStateChanged(SUCCESS): shows the success tip, hides the new
	 * and upload-done labels, and removes the path from the new-video cache, as a cover click
	 * does.
	 */
	private void refreshUploaderContentOnSuccess(ManualViewHolder viewHolder, VideoInfo videoInfo){
		if(viewHolder != null && videoInfo != null){
			String localVideoPath = videoInfo.localSourceUrl;
			updateVideoCloudInfoBasedCachedVideoInfoIfNecessary(videoInfo);
			resetShareBtn(viewHolder.mVideoShare, UploadState.SUCCESS);
			setDescribeLayout(viewHolder, false);
			setUploadSuccessTips(viewHolder, true);
			setNewVideoLabel(viewHolder, false);
			setUploadLabel(viewHolder, false);
			boolean isNewLabel = VideoMapListCache.isNewVideoLabel(localVideoPath);
			if(isNewLabel){//视频如果在"New"状态,显示其缩略图时，会消除"New"标签
				VideoMapListCache.deleteNewVideoLabelListSize(localVideoPath);
			}
		}
	}
	
	private void refreshUploaderContentOnFail(ManualViewHolder viewHolder){
		viewHolder.mUploadDescribe.setText(mContext.getResources().getString(R.string.upload_failed_tips));
		viewHolder.mUploadDescribe.setTextColor(mContext.getResources().getColor(R.color.network_failed));
		// setDescribeLayout(false) hides mUploadDescribe along with the progress views, so the
		// next line must come after it to keep the failure text visible without the progress bar.
		setDescribeLayout(viewHolder, false);
		viewHolder.mUploadDescribe.setVisibility(View.VISIBLE);
		resetShareBtn(viewHolder.mVideoShare, UploadState.FAIL);
	}
	
	/**
	 * Stores the position and the holder on the cover so the click listener set in createHolder
	 * can find the current VideoInfo; the play marker is drawn at marker position 1.
	 */
	private void setVideoCover(String picUrl, ManualViewHolder viewHolder, int position){
		if (viewHolder.mVideoCover != null) {
			viewHolder.mVideoCover.setTag(R.id.tag_List_position, position);
			viewHolder.mVideoCover.setTag(R.id.tag_list_holder, viewHolder);
			viewHolder.mVideoCover.setAsyncImageUrl(picUrl);
			viewHolder.mVideoCover.setMarker(R.drawable.videolist_share_play);
			viewHolder.mVideoCover.setMarkerPosition(1);
			viewHolder.mVideoCover.setMarkerVisible(true);
		}
	}
	
	/**
	 * Every bind leaves the title read-only by calling onFocusChange with false; a tap makes it
	 * editable, unless it already has focus.
	 */
	private void setVideoTitle(VideoInfo videoInfo, final ManualViewHolder viewHolder, int position){
		if(viewHolder.mVideoTitle != null){
			editManualVideoTitle(position, viewHolder, videoInfo);
			onFocusChange(viewHolder.mVideoTitle, false);
			viewHolder.mVideoTitle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Calling onFocusChange again while focused would toggle the keyboard a second
					// time, so the tap only acts when the field is not yet focused.
					if(!viewHolder.mVideoTitle.isFocused()){//不能再次执行,否则点击后,自动弹出键盘
						onFocusChange(viewHolder.mVideoTitle, true);
					}
				}
			});
		}
	}
	
	private void setVideoSize(VideoInfo videoInfo, final ManualViewHolder viewHolder){
		if(viewHolder.mVideoSize != null && viewHolder.mFileSize != null){
			// The same size appears twice: as the plain size and, prefixed with a slash, as the
			// denominator next to the upload progress text, e.g. "12M" and "/12M".
			viewHolder.mVideoSize.setText(Utility.Space.getFileSize(videoInfo.fileSize) + "M");
			viewHolder.mFileSize.setText("/" + Utility.Space.getFileSize(videoInfo.fileSize) + "M");
		}
	}
	
	private void setVideoDate(VideoInfo videoInfo, final ViewHolder viewHolder){
		if(viewHolder.mVideoDate != null){
			viewHolder.mVideoDate.setText(DateUtil.getDateFull(videoInfo.date));
		}
	}
	
	private void setVideoShareClickListener(final ManualViewHolder viewHolder, int position){
		// The position is stored in the view tag and read at click time; the size check below
		// guards against a list that shrank after this row was bound.
		viewHolder.mVideoShare.setTag(position);
		viewHolder.mVideoShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				if(localVideoInfos.size() > pos){
					final VideoInfo videoInfo = localVideoInfos.get(pos);
					boolean isLogin = QMiApi.isLogined();
					if(isLogin){
						LogUtil.i(TAG, "isLogin is true");
						shareVideo(viewHolder,videoInfo);
					}else{
						// When not logged in, sharing waits for the asynchronous login; only
						// onLoginSuccess continues, while cancel and close just log.
						QMiLoginManager.getInstance().login(mContext, new LoginCallBack() {
							
							@Override
							public void onLoginSuccess() {
								LogUtil.i(TAG, "onLoginSuccess " );
								shareVideo(viewHolder,videoInfo);
							}

							@Override
							public void onLoginCancel() {
								LogUtil.i(TAG , "onLoginCancel " );								
							}

							@Override
							public void onLoginClose() {
								LogUtil.i(TAG, "onLoginClose ");
								
							}
							
						});
					}
				}
			}
		});
	}
	
	/**
	 * The position and VideoInfo are captured at bind time; confirming the dialog first cancels
	 * any upload for the path in UploaderManager, then removes the row.
	 */
	private void setDeleteVideoListener(final ViewHolder viewHolder, final VideoInfo videoInfo, final int position){
		if(viewHolder.mVideoDelete != null){
			viewHolder.mVideoDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// No delete warning is shown while the preview dialog is open.
					if(!SrpUIController.getInstance().isPreviewDialogShow()){
						SrpUIController.getInstance().showDeleteVideoWarn(
								new WarnDialog.PositiveListener() {
									@Override
									public void onClick() {
										UploaderManager.getInstance().cancle(videoInfo.localSourceUrl);
										deleteVideo(position);
									}
								}, videoInfo.fileName);
					}
				}
			});
		}
	}
	
	private void setVideoLineDivider(final ViewHolder viewHolder, int position){
		if(viewHolder.mVideoLineDriver != null){
			// Hides the divider under the last row only; e.g. with getCount() of 5, position 4
			// hides it and positions 0 to 3 show it.
			if(position == getCount() - 1){
				viewHolder.mVideoLineDriver.setVisibility(View.GONE);
			}else{
				viewHolder.mVideoLineDriver.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 编辑视频标题
	 * @param position
	 * @param viewHolder
	 * @param videoInfo
	 */
	private void editManualVideoTitle(int position, final ManualViewHolder viewHolder, VideoInfo videoInfo){
		// Loads the saved description for the video's path and always sets the default title as
		// the hint.
		String desc = VideoMapListCache.getVideoDescribeByFilePath(videoInfo.localSourceUrl);
		String hintText = QMiCommon.getDefaultVideoTitle();
		viewHolder.mVideoTitle.setHint(hintText);
		viewHolder.mVideoTitle.setHintTextColor(mContext.getResources().getColor(R.color.manual_video_list_title_color));
		// With no stored description, the default title is saved to the cache and the field is
		// cleared, so the hint shows it.
		if(TextUtils.isEmpty(desc)){
			// With no stored description, the default title is saved to the cache and the field
			// is cleared, so the hint shows it.
			VideoMapListCache.saveOrUpdateVideoDescribe(videoInfo.localSourceUrl, hintText, null, true);
			viewHolder.mVideoTitle.setText("");
		}else{
			viewHolder.mVideoTitle.setText(desc);
		}
		viewHolder.mVideoTitle.setSelection(0);
		// The position is kept as a tag instead of being captured, because this EditText is reused
		// by recycled rows and the Done handler must update the row bound now.
		viewHolder.mVideoTitle.setTag(R.id.tag_editTitle_position, position);//为了拿到编辑完成的内容，去更新缓存
		viewHolder.mVideoTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if( actionId == EditorInfo.IME_ACTION_DONE){
					if(v != null){
						// A field with no position tag is ignored, so a Done press there saves
						// nothing.
						Object object = v.getTag(R.id.tag_editTitle_position);
						if(object != null){
							final int curPos = (Integer)object;
							
							//保存标题
							VideoInfo curInfo = localVideoInfos.get(curPos);
							String text = v.getText().toString();
							// An empty field saves the hint as the title; otherwise all spaces are
							// removed, e.g. " my clip " is saved as "myclip".
							if(TextUtils.isEmpty(text)){
								curInfo.fileDesc = v.getHint().toString();
								v.setHint(QMiCommon.getDefaultVideoTitle());
							}else{
								curInfo.fileDesc = text.replaceAll(" ", "");
								v.setText(curInfo.fileDesc);
							}
							// Removing the KeyListener and focusability makes the field read-only
							// again; the listener saved in the tag by the last unfocus is what a
							// later tap restores.
							v.setKeyListener(null);
							
							VideoMapListCache.saveOrUpdateVideoDescribe(curInfo.localSourceUrl, curInfo.fileDesc, null, true);
							
							viewHolder.mVideoTitle.setFocusable(false);
							viewHolder.mVideoTitle.setSelection(0);
							viewHolder.mVideoTitle.setText(curInfo.fileDesc);
							
							mCurEditTitle = null;
						}
					}
				}
				// Returning false leaves the Done action to the default editor handling as well.
				return false;
			}
		});
	}
	
	/**
	 * Switches a title field between editable and read-only, then adjusts the keyboard on the main
	 * thread after 100 ms, skipped once the adapter has been detached.
	 */
	private void onFocusChange(final EditText mDescriptionEditText, final boolean hasFocus) {
		final boolean isFocus = hasFocus;
		if (isFocus) {
			// Restores the KeyListener saved by an earlier unfocus call; without a saved one the
			// field gains focus but still has no listener.
			Object object = mDescriptionEditText.getTag(R.id.tag_editTitle_listener);
			if(object != null){
				KeyListener listener = (KeyListener) object;
				mDescriptionEditText.setKeyListener(listener);
			}
			mDescriptionEditText.setFocusable(true);
			mDescriptionEditText.setFocusableInTouchMode(true);
			mDescriptionEditText.requestFocus();
			mDescriptionEditText.setCursorVisible(true);
		} else {
			// The listener is saved only if one is set, so a second unfocus does not overwrite the
			// saved one with null.
			KeyListener listener = mDescriptionEditText.getKeyListener();
			if(listener != null){
				mDescriptionEditText.setTag(R.id.tag_editTitle_listener, listener);
			}
			mDescriptionEditText.setKeyListener(null);
			mDescriptionEditText.setFocusable(false);
			mDescriptionEditText.setCursorVisible(false);
		}

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isOnDetachedFromWindow == false) {
					// Remembered whether focusing or not, so onDetachedFromWindow can still hide
					// the keyboard for this field.
					mCurEditTitle = mDescriptionEditText;
					InputMethodManager imm = (InputMethodManager) mDescriptionEditText.getContext().
							getSystemService(Context.INPUT_METHOD_SERVICE);
					if (isFocus) {
						String desc = mDescriptionEditText.getText().toString();
						// Puts the cursor after the existing text, e.g. position 3 for "abc" and 0
						// for an empty field, before toggling the soft keyboard.
						mDescriptionEditText.setSelection(TextUtils.isEmpty(desc)? 0 : desc.length());
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					} else {
						imm.hideSoftInputFromWindow(mDescriptionEditText.getWindowToken(), 0);
					}
				}
			}
		}, 100);
	}
	
	/**
	 * 根据不同的上传状态，改变视频上传的UI
	 * @param viewHolder
	 * @param isUpload 是否处于上传中
	 */
	private void setDescribeLayout(ManualViewHolder viewHolder,boolean isUpload){
		// Two layouts: uploading hides date, duration, size and delete, and shows the status text,
		// progress bar, sent size and total size; otherwise the reverse.
		if (isUpload) {
			viewHolder.mVideoDate.setVisibility(View.GONE);
			viewHolder.mVideoRecordTime.setVisibility(View.GONE);
			viewHolder.mVideoSize.setVisibility(View.GONE);
			viewHolder.mVideoDelete.setVisibility(View.GONE);
			viewHolder.mUploadDescribe.setVisibility(View.VISIBLE);
			viewHolder.mVideoUploadProgress.setVisibility(View.VISIBLE);
			viewHolder.mUploadingProgressTxt.setVisibility(View.VISIBLE);
			viewHolder.mFileSize.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mVideoRecordTime.setVisibility(View.VISIBLE);
			viewHolder.mVideoDelete.setVisibility(View.VISIBLE);
			viewHolder.mVideoDate.setVisibility(View.VISIBLE);
			viewHolder.mVideoSize.setVisibility(View.VISIBLE);
			viewHolder.mUploadDescribe.setVisibility(View.GONE);
			viewHolder.mVideoUploadProgress.setVisibility(View.GONE);
			viewHolder.mUploadingProgressTxt.setVisibility(View.GONE);
			viewHolder.mFileSize.setVisibility(View.GONE);
		}
	}
	
	private void setUploadLabel(ManualViewHolder viewHolder,boolean isUploadDone){
		if(viewHolder.mLabelUploadDone != null){
			if(isUploadDone){
				viewHolder.mLabelUploadDone.setVisibility(View.VISIBLE);
			}else{
				viewHolder.mLabelUploadDone.setVisibility(View.GONE);
			}
		}
	}
	
	private void setUploadSuccessTips(ManualViewHolder viewHolder, boolean isShow){
		if(viewHolder.mUploadSuccessTips != null){
			if(isShow){
				viewHolder.mUploadSuccessTips.setVisibility(View.VISIBLE);
			}else{
				viewHolder.mUploadSuccessTips.setVisibility(View.GONE);
			}
		}
	}
	
	private void setNewVideoLabel(ManualViewHolder viewHolder, boolean isNew){
		if(viewHolder.mLabelNewVideo != null){
			if(isNew){
				viewHolder.mLabelNewVideo.setVisibility(View.VISIBLE);
			}else{
				viewHolder.mLabelNewVideo.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 视频分享
	 * 
	 */
	private void shareVideo(ManualViewHolder viewHolder, VideoInfo videoInfo) {
		
		// Share works as a state machine on uploadState: NULL starts an upload, UPOADING or RESUME
		// pauses it, PAUSE or FAIL tries to resume after a network check, and SUCCESS sends the
		// share.
		switch (videoInfo.uploadState) {
		case NULL:
			upload(videoInfo.localSourceUrl, viewHolder);
			break;
		case UPOADING:
		case RESUME:
			// The button is redrawn as paused before UploaderManager is asked to pause, so the row
			// changes at once on tap.
			resetShareBtn(viewHolder.mVideoShare, UploadState.PAUSE);
			UploaderManager.getInstance().pause(videoInfo.localSourceUrl);
			ReportManager.getInstance().reportData("free_video_upload", "cancel_upload");
			break;
		case PAUSE:
		case FAIL:
			checkNetworkToResumeUploadTask(viewHolder.mVideoShare, videoInfo);
			break;
		case SUCCESS:
			ReportManager.getInstance().reportData("free_video_share", "list_share");
			VideoUtil.sendShareReceiver(mContext, videoInfo);
			break;
		}
	}
	
	/**
	 * 删除本地视频
	 * 
	 * @param position
	 */
	@Override
	public boolean deleteVideo(int position) {
		// The row is removed by the base class first; if that fails, no cache or red-dot state is
		// touched.
		boolean result = super.deleteVideo(position);
		
		if (!result) {
			return false;
		} else {
			VideoInfo videoInfo = localVideoInfos.get(position);
			String videoPath = videoInfo.localSourceUrl;
			// With no videos left, red-dot event 1 is sent at once, whatever is left in the
			// new-label or success-tip caches.
			if(localVideoInfos.size() == 0){//如果视频源数据size为0,那么不论是否存在"NEW"消息,"成功"消息,都移除红点
				BaseRecordTask.getInstance().broadcastRedDotEvent(1);
			}else{
				//1.尝试删除"New"消息，如果存在的话
				String videoId = videoInfo.videoId;
				boolean isNewLabel = VideoMapListCache.isNewVideoLabel(videoPath);
				if(isNewLabel){
					VideoMapListCache.deleteNewVideoLabelListSize(videoPath);
				}
				/*如果新Video缓存列表size为0，同时成功消息提示列表的size也为0,那么红点将不再显示*/
				int newLabelNum = VideoMapListCache.getNewLabelCacheListSize(videoInfo.localSourceUrl);
				// The new-label count is read before the success tip is removed, while the tip
				// count is read after, so only the tip count reflects this deletion.
				boolean isShowUploadSuccessTips = VideoMapListCache.isContainUploadVideoId(videoId);
				//2.尝试删除"成功"消息，如果存在的话
				if(isShowUploadSuccessTips){
					VideoMapListCache.deleteUploadSuccessTipsSize(videoId);
				}
				
				int uploadSuccessTipsNum = VideoMapListCache.getUploadSuccessTipsSize();
				if(uploadSuccessTipsNum == 0 && newLabelNum == 0){
					BaseRecordTask.getInstance().broadcastRedDotEvent(1);
				}
			}
			
		}
		return true;
	}

	
	@Override
	protected void showWifiAlterDialog(final Button shareBtn, final VideoInfo videoInfo, String excessDataSize) {
		SrpUIController.getInstance().showManualAlterWiFiDialog(new ManualAlertWiFiDialog.AlterListener() {
			
			@Override
			public void onStop() {
				ReportManager.getInstance().reportData("free_video_upload", "nowifi_upload", 0);
			}
			
			@Override
			public void onContinue() {
				ReportManager.getInstance().reportData("free_video_upload", "nowifi_upload", 1);
				resumeUploadingVideo(shareBtn, videoInfo.localSourceUrl);
			}
		}, excessDataSize);
	}
	
	/**
	 * 上传操作
	 * @param mVideoPath
	 * @param viewHolder
	 */
	private void upload(final String mVideoPath, final ManualViewHolder viewHolder) {
		
		// The start event is reported before the login check, so it is counted even if the user
		// then cancels login, which reports fail_upload with 204.
		boolean isLogin = QMiApi.isLogined();
		LogUtil.i(TAG, "isLogin："+isLogin);
		ReportManager.getInstance().reportData("free_video_upload", "start_upload");
		if(isLogin){
			LogUtil.i(TAG, "isLogin is true");
			uploadInner(mVideoPath,viewHolder);
		}else{
			QMiLoginManager.getInstance().login(mContext, new LoginCallBack() {
				
				@Override
				public void onLoginSuccess() {
					LogUtil.i(TAG, "onLoginSuccess");	
					uploadInner(mVideoPath,viewHolder);
				}

				@Override
				public void onLoginCancel() {
					ReportManager.getInstance().reportData("free_video_upload", "fail_upload", 204);
					LogUtil.i(TAG , "onLoginCancel====");
					
				}

				@Override
				public void onLoginClose() {
					LogUtil.i(TAG, "onLoginClose====");				
				}
				
			});
		}
	}
	
	private void uploadInner(final String mVideoPath,final ManualViewHolder viewHolder){
		// The size text set by setVideoSize is passed to the mobile-data dialog as the amount of
		// data the upload will use.
		final String fileSize = viewHolder.mVideoSize.getText().toString();
		// Mobile data asks before uploading, Wi-Fi uploads at once, and with neither a toast asks
		// the user to connect.
		if (NetworkUtil.isViaMobile(mContext)) {
			SrpUIController.getInstance().showManualAlterWiFiDialog(new ManualAlertWiFiDialog.AlterListener() {

				@Override
				public void onStop() {
					ReportManager.getInstance().reportData("free_video_upload", "nowifi_upload", 0);
				}

				@Override
				public void onContinue() {
					ReportManager.getInstance().reportData("free_video_upload", "nowifi_upload", 1);
					startUpload(mVideoPath,viewHolder);
				}
			}, fileSize);
		} else if (NetworkUtil.isWifiConnected(mContext)) {
			startUpload(mVideoPath,viewHolder);
		} else {

			SrpUIController.getInstance().showUISRPToast(R.string.toast_please_connect_network);
		}
	}
	
	private void startUpload(String mVideoPath,ManualViewHolder viewHolder){
		// The title currently in the field becomes the upload description; an empty field sends an
		// empty string, not the hint.
		String description = viewHolder.mVideoTitle.getText().toString();
		if (mVideoPath != null) {
			startVideoUpload(mVideoPath, description);
			// The row switches to the uploading layout right after the upload is started, before
			// the first state callback arrives.
			setDescribeLayout(viewHolder, true);
			resetShareBtn(viewHolder.mVideoShare, UploadState.UPOADING);
		}
	}
	
	public void onAttachedToWindow() {
		isOnDetachedFromWindow = false;
	}
	
	/**
	 * Besides blocking pending keyboard runnables, hides the keyboard for the last title field
	 * that was handled.
	 */
	public void onDetachedFromWindow() {
		isOnDetachedFromWindow = true;
		if (mCurEditTitle != null) {
			InputMethodManager imm = (InputMethodManager) mCurEditTitle.getContext().
					getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mCurEditTitle.getWindowToken(), 0);
		}
	}

	@Override
	void onStateChanged(VideoUploaderTask uploadTask, UploadState state, int position) {
		// Positions at or past the list size are ignored. The state is stored on the model before
		// the holder is looked up, so a row that is not bound now still shows it when rebound.
		if(position < localVideoInfos.size()){
			localVideoInfos.get(position).uploadState = state;
			switch (state) {
			case UPOADING:
				// Only UPOADING, SUCCESS and FAIL refresh a holder here; other states are only
				// stored on the model.
				ManualViewHolder viewHolder = getViewHolderByPosision(position,ManualViewHolder.class);
				if(viewHolder != null){
					VideoInfo videoInfo = localVideoInfos.get(position);
					if (videoInfo != null) {
						setDescribeLayout(viewHolder, true);
						viewHolder.mUploadDescribe.setText(mContext.getResources().getString(R.string.uploading));
						viewHolder.mUploadDescribe.setTextColor(mContext.getResources().getColor(R.color.share_type_txt_color));
					}
				}
				break;
			case SUCCESS:
				viewHolder = getViewHolderByPosision(position,ManualViewHolder.class);
				if(viewHolder != null){
					refreshUploaderContentOnSuccess(viewHolder, localVideoInfos.get(position));
				}
				LogUtil.i(TAG, "onUploadSucceed=========");
				break;
			case FAIL:
				viewHolder = getViewHolderByPosision(position,ManualViewHolder.class);
				if(viewHolder != null){
					refreshUploaderContentOnFail(viewHolder);
				}
				LogUtil.i(TAG, "onUploadFail=========");
				break;
			}
		}
	}

	@Override
	void onProgressChanged(VideoUploaderTask uploadTask, long bytesCurrent, long bytesTotal, int percentage, int position) {
		Log.i(TAG, String.format("fileName[%s],sendSize[%d],totalSize[%d],position[%d]",
				uploadTask.uploadFilePath, bytesCurrent, bytesTotal, position));
		// Progress goes through publishProgress, which stores it on the model and updates the row
		// only if a holder is found.
		publishProgress(position, percentage, bytesCurrent);
	}

	@Override
	void onError(VideoUploaderTask uploadTask, int position) {
		// Only the model is marked FAIL; the row shows it the next time it is bound.
		if(position < localVideoInfos.size()){
			localVideoInfos.get(position).uploadState = UploadState.FAIL;
		}		
	}
	
	private void publishProgress(int positionInAdapter,int progress,long sendSize) {
		if(positionInAdapter < localVideoInfos.size()){
			// Saved on the VideoInfo so updateUploadStatus can restore the bar and sent size when
			// the row is rebound.
			localVideoInfos.get(positionInAdapter).progress = progress;
			localVideoInfos.get(positionInAdapter).sendFileSize = sendSize;
			ManualViewHolder viewHolder = getViewHolderByPosision(positionInAdapter,ManualViewHolder.class);
			if(viewHolder != null){
				viewHolder.mVideoUploadProgress.setProgress(progress);
				viewHolder.mUploadingProgressTxt.setText(Utility.Space.getFileSize(sendSize) + "M");
			}
		}
	}

	/**
	 * Adds this list's title, upload and label views to the fields shared through ViewHolder; the
	 * outer adapter sets them directly in createHolder.
	 */
	public static class ManualViewHolder extends ViewHolder{
		private EditText mVideoTitle;
		private TextView mFileSize;//上传文件的总大小
		private TextView mUploadingProgressTxt;
		private TextView mUploadSuccessTips;//视频上传成功提示
		private ImageView mLabelUploadDone;//上传完成的角标
		private ImageView mLabelNewVideo;//新视频角标
	}
}
