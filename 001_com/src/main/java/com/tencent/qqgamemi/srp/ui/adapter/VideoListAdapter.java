/*
 * Backs a list of locally recorded videos, one row per VideoInfo, with cover, duration, title,
 * size, date, a "new" label, share and delete buttons, and an upload progress area that replaces
 * the file details while a task is active. The caller supplies rows through setLocalVideoInfos and
 * current upload tasks through updateUploaVideoInfos, and tasks are matched to rows by file path.
 * getView binds each row through fillHolder, whose step order matters because setDescribeLayout
 * reads view tags written by setShareView and setVideoShareStatus. The share button's tag holds
 * the row's upload status, and shareVideo switches on it to start, pause or resume an upload, or
 * to toggle the row's inline share panel. Upload callbacks touch a row only while its holder is
 * still bound to the task that fired them.
 */
package com.tencent.qqgamemi.srp.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.component.net.http.upload.IUploadTaskCallback;
import com.tencent.component.net.http.upload.UploadTask;
import com.tencent.component.ui.widget.image.AsyncMarkImageView;
import com.tencent.component.utils.NetworkUtil;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.login.LoginCallBack;
import com.tencent.qqgamemi.login.QMiLoginManager;
import com.tencent.qqgamemi.plugin.api.QMiApi;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.http.upload.VideoUploadManager;
import com.tencent.qqgamemi.srp.http.upload.VideoUploadTask;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.cache.VideoMapListCache;
import com.tencent.qqgamemi.srp.ui.AlertWiFiDialog;
import com.tencent.qqgamemi.srp.ui.ShareVideoProgressDialog;
import com.tencent.qqgamemi.srp.ui.SrpUIController;
import com.tencent.qqgamemi.srp.ui.WarnDialog;
import com.tencent.qqgamemi.srp.ui.component.NoMultiClickListener;
import com.tencent.qqgamemi.srp.ui.component.ShareView;
import com.tencent.qqgamemi.srp.util.DateUtil;
import com.tencent.qqgamemi.srp.util.PathUtil;
import com.tencent.qqgamemi.srp.util.Utility;
import com.tencent.qqgamemi.srp.util.VideoThumbUtil;
import com.tencent.qqgamemi.srp.util.VideoUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 本地视频列表界面的适配器
 */
public class VideoListAdapter extends BaseAdapter {
    private String TAG = "VideoListAdapter";
    /**
     * Held by reference, not copied, so deleteVideo and cleanVideos change the caller's list
     * directly.
     */
    private List<VideoInfo> localVideoInfos;
    private Context mContext;
    /**
     * Keyed by each task's uploadFilePath and looked up in fillHolder with a row's localSourceUrl,
     * so a row shows progress only when the two paths are equal.
     */
    private Map<String, VideoUploadTask> uploadTasks = new HashMap<String, VideoUploadTask>();
    /**
     * Holds at most one entry, because shareVideo clears it before putting; the value is whether
     * that row's share panel was visible at the moment of the tap, so the next bind flips the
     * panel.
     */
    private Map<String, Boolean> curShareFileMap = new HashMap<String, Boolean>();
    /**
     * Remaining upload size in the units returned by Utility.Space.getFileSize, shared by all
     * rows; shareVideo and the progress callbacks write it, and checkNetworkToResumeUploadTask
     * shows it in the mobile-network dialog.
     */
    private double mExcessDataSize;


    public VideoListAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Only stores the reference; nothing is redrawn until the caller calls notifyDataSetChanged.
     */
    public void setLocalVideoInfos(List<VideoInfo> owerUpdatedVideoInfos) {
        localVideoInfos = owerUpdatedVideoInfos;
    }

