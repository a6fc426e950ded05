/*
 * Backs a share screen for recorded game clips. It turns parallel priority and path arrays into
 * VideoItem rows and wraps each row with an upload start time. Rendering and upload work go to an
 * inner VideoListAdapterWrapper, whose overrides call back here to create holders, bind rows and
 * report upload progress, state and errors. A cover tap on Wi-Fi starts a background upload and
 * stores its path in a lock-guarded set; the progress, error, state and success handlers return
 * early for paths in that set. The share button removes its path from the set, then either shares
 * at once, resumes a running task, or starts a new upload after login and network checks. Success
 * shares the video and failure shows a toast; both clear the start time and rebind, while saving
 * records rows in memory and in the database so unsaved files can later be deleted.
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

import com.tencent.component.ui.widget.image.AsyncMarkImageView;
import com.tencent.component.utils.NetworkUtil;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.login.GRLoginManager;
import com.tencent.qqgamemi.plugin.QMiCommon;
import com.tencent.qqgamemi.plugin.QMiConfig;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.aws.upload.UploadState;
import com.tencent.qqgamemi.srp.aws.upload.VideoUploaderListener;
import com.tencent.qqgamemi.srp.aws.upload.VideoUploaderTask;
import com.tencent.qqgamemi.srp.broadcast.GameEngineMessageEventManager;
import com.tencent.qqgamemi.srp.cache.VideoMapListCache;
import com.tencent.qqgamemi.srp.cache.database.DataModel;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.media.info.VideoManager;
import com.tencent.qqgamemi.srp.ui.component.ProgressWheel;
import com.tencent.qqgamemi.srp.ui.dialog.AlertWiFiDialog;
import com.tencent.qqgamemi.srp.ui.dialog.SrpUIController;
import com.tencent.qqgamemi.srp.ui.moment.VideoItem;
import com.tencent.qqgamemi.srp.util.DateUtil;
import com.tencent.qqgamemi.srp.util.TimeUtils;
import com.tencent.qqgamemi.srp.util.Utility;
import com.tencent.qqgamemi.srp.util.VideoThumbUtil;
import com.tencent.qqgamemi.srp.util.VideoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 缩略图列表，上传分享界面
 *
 * @param <T>
 */
public abstract class AbsMomentVideoUploadListAdapter<T extends AbsMomentVideoUploadListAdapter.ViewHolder> extends BaseAdapter {

    private static final String TAG = "MomentVideoUploadShare";

    // 最大能够选中的视频个数
    private static final int MAX_UPLOAD_VIDEO_SIZE = 1;

    // 视频列表上传、分享适配器封装
    private VideoListAdapterWrapper mAdapterWrapper = null;
    private Context mContext;
    /**
     * When null, canShare falls back to true, so sharing goes ahead without any listener.
     */
    private OnShareListener mOnShareListener;

    // 视频信息集合
    private List<VideoItemWrapper> mVideos = new ArrayList<VideoItemWrapper>();

    // 已保存的视频列表
    private Set<VideoItem> mSavedVideos = new HashSet<>();

    // 上传进度计算
    private UploadProgressCalculator mUploadProgressCalculator = new UploadProgressCalculator();

    // 自动上传视频的路径
    private Set<String> mAutoUploadVideos = new HashSet<String>(MAX_UPLOAD_VIDEO_SIZE);

    // 读写锁
    private ReentrantReadWriteLock mAutoUploadVideoLock = new ReentrantReadWriteLock();

    /**
     * The wrapper gets the same context, and its getCount and getItem read back into this adapter,
     * so the two always agree on rows.
     */
    public AbsMomentVideoUploadListAdapter(Context context) {
        this.mContext = context;
        this.mAdapterWrapper = new VideoListAdapterWrapper(context);
    }

    /**
     * Consulted only by shareToChannel, just before a finished upload is handed to the share
     * channels.
     */
    protected boolean canShare(VideoItem videoItem, int position) {
        if (mOnShareListener != null) {
            return mOnShareListener.canShare(videoItem, position);
        }
        return true;
    }

    /**
     * Every row gets a fresh wrapper with start time 0, so upload state from earlier rows is
     * dropped. A null list gives empty rows, and convertToVideoInfo also returns an empty list for
     * null. The wrapper receives the same paths in the same order, so positions line up between
     * the two adapters.
     */
    public void replaceData(List<VideoItem> videoList) {
        mVideos.clear();
        List<VideoItemWrapper> list = new ArrayList<>();
        if (videoList != null) {
            for (VideoItem item : videoList) {
                list.add(new VideoItemWrapper(item));
            }
        }
        mVideos.addAll(list);
        // 下面这句为和VideoListAdapterWrapper通讯
        mAdapterWrapper.setLocalVideoInfos(convertToVideoInfo(videoList));
        // Triggers getView again, which the wrapper routes to createHolder and fillHolder below.
        notifyDataSetChanged();
    }


    /**
     * Builds the row list with orgData and installs it through replaceData.
     */
    public void setData(int[] prioritys, String[] videoOrderList) {
        replaceData(orgData(prioritys, videoOrderList));
    }

