/*
 * Binds a list of locally recorded videos to rows that show a cover, duration, size, date, an
 * editable title and one button that uploads, pauses, resumes or opens sharing, depending on
 * upload state. getView inflates a row once and caches its widgets in a ViewHolder; fillHolder
 * then rebinds the row's fields on each call, finding the row's upload task by file path in a map
 * refreshed by updateUploaVideoInfos. Upload state lives as an Integer tag on the share button,
 * written by setVideoShareStatus and updateStatusDatas and read by shareVideo and
 * setDescribeLayout, so those tags must exist before setDescribeLayout runs. Upload callbacks are
 * reattached to the newest holder on each bind and drop events whose path no longer matches it.
 * Labels, titles and upload results are read from and written to VideoMapListCache, and a red-dot
 * event is broadcast when its counters reach zero.
 */
package com.tencent.qqgamemi.srp.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.tencent.qqgamemi.srp.agent.BaseRecordTask;
import com.tencent.qqgamemi.srp.http.upload.VideoUploadManager;
import com.tencent.qqgamemi.srp.http.upload.VideoUploadTask;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.cache.VideoMapListCache;
import com.tencent.qqgamemi.srp.ui.ManualAlertWiFiDialog;
import com.tencent.qqgamemi.srp.ui.SrpUIController;
import com.tencent.qqgamemi.srp.ui.WarnDialog;
import com.tencent.qqgamemi.srp.ui.component.NoMultiClickListener;
import com.tencent.qqgamemi.srp.ui.component.ShareView;
import com.tencent.qqgamemi.srp.util.DateUtil;
import com.tencent.qqgamemi.srp.util.Utility;
import com.tencent.qqgamemi.srp.util.VideoThumbUtil;
import com.tencent.qqgamemi.srp.util.VideoUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 手动录制视频列表的适配器
 */
public class ManualVideoListAdapter extends BaseAdapter {
    /**
     * Log tag passed to every LogUtil call in this adapter.
     */
    private String TAG = "ManualVideoListAdapter";
    /**
     * Backing rows; the reference given to setLocalVideoInfos is kept, so deleteVideo and
     * cleanVideos change the caller's list in place. Null makes getCount return 0.
     */
    private List<VideoInfo> localVideoInfos;
    /**
     * Holds at most one entry, because shareVideo clears it before putting: the path of the row
     * whose share panel was last toggled, mapped to whether that panel was visible at the click.
     * setShareView reads it to pick between the share panel and the content bar.
     */
    private Map<String, Boolean> curShareFileMap = new HashMap<String, Boolean>();
    /**
     * Upload tasks keyed by upload file path, so fillHolder can find a row's task by its
     * localSourceUrl; rebuilt only by updateUploaVideoInfos.
     */
    private Map<String, VideoUploadTask> uploadTasks = new HashMap<String, VideoUploadTask>();
    private Context mContext;
    /**
     * Megabytes still to send, one value shared by all rows; written by shareVideo and by progress
     * callbacks, and shown in the mobile-data dialog built by checkNetworkToResumeUploadTask.
     */
    private double mExcessDataSize;
    /**
     * Last error code from any task's onUploadError; updateStatusDatas reads it for state 5 to
     * choose the no-network or generic failure text, so this single field serves every row.
     */
    private int mErrorCode;
    /**
     * Bound to the main looper so the delayed keyboard show or hide in onFocusChange runs on the
     * UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Maximum title length in characters, enforced through an InputFilter.LengthFilter in
     * editManualVideoTitle.
     */
    private static final int MAX_EDIT_LENGTH = 13;
    /**
     * Last title field touched by onFocusChange's delayed runnable; onDetachedFromWindow hides the
     * keyboard through its window token. Cleared when a title is confirmed with Done.
     */
    private EditText mCurEditTitle;
    /**
     * Set by onDetachedFromWindow and cleared by onAttachedToWindow; the delayed keyboard runnable
     * does nothing while it is true.
     */
    private boolean isOnDetachedFromWindow = false;

    public ManualVideoListAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Stores the list reference without calling notifyDataSetChanged, so the caller has to trigger
     * the refresh.
     */
    public void setLocalVideoInfos(List<VideoInfo> localVideoInfos) {
        this.localVideoInfos = localVideoInfos;
    }

