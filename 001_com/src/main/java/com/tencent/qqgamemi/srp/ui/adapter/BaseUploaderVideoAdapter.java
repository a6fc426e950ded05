/*
 * Backs a ListView of local videos that can be uploaded and shares upload handling between
 * concrete adapters. getView records each rendered video's local path against its adapter position
 * in pathToPosMap. The upload listener uses that map to turn a task's file path back into a
 * position, then forwards state, progress and error events to the abstract hooks. Deleting a video
 * removes its file, drops it from the list and shifts the stored positions. Uploads of rows never
 * rendered since the last setLocalVideoInfos have no map entry, so their events are dropped.
 */
package com.tencent.qqgamemi.srp.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.component.ui.widget.image.AsyncMarkImageView;
import com.tencent.component.utils.NetworkUtil;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.aws.upload.UploadState;
import com.tencent.qqgamemi.srp.aws.upload.UploaderDBManager;
import com.tencent.qqgamemi.srp.aws.upload.UploaderManager;
import com.tencent.qqgamemi.srp.aws.upload.VideoUploaderListener;
import com.tencent.qqgamemi.srp.aws.upload.VideoUploaderTask;
import com.tencent.qqgamemi.srp.model.VideoInfo;
import com.tencent.qqgamemi.srp.ui.SrpUIController;
import com.tencent.qqgamemi.srp.util.Utility;
import com.tencent.qqgamemi.srp.util.VideoThumbUtil;
import com.tencent.qqgamemi.srp.util.VideoUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频上传列表的Adpater基类，封装了一些和上传相关的共用操作和回调。
 * 
 *         T为ViewHolder的，子类继承类并实现该ViewHolder继承类。具体的子类需要实现
 *         <ul>
 *         <li>子类必须实现createHolder，否则没办法填充界面的控件(比如本地跟云端的Adapter的ViewHolder不同)</li>
 *         <li>子类需要可能需要读取UploaderDBManager获取视频当前上传状态(比如本地视频记录的是已分享，需要再显示记录，但其他的不需要显示)</li>
 *         </ul>
 */
public abstract class BaseUploaderVideoAdapter<T extends BaseUploaderVideoAdapter.ViewHolder> extends BaseAdapter {

    /**
     * Used to inflate rows, read string resources, check the network and pass to UploaderManager.
     */
    Context mContext;

    /**
     * Read only by getItemByPosition to find the on-screen row for an adapter position.
     */
    ListView mListView;
    private String TAG = "BaseUploadVideoAdapter";
    /**
     * Held by reference, so deleteVideo and cleanVideos change the caller's list in place.
     */
    List<VideoInfo> localVideoInfos;

    //用于维护当前显示的本地视频路径跟位置的对应关系。
    private Map<String, Integer> pathToPosMap = new HashMap<String, Integer>();

    public BaseUploaderVideoAdapter(Context context, ListView listView) {
        super();
        this.mContext = context;
        this.mListView = listView;
    }