    /**
     * A null list leaves the previous map and skips the refresh; tasks that are not
     * VideoUploadTask are dropped, and if two tasks share a path the later one wins.
     */
    public void updateUploaVideoInfos(List<UploadTask> taskInfos) {
        if (taskInfos != null) {
            uploadTasks.clear();
            for (UploadTask task : taskInfos) {
                if (task instanceof VideoUploadTask) {
                    uploadTasks.put(task.uploadFilePath, (VideoUploadTask) task);
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows until setLocalVideoInfos is
        // called.
        return localVideoInfos == null ? 0 : localVideoInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return localVideoInfos == null ? null : localVideoInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so after a deletion the same id refers to a different video.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Holder creation and the cover click listener happen only when a fresh view is inflated;
        // recycled views keep both and are rebound below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.video_list_item, null);

            ViewHolder viewHolder = new ViewHolder();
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

            viewHolder.mShareView = (ShareView) convertView.findViewById(R.id.shareView);
            viewHolder.mContentBar = convertView.findViewById(R.id.content_bar);
            viewHolder.mMomentLabelNewVideo = (ImageView) convertView.findViewById(R.id.label_new_moment_video);
            viewHolder.mShareView.initSingleShareViewWithLink();

            // Position and holder are read from tags that setVideoCover rewrites on every bind, so
            // a recycled view reports the row it currently shows rather than the one it was
            // inflated for.
            viewHolder.mVideoCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object pos = v.getTag(R.id.tag_List_position);
                    Object viewHolderObj = v.getTag(R.id.tag_list_holder);
                    if (pos != null && viewHolderObj != null) {
                        int position = (Integer) pos;
                        final ViewHolder viewHolder = (ViewHolder) viewHolderObj;
                        VideoInfo videoInfo = localVideoInfos.get(position);
                        previewVideo(videoInfo);
                        // The label is hidden at once and the cache flag is then cleared, so the
                        // next bind of this row reads false and keeps it hidden.
                        setNewVideoLabel(viewHolder, false);

                        boolean isNewLabel = VideoMapListCache.isNewVideoLabel(videoInfo.localSourceUrl);
                        if (isNewLabel) {
                            VideoMapListCache.deleteNewVideoLabelListSize(videoInfo.localSourceUrl);
                        }
                    }
                }
            });
            convertView.setTag(viewHolder);
        }

        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        // With no list set, the recycled or fresh view is returned without binding any data.
        if (localVideoInfos != null) {
            final VideoInfo videoInfo = localVideoInfos.get(position);
            fillHolder(videoInfo, viewHolder, position);
        }
        return convertView;
    }


    /**
     * Order matters: setShareView and setVideoShareStatus write the view tags that
     * setDescribeLayout unboxes, and mBoundTask must be set before updateUploadStatus installs
     * callbacks that compare against it.
     */
    private void fillHolder(final VideoInfo videoInfo, final ViewHolder viewHolder, final int position) {

        //填充视频缩略图
        setVideoCover(videoInfo, viewHolder, position);
        //填充视频录制时间
        setVideoRecordTime(videoInfo, viewHolder);
        //填充视频标题
        setVideoTitle(videoInfo, viewHolder);
        //分享视图展示
        setShareView(videoInfo, viewHolder);
        //填充视频文件大小
        setVideoFileSize(videoInfo, viewHolder);
        //填充视频录制日期
        setVideoDate(videoInfo, viewHolder);
        //设置视频分享状态
        setVideoShareStatus(videoInfo, viewHolder);
        //设置是否是新增视频，需要加上new标签
        boolean isNewVideo = VideoMapListCache.isNewVideoLabel(videoInfo.localSourceUrl);
        // The new label comes from VideoMapListCache each bind, not from the VideoInfo, so
        // clearing the cache entry is enough to hide it.
        setNewVideoLabel(viewHolder, isNewVideo);

        //设置是否是进度条。
        setDescribeLayout(viewHolder, false);

        // Resets the row to the file-details layout first, so a recycled view that showed an
        // upload does not keep its progress bar when this row has no task.
        final VideoUploadTask task = uploadTasks.get(videoInfo.localSourceUrl);
        viewHolder.mBoundTask = task;
        //设置视频分享按钮
        setVideoShareClickListener(videoInfo, viewHolder, task);
        //设置删除按钮
        setDeleteVideoListener(viewHolder, videoInfo, position, task);
        //设置是否是进度条。
        updateUploadStatus(viewHolder, task);

        //设置视频分割线
        setVideoLineDivider(viewHolder, position);
    }

    /**
     * 填充视频缩略图
     */
    private void setVideoCover(final VideoInfo videoInfo, final ViewHolder viewHolder, final int position) {
        // The two tags feed the cover click listener created in getView; they are overwritten on
        // every bind so a reused view always points at the current position.
        if (viewHolder.mVideoCover != null) {
            viewHolder.mVideoCover.setTag(R.id.tag_List_position, position);
            viewHolder.mVideoCover.setTag(R.id.tag_list_holder, viewHolder);
            viewHolder.mVideoCover.setAsyncImageUrl(videoInfo.picUrl);
            viewHolder.mVideoCover.setMarker(R.drawable.videolist_share_play);
            viewHolder.mVideoCover.setMarkerPosition(1);
            viewHolder.mVideoCover.setMarkerVisible(true);
        }
    }

    /**
     * 填充视频录制时间
     */
    private void setVideoRecordTime(VideoInfo videoInfo, ViewHolder viewHolder) {
        if (viewHolder.mVideoRecordTime != null) {
            // playTime is formatted by DateUtil into the duration text shown over the cover.
            String second = DateUtil.getVideoRecordDuration(videoInfo.playTime);
            viewHolder.mVideoRecordTime.setText(second);
        }
    }

    /**
     * 填充视频标题
     */
    private void setVideoTitle(VideoInfo videoInfo, ViewHolder viewHolder) {
        if (viewHolder.mVideoTitle != null) {
            String describe = videoInfo.fileDesc;
            // An empty or null fileDesc is replaced with a default title built from the
            // describe_video format and QMiCommon.getMomentTitle().
            if (TextUtils.isEmpty(describe)) {
                describe = String.format(mContext.getResources().getString(R.string.describe_video), QMiCommon.getMomentTitle());
            }
            viewHolder.mVideoTitle.setText(describe);
            // The default is written back into the list item, and the title TextView is later read
            // by startUpload as the upload description.
            videoInfo.fileDesc = describe;
        }

    }

    /**
     * 分享视图展示
     */
    private void setShareView(final VideoInfo videoInfo, final ViewHolder viewHolder) {
        // Only the row whose path is in curShareFileMap can show the share panel; every other row
        // shows the content bar.
        if (viewHolder.mShareView != null && viewHolder.mContentBar != null) {
            boolean isShareVisiable = true;
            // The stored value is the panel's visibility before the tap, so true hides the panel
            // and shows the content bar, and false does the reverse; the panel toggles on each tap
            // of a shared row.
            if (curShareFileMap.containsKey(videoInfo.localSourceUrl)) {
                isShareVisiable = curShareFileMap.get(videoInfo.localSourceUrl);
                viewHolder.mShareView.setVisibility(isShareVisiable ? View.GONE : View.VISIBLE);
                viewHolder.mContentBar.setVisibility(!isShareVisiable ? View.GONE : View.VISIBLE);
            } else {
                viewHolder.mShareView.setVisibility(View.GONE);
                viewHolder.mContentBar.setVisibility(View.VISIBLE);
            }
            // This Boolean tag is read in setDescribeLayout; it is true for rows with no map
            // entry, which gives them the default share button look.
            viewHolder.mShareView.setTag(isShareVisiable);
            viewHolder.mShareView.setOnShareClickListener(new ShareView.OnShareClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked child's view id is used directly as the share type for both the
                    // report and VideoUtil.shareToScene.
                    int shareType = v.getId();
                    int videoType;
                    // 2 为小视频，1 为普通视频
                    if (PathUtil.isSmallVideo(videoInfo.localSourceUrl)) {
                        videoType = 2;
                    } else {
                        videoType = 1;
                    }
                    //小视频以分享类型4分享时，按类型8上报
                    if (shareType == 4 && videoType == 2) {
                        ReportManager.getInstance().reportDataWithVid(videoInfo.videoId, "video_share", "share", 8);
                    } else {
                        ReportManager.getInstance().reportDataWithVid(videoInfo.videoId, "video_share", "share", shareType);
                    }

                    // The callbacks drive the progress dialog only for videoType 2; a failure of
                    // either type still shows the retry toast.
                    VideoUtil.shareToScene(mContext, videoInfo, shareType, videoType, new VideoUtil.VideoShareCallback() {
                        @Override
                        public void onPrepare(int shareType, int videoType) {
                            if (videoType == 2) {
                                ShareVideoProgressDialog.ClosedListener listener = new ShareVideoProgressDialog.ClosedListener() {
                                    @Override
                                    public void onClose() {
                                        // Closing the progress dialog by hand cancels the share
                                        // running for this file path.
                                        VideoUtil.cancelCurrentShare(mContext, videoInfo.localSourceUrl);
                                    }
                                };
                                SrpUIController.getInstance().showSmallVideoProgressDialog(mContext, listener);

                            }
                        }

                        @Override
                        public void onSuccess(int shareType, int videoType) {
                            if (videoType == 2) {
                                SrpUIController.getInstance().dismissSmallVideoProgressDialog();
                            }
                        }

                        @Override
                        public void onFail(int shareType, int videoType) {
                            if (videoType == 2) {
                                SrpUIController.getInstance().dismissSmallVideoProgressDialog();
                            }
                            SrpUIController.getInstance().showUISRPToast("分享失败，请重试！");
                        }
                    });

                    // The list is refreshed straight after the share request is made, without
                    // waiting for any callback.
                    notifyDataSetChanged();
                }

            });

        }


    }

    /**
     * 填充视频文件大小
     */
    private void setVideoFileSize(VideoInfo videoInfo, ViewHolder viewHolder) {
        if (viewHolder.mVideoSize != null) {
            // This text, such as "12.5M", is later read back by uploadInner and shown in the
            // mobile-network warning.
            String videoSize = Utility.Space.getFileSize(videoInfo.fileSize) + "M";
            viewHolder.mVideoSize.setText(videoSize);
        }
    }

    /**
     * 填充视频录制日期
     */
    private void setVideoDate(VideoInfo videoInfo, ViewHolder viewHolder) {
        if (viewHolder.mVideoDate != null) {
            viewHolder.mVideoDate.setText(DateUtil.getDateFull(videoInfo.date));
        }
    }

    /**
     * 设置视频分享状态
     */
    private void setVideoShareStatus(VideoInfo videoInfo, ViewHolder viewHolder) {
        if (viewHolder.mVideoShare != null) {
            viewHolder.mVideoShare.setText(mContext.getResources().getString(R.string.share_content));
            // If the cache holds upload info for this path, its videoId and shared flag are copied
            // into the row item and the status tag becomes 4; otherwise the tag is 0.
            // updateUploadStatus may overwrite the tag with a live task's status later in
            // fillHolder.
            VideoInfo cacheVideoInfo = VideoMapListCache.getVideoUploadInfoByPath(videoInfo.localSourceUrl);
            if (cacheVideoInfo != null) {
                videoInfo.videoId = cacheVideoInfo.videoId;
                videoInfo.shared = cacheVideoInfo.shared;
                viewHolder.mVideoShare.setTag(4);
            } else {
                viewHolder.mVideoShare.setTag(0);
            }
        }
    }

    /**
     * 为分享按钮添加事件监听
     */
    private void setVideoShareClickListener(final VideoInfo videoInfo, final ViewHolder viewHolder, final VideoUploadTask task) {
        if (viewHolder.mVideoShare != null) {
            // Sharing requires login; when not logged in, shareVideo runs only after
            // onLoginSuccess, using the holder and task captured when the row was bound.
            viewHolder.mVideoShare.setOnClickListener(new NoMultiClickListener() {
                @Override
                public void onNoMultiClick(View v) {
                    boolean isLogin = QMiApi.isLogined();
                    if (isLogin) {
                        LogUtil.i(TAG, "isLogin is true");
                        shareVideo(viewHolder, videoInfo, task);
                    } else {
                        QMiLoginManager.getInstance().login(mContext, new LoginCallBack() {
                            @Override
                            public void onLoginSuccess() {
                                LogUtil.i(TAG, "onLoginSuccess ");
                                shareVideo(viewHolder, videoInfo, task);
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
        }

    }

    /**
     * 添加删除监听事件
     */
    private void setDeleteVideoListener(ViewHolder viewHolder, final VideoInfo videoInfo, final int position, final VideoUploadTask task) {
        if (viewHolder.mVideoDelete != null) {
            viewHolder.mVideoDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while the preview dialog is showing.
                    if (!SrpUIController.getInstance().isPreviewDialogShow()) {
                        SrpUIController.getInstance().showDeleteVideoWarn(mContext, new WarnDialog.PositiveListener() {
                            @Override
                            public void onClick() {
                                // After confirmation any running task for the row is cancelled
                                // before the file is removed; the position is the one captured at
                                // bind time.
                                if (task != null) {
                                    task.cancle();
                                }
                                deleteVideo(position);
                            }
                        }, videoInfo.fileName);
                    }

                }
            });
        }
    }

    /**
     * 更新视频上传信息，如上传状态，信息等
     */
    private void updateUploadStatus(final ViewHolder viewHolder, final VideoUploadTask task) {
        // Without a task, or without the upload views, the row keeps the file-details layout that
        // fillHolder set just before.
        if (task != null && viewHolder.mUploadDescribe != null && viewHolder.mVideoUploadProgress != null) {
            LogUtil.i(TAG, "task has " + task.uploadFilePath);
            // The bar starts from the task's current sent size, so a rebound row shows progress at
            // once instead of waiting for the next callback.
            updateProgressInfo(viewHolder.mVideoUploadProgress, task.getSentFileSize(), task.fileSize);
            setDescribeLayout(viewHolder, true);
            // updateStatusDatas may switch the layout back to file details, as it does for status
            // 2 and 4.
            updateStatusDatas(mContext, viewHolder, task.getTaskStatus());

            final VideoUploadTask boundTask = task;
            // Assigning the callback replaces whatever an earlier bind installed, so only the most
            // recent holder bound to this task receives events.
            task.uploadTaskCallback = new IUploadTaskCallback() {
                //更新进度条
                @Override
                public void onUploadProgress(UploadTask task, final long totalSize, final long sentDataSize) {
                    QMiCommon.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            // Recycling may have rebound this holder to another row or task; the
                            // identity check drops such stale updates so one row's upload never
                            // paints another row.
                            if (viewHolder.mBoundTask != boundTask) {
                                return;
                            }
                            updateProgressInfo(viewHolder.mVideoUploadProgress, sentDataSize, totalSize);
                            // Example: total 30 and sent 12 in getFileSize units leave 18, which a
                            // later resume prompt shows as "18.00M"; the field is shared, so the
                            // last event from any task wins.
                            mExcessDataSize = Utility.Space.getFileSize(totalSize) - Utility.Space.getFileSize(sentDataSize);
                        }
                    });

                }

                @Override
                public void onUploadSucceed(UploadTask task, Object result) {
                    LogUtil.i(TAG, "onUploadSucceed=========");
                }

                @Override
                public void onUploadError(UploadTask task, int errorCode, String errorMsg) {
                    LogUtil.d(TAG, "uploadError=" + errorCode + "<<<<" + errorMsg);
                    QMiCommon.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (viewHolder.mBoundTask != boundTask) {
                                return;
                            }
                            // An error only changes the description text and colour; the status
                            // tag is left for onUploadStateChange to update.
                            viewHolder.mUploadDescribe.setText(mContext.getResources().getString(R.string.upload_describe_content_retry));
                            viewHolder.mUploadDescribe.setTextColor(mContext.getResources().getColor(R.color.video_list_net_try_color));
                        }
                    });

                }

                @Override
                public void onUploadStateChange(UploadTask task, final int taskStatus) {
                    QMiCommon.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (viewHolder.mBoundTask != boundTask) {
                                return;
                            }
                            updateStatusDatas(mContext, viewHolder, taskStatus);
                        }
                    });
                }
            };
        }
    }

    /**
     * 设置分割线
     */
    private void setVideoLineDivider(ViewHolder viewHolder, int position) {
        if (viewHolder.mVideoLineDriver != null) {
            // Example: with five rows, position 4 is last and hides its divider, and positions 0
            // to 3 show theirs.
            if (position == getCount() - 1) {
                viewHolder.mVideoLineDriver.setVisibility(View.GONE);
            } else {
                viewHolder.mVideoLineDriver.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 预览视频
     */
    private void previewVideo(VideoInfo videoInfo) {
        // A null item or a zero file size gives a toast instead of the preview dialog.
        if (videoInfo != null && videoInfo.fileSize != 0) {
            SrpUIController.getInstance().showPreviewDialog(2, videoInfo.localSourceUrl);
        } else {
            SrpUIController.getInstance().showUISRPToast(R.string.toast_vedio_no_content);
        }
    }


    /**
     * 分享按钮的点击事件
     */
    private void shareVideo(ViewHolder viewHolder, final VideoInfo videoInfo, final VideoUploadTask task) {
        // The tag is the status from setVideoShareStatus or updateStatusDatas, so this switch
        // follows the row's last bound or reported state.
        final int status = (Integer) viewHolder.mVideoShare.getTag();
        // Example: file size 20 with 5 already sent leaves 15; with no task or status 0 the whole
        // 20 is kept.
        if (task != null && status != 0) {
            mExcessDataSize = Utility.Space.getFileSize(videoInfo.fileSize) - Utility.Space.getFileSize(task.getSentFileSize());
        } else {
            mExcessDataSize = Utility.Space.getFileSize(videoInfo.fileSize);
        }
        switch (status) {
            case 0://未分享
                upload(videoInfo.localSourceUrl, viewHolder);
                break;
            case 1://正在分享
            case 3://正在分享
                if (task != null) {
                    // Status 1 and 3 both pause the task, but only status 3 reports cancel_upload.
                    task.pause();
                    if (status == 3) {
                        ReportManager.getInstance().reportData("video_upload", "cancel_upload");
                    }
                }
                break;
            case 2://暂停分享
            case 5://分享失败
                // Status 2 and 5 resume the same task after checking the network, rather than
                // starting a new upload.
                checkNetworkToResumeUploadTask(task);
                break;
            case 4://分享成功
                // The panel's current visibility is stored and the map cleared, so on the refresh
                // this row's panel toggles and any other open panel closes.
                boolean shareVisible = viewHolder.mShareView.getVisibility() == View.VISIBLE ? true : false;
                curShareFileMap.clear();
                curShareFileMap.put(videoInfo.localSourceUrl, shareVisible);
                ReportManager.getInstance().reportData("video_share", "list_share");
                notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * 检测网络继续上传视频
     */
    private void checkNetworkToResumeUploadTask(final VideoUploadTask task) {
        // Example: 14.996 rounds half-up at two places to "15.00M", the size shown in the
        // mobile-data dialog.
        BigDecimal big = new BigDecimal(mExcessDataSize);
        String fileSize = big.setScale(2, BigDecimal.ROUND_HALF_UP) + "M";
        // Mobile data is checked before Wi-Fi; with neither, only a toast is shown and the task
        // stays paused.
        if (NetworkUtil.isViaMobile(mContext)) { //2g,3g,4g网络
            SrpUIController.getInstance().showAlterWiFiDialog(new AlertWiFiDialog.AlterListener() {
                @Override
                public void onStop() {
                    ReportManager.getInstance().reportData("video_upload", "nowifi_upload", 0);
                }

                @Override
                public void onContinue() {
                    ReportManager.getInstance().reportData("video_upload", "nowifi_upload", 1);
                    if (task != null) {
                        task.resume();
                    }

                }
            }, fileSize);
        } else if (NetworkUtil.isWifiConnected(mContext)) {  //wifi网络
            if (task != null) {
                task.resume();
            }
        } else {
            SrpUIController.getInstance().showUISRPToast(R.string.toast_please_connect_network);
        }
    }

    /**
     * 设置视频是否是新录的，new标签的展示问题
     */
    private void setNewVideoLabel(ViewHolder viewHolder, boolean flag) {
        // Only toggles visibility; the cache flag that decides it on the next bind is changed
        // elsewhere.
        if (viewHolder.mMomentLabelNewVideo != null) {
            if (flag) {
                viewHolder.mMomentLabelNewVideo.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mMomentLabelNewVideo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置显示进度条时的样式
     */
    private void setDescribeLayout(ViewHolder viewHolder, boolean isProgressBar) {
        // Switches the row between the progress layout and the file-details layout, then restyles
        // the share button.
        if (isProgressBar) {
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
        // Both tags are unboxed here, so they must be set before this runs, which is why
        // fillHolder binds share view and share status first.
        int taskStatus = (Integer) viewHolder.mVideoShare.getTag();

        boolean shareVisiable = (Boolean) viewHolder.mShareView.getTag();
        // For status 4 the button follows the panel: with the panel marked open (tag false) it
        // gets the blue style and the share_content_pause text; otherwise yellow with
        // share_content.
        if (taskStatus == 4) {
            //已分享成功，按钮随分享视图的展开状态切换
            resetShareBtn(viewHolder.mVideoShare, !shareVisiable);
        } else {
            resetShareBtnStatus(viewHolder.mVideoShare, isProgressBar);
        }
    }

    /**
     * 设置分享状态按钮的样式
     */
    private void resetShareBtnStatus(Button btn, boolean isProgressBar) {
        // Blue while an upload is shown in progress, yellow otherwise.
        btn.setBackgroundResource(isProgressBar ? R.drawable.upload_share_bluebtn : R.drawable.upload_share_yellowbtn);
    }

    /**
     * 重置分享按钮状态
     */
    private void resetShareBtn(Button btn, boolean isProgressBar) {
        resetShareBtnStatus(btn, isProgressBar);
        // The text is picked from the same flag as the background, so style and label always
        // change together.
        int id = isProgressBar ? R.string.share_content_pause : R.string.share_content;
        String content = mContext.getResources().getString(id);
        btn.setText(content);
    }

    /**
     * 更新上传状态
     */
    public void updateStatusDatas(Context mContext, ViewHolder viewHolder, int taskStatus) {
        LogUtil.i(TAG, "updateStatusDatas=" + taskStatus);
        // The status is stored first because setDescribeLayout below and shareVideo later read it
        // from this tag.
        viewHolder.mVideoShare.setTag(taskStatus);
        switch (taskStatus) {
            // Status 0 only records the tag; layout and text stay as set by the caller.
            case 0:
                break;
            case 1:
            case 3:
                viewHolder.mUploadDescribe.setText(mContext.getResources().getString(R.string.upload_describe_content_ing));
                viewHolder.mUploadDescribe.setTextColor(mContext.getResources().getColor(R.color.video_list_discribe_color));
                viewHolder.mVideoShare.setText(mContext.getResources().getString(R.string.share_content_pause));
                setDescribeLayout(viewHolder, true);
                break;
            case 2:
                viewHolder.mVideoShare.setText(mContext.getResources().getString(R.string.share_content));
                setDescribeLayout(viewHolder, false);
                break;
            case 5:
                viewHolder.mUploadDescribe.setText(mContext.getResources().getString(R.string.upload_describe_content_retry));
                viewHolder.mUploadDescribe.setTextColor(mContext.getResources().getColor(R.color.video_list_net_try_color));
                viewHolder.mVideoShare.setText(mContext.getResources().getString(R.string.share_content_continue));
                setDescribeLayout(viewHolder, true);
                break;
            case 4:
                LogUtil.i(TAG, "TASK_STATUS_SUCCESS ");
                // The text set here can be replaced by resetShareBtn inside setDescribeLayout,
                // since status 4 makes the button follow the share panel's tag.
                viewHolder.mVideoShare.setText(mContext.getResources().getString(R.string.share_content));
                setDescribeLayout(viewHolder, false);
                setNewVideoLabel(viewHolder,false);
                break;

            default:
                break;
        }

    }

    /**
     * 更新进度条
     */
    public void updateProgressInfo(final ProgressBar uploadProgress, long sentDataSize, long totalSize) {
        // Example: 250 sent of 1000 gives 25; a zero or negative total shows 0 instead of dividing
        // by it.
        if (totalSize > 0) {
            uploadProgress.setProgress((int) (sentDataSize * 1.0 / totalSize * 100));
        } else {
            uploadProgress.setProgress(0);
        }
    }

    /**
     * 校验用户是否登录，进行上传
     */
    private void upload(final String mVideoPath, final ViewHolder viewHolder) {
        boolean isLogin = QMiApi.isLogined();
        LogUtil.i(TAG, "isLogin：" + isLogin);
        // start_upload is reported before the login check, so it counts every attempt, including
        // those ended by a cancelled login.
        ReportManager.getInstance().reportData("video_upload", "start_upload");
        if (isLogin) {
            LogUtil.i(TAG, "isLogin is true");

            uploadInner(mVideoPath, viewHolder);
        } else {
            QMiLoginManager.getInstance().login(mContext, new LoginCallBack() {
                @Override
                public void onLoginSuccess() {
                    LogUtil.i(TAG, "onLoginSuccess");
                    uploadInner(mVideoPath, viewHolder);
                }

                @Override
                public void onLoginCancel() {
                    // A cancelled login reports fail_upload with code 204; closing the login view
                    // reports nothing.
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

    private void uploadInner(final String mVideoPath, ViewHolder viewHolder) {
        // The size comes from the row's size text, not mExcessDataSize, because a new upload sends
        // the whole file.
        final String fileSize = viewHolder.mVideoSize.getText().toString();
        // As with resuming, mobile data needs confirmation in the dialog, Wi-Fi starts at once,
        // and no network only shows a toast.
        if (NetworkUtil.isViaMobile(mContext)) { //2g,3g,4g网络
            SrpUIController.getInstance().showAlterWiFiDialog(new AlertWiFiDialog.AlterListener() {
                @Override
                public void onStop() {
                    ReportManager.getInstance().reportData("video_upload", "nowifi_upload", 0);
                }

                @Override
                public void onContinue() {
                    ReportManager.getInstance().reportData("video_upload", "nowifi_upload", 1);
                    startUpload(mVideoPath, viewHolder);
                }
            }, fileSize);
        } else if (NetworkUtil.isWifiConnected(mContext)) { //wifi网络
            startUpload(mVideoPath, viewHolder);
        } else { //无网络
            SrpUIController.getInstance().showUISRPToast(R.string.toast_please_connect_network);
        }
    }

    private void startUpload(final String mVideoPath, ViewHolder viewHolder) {
        // The description is read from the title view, which holds the default title if the item
        // had none.
        String description = viewHolder.mVideoTitle.getText().toString();
        if (mVideoPath != null) {
            startVideoUpload(mVideoPath, description);
        }
    }


    /**
     * 向服务器上传视频
     */
    private void startVideoUpload(String mVideoPath, String videoDescription) {
        // The manager is fetched per logged-in uin. The new task is not put into uploadTasks here;
        // the row shows progress only after updateUploaVideoInfos supplies it.
        VideoUploadManager uploadMgr = VideoUploadManager.getInstance(QMiApi.getInstance(QMiCommon.getPluginContext()).getUin());
        VideoUploadTask task = new VideoUploadTask();
        task.gamePackageName = QMiCommon.Application.getCurGamePkgName();
        task.videoDescription = videoDescription;
        task.uploadFilePath = mVideoPath;
        uploadMgr.upload(task);
        LogUtil.d(TAG, "startUpload " + mVideoPath + ":" + videoDescription);
    }


    /**
     * 删除视频的相关操作：删除视频文件，删除操作后更新相关联的操作
     */
    public void deleteVideo(final int position) {
        // Out-of-range positions are ignored, which covers a row captured at bind time that has
        // since shifted.
        if (localVideoInfos != null && position < localVideoInfos.size()) {
            VideoInfo videoInfo = localVideoInfos.get(position);
            String videoFile = videoInfo.localSourceUrl;

            //删除分享用的视频缩略图
            VideoThumbUtil.deleteVideoThumbnailPathForShare(videoFile);

            // The list entry is removed only if the file and its cache entries were deleted; on
            // failure the row stays.
            boolean isDelete = VideoUtil.deleteVideoWithCache(videoFile);
            if (isDelete) {
                // The size is checked again because the list may have changed during the deletion
                // call.
                if (localVideoInfos.size() > position) {
                    localVideoInfos.remove(position);
                    LogUtil.i(TAG, "delete videoFile is " + videoFile + ":" + position);
                    notifyDataSetChanged();
                }
            }

        }
    }

    /**
     * Clears the caller's list in place without notifying, so the ListView updates only on the
     * next notifyDataSetChanged.
     */
    public void cleanVideos() {
        if (localVideoInfos != null) {
            localVideoInfos.clear();
        }
    }

    /**
     * Views of one row are looked up once and reused across binds through the convertView tag.
     */
    private final static class ViewHolder {
        // List Item Views
        // videoCover
        private AsyncMarkImageView mVideoCover;
        //录制时长
        private TextView mVideoRecordTime;
        //视频标题
        private TextView mVideoTitle;
        //视频大小
        private TextView mVideoSize;
        //视频录制日期
        private TextView mVideoDate;
        //删除上传视频按钮
        private Button mVideoDelete;
        //分享上传视频按钮
        private Button mVideoShare;
        //分割线
        private View mVideoLineDriver;

        //上传视频信息展示
        private TextView mUploadDescribe;
        /**
         * 进度条
         */
        private ProgressBar mVideoUploadProgress;

        /**
         * mContentBar and mShareView are shown alternately by setShareView; the share view's
         * Boolean tag records the panel state.
         */
        private View mContentBar;
        private ShareView mShareView;

        private ImageView mMomentLabelNewVideo;

        /**
         * Task this holder was last bound to, or null; upload callbacks compare against it to skip
         * updates meant for a row this view no longer shows.
         */
        private VideoUploadTask mBoundTask;
    }

}