    /**
     * 对未上传索引位置补齐
     *
     * @param prioritys      剪切得到的，优先级
     * @param videoOrderList 视频地址数组
     * @return
     */
    private List<VideoItem> orgData(int[] prioritys, String[] videoOrderList) {
        // Both arrays must be non-null, because this log line already reads their lengths.
        Log.i(TAG, "videoSize:" + videoOrderList.length + ",prioritySize:" + prioritys.length);
        List<VideoItem> ret = new ArrayList<>();

        // 处理剪切生成好的索引位置
        int videoSize = videoOrderList.length;
        int prioritySize = prioritys.length;
        // Fills every position except the last with a cut clip. For example, if getCount were 4
        // with 2 priorities, rows 0 and 1 would come from the arrays. With getCount returning 1
        // the bound is 0, so this loop adds no rows.
        for (int i = 0; i < prioritySize && i < (getCount() - 1); i++) {
            VideoItem item = new VideoItem();
            item.priority = prioritys[i];
            item.videoPath = videoOrderList[i];
            // 设置标题
            item.title = VideoMapListCache.getVideoDescribeByFilePath(item.videoPath);
            // The duration format follows the panel mode; in any other mode time keeps its
            // VideoItem default.
            if (SrpUIController.isMomentVideoGenerateSmallPanel()) {
                item.time = DateUtil.getVideoRecordDuration(VideoManager.getInstance().getVideoPlayTime(videoOrderList[i]));
            } else if (SrpUIController.isMomentVideoGenerateLargePanel()) {
                item.time = TimeUtils.formatDuring(VideoManager.getInstance().getVideoPlayTimeMilliScend(videoOrderList[i]));
            }
            ret.add(item);
        }
        // 对多场景，较长列表未全部上传进行补齐
        for (int i = 0; i < (getCount() - prioritySize - 1); i++) {
            VideoItem video = new VideoItem();
            video.priority = -1;
            video.time = "";
            video.videoPath = "";
            video.title = "";
            ret.add(video);
        }
        // 对于上传合成场景进行补齐处理
        VideoItem videoMege = new VideoItem();
        // The merged row always gets priority 0 and is always appended last.
        videoMege.priority = 0;
        // With more than one path and a priority for every path, the merged row stays blank. For
        // example, 3 paths and 3 priorities give a blank row, while 3 paths with 2 priorities, or
        // 1 path with 1 priority, use the last path.
        if (videoSize > 1 && videoSize == prioritySize) {
            videoMege.time = "";
            videoMege.videoPath = "";
            videoMege.title = "";
        } else {
            // videoOrderList must not be empty here, otherwise index videoSize - 1 is -1 and the
            // array access throws.
            String path = videoOrderList[videoSize - 1];
            videoMege.videoPath = path;
            videoMege.title = VideoMapListCache.getVideoDescribeByFilePath(path);
            if (SrpUIController.isMomentVideoGenerateSmallPanel()) {
                videoMege.time = DateUtil.getVideoRecordDuration(VideoManager.getInstance().getVideoPlayTime(path));
            } else if (SrpUIController.isMomentVideoGenerateLargePanel()) {
                videoMege.time = TimeUtils.formatDuring(VideoManager.getInstance().getVideoPlayTimeMilliScend(path));
            }
        }
        // Keeping the merged row last matches setVideoTitle and setCellPadding, which treat
        // getCount() - 1 as the compound clip.
        ret.add(videoMege);
        return ret;
    }

    /**
     * 转换videoInfo 给videoAdapterWarapper
     *
     * @param videoItemList
     * @return
     */
    private List<VideoInfo> convertToVideoInfo(List<VideoItem> videoItemList) {
        // Copies only the path and title; a null or empty input yields an empty list.
        List<VideoInfo> ret = new ArrayList<>();
        if (videoItemList != null && videoItemList.size() > 0) {
            VideoInfo videoInfo;
            for (VideoItem item : videoItemList) {
                videoInfo = new VideoInfo();
                videoInfo.localSourceUrl = item.videoPath;
                videoInfo.fileDesc = item.title;
                ret.add(videoInfo);
            }
        }
        return ret;
    }

    /**
     * 设置分享回调
     *
     * @param shareListener
     */
    public void setOnShareListener(OnShareListener shareListener) {
        this.mOnShareListener = shareListener;
    }