    /**
     * 更新上传任务列表
     *
     * @param taskList 上传任务列表
     */
    public void updateUploaVideoInfos(List<UploadTask> taskList) {
        // A null list leaves the current task map untouched and skips the refresh; an empty list
        // clears every task. Only VideoUploadTask instances are kept, and a later task with the
        // same path replaces an earlier one.
        if (taskList != null) {
            uploadTasks.clear();
            for (UploadTask task : taskList) {
                if (task instanceof VideoUploadTask) {
                    uploadTasks.put(task.uploadFilePath, (VideoUploadTask) task);
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return localVideoInfos == null ? 0 : localVideoInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null while no list is set; otherwise delegates to List.get, so an out-of-range
        // position throws IndexOutOfBoundsException.
        return localVideoInfos == null ? null : localVideoInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when a row above is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only a fresh view is inflated and wired here; everything that depends on the row is set
        // later in fillHolder, so a recycled view is rebound in full.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.manual_video_list_item, null);

            final ViewHolder viewHolder = new ViewHolder();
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
            viewHolder.mShareView = (ShareView) convertView.findViewById(R.id.shareView);
            viewHolder.mContentBar = convertView.findViewById(R.id.content_bar);
            viewHolder.mLabelUploadDone = (ImageView) convertView.findViewById(R.id.label_upload);
            viewHolder.mLabelNewVideo = (ImageView) convertView.findViewById(R.id.label_new_video);
            viewHolder.mShareView.initSingleShareViewWithLink();

            // The cover listener is attached once per inflated view, so it reads position and
            // holder from tags that setVideoCover rewrites on every bind; without them a recycled
            // view would preview the video it first showed.
            viewHolder.mVideoCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object pos = v.getTag(R.id.tag_List_position);
                    Object viewHolderObj = v.getTag(R.id.tag_list_holder);
                    if (pos != null && viewHolderObj != null) {
                        int position = (Integer) pos;
                        ViewHolder viewHolder = (ViewHolder) viewHolderObj;
                        VideoInfo videoInfo = localVideoInfos.get(position);
                        previewVideo(videoInfo);
                        // Hides the "new" label immediately, before the cache is updated, so the
                        // row changes without waiting for a rebind.
                        setNewVideoLabel(viewHolder, false);
                        //点击预览改变缓存数据，取消label
                        boolean isNewLabel = VideoMapListCache.isNewVideoLabel(videoInfo.localSourceUrl);
                        if (isNewLabel) {
                            VideoMapListCache.deleteNewVideoLabelListSize(videoInfo.localSourceUrl);
                        }
                        // Counts are read after this video's label is removed; when both are 0,
                        // for example this was the only new video and no upload tip remains,
                        // broadcastRedDotEvent(1) is sent.
                        int newLabelNum = VideoMapListCache.getNewLabelCacheListSize(videoInfo.localSourceUrl);
                        int uploadSuccessTipsNum = VideoMapListCache.getUploadSuccessTipsSize();
                        if (newLabelNum == 0 && uploadSuccessTipsNum == 0) {
                            BaseRecordTask.getInstance().broadcastRedDotEvent(1);
                        }
                    }
                }
            });
            convertView.setTag(viewHolder);
        }

