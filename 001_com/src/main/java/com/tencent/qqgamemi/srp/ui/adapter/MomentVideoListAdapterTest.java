/*
 * Shows locally recorded videos as list rows and drives each video's cloud upload from the row's
 * share button. createHolder looks up the row views once, and fillHolder redraws a recycled row
 * from its VideoInfo on every bind, picking the status layout and button state from uploadState
 * and wiring the cover, share and delete clicks. The share click acts on the current uploadState:
 * it starts an upload after login and network checks, pauses it, shares the uploaded video, or
 * resumes it. Upload callbacks arrive with a list position, write state and progress into the
 * cached localVideoInfos entry, and redraw the row only when getViewHolderByPosision returns a
 * holder; otherwise the next fillHolder draws from the cache.
 */
package com.tencent.qqgamemi.srp.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.component.ui.widget.image.AsyncMarkImageView;
import com.tencent.component.utils.NetworkUtil;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.UnityMessageEvent;
import com.tencent.qqgamemi.login.LoginCallBack;
import com.tencent.qqgamemi.login.QMiLoginManager;
import com.tencent.qqgamemi.plugin.api.QMiApi;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.aws.upload.UploadState;
import com.tencent.qqgamemi.srp.aws.upload.UploaderManager;
import com.tencent.qqgamemi.srp.aws.upload.VideoUploaderTask;
import com.tencent.qqgamemi.srp.model.VideoInfo;
import com.tencent.qqgamemi.srp.model.VideoMapListCache;
import com.tencent.qqgamemi.srp.ui.AlertWiFiDialog;
import com.tencent.qqgamemi.srp.ui.SrpUIController;
import com.tencent.qqgamemi.srp.ui.VideoDeleteDialog;
import com.tencent.qqgamemi.srp.util.DateUtil;
import com.tencent.qqgamemi.srp.util.Utility;
import com.tencent.qqgamemi.srp.util.VideoUtil;

/**
 * Supplies the row layout, the holder and the upload callback handling for the generic base
 * adapter, typed with MomentViewHolder so holders fetched by position carry the title view.
 */
public class MomentVideoListAdapterTest extends BaseUploaderVideoAdapter<MomentVideoListAdapterTest.MomentViewHolder> {
    /**
     * Tag for every log call made by this adapter.
     */
    private String TAG = "VideoListAdapter";

    /**
     * Used for resources, network checks, login, the share broadcast and the mobile-data dialog
     * flow.
     */
    private Context mContext;

    public MomentVideoListAdapterTest(Context context, ListView listView) {
        super(context, listView);
        this.mContext = context;
    }

    /**
     * Adds only the title view; every other view field used here belongs to the base holder.
     */
    public static class MomentViewHolder extends BaseUploaderVideoAdapter.ViewHolder {
        private TextView mVideoTitle;
    }

    @Override
    int getItemLayout() {
        // This layout must contain every id looked up in createHolder.
        return R.layout.video_list_item;
    }

    @Override
    protected MomentViewHolder createHolder(View convertView) {

        // findViewById returns null for an id missing from the layout, so any such field would
        // later fail with a NullPointerException in fillHolder.
        MomentViewHolder viewHolder = new MomentViewHolder();
        viewHolder.mVideoCover = (AsyncMarkImageView) convertView.findViewById(R.id.video_cover);
        viewHolder.mVideoRecordTime = (TextView) convertView.findViewById(R.id.txt_record_time);
        viewHolder.mVideoTitle = (TextView) convertView.findViewById(R.id.txt_title);
        viewHolder.mVideoSize = (TextView) convertView.findViewById(R.id.txt_total_size);
        viewHolder.mVideoDate = (TextView) convertView.findViewById(R.id.txt_date_time);
        viewHolder.mVideoDelete = (Button) convertView.findViewById(R.id.btn_delete);
        viewHolder.mVideoShare = (Button) convertView.findViewById(R.id.btn_share);
        viewHolder.mUploadDescribe = (TextView) convertView.findViewById(R.id.txt_upload_statu);
        viewHolder.mVideoUploadProgress = (ProgressBar) convertView.findViewById(R.id.upload_progress);
        viewHolder.mVideoLineDriver = convertView.findViewById(R.id.line_driver);
        viewHolder.mMomentLabelNewVideo = (ImageView) convertView.findViewById(R.id.label_new_moment_video);
        return viewHolder;
    }