    @Override
    public VideoItem getItem(int i) {
        // Returns null for out-of-range positions, because getItemWrapper range-checks first.
        VideoItemWrapper wrapper = getItemWrapper(i);
        if (wrapper != null) {
            return wrapper.videoItem;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Fixed at 1, so only position 0 is shown however many rows mVideos holds. Every loop here
     * that runs to getCount() therefore checks just that one position.
     */
    @Override
    public int getCount() {
        return 1;
    }

    public VideoItemWrapper getItemWrapper(int i) {
        // Negative or past-the-end indexes give null instead of throwing.
        if (mVideos != null && i >= 0 && i < mVideos.size()) {
            return mVideos.get(i);
        }
        return null;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // View creation and recycling happen in the wrapper, whose createHolder and fillHolder
        // overrides call createViewHolderInner and bindViewHolderInner.
        return mAdapterWrapper.getView(i, view, viewGroup);
    }

    /**
     * 获取单元格item布局
     *
     * @return
     */
    protected abstract int getItemLayoutId();

    /**
     * 生成ViewHolder
     *
     * @param view
     * @return
     */
    protected abstract T createViewHolder(View view);

    /**
     * 获取VideoHolder
     */
    private ViewHolder createViewHolderInner(View content) {
        // The subclass builds the holder before the shared fields are assigned, so its
        // createViewHolder cannot rely on them yet.
        T holder = createViewHolder(content);

        // 统一的UI控件初始化操作
        onCreateViewHolder(holder, content);
        return holder;
    }

    /**
     * 统一设置ViewHolder，类型根据外界设置而来
     *
     * @param holder
     * @param content
     */
    private void onCreateViewHolder(T holder, View content) {
        // The layout from getItemLayoutId must contain each of these ids for binding to work.
        holder.mVideoTitle = (TextView) content.findViewById(R.id.video_title);
        holder.mVideoCover = (AsyncMarkImageView) content.findViewById(R.id.video_cover);
        holder.mUploadProgressBar = (ProgressWheel) content.findViewById(R.id.upload_progress_bar);
        holder.mVideoDuration = (TextView) content.findViewById(R.id.video_duration);
        holder.mSaveBtn = (Button) content.findViewById(R.id.btn_save);
        holder.mShareBtn = (Button) content.findViewById(R.id.btn_share);
        holder.mCellPaddingRight = content.findViewById(R.id.cell_padding_right);
    }

    /**
     * 回调数据到UI holder
     *
     * @param holder
     * @param position
     */
    protected void bindViewHolder(T holder, int position) {

    }

    /**
     * 统一回调数据到UI
     *
     * @param holder
     * @param position
     */
    protected void bindViewHolderInner(ViewHolder holder, int position) {
        VideoItemWrapper wrapper = getItemWrapper(position);
        // A position with no row leaves the recycled view as it was.
        if (wrapper == null || wrapper.videoItem == null) {
            return;
        }
        // Shared parts are bound first and the subclass hook runs last, so a subclass can override
        // any of them. The unchecked casts rely on the holder having come from createViewHolder.
        holder.mVideoDuration.setText(wrapper.videoItem.time);
        setVideoTitle((T) holder, wrapper, position);
        setVideoCover((T) holder, wrapper, position);
        setSaveButton((T) holder, wrapper, position);
        setShareButton((T) holder, wrapper, position);
        setCellPadding((T) holder, position);
        bindViewHolder((T) holder, position);
    }

    /**
     * 根据position获取视频地址
     *
     * @param position
     * @return
     */
    private String getVideoPath(int position) {
        VideoItem video = getItem(position);
        if (video != null) {
            return video.videoPath;
        }
        return null;
    }

    /**
     * 根据position获取视频标题
     *
     * @param position
     * @return
     */
    private String getVideoTitle(int position) {
        VideoItem video = getItem(position);
        if (video != null) {
            return video.title;
        }
        return null;
    }

    /**
     * 根据position获取视频上传开始时间
     *
     * @param position
     * @return
     */
    private long getUploadStartTime(int position) {
        // Returns 0 when the position has no row, the same value used for "not uploading".
        VideoItemWrapper videoItem = getItemWrapper(position);
        if (videoItem != null) {
            return videoItem.uploadStartTime;
        }
        return 0;
    }

    /**
     * 根据视频path获取position
     *
     * @param videoPath
     * @return
     */
    private int getPositionByVideoPath(String videoPath) {
        // An empty path returns -1 without scanning, and the scan only covers positions below
        // getCount().
        if (TextUtils.isEmpty(videoPath)) {
            return -1;
        }
        for (int i = 0; i < getCount(); i++) {
            VideoItem video = getItem(i);
            if (video != null && TextUtils.equals(videoPath, video.videoPath)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 设置视频标题
     *
     * @param holder
     * @param position
     */
    private void setVideoTitle(T holder, VideoItemWrapper video, int position) {
        String title;
        // The last position is the merged clip and uses the compound title from config; the others
        // use the cut title. Each falls back to a string resource when the config is empty. The
        // row's own title is not shown here.
        if (position == (getCount() - 1)) {
            title = QMiConfig.getInstance().getMomentCompoundVideoTitle();
            if (TextUtils.isEmpty(title)) {
                title = mContext.getResources().getString(R.string.moment_compound_default_video_title);
            }
        } else {
            title = QMiConfig.getInstance().getMomentCutVideoTitle();
            if (TextUtils.isEmpty(title)) {
                title = mContext.getResources().getString(R.string.moment_cut_default_video_title);
            }
        }
        holder.mVideoTitle.setText(title);
    }

    /**
     * 设置视频封面，对于默认检测是否已经自动上传
     *
     * @param holder
     * @param video
     * @param position
     */
    private void setVideoCover(T holder, final VideoItemWrapper video, final int position) {
        String path = video.videoItem.videoPath;
        // 设置图片加载
        holder.mVideoCover.setAsyncImageUrl(path);
        // 设置显示bar
        holder.mVideoCover.setMarker(R.drawable.videolist_share_play);
        holder.mVideoCover.setMarkerPosition(1);
        holder.mVideoCover.setMarkerVisible(true);
        final String videoPath = path;

        holder.mVideoCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检测网络是否为wifi，是否在自动上传
                if (NetworkUtil.isWifiConnected(mContext)) {
                    // 重新上传地址
                    LogUtil.i(TAG, "wifi connected, upload " + videoPath);
                    // Pausing runs before marking, so the copy it reads never contains the newly
                    // marked path. Paused paths stay in the set, so their callbacks are still
                    // ignored.
                    pauseAutoUploadVideos();
                    markAutoUploadVideo(videoPath);
                    upload(video, position);
                }
                SrpUIController.getInstance().showPreviewDialog(2, videoPath);
            }
        });
    }

    /**
     * 暂停自动上传videos
     */
    private void pauseAutoUploadVideos() {
        // Iterates a copy, so the lock is not held while the wrapper pauses each task.
        List<String> autoUploadVideos = getAutoUploadingVideoPath();
        if (autoUploadVideos != null && autoUploadVideos.size() > 0) {
            if (mAdapterWrapper != null) {
                for (String videoPath : autoUploadVideos) {
                    mAdapterWrapper.pauseUploadingVideo(videoPath);
                }
            }
        }
    }

    /**
     * 标记videoId是自动上传视频
     *
     * @param videoId
     */
    private void markAutoUploadVideo(String videoId) {
        // Empty paths are never added to the set.
        if (TextUtils.isEmpty(videoId)) {
            return;
        }

        try {
            // Writes take the exclusive lock, while queries take the shared read lock.
            mAutoUploadVideoLock.writeLock().lock();
            if (!mAutoUploadVideos.contains(videoId)) {
                mAutoUploadVideos.add(videoId);
            }
        } finally {
            mAutoUploadVideoLock.writeLock().unlock();
        }
    }

    /**
     * 去除自动上传标记
     *
     * @param videoId
     */
    private void unMarkAutoUploadVideo(String videoId) {
        if (TextUtils.isEmpty(videoId)) {
            return;
        }

        try {
            mAutoUploadVideoLock.writeLock().lock();
            if (mAutoUploadVideos.contains(videoId)) {
                mAutoUploadVideos.remove(videoId);
            }
        } finally {
            mAutoUploadVideoLock.writeLock().unlock();
        }
    }

    /**
     * 查询videoId是否是自动上传的视频
     *
     * @param videoId
     * @return
     */
    private boolean isVideoAutoUploading(String videoId) {
        // An empty path is reported as not auto-uploading.
        if (TextUtils.isEmpty(videoId)) {
            return false;
        }

        try {
            mAutoUploadVideoLock.readLock().lock();
            return mAutoUploadVideos.contains(videoId);
        } finally {
            mAutoUploadVideoLock.readLock().unlock();
        }
    }

    /**
     * 获取自动上传的视频列表
     *
     * @return
     */
    private List<String> getAutoUploadingVideoPath() {
        // Returns a new list, so callers can iterate or change it without touching the set or
        // holding the lock.
        try {
            mAutoUploadVideoLock.readLock().lock();
            List<String> videoIds = new ArrayList<>();
            videoIds.addAll(mAutoUploadVideos);
            return videoIds;
        } finally {
            mAutoUploadVideoLock.readLock().unlock();
        }
    }

    /**
     * 设置保存到本地体验
     *
     * @param holder
     * @param videoItemWrapper
     * @param position
     */
    private void setSaveButton(final T holder, VideoItemWrapper videoItemWrapper, final int position) {
        // A click records the save, switches the button to its saved look at once, then calls
        // onSaveBtnClicked.
        final VideoItem videoItem = videoItemWrapper.videoItem;
        holder.mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveVideo(videoItem);
                setSaveButton(holder, true);
                onSaveBtnClicked(videoItem, position);
            }

        });
        // The initial look comes from the saved set, so a rebound row shows the right state.
        boolean isSaved = isVideoSaved(videoItem);
        setSaveButton(holder, isSaved);
    }

    /**
     * 设置保存文案
     *
     * @param holder
     * @param isSaved
     */
    private void setSaveButton(ViewHolder holder, boolean isSaved) {
        if (holder != null) {
            setSaveButton(holder.mSaveBtn, isSaved);
        }
    }

    /**
     * 设置文案
     *
     * @param btn
     * @param isSaved
     */
    private void setSaveButton(Button btn, boolean isSaved) {
        // A saved video gets a gray, disabled button, so it cannot be saved twice.
        if (isSaved) {
            btn.setText(R.string.saved);
            btn.setBackground(mContext.getResources()
                    .getDrawable(R.drawable.upload_share_graybtn));
            btn.setEnabled(false);
        } else {
            btn.setText(R.string.save);
            btn.setBackground(mContext.getResources()
                    .getDrawable(R.drawable.upload_share_bluebtn));
            btn.setEnabled(true);
        }
    }

    /**
     * 设置分享
     *
     * @param holder
     * @param video
     * @param position
     */
    private void setShareButton(final T holder, final VideoItemWrapper video, final int position) {
        if (video == null) {
            return;
        }
        if (video.videoItem == null) {
            return;
        } else {
            // Enables the button only when no row has a start time. Otherwise the button keeps its
            // current state, which disableShareButtons sets to gray and disabled while uploading.
            if (!isShareInFlight()) {
                holder.mShareBtn.setBackground(mContext.getResources()
                        .getDrawable(R.drawable.upload_share_bluebtn));
                holder.mShareBtn.setEnabled(true);
            }
            holder.mShareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReportManager.getInstance().reportData("video_share", "generate_share");
                    // Sharing also records the save, so a shared video is not removed by
                    // deleteNotSavedVideos.
                    onSaveVideo(video.videoItem);
                    // The holder is looked up from the wrapper by position at click time and can
                    // be null.
                    ViewHolder currentHolder = mAdapterWrapper.getViewHolderByPosision(position, ViewHolder.class);
                    String path = video.videoItem == null ? null : video.videoItem.videoPath;

                    if (path == null) {
                        LogUtil.e(TAG, "video path is null");
                        return;
                    }
                    // Unmarking makes the callbacks for this path drive the UI, which turns a
                    // background cover-tap upload into the shared one.
                    unMarkAutoUploadVideo(path);
                    uploadShareVideo(video, currentHolder, position);
                    onShareBtnClicked(video.videoItem, position);
                }
            });
        }
    }

    /**
     * Checks every row, not just the displayed ones; any non-zero start time counts as a share in
     * progress.
     */
    private boolean isShareInFlight() {
        for (VideoItemWrapper v : mVideos) {
            if (v.uploadStartTime != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 视频不可以支持多次保存，不查数据库
     *
     * @param videoItem
     * @return
     */
    protected boolean isVideoSaved(VideoItem videoItem) {
        // Uses only the in-memory set, so a new adapter starts with nothing saved.
        return mSavedVideos != null && mSavedVideos.contains(videoItem);
    }

    /**
     * 记录视频已保存到本地
     *
     * @param videoItem
     */
    private void onSaveVideo(VideoItem videoItem) {
        // Rows with an empty path are never recorded, and an already recorded item skips the
        // database mark.
        if (videoItem == null) {
            return;
        }
        if (TextUtils.isEmpty(videoItem.videoPath)) {
            return;
        }
        if (mSavedVideos == null) {
            return;
        }
        if (mSavedVideos.contains(videoItem)) {
            return;
        }
        // 保存视频
        mSavedVideos.add(videoItem);
        doSaveVideoMd5(videoItem.videoPath);
    }

    /**
     * 保存视频的md5
     *
     * @param videoPath
     */
    private void doSaveVideoMd5(String videoPath) {
        // 记用户选中分享的视频md5到数据库
        DataModel.getInstance(QMiCommon.getPluginContext()).markVideo(videoPath);
    }

    /**
     * 是否所有视频都已保存
     */
    public boolean isAllVideoSaved() {
        // Returns true for an empty list, or when every row with a non-empty path is saved.
        // Placeholder rows are ignored; for example, one saved row plus one blank row gives true.
        boolean isSave = false;
        if (mVideos != null && mVideos.size() > 0) {
            for (int i = 0; i < mVideos.size(); i++) {
                VideoItem videoItem = getItem(i);
                if (videoItem != null && !TextUtils.isEmpty(videoItem.videoPath)) {
                    if (!isVideoSaved(videoItem)) {
                        return isSave;
                    }
                }
            }

        }
        isSave = true;
        return isSave;
    }

    /**
     * 清空未点击保存的视频
     */
    public void deleteNotSavedVideos() {
        // Removes the thumbnail and video file of every row not in the saved set.
        if (mVideos != null && mVideos.size() > 0) {
            for (int i = 0; i < mVideos.size(); i++) {
                VideoItem videoItem = getItem(i);
                if (videoItem != null) {
                    if (!isVideoSaved(videoItem)) {
                        deleteVideo(videoItem.videoPath);
                    }
                }
            }
        }
    }

    public void deleteVideo(String videoPath) {
        VideoThumbUtil.deleteVideoThumbnailPathForShare(videoPath);
        VideoUtil.deleteVideoWithCache(videoPath);
    }

    /**
     * 设置单元格间距
     *
     * @param holder
     */
    private void setCellPadding(T holder, int position) {
        // Other positions keep the right padding invisible so the spacing stays; the last position
        // removes it entirely.
        if (position != (getCount() - 1)) {
            holder.mCellPaddingRight.setVisibility(View.INVISIBLE);
        } else {
            holder.mCellPaddingRight.setVisibility(View.GONE);
        }
    }

    /**
     * 上传分享视频
     *
     * @param videoItem
     * @param holder
     * @param position
     */
    private void uploadShareVideo(VideoItemWrapper videoItem, ViewHolder holder, int position) {
        // Each guard returns without resetting the start time or the buttons.
        if (videoItem == null) {
            return;
        }
        VideoItem video = videoItem.videoItem;
        if (video == null) {
            return;
        }
        if (TextUtils.isEmpty(video.videoPath)) {
            return;
        }
        String videoPath = video.videoPath;

        // There are three cases. A finished upload is shared at once, a running task is resumed,
        // and anything else starts a new upload.
        if (mAdapterWrapper.isVideoUploaded(videoPath)) {
            shareToChannel(VideoListAdapterWrapper.createVideoInfoByPath(videoPath), position);
        } else if (mAdapterWrapper.isVideoUploading(videoPath)) {
            // Resumes through the wrapper's network check, which may show the mobile-data dialog.
            // The start time is then reset, so the success report measures from the resume.
            VideoInfo info = VideoListAdapterWrapper.createVideoInfoByUploadTask(VideoListAdapterWrapper.getVideoUploadTask(videoPath));
            // 检测wifi连接情况，连接wifi状态自动上传，移动网络弹框提示允许上传否
            mAdapterWrapper.checkNetworkToResumeUploadTask(holder.mShareBtn, info);
            //重置上传开始时间
            videoItem.uploadStartTime = System.currentTimeMillis();
        } else {
            upload(videoItem, position);
        }
    }

    /**
     * 包装方法对外开放
     *
     * @param videoPath
     * @return VideoInfo
     */
    public VideoInfo createVideoInfoByVideoPath(String videoPath) {
        return VideoListAdapterWrapper.createVideoInfoByPath(videoPath);
    }

    /**
     * 统一上传视频，未优化部分检测是否在上传中
     *
     * @param videoItem
     * @param position
     */
    private void upload(VideoItemWrapper videoItem, int position) {
        // Rows without a path are skipped before any report is sent.
        if (videoItem == null || videoItem.videoItem == null || TextUtils.isEmpty(videoItem.videoItem.videoPath)) {
            return;
        }
        // Uses the row title, or the configured default title when that is empty.
        String title = getVideoTitle(position);
        if (TextUtils.isEmpty(title)) {
            title = QMiConfig.getInstance().getMomentDefaultVideoTitle();
        }
        ReportManager.getInstance().reportData("video_upload", "start_upload");
        // The start time is set before the login check, so a failed login still marks the row
        // until onShareFailed clears it.
        videoItem.uploadStartTime = System.currentTimeMillis();
        // Without a login ticket the upload never starts; a failure is reported with code 204 and
        // the share fails.
        if (GRLoginManager.getInstance().hasTicket()) {
            LogUtil.i(TAG, "isLogin true");
            uploadInner(videoItem.videoItem, title, position);
        } else {
            //未登录，直接上报失败
            ReportManager.getInstance().reportData("video_upload", "fail_upload", 204);
            onShareFailed(position);
        }
    }

    /**
     * 真正方法上传
     *
     * @param videoItem
     * @param title
     * @param position
     */
    private void uploadInner(VideoItem videoItem, String title, final int position) {
        if (videoItem == null) {
            return;
        }

        final String videoPath = videoItem.videoPath;
        // 检测网络情况，若是移动网络提示流量问题，如果允许继续上传，否则中断上传
        if (NetworkUtil.isViaMobile(mContext)) {
            String size = "";
            File file = new File(videoPath);
            if (file.exists()) {
                size = Utility.Space.getFileSize(file.length()) + "M";
            }
            SrpUIController.getInstance().showAlterWiFiDialog(new AlertWiFiDialog.AlterListener() {
                @Override
                public void onStop() {
                    ReportManager.getInstance().reportData("video_upload", "nowifi_upload", 0);
                    onShareFailed(position);
                }

                @Override
                public void onContinue() {
                    ReportManager.getInstance().reportData("video_upload", "nowifi_upload", 1);
                    // Continuing starts the upload with the title and position captured when the
                    // dialog opened.
                    mAdapterWrapper.startVideoUpload(videoPath, title, position);
                }
            }, size);
        } else if (NetworkUtil.isWifiConnected(mContext)) {
            // On Wi-Fi the upload starts with no prompt.
            mAdapterWrapper.startVideoUpload(videoPath, title, position);
        } else {
            // 无网络情况！
            SrpUIController.getInstance().showUISRPToast(R.string.toast_please_connect_network);
            resetVideoUploadShareState(position);
            resetShareButtons();
        }
    }


    /**
     * 网络情况变化，当分享的时候，网络为3g情况不自动开始任务
     * 弹出提示框，点击继续重新开始上传，否则停止上传，同时重置状态值
     *
     * @param shareBtn      分享按钮
     * @param videoInfo     视频信息
     * @param fileSize      视频流大小单位：M
     */
    protected void showWifiAlterDialog(final Button shareBtn, VideoInfo videoInfo, String fileSize) {
        // Used by the wrapper when resuming an existing task; entries without a path are ignored.
        if (videoInfo == null || TextUtils.isEmpty(videoInfo.localSourceUrl)) {
            return;
        }
        final String videoPath = videoInfo.localSourceUrl;
        SrpUIController.getInstance().showAlterWiFiDialog(new AlertWiFiDialog.AlterListener() {
            @Override
            public void onStop() {
                ReportManager.getInstance().reportData("video_upload", "nowifi_upload", 0);
                // The dialog only knows the path, so the position is looked up when the user
                // stops; -1 means no row matches and nothing is reset.
                int position = getPositionByVideoPath(videoPath);
                if (position >= 0) {
                    onShareFailed(position);
                }
            }

            @Override
            public void onContinue() {
                ReportManager.getInstance().reportData("video_upload", "nowifi_upload", 1);
                if (mAdapterWrapper != null) {
                    // Continuing resumes the task through the wrapper with the same share button.
                    mAdapterWrapper.resumeUploadingVideo(shareBtn, videoPath);
                }
            }
        }, fileSize);
    }

    /**
     * 分享失败
     *
     * @param position
     */
    protected void onShareFailed(int position) {
        // Shows the failure toast, clears the row's start time and rebinds, so the share buttons
        // are enabled again.
        SrpUIController.getInstance().showUISRPToast(mContext, mContext.getResources().getString(R.string.share_failed_please_retry), Toast.LENGTH_SHORT);
        resetVideoUploadShareState(position);
        resetShareButtons();
    }

    /**
     * 重置分享按钮显示，这里是重置每个视频上传分享按钮
     * notifyDataSetChanged 会重新调用对应Item的getView
     */
    public void resetShareButtons() {
        // Posted to the main thread so upload callbacks can call it. The rebind runs
        // setShareButton again, which re-enables buttons once no row has a start time.
        QMiCommon.runOnMain(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * 重置视频上传分享状态
     */
    public void resetVideoUploadShareState(final VideoItemWrapper videoItemWrapper) {
        // The start time is cleared on the main thread, the same thread that binding reads it on.
        QMiCommon.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (videoItemWrapper != null) {
                    //重置上传开始时间
                    videoItemWrapper.uploadStartTime = 0;
                }
            }

        });
    }

    /**
     * 重置视频上传分享状态
     */
    public void resetVideoUploadShareState(int position) {
        // An out-of-range position does nothing.
        VideoItemWrapper videoItem = getItemWrapper(position);
        if (videoItem != null) {
            resetVideoUploadShareState(videoItem);
        }
    }

    /**
     * 进度条变化
     *
     * @param task
     * @param uploadedSize
     * @param totalSize
     * @param position
     */
    protected void onTaskProgressChanged(VideoUploaderTask task, long totalSize, long uploadedSize, int position) {
        // Null tasks, tasks without a path, and background auto uploads never move the progress
        // bar.
        if (task == null) {
            return;
        }
        if (!TextUtils.isEmpty(task.uploadFilePath)) {
            if (isVideoAutoUploading(task.uploadFilePath)) {
                return;
            }
        } else {
            return;
        }
        // For example, 250 of 1000 bytes gives 25, and the wheel gets 25 * 360 / 100 = 90, since
        // its progress is in degrees.
        int rate = mUploadProgressCalculator.getProgress(uploadedSize, totalSize);
        // The holder is null when the row is not found, and updateProgressInfo then does nothing.
        updateProgressInfo(mAdapterWrapper.getViewHolderByPosision(position, ViewHolder.class), rate);
    }

    /**
     * 更新进度条
     *
     * @param holder
     * @param rate
     */
    public void updateProgressInfo(final ViewHolder holder, final int rate) {
        if (holder == null) {
            return;
        }
        QMiCommon.runOnMain(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread because progress callbacks can arrive from upload
                // threads.
                holder.mUploadProgressBar.setVisibility(View.VISIBLE);
                // 给进度条传值
                holder.mUploadProgressBar.setProgress(rate * 360 / 100);
                //show progress
                holder.mUploadProgressBar.setText(rate + "%");
            }
        });
    }

    /**
     * 上传出错处理
     *
     * @param task
     * @param errorCode
     * @param errorMessage
     * @param position
     */
    protected void onTaskError(VideoUploaderTask task, int errorCode, String errorMessage, int position) {
        // The wrapper always passes 0 and an empty message, so only the task and position carry
        // information.
        LogUtil.d(TAG, "uploadError=" + errorCode + "<<<<" + errorMessage + ", position: " + position);
        if (task == null) {
            return;
        }
        if (!TextUtils.isEmpty(task.uploadFilePath)) {
            if (isVideoAutoUploading(task.uploadFilePath)) {
                LogUtil.i(TAG, "task error auto upload " + task.uploadFilePath);
                return;
            }
        } else {
            return;
        }
        // Only uploads the user is sharing reach the failure path.
        onShareFailed(position);
    }

    /**
     * 状态回调变化
     *
     * @param state
     */
    protected void onTaskUploadStateChanged(final VideoUploaderTask task, UploadState state, final int position) {
        LogUtil.i(TAG, "onUploadStateChange " + state + ", position: " + position);
        if (task == null) {
            return;
        }
        if (!TextUtils.isEmpty(task.uploadFilePath)) {
            if (isVideoAutoUploading(task.uploadFilePath)) {
                LogUtil.i(TAG, "upload state changed auto upload");
                return;
            }
        } else {
            return;
        }
        // The holder is looked up and changed on the main thread.
        QMiCommon.runOnMain(new Runnable() {
            @Override
            public void run() {
                ViewHolder holder = mAdapterWrapper.getViewHolderByPosision(position, ViewHolder.class);
                if (holder == null) {
                    return;
                }
                switch (state) {
                    // While uploading, the bar is shown, the button reads uploading, and every
                    // share button is grayed so only one share runs at a time.
                    case UPOADING: {
                        holder.mUploadProgressBar.setVisibility(View.VISIBLE);
                        holder.mShareBtn.setText(R.string.uploading);
                        // 上传期间分享按钮灰掉
                        disableShareButtons();
                        break;
                    }
                    // Success builds a VideoInfo from the uploaded path and goes through
                    // onTaskUploadSuccess; every other state leaves the UI as it is.
                    case SUCCESS: {
                        // 上传成功
                        VideoInfo videoInfo = VideoListAdapterWrapper.createVideoInfoByPath(task.uploadFilePath);
                        // 对外接口回调
                        onTaskUploadSuccess(task, videoInfo, position);
                        break;
                    }
                    default:
                        break;
                }
            }

        });

    }

    /**
     * 灰掉分享按钮
     */
    private void disableShareButtons() {
        // Only positions below getCount() whose holder is currently found are grayed.
        for (int i = 0; i < getCount(); i++) {
            ViewHolder holder = mAdapterWrapper.getViewHolderByPosision(i, ViewHolder.class);
            if (holder != null) {
                holder.mShareBtn.setBackground(mContext.getResources()
                        .getDrawable(R.drawable.upload_share_graybtn));
                holder.mShareBtn.setEnabled(false);
            }
        }
    }

    /**
     * 上传成功
     *
     * @param task
     * @param videoInfo
     * @param position
     */
    protected void onTaskUploadSuccess(VideoUploaderTask task, VideoInfo videoInfo, int position) {
        LogUtil.i(TAG, "onTaskUploadSuccess " + position);
        if (task == null) {
            return;
        }
        if (!TextUtils.isEmpty(task.uploadFilePath)) {
            // Duration in seconds since the row's start time; for example, a start 12,500 ms ago
            // gives 12. The report is sent before the auto-upload check, so background uploads are
            // reported too.
            int duration = (int) ((System.currentTimeMillis() - getUploadStartTime(position)) / 1000);
            ReportManager.getInstance().reportDataWithVid(task.videoId, "video_upload", "success_upload", duration);
            String videoPath = task.uploadFilePath;
            if (isVideoAutoUploading(videoPath)) {
                LogUtil.i(TAG, "task success, auto upload " + videoPath);
                return;
            }
            onVideoUploadSuccess(task, videoInfo, position);
        }
    }

    /**
     * 视频上传成功回调
     *
     * @param task
     * @param videoInfo
     * @param position
     */
    private void onVideoUploadSuccess(final VideoUploaderTask task, final VideoInfo videoInfo, final int position) {
        // Hides the progress bar, then shares, both on the main thread.
        QMiCommon.runOnMain(new Runnable() {
            @Override
            public void run() {
                ViewHolder holder = mAdapterWrapper.getViewHolderByPosision(position, ViewHolder.class);
                // 进度条隐藏
                if (holder != null) {
                    holder.mUploadProgressBar.setVisibility(View.INVISIBLE);
                }
                // 分享给朋友
                shareToChannel(videoInfo, position);
            }
        });
    }

    /**
     * 分享给朋友
     *
     * @param videoInfo
     * @param position
     */
    private void shareToChannel(VideoInfo videoInfo, int position) {
        // 回调
        if (canShare(getItem(position), position)) {
            // When canShare refuses, the share is only logged. In both cases the start time is
            // cleared and the rows rebind.
            GameEngineMessageEventManager.getInstance().shareVideoUrlByVideoId(videoInfo.videoId);
            VideoUtil.sendIMShareReceiver(mContext, videoInfo);
        } else {
            LogUtil.i(TAG, "share to channel cancel, not on top");
        }
        resetVideoUploadShareState(position);
        resetShareButtons();
    }

    /**
     * 设置自适应的AdapterView，跟Adapter共享封装ViewHolder，减少对Adapter自有维护成员的操作
     *
     * @param view
     */
    public void setAdapterView(AdapterView view) {
        // The wrapper needs the AdapterView to find the holders for positions that progress, state
        // and button updates look up.
        mAdapterWrapper.setAdapterView(view);
    }

    /**
     * 分享回调
     *
     * @return
     */
    public VideoUploaderListener getVideoUploaderListener() {
        // Returns null when there is no wrapper.
        return mAdapterWrapper != null ? mAdapterWrapper.getVideoUploaderListener() : null;
    }

    /**
     * 主要是对外回调以实现分享对外接口
     */
    public interface OnShareListener {

        /**
         * 是否可以分享
         *
         * @param position
         * @return
         */
        public boolean canShare(VideoItem videoItem, int position);
    }

    /**
     * VideoItem 包装
     */
    private class VideoItemWrapper {
        /**
         * uploadStartTime is 0 when idle. It is set by upload and by resuming, and read by
         * isShareInFlight and the success duration.
         */
        private VideoItem videoItem;
        // 上传开始时间，毫秒
        private long uploadStartTime = 0;

        public VideoItemWrapper(VideoItem videoItem) {
            this.videoItem = videoItem;
            this.uploadStartTime = 0;
        }
    }

    /**
     * 视频上传进度计算
     */
    private static class UploadProgressCalculator {

        /**
         * Integer truncation means 999 of 1000 shows 99, and a total of 0 or less gives 0.
         */
        public int getProgress(long uploadedSize, long totalSize) {
            int rate = 0;
            if (totalSize > 0) {
                rate = (int) ((uploadedSize * 1.0 / totalSize) * 100);
            }
            return rate;
        }
    }

    /**
     * ViewHolder
     */
    protected static class ViewHolder extends BaseUploaderVideoAdapter.ViewHolder {
        /**
         * Assigned in onCreateViewHolder from the shared ids, after the subclass has built the
         * holder.
         */
        protected TextView mVideoTitle;
        protected AsyncMarkImageView mVideoCover;
        protected ProgressWheel mUploadProgressBar;
        protected TextView mVideoDuration;
        protected Button mSaveBtn;
        protected Button mShareBtn;
        protected View mCellPaddingRight;
    }

    /**
     * Connects the generic uploader adapter to this class. Count, items and ids come from the
     * outer adapter, and each hook forwards to the matching outer method.
     */
    protected class VideoListAdapterWrapper extends BaseUploaderVideoAdapter<AbsMomentVideoUploadListAdapter.ViewHolder> {

        public VideoListAdapterWrapper(Context context) {
            super(context);
        }

        @Override
        public void setAdapterView(AdapterView view) {
            super.setAdapterView(view);
        }

        @Override
        int getItemLayout() {
            // The layout comes from the subclass.
            return getItemLayoutId();
        }

        @Override
        protected AbsMomentVideoUploadListAdapter.ViewHolder createHolder(View convertView) {
            return createViewHolderInner(convertView);
        }

        @Override
        void fillHolder(VideoInfo info, AbsMomentVideoUploadListAdapter.ViewHolder holder, int position) {
            // The VideoInfo argument is not used; binding reads the row by position from mVideos.
            bindViewHolderInner(holder, position);
        }

        @Override
        protected void showWifiAlterDialog(Button shareBtn, VideoInfo videoInfo, String fileSize) {
            AbsMomentVideoUploadListAdapter.this.showWifiAlterDialog(shareBtn, videoInfo, fileSize);
        }

        @Override
        void onStateChanged(VideoUploaderTask task, UploadState state, int position) {
            AbsMomentVideoUploadListAdapter.this.onTaskUploadStateChanged(task, state, position);
        }

        @Override
        void onProgressChanged(VideoUploaderTask task, long uploadedSize, long totalSize, int speed, int position) {
            // Receives uploaded then total and forwards total then uploaded, matching
            // onTaskProgressChanged's parameter order; speed is dropped.
            AbsMomentVideoUploadListAdapter.this.onTaskProgressChanged(task, totalSize, uploadedSize, position);
        }

        @Override
        void onError(VideoUploaderTask task, int position) {
            // No error details are forwarded.
            AbsMomentVideoUploadListAdapter.this.onTaskError(task, 0, "", position);
        }

        @Override
        public int getCount() {
            return AbsMomentVideoUploadListAdapter.this.getCount();
        }

        @Override
        public VideoItem getItem(int position) {
            return AbsMomentVideoUploadListAdapter.this.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return AbsMomentVideoUploadListAdapter.this.getItemId(position);
        }

    }
}