        // Holder was stored as the root view's tag at inflation.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        if (localVideoInfos != null) {
            VideoInfo videoInfo = localVideoInfos.get(position);
            fillHolder(videoInfo, viewHolder, position);
        }
        return convertView;
    }

    private void fillHolder(final VideoInfo videoInfo, final ViewHolder viewHolder, final int position) {
        // Recorded first so upload callbacks created later in updateUploadStatus can tell whether
        // this holder still shows the same file after recycling.
        viewHolder.mBoundPath = videoInfo.localSourceUrl;
        //显示预览图及播放按钮
        setVideoCover(videoInfo, viewHolder, position);
        //显示录制时间
        setVideoRecordTime(videoInfo, viewHolder);
        //显示视频大小
        setVideoSize(videoInfo, viewHolder);
        //显示视频日期
        setVideoDate(videoInfo, viewHolder);
        //显示标题
        setVideoTitle(videoInfo, viewHolder, position);
        //设置分享控件
        setShareView(videoInfo, viewHolder);
        //根据文件状态，显示上传成功，上传失败
        setVideoShareStatus(videoInfo, viewHolder);
        // 根据缓存数据，设置新视频标识，点击预览一次之后取消new标识
        boolean isNewVideo = VideoMapListCache.isNewVideoLabel(videoInfo.localSourceUrl);
        setNewVideoLabel(viewHolder, isNewVideo);
        //设置上传完成之后提示语
        boolean isUploadSuccess = VideoMapListCache.isContainUploadVideoId(videoInfo.videoId);
        setUploadSuccessTips(viewHolder, isUploadSuccess);
        //设置上传描述
        setDescribeLayout(viewHolder, false);
        // 设置上传label，上传完成
        boolean isUploadDone = VideoMapListCache.isContainUploadDoneLabelByPath(videoInfo.localSourceUrl);
        setUploadLabel(viewHolder, isUploadDone);
        //设置取消上传或分享
        final VideoUploadTask task =  uploadTasks.get(videoInfo.localSourceUrl);
        setVideoShareClickListener(videoInfo, viewHolder, task);
        //设置删除点击事件
        setDeleteVideoListener(viewHolder, videoInfo, position, task);
        //更新上传流程
        updateUploadStatus(viewHolder, task);
        //设置分界线
        setVideoLineDivider(viewHolder, position);
    }

    // 预览图以及标识
    private void setVideoCover(VideoInfo videoInfo, ViewHolder viewHolder, int position) {
        if (viewHolder.mVideoCover != null) {
            // Read back by the cover click listener attached in getView.
            viewHolder.mVideoCover.setTag(R.id.tag_List_position, position);
            viewHolder.mVideoCover.setTag(R.id.tag_list_holder, viewHolder);
            viewHolder.mVideoCover.setAsyncImageUrl(videoInfo.picUrl);
            viewHolder.mVideoCover.setMarker(R.drawable.videolist_share_play);
            viewHolder.mVideoCover.setMarkerPosition(1);
            viewHolder.mVideoCover.setMarkerVisible(true);
        }
    }

    // 标题
    private void setVideoTitle(VideoInfo videoInfo, final ViewHolder viewHolder, final int position) {
        if (viewHolder.mVideoTitle != null) {
            // editManualVideoTitle fills text and listeners; onFocusChange(false) then makes the
            // field read-only and saves its KeyListener in a tag, so a tap can restore editing.
            editManualVideoTitle(position, viewHolder, videoInfo);
            onFocusChange(viewHolder.mVideoTitle, false);
            viewHolder.mVideoTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only an unfocused field is switched to editing, so taps on a field already
                    // being edited do not toggle the keyboard again.
                    if (!viewHolder.mVideoTitle.isFocused()) {
                        onFocusChange(viewHolder.mVideoTitle, true);
                    }
                }
            });
        }
    }

    // 分享
    private void setShareView(final VideoInfo videoInfo, ViewHolder viewHolder) {
        if (viewHolder.mShareView != null && viewHolder.mContentBar != null) {
            // Defaults to true when the row is not in curShareFileMap, which shows the content bar
            // and hides the share panel.
            boolean isShareVisiable = true;
            // The stored value is the panel visibility at click time, so the row shows the
            // opposite: true (panel was shown) hides the panel and shows the content bar, false
            // shows the panel and hides the bar.
            if (curShareFileMap.containsKey(videoInfo.localSourceUrl)) {
                isShareVisiable = curShareFileMap.get(videoInfo.localSourceUrl);
                viewHolder.mShareView.setVisibility(isShareVisiable ? View.GONE : View.VISIBLE);
                viewHolder.mContentBar.setVisibility(isShareVisiable ? View.VISIBLE : View.GONE);
            } else {
                viewHolder.mShareView.setVisibility(View.GONE);
                viewHolder.mContentBar.setVisibility(View.VISIBLE);
            }
            // Read back as a Boolean by setDescribeLayout to choose the share button text and
            // background for uploaded videos.
            viewHolder.mShareView.setTag(isShareVisiable);
            viewHolder.mShareView.setOnShareClickListener(new ShareView.OnShareClickListener() {
                @Override
                public void onClick(View v) {
                    int shareType = v.getId();
                    // The clicked view's id is reported as the share type and passed on to
                    // VideoUtil.shareToScene.
                    ReportManager.getInstance().reportDataWithVid(videoInfo.videoId, "free_video_share", "share", shareType);

                    // Each share overwrites the item's fileDesc with a fixed resource string
                    // before sharing, then rebinds the list.
                    String shareContent = QMiCommon.getPluginContext().getResources().getString(R.string.fix_share_title);
                    videoInfo.fileDesc = shareContent;
                    VideoUtil.shareToScene(mContext, videoInfo, shareType);
                    ManualVideoListAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }

    // 文件大小
    private void setVideoSize(VideoInfo videoInfo, ViewHolder viewHolder) {
        if (viewHolder.mVideoSize != null && viewHolder.mFileSize != null) {
            // The same figure is written twice: plainly for the idle layout and after a slash for
            // the progress layout, for example "12.3M" and "/12.3M".
            viewHolder.mVideoSize.setText(Utility.Space.getFileSize(videoInfo.fileSize) + "M");
            viewHolder.mFileSize.setText("/" + Utility.Space.getFileSize(videoInfo.fileSize) + "M");
        }
    }

    //录制时长
    private void setVideoRecordTime(VideoInfo videoInfo, ViewHolder viewHolder) {
        if (viewHolder.mVideoRecordTime != null) {
            viewHolder.mVideoRecordTime.setText(DateUtil.getVideoRecordDuration(videoInfo.playTime));
        }
    }

    //录制日期
    private void setVideoDate(VideoInfo videoInfo, ViewHolder viewHolder) {
        if (viewHolder.mVideoDate != null) {
            viewHolder.mVideoDate.setText(DateUtil.getDateFull(videoInfo.date));
        }
    }

    //填充分享文字及tag
    private void setVideoShareStatus(VideoInfo videoInfo, ViewHolder viewHolder) {
        if (viewHolder.mVideoShare != null) {
            // The button label is reset to the upload text on each bind; updateStatusDatas
            // overwrites it when a task exists.
            viewHolder.mVideoShare.setText(mContext.getResources().getString(R.string.upload_content));

            VideoInfo cacheVideoInfo = VideoMapListCache.getVideoUploadInfoByPath(videoInfo.localSourceUrl);
            // A cached upload record copies its videoId and shared flag into the list item and
            // tags the button with 4, the value updateStatusDatas uses for a finished upload;
            // otherwise the tag is 0, which shareVideo treats as starting a new upload.
            if (cacheVideoInfo != null) { //表示上传成功过
                videoInfo.videoId = cacheVideoInfo.videoId;
                videoInfo.shared = cacheVideoInfo.shared;
                viewHolder.mVideoShare.setTag(4);
            } else {
                viewHolder.mVideoShare.setTag(0);
            }
        }
    }

    /**
     * 设置分享监听，根据 点击时的状态，做出相应的操作
     *
     * @param videoInfo       本地视频信息
     * @param viewHolder      视图holder
     * @param task            上传任务
     */
    private void setVideoShareClickListener(final VideoInfo videoInfo, final ViewHolder viewHolder,
                                            final VideoUploadTask task) {
        if (viewHolder.mVideoShare != null) {
            viewHolder.mVideoShare.setOnClickListener(new NoMultiClickListener() {
                @Override
                public void onNoMultiClick(View v) {
                    // Login is checked at click time; when not logged in, shareVideo runs only
                    // from onLoginSuccess, while cancel and close just log.
                    boolean isLogin = QMiApi.isLogined();
                    if (isLogin) {
                        LogUtil.i(TAG, "isLogin is true");
                        // viewHolder and task are the ones captured at bind time; shareVideo takes
                        // the current state from the button tag.
                        shareVideo(viewHolder, videoInfo, task);
                    } else {
                        LoginCallBack callback = new LoginCallBack() {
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
                        };
                        QMiLoginManager.getInstance().login(mContext, callback);
                    }
                }
            });
        }
    }

    // 删除
    private void setDeleteVideoListener(ViewHolder viewHolder, final VideoInfo videoInfo, final int position, final VideoUploadTask task) {
        if (viewHolder.mVideoDelete != null) {
            viewHolder.mVideoDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 预览对话框显示时不处理删除
                    if (!SrpUIController.getInstance().isPreviewDialogShow()) {
                        SrpUIController.getInstance().showDeleteVideoWarn(mContext, new WarnDialog.PositiveListener() {
                            @Override
                            public void onClick() {
                                // Any task is cancelled before the file is removed; position is
                                // the one captured at bind time, which deleteVideo checks against
                                // the current list size.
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
     * 更新正在上传的item的信息
     *
     * @param viewHolder 视图holder
     * @param task       上传任务
     */
    private void updateUploadStatus(final ViewHolder viewHolder, VideoUploadTask task) {
        // Rows without a task keep the idle layout that fillHolder set.
        if (task != null) {
            if (viewHolder.mUploadingProgressTxt == null
                    || viewHolder.mUploadDescribe == null
                    || viewHolder.mVideoUploadProgress == null) {
                return;
            }

            //  设置 UploadTask 上传进度信息
            LogUtil.i(TAG, "task has " + task.uploadFilePath);
            // Progress and sent size come straight from the task's counters, so a rebound row
            // shows them without waiting for the next callback.
            updateProgressInfo(viewHolder.mVideoUploadProgress, task.getSentFileSize(), task.fileSize);
            viewHolder.mUploadingProgressTxt.setText(Utility.Space.getFileSize(task.getSentFileSize()) + "M");
            setDescribeLayout(viewHolder, true);

            //  设置task不同的状态的显示
            LogUtil.i(TAG, "init updateStatusDatas=" + task.uploadFilePath + ",state:" + task.getTaskStatus());
            // Writes the task's current state into the share button tag, which shareVideo and
            // setDescribeLayout read.
            updateStatusDatas(mContext, viewHolder, task.getTaskStatus());

            //  设置上传任务回调
            task.uploadTaskCallback = new IUploadTaskCallback() {
                @Override
                public void onUploadProgress(final UploadTask task, final long totalSize, final long sentDataSize) {
                    // UI work is posted through QMiCommon.runOnMain and dropped if the holder has
                    // since been rebound to another file.
                    QMiCommon.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.equals(task.uploadFilePath, viewHolder.mBoundPath)) {
                                return;
                            }
                            viewHolder.mUploadingProgressTxt.setText(Utility.Space.getFileSize(sentDataSize) + "M");
                            //进度条显示
                            updateProgressInfo(viewHolder.mVideoUploadProgress, sentDataSize, totalSize);
                            // Keeps the remaining size current for the resume dialog; if
                            // getFileSize yields 50.0 for the total and 20.0 for the sent bytes,
                            // 30.0 is stored.
                            mExcessDataSize = Utility.Space.getFileSize(totalSize) - Utility.Space.getFileSize(sentDataSize);
                        }
                    });
                }

                @Override
                public void onUploadSucceed(final UploadTask task, final Object result) {
                    // Only the cache changes here; the visible success state arrives through
                    // onUploadStateChange.
                    LogUtil.i(TAG, "onUploadSucceed=========");
                    //上传成功之后，取消new标识缓存
                    boolean isNewLabel = VideoMapListCache.isNewVideoLabel(task.uploadFilePath);
                    if (isNewLabel) {
                        VideoMapListCache.deleteNewVideoLabelListSize(task.uploadFilePath);
                    }
                }

                @Override
                public void onUploadError(final UploadTask task, final int errorCode, final String errorMsg) {
                    LogUtil.d(TAG, "uploadError=" + errorCode + "<<<<" + errorMsg);
                    // Stored before posting so a following change to state 5 can pick the matching
                    // text in updateStatusDatas.
                    mErrorCode = errorCode;
                    QMiCommon.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.equals(task.uploadFilePath, viewHolder.mBoundPath)) {
                                return;
                            }
                            // Codes -9, -7, -6 and -1 show the no-network message; any other code
                            // shows the generic failure text, both in the failure colour.
                            switch (errorCode) {
                                case -9:
                                case -7:
                                case -6:
                                case -1:
                                    viewHolder.mUploadDescribe.setText(mContext.getResources().getString(R.string.no_network_when_uploading));
                                    viewHolder.mUploadDescribe.setTextColor(mContext.getResources().getColor(R.color.network_failed));
                                    break;
                                default:
                                    viewHolder.mUploadDescribe.setText(mContext.getResources().getString(R.string.upload_failed_tips));
                                    viewHolder.mUploadDescribe.setTextColor(mContext.getResources().getColor(R.color.network_failed));
                                    break;
                            }
                        }
                    });
                }

                @Override
                public void onUploadStateChange(final UploadTask task, final int state) {
                    QMiCommon.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.equals(task.uploadFilePath, viewHolder.mBoundPath)) {
                                return;
                            }
                            updateStatusDatas(mContext, viewHolder, state);
                        }
                    });
                }
            };
        }
    }

    // 最底下的分割线
    private void setVideoLineDivider(ViewHolder viewHolder, int position) {
        if (viewHolder.mVideoLineDriver != null) {
            // The last row hides its divider: with 5 rows, position 4 hides it and positions 0 to
            // 3 show it.
            if (position == getCount() - 1) {
                viewHolder.mVideoLineDriver.setVisibility(View.GONE);
            } else {
                viewHolder.mVideoLineDriver.setVisibility(View.VISIBLE);
            }
        }
    }

    // 编辑视频title
    private void editManualVideoTitle(final int position, final ViewHolder viewHolder, VideoInfo videoInfo) {
        // The cached description is the title source; the shared default title serves as hint.
        String desc = VideoMapListCache.getVideoDescribeByFilePath(videoInfo.localSourceUrl);
        final String hintText = QMiCommon.getDefaultVideoTitle();
        viewHolder.mVideoTitle.setHint(hintText);
        viewHolder.mVideoTitle.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_EDIT_LENGTH) });
        viewHolder.mVideoTitle.setHintTextColor(mContext.getResources().getColor(R.color.manual_video_list_title_color));
        // With no cached description the field stays empty so the hint shows, and the hint text is
        // saved as the description so later lookups find a value.
        if (TextUtils.isEmpty(desc)) {
            viewHolder.mVideoTitle.setText("");
            VideoMapListCache.saveOrUpdateVideoDescribe(videoInfo.localSourceUrl, hintText, null, true);
        } else {
            viewHolder.mVideoTitle.setText(desc);
        }
        viewHolder.mVideoTitle.setSelection(0);
        // Position kept in a tag so the Done handler edits the row shown when Done is pressed.
        viewHolder.mVideoTitle.setTag(R.id.tag_editTitle_position, position);
        viewHolder.mVideoTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is handled; returning false lets the default editor
                // handling run as well.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (v != null) {
                        Object object = v.getTag(R.id.tag_editTitle_position);
                        if (object != null) {
                            int curPos = (Integer) object;
                            VideoInfo curInfo = localVideoInfos.get(curPos);
                            String s = v.getText().toString();
                            // An empty entry keeps the hint as the description; otherwise every
                            // space is removed, so "my  clip" becomes "myclip".
                            if (TextUtils.isEmpty(s)) {
                                curInfo.fileDesc = v.getHint().toString();
                                v.setHint(QMiCommon.getDefaultVideoTitle());
                            } else {
                                curInfo.fileDesc = s.replaceAll(" ", ""); //去掉空格
                                v.setText(curInfo.fileDesc);
                            }
                            // Dropping the key listener and focusability ends editing; the
                            // listener saved earlier in the tag is restored by onFocusChange(true)
                            // on the next tap.
                            v.setKeyListener(null);
                            //保存修改的数据
                            VideoMapListCache.saveOrUpdateVideoDescribe(curInfo.localSourceUrl, curInfo.fileDesc, null, true);
                            viewHolder.mVideoTitle.setFocusable(false);
                            viewHolder.mVideoTitle.setSelection(0);
                            viewHolder.mVideoTitle.setText(curInfo.fileDesc);
                            mCurEditTitle = null;
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * 编辑状态监听
     *
     * @param mDescriptionEditText 编辑框
     * @param hasFocus             是否有焦点 , true 表示有焦点，准备拉出键盘 , false表示键盘消失
     */
    private void onFocusChange(final EditText mDescriptionEditText, boolean hasFocus) {
        final boolean isFocus = hasFocus;
        // Entering edit mode restores the saved KeyListener, makes the field focusable, requests
        // focus and shows the cursor.
        if (isFocus) {
            Object object = mDescriptionEditText.getTag(R.id.tag_editTitle_listener);
            if (object != null) {
                KeyListener listener = (KeyListener) object;
                mDescriptionEditText.setKeyListener(listener);
            }
            mDescriptionEditText.setFocusable(true);
            mDescriptionEditText.setFocusableInTouchMode(true);
            mDescriptionEditText.requestFocus();
            mDescriptionEditText.setCursorVisible(true);
        } else {
            // Leaving edit mode stores the current KeyListener in a tag, skipping null so an
            // already read-only field keeps the saved one, then makes the field read-only.
            KeyListener listener = mDescriptionEditText.getKeyListener();
            if (listener != null) {
                mDescriptionEditText.setTag(R.id.tag_editTitle_listener, listener);
            }
            mDescriptionEditText.setKeyListener(null);
            mDescriptionEditText.setFocusable(false);
            mDescriptionEditText.setCursorVisible(false);
        }
        // The keyboard change waits 100 ms and is skipped once the list is detached; it also
        // records this field in mCurEditTitle for later hiding.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isOnDetachedFromWindow) {
                    mCurEditTitle = mDescriptionEditText;
                    InputMethodManager imm = (InputMethodManager)
                            mDescriptionEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (isFocus) {
                        String desc = mDescriptionEditText.getText().toString();
                        // The cursor goes to the end of existing text, so after "abc" it sits at
                        // 3; empty text puts it at 0.
                        mDescriptionEditText.setSelection(TextUtils.isEmpty(desc) ? 0 : desc.length());
                        // toggleSoftInput flips the keyboard's current state rather than forcing
                        // it open.
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    } else {
                        imm.hideSoftInputFromWindow(mDescriptionEditText.getWindowToken(), 0);
                    }
                }
            }
        }, 100);
    }

    /**
     * 修改上传进度条数据
     *
     * @param uploadProgress 进度条
     * @param sentDataSize   已发送数据大小
     * @param totalSize      总文件大小
     */
    public void updateProgressInfo(ProgressBar uploadProgress, long sentDataSize, long totalSize) {
        // The percentage is computed in double and truncated: 25 of 200 bytes gives 12.5, shown as
        // 12. A zero or negative total shows 0 instead of dividing by zero.
        if (totalSize > 0) {
            uploadProgress.setProgress((int) (1.0 * sentDataSize / totalSize * 100));
        } else {
            uploadProgress.setProgress(0);
        }
    }

    /**
     * 根据上传状态，动态改变UI和数据
     *
     * @param context    上下文
     * @param viewHolder 视图holder
     * @param state      上传任务状态
     */
    public void updateStatusDatas(Context context, ViewHolder viewHolder, int state) {
        // The state is stored first so the next click in shareVideo acts on it; states outside 1
        // to 5 update only this tag.
        viewHolder.mVideoShare.setTag(state);
        switch (state) {
            // States 1 and 3 show the uploading text and pause label and switch to the progress
            // layout.
            case 1:
            case 3:
                viewHolder.mUploadDescribe.setText(context.getResources().getString(R.string.uploading));
                viewHolder.mUploadDescribe.setTextColor(context.getResources().getColor(R.color.share_type_txt_color));
                viewHolder.mVideoShare.setText(context.getResources().getString(R.string.share_content_pause));
                setDescribeLayout(viewHolder, true);
                break;
            // State 2 returns to the idle layout with the upload label; shareVideo resumes a task
            // in this state.
            case 2:
                viewHolder.mVideoShare.setText(context.getResources().getString(R.string.upload_content));
                setDescribeLayout(viewHolder, false);
                break;
            // State 4 shows the share label, the success tip and the upload-done label, and hides
            // the "new" label.
            case 4:
                LogUtil.i(TAG, "TASK_STATUS_SUCCESS");
                viewHolder.mVideoShare.setText(context.getResources().getString(R.string.share_content));
                setUploadSuccessTips(viewHolder, true);
                setDescribeLayout(viewHolder, false);
                setNewVideoLabel(viewHolder, false);
                setUploadLabel(viewHolder, true);
                break;
            // State 5 keeps the progress layout, shows a failure text picked from the last error
            // code and labels the button for continuing.
            case 5:
                switch (mErrorCode) {
                    case -9:
                    case -7:
                    case -6:
                    case -1:
                        viewHolder.mUploadDescribe.setText(context.getResources().getString(R.string.no_network_when_uploading));
                        break;
                    default:
                        viewHolder.mUploadDescribe.setText(context.getResources().getString(R.string.upload_failed_tips));
                        break;
                }
                viewHolder.mUploadDescribe.setTextColor(context.getResources().getColor(R.color.network_failed));
                viewHolder.mVideoShare.setText(context.getResources().getString(R.string.share_content_continue));
                setDescribeLayout(viewHolder, true);
                break;
        }
    }

    // 设置上传进度条、上传按钮等样式
    private void setDescribeLayout(ViewHolder viewHolder, boolean isUpload) {
        // Two exclusive layouts: uploading hides date, duration, size and delete and shows status
        // text, progress bar and sent/total sizes; idle does the reverse.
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

        // Both tags are cast without checks, so they must be set before this runs.
        int taskStatus = (Integer) viewHolder.mVideoShare.getTag();
        boolean shareVisiable = (Boolean) viewHolder.mShareView.getTag();
        // Uploaded rows (state 4) take text and background from the share panel tag: true gives
        // the yellow background with share text, false the blue background with the pause text.
        // Other states only switch the background, blue while uploading and yellow otherwise.
        if (taskStatus == 4) {
            resetShareBtn(viewHolder.mVideoShare, !shareVisiable);
        } else {
            resetShareBtnStatus(viewHolder.mVideoShare, isUpload);
        }
    }

    private void resetShareBtn(Button btn, boolean flag) {
        resetShareBtnStatus(btn, flag);
        int i = flag ? R.string.share_content_pause : R.string.share_content;
        String content = mContext.getResources().getString(i);
        btn.setText(content);
    }

    private void resetShareBtnStatus(Button btn, boolean flag) {
        int iBg = flag ? R.drawable.upload_share_bluebtn : R.drawable.upload_share_yellowbtn;
        btn.setBackgroundResource(iBg);
    }

    // label上传完成
    private void setUploadLabel(ViewHolder viewHolder, boolean isUploadDone) {
        if (viewHolder.mLabelUploadDone != null) {
            if (isUploadDone) {
                viewHolder.mLabelUploadDone.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mLabelUploadDone.setVisibility(View.GONE);
            }
        }
    }

    // 上传成功之后的提示
    private void setUploadSuccessTips(ViewHolder viewHolder, boolean isShow) {
        if (viewHolder.mUploadSuccessTips != null) {
            if (isShow) {
                viewHolder.mUploadSuccessTips.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mUploadSuccessTips.setVisibility(View.GONE);
            }
        }
    }

    // label new标识
    private void setNewVideoLabel(ViewHolder viewHolder, boolean isNew) {
        if (viewHolder.mLabelNewVideo != null) {
            if (isNew) {
                viewHolder.mLabelNewVideo.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mLabelNewVideo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 分享（实际是上传）视频
     *
     * @param viewHolder 视图holder
     * @param videoInfo  本地视频信息
     * @param task       上传任务
     */
    private void shareVideo(final ViewHolder viewHolder, final VideoInfo videoInfo, final VideoUploadTask task) {
        // Dispatches on the state tag set by setVideoShareStatus or updateStatusDatas.
        int status = (Integer) viewHolder.mVideoShare.getTag();
        // With a task and a nonzero state the remaining size is file size minus sent size, for
        // example 50.0 − 20.0 = 30.0; otherwise the whole file size is used.
        if (task != null && status != 0) {
            mExcessDataSize = Utility.Space.getFileSize(videoInfo.fileSize) - Utility.Space.getFileSize(task.getSentFileSize());
        } else {
            mExcessDataSize = Utility.Space.getFileSize(videoInfo.fileSize);
        }
        switch (status) {
            // 0 starts a new upload through the login and network checks in upload.
            case 0:
                upload(videoInfo.localSourceUrl, viewHolder);
                break;
            // 1 and 3 pause the task; only 3 is also reported as a cancelled upload.
            case 1:
            case 3:
                if (task != null) {
                    task.pause();
                    if (status == 3){
                        ReportManager.getInstance().reportData("free_video_upload", "cancel_upload");
                    }
                }
                break;
            // 4 records the share panel's current visibility for this path alone and rebinds,
            // which makes setShareView show the opposite panel.
            case 4:
                boolean isShareVisiable = viewHolder.mShareView.getVisibility() == View.VISIBLE ? true : false;
                curShareFileMap.clear();
                curShareFileMap.put(videoInfo.localSourceUrl, isShareVisiable);
                ReportManager.getInstance().reportData("free_video_share", "list_share");
                notifyDataSetChanged();
                break;
            // 2 and 5 resume the existing task after the network check.
            case 2:
            case 5:
                checkNetworkToResumeUploadTask(task);
                break;
        }
    }

    /**
     * 判断网络，决定是否继续上传，调用实际执行的 resume()
     *
     * @param task 上传任务
     */
    private void checkNetworkToResumeUploadTask(final VideoUploadTask task) {
        // Remaining size rounded half up to two places, so 6.3 becomes "6.30M".
        String fileSize = new BigDecimal(mExcessDataSize).setScale(2, BigDecimal.ROUND_HALF_UP) + "M";
        // Mobile data is checked before Wi-Fi: on mobile a dialog lets the user continue or stop,
        // both reported; on Wi-Fi the task resumes at once; with neither, a toast asks to connect.
        // A null task is never resumed.
        if (NetworkUtil.isViaMobile(mContext)) {
            SrpUIController.getInstance().showManualAlterWiFiDialog(new ManualAlertWiFiDialog.AlterListener() {
                @Override
                public void onStop() {
                    ReportManager.getInstance().reportData("free_video_upload", "nowifi_upload", 0);
                }

                @Override
                public void onContinue() {
                    ReportManager.getInstance().reportData("free_video_upload", "nowifi_upload", 1);
                    if (task != null) {
                        task.resume();
                    }
                }
            }, fileSize);
        } else if (NetworkUtil.isWifiConnected(mContext)) {
            if (task != null) {
                task.resume();
            }
        } else {
            SrpUIController.getInstance().showUISRPToast(R.string.toast_please_connect_network);
        }
    }


    // 预览
    private void previewVideo(VideoInfo videoInfo) {
        // A null item or a zero-byte file shows an empty-content toast instead of the preview.
        if (videoInfo != null && videoInfo.fileSize != 0) {
            SrpUIController.getInstance().showPreviewDialog(2, videoInfo.localSourceUrl);
        } else {
            SrpUIController.getInstance().showUISRPToast(R.string.toast_vedio_no_content);
        }
    }

    //删除本地视频及缓存数据
    public void deleteVideo(int position) {
        // Positions at or beyond the list size are ignored.
        if (localVideoInfos != null && position < localVideoInfos.size()) {
            VideoInfo videoInfo = localVideoInfos.get(position);
            String videoPath = videoInfo.localSourceUrl;
            String videoId = videoInfo.videoId;

            //删除缓存数据，包括 new 标识，newLabel，分享完成之后提示语
            boolean isNewLabel = VideoMapListCache.isNewVideoLabel(videoPath);
            if (isNewLabel) {
                VideoMapListCache.deleteNewVideoLabelListSize(videoPath);
            }
            int newLabelNum = VideoMapListCache.getNewLabelCacheListSize(videoInfo.localSourceUrl);
            boolean isShowUploadSuccessTips = VideoMapListCache.isContainUploadVideoId(videoId);
            if (isShowUploadSuccessTips) {
                VideoMapListCache.deleteUploadSuccessTipsSize(videoId);
            }
            int uploadSuccessTipsNum = VideoMapListCache.getUploadSuccessTipsSize();
            // With no new-video labels and no upload tips left, the red-dot event is broadcast.
            if (uploadSuccessTipsNum == 0 && newLabelNum == 0) {
                BaseRecordTask.getInstance().broadcastRedDotEvent(1);
            }

            //删除分享预览图
            VideoThumbUtil.deleteVideoThumbnailPathForShare(videoPath);
            //删除本地文件及缓存
            boolean isDelete = VideoUtil.deleteVideoWithCache(videoPath);
            if (isDelete && localVideoInfos.size() > position) {
                localVideoInfos.remove(position);
                LogUtil.i(TAG, "delete videoFile is " + videoPath + ":" + position);
                //数据被清空了
                if (localVideoInfos.size() == 0) {
                    BaseRecordTask.getInstance().broadcastRedDotEvent(1);
                }
                this.notifyDataSetChanged();
            }
        }
    }

    /**
     * Empties the shared list in place without calling notifyDataSetChanged.
     */
    public void cleanVideos() {
        if (localVideoInfos != null) {
            localVideoInfos.clear();
        }
    }

    private void upload(final String mVideoPath, final ViewHolder viewHolder) {
        // start_upload is reported before the login check; a cancelled login is reported as
        // fail_upload with the value 204.
        boolean isLogin = QMiApi.isLogined();
        LogUtil.i(TAG, "isLogin：" + isLogin);
        ReportManager.getInstance().reportData("free_video_upload", "start_upload");
        if (isLogin) {
            LogUtil.i(TAG, "isLogin is true");
            uploadInner(mVideoPath, viewHolder);
        } else {
            LoginCallBack callback = new LoginCallBack() {
                @Override
                public void onLoginSuccess() {
                    LogUtil.i(TAG, "onLoginSuccess");
                    uploadInner(mVideoPath, viewHolder);
                }

                @Override
                public void onLoginCancel() {
                    ReportManager.getInstance().reportData("free_video_upload",
                            "fail_upload",
                            204);
                    LogUtil.i(TAG, "onLoginCancel====");
                }

                @Override
                public void onLoginClose() {
                    LogUtil.i(TAG, "onLoginClose====");
                }
            };
            QMiLoginManager.getInstance().login(mContext, callback);
        }
    }

    //登陆成功之后的操作
    private void uploadInner(final String mVideoPath, final ViewHolder viewHolder) {
        // The dialog shows the size text already on the row, such as "12.3M", not mExcessDataSize.
        String fileSize = viewHolder.mVideoSize.getText().toString();
        // Same order as checkNetworkToResumeUploadTask: mobile dialog first, then direct start on
        // Wi-Fi, otherwise a toast.
        if (NetworkUtil.isViaMobile(mContext)) {
            SrpUIController.getInstance().showManualAlterWiFiDialog(new ManualAlertWiFiDialog.AlterListener() {
                @Override
                public void onStop() {
                    ReportManager.getInstance().reportData("free_video_upload", "nowifi_upload", 0);
                }

                @Override
                public void onContinue() {
                    ReportManager.getInstance().reportData("free_video_upload", "nowifi_upload", 1);
                    startUpload(mVideoPath, viewHolder);
                }
            }, fileSize);

        } else if (NetworkUtil.isWifiConnected(mContext)) {
            startUpload(mVideoPath, viewHolder);
        } else {
            SrpUIController.getInstance().showUISRPToast(R.string.toast_please_connect_network);
        }
    }

    // 上传
    private void startUpload(String mVideoPath, ViewHolder viewHolder) {
        // The title text is sent as the description; an empty field sends an empty string.
        String description = viewHolder.mVideoTitle.getText().toString();
        if (mVideoPath != null) {
            startVideoUpload(mVideoPath, description);
            // Switches to the progress layout at once; the task map changes only when
            // updateUploaVideoInfos is next called.
            setDescribeLayout(viewHolder, true);
        }
    }

    private void startVideoUpload(String mVideoPath, String description) {
        // The upload manager is obtained per current account uin; the task carries the current
        // game's package name and the Manual video type.
        VideoUploadManager uploadManager = VideoUploadManager.getInstance(
                QMiApi.getInstance(QMiCommon.getPluginContext()).getUin());
        VideoUploadTask task = new VideoUploadTask();
        task.gamePackageName = QMiCommon.Application.getCurGamePkgName();
        task.videoDescription = description;
        task.uploadFilePath = mVideoPath;
        task.videoType = VideoUploadTask.VideoType.Manual.getValue();
        uploadManager.upload(task);
        LogUtil.d(TAG, "startUpload " + mVideoPath + ":" + description);
    }

    public void onAttachedToWindow() {
        isOnDetachedFromWindow = false;
    }

    public void onDetachedFromWindow() {
        // The flag is set first so pending delayed runnables from onFocusChange do nothing, then
        // the keyboard is hidden for the last title field.
        isOnDetachedFromWindow = true;
        if (mCurEditTitle != null) {
            InputMethodManager imm = (InputMethodManager) mCurEditTitle.getContext().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mCurEditTitle.getWindowToken(), 0);
        }
    }

    /**
     * Widgets of one row, looked up once at inflation and reused across binds.
     */
    private static class ViewHolder {
        private AsyncMarkImageView mVideoCover;
        private TextView mUploadSuccessTips;
        private Button mVideoShare;
        private Button mVideoDelete;
        private TextView mUploadingProgressTxt;
        private EditText mVideoTitle;
        private TextView mVideoSize;
        private TextView mFileSize;
        private TextView mVideoRecordTime;
        private TextView mVideoDate;
        private TextView mUploadDescribe;
        private View mVideoLineDriver;
        private ProgressBar mVideoUploadProgress;
        private ShareView mShareView;
        private View mContentBar;
        private ImageView mLabelUploadDone;
        private ImageView mLabelNewVideo;
        /**
         * Path of the video currently bound; upload callbacks compare task paths against it and
         * skip stale updates.
         */
        private String mBoundPath;
    }
}