    @Override
    void fillHolder(final VideoInfo videoInfo, final MomentViewHolder viewHolder,final int position) {
        viewHolder.mVideoCover.setAsyncImageUrl(videoInfo.localSourceUrl);
        viewHolder.mVideoCover.setMarker(R.drawable.videolist_share_play);
        viewHolder.mVideoCover.setMarkerPosition(1);
        viewHolder.mVideoCover.setMarkerVisible(true);
        // Clicking the cover previews the video and hides the label; the cache entry is removed
        // only when it is still flagged, so repeat clicks leave the cache alone.
        viewHolder.mVideoCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //更新显示新视频标签的状态
                previewVideo(videoInfo);
                setNewVideoLabel(viewHolder,false);
                boolean wasNewVideo = VideoMapListCache.isNewVideoLabel(videoInfo.localSourceUrl);
                if(wasNewVideo) { //更新显示新视频标签的列表
                    VideoMapListCache.deleteNewVideoLabelListSize(videoInfo.localSourceUrl);
                }
            }
        });

        viewHolder.mVideoRecordTime.setText(DateUtil.getVideoRecordDuration(videoInfo.playTime));
        String title = videoInfo.fileDesc;
        // A null or empty description falls back to the default title, and the fallback is stored
        // back in fileDesc so later reads of the VideoInfo see the same title shown in the row.
        if (TextUtils.isEmpty(title)) {
            title = QMiCommon.getDefaultVideoTitle();
        }
        viewHolder.mVideoTitle.setText(title);
        videoInfo.fileDesc = title;
        // shareVideo reads this text, including the "M" suffix, back from the view and passes it
        // on as the file size shown by the mobile-data dialog.
        viewHolder.mVideoSize.setText(Utility.Space.getFileSize(videoInfo.fileSize) + "M");
        viewHolder.mVideoDate.setText(DateUtil.getDateFull(videoInfo.date));

        //标识是否为新视频,显示/隐藏新视频标签
        boolean isNewVideo =  VideoMapListCache.isNewVideoLabel(videoInfo.localSourceUrl);
        // Recomputed on every bind because a recycled row may still show the previous video's
        // label.
        setNewVideoLabel(viewHolder,isNewVideo);

        // Each case sets both the layout and the button, because a recycled row keeps the
        // visibility left by the video it showed before. RESUME is drawn like UPOADING, and PAUSE
        // uses the normal info layout.
        switch (videoInfo.uploadState) {
            case NULL:
                setDescribeLayout(viewHolder, false);
                resetShareBtn(viewHolder.mVideoShare, UploadState.NULL);
                break;
            case UPOADING:
            case RESUME:
                viewHolder.mUploadDescribe.setText(mContext.getResources().getString(R.string.upload_describe_content_ing));
                viewHolder.mUploadDescribe.setTextColor(mContext.getResources().getColor(R.color.video_list_discribe_color));
                // The bar starts from the cached progress, which publishProgress keeps current
                // even while the row is off screen.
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
        }

        // Without a login the user is asked to log in first; onLoginSuccess reads
        // videoInfo.uploadState when it runs, not the state at the time of the click.
        viewHolder.mVideoShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isLogin = QMiApi.isLogined();
                if (isLogin) {
                    LogUtil.i(TAG, "isLogin is true");
                    shareVideo(viewHolder, videoInfo, videoInfo.uploadState);
                } else {
                    // Cancelling or closing the login only logs, so the click has no further
                    // effect.
                    QMiLoginManager.getInstance().login(mContext, new LoginCallBack() {

                        @Override
                        public void onLoginSuccess() {
                            LogUtil.i(TAG, "onLoginSuccess ");
                            shareVideo(viewHolder, videoInfo, videoInfo.uploadState);
                        }

                        @Override
                        public void onLoginCancel() {
                            LogUtil.i(TAG, "onLoginCancel ");
                        }

                        @Override
                        public void onLoginClose() {
                            LogUtil.i(TAG, "onLoginClose ");
                        }
                    });
                }
            }
        });

        // The delete dialog is not shown while the preview dialog is open.
        viewHolder.mVideoDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!SrpUIController.getInstance().isPreviewDialogShow()) {
                    SrpUIController.getInstance().showDeleteVideoDialog(new VideoDeleteDialog.DeleteListener() {

                        @Override
                        public void onDelete() {
                            // The upload keyed by the video path is cancelled before the entry at
                            // the position captured during this bind is removed.
                            UploaderManager.getInstance().cancle(videoInfo.localSourceUrl);
                            deleteVideo(position);
                        }
                    });
                }
            }
        });

        // Only the last row hides its divider; the else branch is needed because a recycled row
        // may have hidden it.
        if (position == getCount() - 1) {
            viewHolder.mVideoLineDriver.setVisibility(View.GONE);
        } else {
            viewHolder.mVideoLineDriver.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void showWifiAlterDialog(final Button shareBtn, final VideoInfo videoInfo, String excessDataSize) {
        SrpUIController.getInstance().showAlterWiFiDialog(new AlertWiFiDialog.AlterListener() {
            @Override
            public void onStop() {
                //上报数据:区分是否继续wifi上传
                ReportManager.getInstance().reportData("video_upload", "nowifi_upload", 0);
            }

            @Override
            public void onContinue() {
                //上报数据:区分是否继续wifi上传
                ReportManager.getInstance().reportData("video_upload", "nowifi_upload", 1);
                resumeUploadingVideo(shareBtn,videoInfo.localSourceUrl);
                resetShareBtn(shareBtn, UploadState.UPOADING);
            }
        }, excessDataSize);
    }

    /*************************************************************
     *			the code manage visualization of data and UI
     *************************************************************/

    //上传成功刷新adapter
    private void refreshUploaderContentOnSuccess(MomentViewHolder viewHolder, VideoInfo videoInfo) {
        // Shows the normal info layout, sets the button to its shared state, updates cloud info
        // from the cache where needed, passes the video id to UnityMessageEvent and hides the
        // new-video label.
        setDescribeLayout(viewHolder, false);
        resetShareBtn(viewHolder.mVideoShare, UploadState.SUCCESS);
        updateVideoCloudInfoBasedCachedVideoInfoIfNecessary(videoInfo);
        UnityMessageEvent.shareVideoUrlByVideoId(videoInfo.videoId);
        setNewVideoLabel(viewHolder,false);
    }

    //上传进度发生改变刷新adapter
    private void refreshUploaderContentProgressChanged(MomentViewHolder viewHolder, int progress) {
        // Only the bar value changes; which layout is visible is left as set by the last state
        // change.
        viewHolder.mVideoUploadProgress.setProgress(progress);
    }

    //上传失败刷新adapter
    private void refreshUploaderContentOnFail(MomentViewHolder viewHolder) {
        // A failed upload shows the retry text in the status layout, in place of date, duration,
        // size and delete, and puts the button in its FAIL state.
        viewHolder.mUploadDescribe.setText(mContext.getResources().getString(R.string.upload_describe_content_retry));
        viewHolder.mUploadDescribe.setTextColor(mContext.getResources().getColor(R.color.video_list_net_try_color));
        setDescribeLayout(viewHolder, true);
        resetShareBtn(viewHolder.mVideoShare, UploadState.FAIL);
    }

    /**
     * Picks the action from the given state. For example, with NULL the row title and size text
     * are read, the button turns to uploading and upload() runs; with UPOADING or RESUME the
     * button turns to paused and the task for the path is paused.
     */
    private void shareVideo(MomentViewHolder viewHolder, VideoInfo videoInfo, UploadState state) {
        switch (state) {
            case NULL:
                String description = viewHolder.mVideoTitle.getText().toString();
                String fileSize = viewHolder.mVideoSize.getText().toString();
                resetShareBtn(viewHolder.mVideoShare, UploadState.UPOADING);
                upload(videoInfo.localSourceUrl, fileSize, description);
                break;
            case UPOADING:
            case RESUME:
                resetShareBtn(viewHolder.mVideoShare, UploadState.PAUSE);
                UploaderManager.getInstance().pause(videoInfo.localSourceUrl);
                break;
            case SUCCESS:
                //上报数据:开始分享上传成功的视频
                ReportManager.getInstance().reportData("video_share", "list_share");
                // Only SUCCESS sends the share broadcast, carrying the whole VideoInfo.
                VideoUtil.sendShareReceiver(mContext, videoInfo);
                break;
            case PAUSE:
            case FAIL:
                //不同网络情况下面的继续上传逻辑
                checkNetworkToResumeUploadTask(viewHolder.mVideoShare, videoInfo);
                // The button is set to uploading here only on Wi-Fi; on mobile data it changes
                // when the user continues in the dialog.
                if (!NetworkUtil.isViaMobile(mContext) && NetworkUtil.isWifiConnected(mContext)) {
                    resetShareBtn(viewHolder.mVideoShare, UploadState.UPOADING);
                }
                break;
        }
    }

    //新视频标签的隐藏和显示
    private void setNewVideoLabel(MomentViewHolder viewHolder, boolean isNewVideo) {
        // GONE rather than INVISIBLE, so a hidden label takes no space in the row.
        if (isNewVideo) {
            viewHolder.mMomentLabelNewVideo.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mMomentLabelNewVideo.setVisibility(View.GONE);
        }

    }

    /**
     * Switches between two layouts: true shows the status text and progress bar in place of date,
     * duration, size and delete; false does the reverse. Cover and title are never touched here.
     */
    private void setDescribeLayout(MomentViewHolder viewHolder, boolean bUploading) {
        if (bUploading) {
            viewHolder.mVideoDate.setVisibility(View.GONE);
            viewHolder.mVideoRecordTime.setVisibility(View.GONE);
            viewHolder.mVideoSize.setVisibility(View.GONE);
            viewHolder.mVideoDelete.setVisibility(View.GONE);
            viewHolder.mUploadDescribe.setVisibility(View.VISIBLE);
            viewHolder.mVideoUploadProgress.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mVideoRecordTime.setVisibility(View.VISIBLE);
            viewHolder.mVideoDelete.setVisibility(View.VISIBLE);
            viewHolder.mVideoDate.setVisibility(View.VISIBLE);
            viewHolder.mVideoSize.setVisibility(View.VISIBLE);
            viewHolder.mUploadDescribe.setVisibility(View.GONE);
            viewHolder.mVideoUploadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * The start event is reported on every call, before the login check. Cancelling the login
     * reports failure code 204, while closing it only logs.
     */
    private void upload(final String mVideoPath, final String fileSize, final String description) {

        boolean isLogin = QMiApi.isLogined();
        LogUtil.i(TAG, "isLogin：" + isLogin);

        //上报数据:开始上传
        ReportManager.getInstance().reportData("video_upload", "start_upload");

        if (isLogin) {
            LogUtil.i(TAG, "isLogin is true");
            uploadInner(mVideoPath, fileSize, description);
        } else {
            QMiLoginManager.getInstance().login(mContext, new LoginCallBack() {

                @Override
                public void onLoginSuccess() {
                    LogUtil.i(TAG, "onLoginSuccess");
                    uploadInner(mVideoPath, fileSize, description);

                }

                @Override
                public void onLoginCancel() {
                    //上报数据:上传失败,原因为取消登入
                    ReportManager.getInstance().reportData("video_upload", "fail_upload", 204);
                    LogUtil.i(TAG, "onLoginCancel====");
                }

                @Override
                public void onLoginClose() {
                    LogUtil.i(TAG, "onLoginClose====");
                }

            });
        }
    }

    private void uploadInner(final String mVideoPath, final String fileSize, final String description) {
        // Mobile data is checked before Wi-Fi, so when both report true the dialog is shown.
        // Continue starts the upload; Stop starts nothing. With neither network only a toast
        // appears and no upload starts.
        if (NetworkUtil.isViaMobile(mContext)) {
            SrpUIController.getInstance().showAlterWiFiDialog(new AlertWiFiDialog.AlterListener() {
                @Override
                public void onStop() {
                    //上报数据:区分是否继续wifi上传
                    ReportManager.getInstance().reportData("video_upload", "nowifi_upload", 0);
                }

                @Override
                public void onContinue() {
                    //上报数据:区分是否继续wifi上传
                    ReportManager.getInstance().reportData("video_upload", "nowifi_upload", 1);
                    startVideoUpload(mVideoPath,description);
                }
            }, fileSize);
        } else if(NetworkUtil.isWifiConnected(mContext)){
            startVideoUpload(mVideoPath,description);
        }else {//提示网络不可用
            SrpUIController.getInstance().showUISRPToast("请连接网络！");
        }
    }

    @Override
    void onStateChanged(VideoUploaderTask videoUploaderTask, UploadState state,int position) {
        if (position < localVideoInfos.size()) {
            localVideoInfos.get(position).uploadState = state;
            switch (state) {
                case UPOADING:
                    // A null holder leaves the row to be drawn from the cache on the next bind.
                    MomentViewHolder momentViewHolder = getViewHolderByPosision(position, MomentViewHolder.class);
                    if (momentViewHolder != null) {
                        VideoInfo videoInfo = localVideoInfos.get(position);
                        if (videoInfo != null) {
                            // The button is not changed here; it was already set by the share
                            // click or the dialog.
                            momentViewHolder.mUploadDescribe.setText(mContext.getResources().getString(R.string.upload_describe_content_ing));
                            momentViewHolder.mUploadDescribe.setTextColor(mContext.getResources().getColor(R.color.video_list_discribe_color));
                            setDescribeLayout(momentViewHolder, true);
                        }
                    }
                    break;
                case FAIL:
                    MomentViewHolder momentViewHolder2 = getViewHolderByPosision(position, MomentViewHolder.class);
                    if (momentViewHolder2 != null) {
                        refreshUploaderContentOnFail(momentViewHolder2);
                    }
                    LogUtil.i(TAG, "onUploadFail=========");
                    break;
                case SUCCESS:
                    MomentViewHolder momentViewHolder3 = getViewHolderByPosision(position, MomentViewHolder.class);
                    if (momentViewHolder3 != null) {
                        refreshUploaderContentOnSuccess(momentViewHolder3, localVideoInfos.get(position));
                    }
                    LogUtil.i(TAG, "onUploadSucceed=========");
                    break;
            }
        }
    }

    @Override
    void onProgressChanged(VideoUploaderTask videoUploaderTask, long bytesCurrent, long bytesTotal, int percentage,int position) {
        // Only the percentage is used; the byte counts are ignored.
        publishProgress(position, percentage);
    }
    @Override
    void onError(VideoUploaderTask videoUploaderTask, int position) {
        // Marks the entry FAIL in the cache without redrawing, so the retry layout appears on the
        // row's next bind.
        if (position < localVideoInfos.size()) {
            localVideoInfos.get(position).uploadState = UploadState.FAIL;
        }
    }

    /**
     * Example: percentage 42 for position 3 in a five-item list stores progress 42 and sets a
     * bound holder's bar to 42; position 5 or higher is ignored.
     */
    private void publishProgress(int positionInAdapter, int progress) {
        if (positionInAdapter < localVideoInfos.size()) {
            localVideoInfos.get(positionInAdapter).progress = progress;// 缓存更新一次进度

            MomentViewHolder momentViewHolder = getViewHolderByPosision(positionInAdapter, MomentViewHolder.class);
            if (momentViewHolder != null) {
                refreshUploaderContentProgressChanged(momentViewHolder, progress);
            }

        }
    }
}