    /**
     * The map is cleared because positions from the old list no longer apply; it fills again only
     * as getView renders rows.
     */
    public void setLocalVideoInfos(List<VideoInfo> infos) {
        this.localVideoInfos = infos;
        pathToPosMap.clear();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows.
        return localVideoInfos == null ? 0 : localVideoInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // Only null is checked; a position outside the list reaches List.get unguarded.
        return localVideoInfos == null ? null : localVideoInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift after a deletion.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A holder is created once per inflated row and kept in its tag, so recycled rows skip
        // createHolder and the view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(getItemLayout(), null);
            T localHoder = createHolder(convertView);
            convertView.setTag(localHoder);
        }
        // The unchecked cast relies on every recycled row having been inflated here with a holder
        // of type T.
        T holder = (T) convertView.getTag();
        // Each render overwrites the path's entry, so if two items share a path the last one
        // rendered wins.
        if (localVideoInfos != null) {
            VideoInfo video = localVideoInfos.get(position);
            //记录本地视频跟本地位置关系(在删除视频等操作中会使用)
            pathToPosMap.put(video.localSourceUrl, position);
            //填充视图
            fillHolder(video, holder, position);
        }
        return convertView;
    }

    /**
     * 获取当前可见区域对应position的View
     * 
     * @param position
     * @return
     */
    private View getItemByPosition(int position) {
        View convertView = null;
        // Off-screen positions yield null, because the ListView only has child views for visible
        // rows.
        if (position >= mListView.getFirstVisiblePosition()
                && position <= mListView.getLastVisiblePosition()) {

            // Worked example: first visible position 5, one header, position 7 gives child index 7
            // - (5 - 1) = 3.
            int listView_position = position - (mListView.getFirstVisiblePosition() - 
                    mListView.getHeaderViewsCount());
            convertView = mListView.getChildAt(listView_position);
        }

        return convertView;
    }

    /**
     * 获取当前可见区域下，对应位置的View的ViewHolder
     * 
     * @param position
     * @return
     */
    protected T getViewHolderByPosision(int position, Class<T> clazz) {

        // Returns null when the row is off-screen or its tag is not an instance of clazz, so
        // callers must handle null.
        View convertView = getItemByPosition(position);
        if (convertView != null) {
            Object object = convertView.getTag();
            if (object != null && clazz.isInstance(object)) {
                return clazz.cast(object);
            }
        }

        return null;
    }

    /**
     * 创建列表项的ViewHolder，列表项layout由子类通过getItemLayout定义，
     * 子类在ViewHolder中为列表项要显示的控件赋值。
     * 
     * @param convertView 显示项
     */
    protected abstract T createHolder(View convertView);

    /**
     * 获取列表项的layout，子类可以自定义
     * <p>
     * 
     * @return
     */
    abstract int getItemLayout();

    /**
     * 将获取到的数据填充至子列表项，用于外提给子列表项
     * 
     * @param video 当前视频
     * @param holder 列表项的ViewHolder
     * @param position 在Adapter的位置
     */
    abstract void fillHolder(VideoInfo video, T holder, int position);

    /**
     * 视频上传状态更改的回调
     * 
     * @param videoUploaderTask 当前上传的视频信息
     * @param videoUploadState 当前视频上传的状态
     * @param position 当前上传视频的在Adapter的位置
     */
    abstract void onStateChanged(final VideoUploaderTask videoUploaderTask,
            final UploadState videoUploadState, int position);

    /**
     * 视频上传进度更改的回调
     * 
     * @param videoUploaderTask
     * @param current
     * @param total
     * @param progess
     * @param position 当前上传视频的在Adapter的位置
     */
    abstract void onProgressChanged(final VideoUploaderTask videoUploaderTask, long current,
            long total, int progess, int position);

    /**
     * 视频上传失败通知
     * 
     * @param videoUploaderTask
     * @param position 当前上传视频的在Adapter的位置
     */
    abstract void onError(final VideoUploaderTask videoUploaderTask, int position);

    /**
     * 本地视频的预览（调用公共方法）
     */
    protected void previewVideo(VideoInfo video) {

        // A null video or a zero file size shows a toast and opens no preview.
        if ((video == null) || (video.fileSize == 0)) {
            SrpUIController.getInstance().showUISRPToast(R.string.toast_vedio_no_content);
            return;
        }
        SrpUIController.getInstance().showPreviewDialog(2, video.localSourceUrl);
    }

    /**
     * 删除本地视频
     */
    public boolean deleteVideo(int position) {
        // Returns true once the position is in range, even if the file delete then fails; in that
        // case the list and view are left unchanged.
        boolean result = false;

        if (localVideoInfos != null) {
            if (position >= localVideoInfos.size()) {
                return result;
            }

            result = true;
            VideoInfo videoData = localVideoInfos.get(position);
            final String videoFile = videoData.localSourceUrl;
            // The map entry is removed before the file delete, whatever its outcome.
            pathToPosMap.remove(videoFile);
            VideoThumbUtil.deleteVideoThumbnailPathForShare(videoFile);
            boolean ret = VideoUtil.deleteVideoWithCache(videoFile);
            if (ret) {
                // The entries after the removed row shift down by one to match the list. Example:
                // deleting position 2 turns stored positions 3 and 5 into 2 and 4, while 0 and 1
                // stay.
                if (localVideoInfos.size() > position) {
                    localVideoInfos.remove(position);
                    for (Map.Entry<String, Integer> entry : pathToPosMap.entrySet()) {
                        if (entry.getValue() > position) {
                            entry.setValue(entry.getValue() - 1);
                        }
                    }
                    LogUtil.i(TAG, "delete videoFile is " + videoFile + ":" + position);
                    // Redraws the list so rows re-render and refill the map at their new
                    // positions.
                    notifyDataSetChanged();
                }
            }
        }

        return result;
    }

    public void cleanVideos() {
        // Only the list is emptied; pathToPosMap keeps its entries and no notifyDataSetChanged is
        // sent here.
        if (localVideoInfos != null) {
            localVideoInfos.clear();
        }
    }

    /**
     * 开启视频上传
     * 
     * @param recordUrl
     * @param description
     */
    protected void startVideoUpload(String recordUrl, String description) {

        // The task carries only the file path and description; UploaderManager does the rest. Its
        // uploadFilePath is the key the listener later looks up in pathToPosMap.
        VideoUploaderTask videoUploader = new VideoUploaderTask();
        videoUploader.uploadFilePath = recordUrl;
        videoUploader.videoDescription = description;
        UploaderManager.getInstance().upload(mContext, videoUploader);
        LogUtil.d(TAG, "startVideoUpload " + recordUrl + ":" + description);
    }

    /**
     * 检查网络状态，并恢复上传
     * 
     * @param video 当前上传视频
     * @param mVideoShare 分享按钮
     */
    protected void checkNetworkToResumeUploadTask(Button mVideoShare, VideoInfo video) {
        // Both sizes go through Utility.Space.getFileSize before subtracting. The remainder is
        // rounded half-up to two places and given an "M" suffix, e.g. 3.456 becomes "3.46M".
        double fleftSize = Utility.Space.getFileSize(video.fileSize)
                - Utility.Space.getFileSize(video.sendFileSize);
        BigDecimal bdLeftSize = new BigDecimal(fleftSize);
        String vedioSize = bdLeftSize.setScale(2, BigDecimal.ROUND_HALF_UP) + "M";
        // Mobile data is checked first and asks the subclass's dialog to confirm. Wi-Fi resumes at
        // once, and no network only shows a toast.
        if (NetworkUtil.isViaMobile(mContext)) {
            showWifiAlterDialog(mVideoShare, video, vedioSize);
        } else if (NetworkUtil.isWifiConnected(mContext)) {
            resumeUploadingVideo(mVideoShare, video.localSourceUrl);
        } else {
            SrpUIController.getInstance().showUISRPToast(R.string.toast_please_connect_network);
        }
    }

    /**
     * 根据当前网络状态，弹出上传提示框
     * 
     * @param mVideoShare 分享按钮
     * @param video 当前上传视频
     * @param vedioSize 剩余大小
     */
    protected abstract void showWifiAlterDialog(Button mVideoShare, VideoInfo video,
            String vedioSize);

    /**
     * 恢复暂停的视频上传（剩余未上传的部分）
     * 
     * @param mVideoShare 分享按钮
     * @param recordUrl
     */
    protected void resumeUploadingVideo(Button mVideoShare, String recordUrl) {
        // The button shows the uploading text and blue background before resume is called.
        resetShareBtn(mVideoShare, UploadState.UPOADING);
        UploaderManager.getInstance().resume(mContext, recordUrl);
    }

    /**
     * 重置分享按钮的状态
     * 
     * @param shareBtn 分享按钮
     * @param status 当前视频的状态
     */
    protected void resetShareBtn(Button shareBtn, UploadState status) {
        // This default text also stays for any state the switch does not list, and such a state
        // leaves the background unchanged.
        int resourseId = R.string.upload_content;
        switch (status) {
            case NULL:
            case PAUSE:
                resourseId = R.string.upload_content;
                resetShareBtnBg(shareBtn, false);
                break;
            case SUCCESS:
                resourseId = R.string.share_content;
                resetShareBtnBg(shareBtn, false);
                break;
            case UPOADING:
                resourseId = R.string.share_content_pause;
                resetShareBtnBg(shareBtn, true);
                break;
            case FAIL:
                resourseId = R.string.share_content_continue;
                resetShareBtnBg(shareBtn, false);
                break;
            default:
                break;
        }

        String text = mContext.getResources().getString(resourseId);
        shareBtn.setText(text);
    }

    /**
     * 重置分享按钮背景颜色
     * 
     * @param shareBtn 分享按钮
     * @param isBlue 是否为蓝色
     */
    private void resetShareBtnBg(Button shareBtn, boolean isBlue) {
        // The blue background marks an upload in progress; every other handled state uses yellow.
        int resourseId = isBlue ? R.drawable.upload_share_bluebtn : R.drawable.upload_share_yellowbtn;
        shareBtn.setBackgroundResource(resourseId);
    }

    /**
     * 获取视频上传的回调
     * 
     * @return
     */
    public VideoUploaderListener getVideoUploaderListener() {
        // Returns the single listener instance this adapter owns; all its callbacks resolve
        // positions from this adapter's map.
        return this.videoUploaderListener;
    }

    /**
     * 获取当前视频上传回调
     */
    private VideoUploaderListener videoUploaderListener = new VideoUploaderListener() {

        // A position of -1 means the path was never rendered or was deleted, so the event is
        // dropped.
        @Override
        public void onStateChanged(VideoUploaderTask videoUploaderTask,
                final UploadState videoUploadState) {
            int position = getPosFromPathMap(videoUploaderTask.uploadFilePath);
            if (position >= 0)
                BaseUploaderVideoAdapter.this.onStateChanged(videoUploaderTask, videoUploadState,
                        position);
        }

        @Override
        public void onProgressChanged(VideoUploaderTask videoUploaderTask, long current,
                long total, int progess) {
            // Logs on every progress callback, before the position lookup, even for rows not in
            // the map.
            Log.i(TAG,
                    String.format("[%s]onProgressChanged:%d", videoUploaderTask.uploadFilePath,
                            current));
            int position = getPosFromPathMap(videoUploaderTask.uploadFilePath);
            if (position >= 0) {
                BaseUploaderVideoAdapter.this.onProgressChanged(videoUploaderTask, current, total, progess,  position);
            }
        }

        @Override
        public void onError(VideoUploaderTask videoUploaderTask) {
            int position = getPosFromPathMap(videoUploaderTask.uploadFilePath);
            if (position >= 0)
                BaseUploaderVideoAdapter.this.onError(videoUploaderTask, position);
        }

        // Aggregate progress across several uploads is not shown per row.
        @Override
        public void onProgressMultiChanged(long current, long total, int progess) {
            // do nothing
        }
    };

    /**
     * 根据文件路径获取本地视频位置
     * 
     * @param localPath 本地视频路径
     * @return
     */
    private int getPosFromPathMap(String localPath) {
        // Unknown paths, including null when the map has no null key, give -1.
        Integer pos = pathToPosMap.get(localPath);
        if (pos != null) {
            return pos.intValue();
        }
        return -1;
    }

    /**
     * 根据缓存的上传任务补全视频的云端信息
     * 
     * @param video
     */
    protected void updateVideoCloudInfoBasedCachedVideoInfoIfNecessary(VideoInfo video) {
        // Fills only the empty videoId, cloudSourceUrl and cloudPicUrl fields from the cached
        // task. Values already on the video are never overwritten, and without a cached task
        // nothing changes.
        VideoUploaderTask videoTask = UploaderDBManager.getInstance().
                                getNativeVideoUploaderTask(video.localSourceUrl);
        if (videoTask != null) {
            if (TextUtils.isEmpty(video.videoId)) {
                if (!TextUtils.isEmpty(videoTask.videoId)) {
                    video.videoId = videoTask.videoId;
                }
            }

            if (TextUtils.isEmpty(video.cloudSourceUrl)) {
                if (!TextUtils.isEmpty(videoTask.videoUrl)) {
                    video.cloudSourceUrl = videoTask.videoUrl;
                }
            }
            
            if (TextUtils.isEmpty(video.cloudPicUrl)) {
                if (!TextUtils.isEmpty(videoTask.thumnailUrl)) {
                    video.cloudPicUrl = videoTask.thumnailUrl;
                }
            }
        }
       
    }

    /**
     * Row views shared by the concrete adapters; createHolder assigns them, and rows may leave
     * some of them unset.
     */
    public static class ViewHolder {
        public AsyncMarkImageView mVideoCover;
        public ProgressBar mVideoUploadProgress;
        public TextView mVideoSize;
        public TextView mVideoDate;
        public Button mVideoShare;
        public Button mVideoDelete;
        public ImageView mMomentLabelNewVideo;
        public View mVideoLineDriver;
        public TextView mUploadDescribe;
        public TextView mVideoRecordTime;
    }
}
