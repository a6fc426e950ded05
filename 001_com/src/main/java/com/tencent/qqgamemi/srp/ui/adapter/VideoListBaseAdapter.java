/*
 * Binds a list of recorded videos to rows and drives each row's share and upload actions. getView
 * inflates the subclass layout and holder once per recycled view, then bindItem fills every field
 * in a fixed order. bindShareStatus and bindShareButton store the share button's action code and
 * the share panel's expanded flag as view tags, which setUploadingState, handleActionClick and
 * updateStatus later read and overwrite. Upload tasks arrive through updateUploadTasks keyed by
 * file path, and boundTasks records which task each holder currently shows, so late upload
 * callbacks for a recycled row are dropped. uploadProgressDelta is shared by all rows and feeds
 * the size shown in the mobile-network dialog.
 */
package com.tencent.qqgamemi.srp.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.component.net.http.upload.IUploadTaskCallback;
import com.tencent.component.net.http.upload.UploadTask;
import com.tencent.component.ui.widget.image.AsyncMarkImageView;
import com.tencent.component.utils.NetworkUtil;
import com.tencent.component.utils.logging.Logger;
import com.tencent.qqgamemi.AppUtils;
import com.tencent.qqgamemi.plugin.PluginCommon;
import com.tencent.qqgamemi.plugin.PluginConfig;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.plugin.engine.QMiApi;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.cache.VideoCache;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.invite.LoginManager;
import com.tencent.qqgamemi.srp.invite.ShareManager;
import com.tencent.qqgamemi.srp.ui.SrpUIManager;
import com.tencent.qqgamemi.srp.ui.component.DebouncedClickListener;
import com.tencent.qqgamemi.srp.ui.component.ShareView;
import com.tencent.qqgamemi.srp.ui.component.dialog.WarnDialog;
import com.tencent.qqgamemi.srp.ui.dialog.AlertWiFiDialog;
import com.tencent.qqgamemi.srp.ui.dialog.ShareVideoProgressDialog;
import com.tencent.qqgamemi.srp.util.MediaInfoUtils;
import com.tencent.qqgamemi.srp.util.SystemUtil;
import com.tencent.qqgamemi.srp.util.VideoThumbUtil;
import com.tencent.qqgamemi.srp.util.VideoUtil;
import com.tencent.qqgamemi.upload.VideoUploadManager;
import com.tencent.qqgamemi.upload.VideoUploadTask;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply the layout, the holder type and extra per-row binding; T lets listeners and
 * bindCustomInfo receive the subclass holder without casts.
 */
public abstract class VideoListBaseAdapter<T extends VideoListBaseAdapter.ViewHolder> extends BaseAdapter {

    /**
     * Backing rows; may be null, in which case getCount reports zero. setVideoInfos only stores
     * the reference it is given, so deleteVideo and clear change that same list.
     */
    protected List<VideoInfo> videoInfos;
    /**
     * Tasks by uploadFilePath, rebuilt as a whole by updateUploadTasks and looked up with each
     * row's localSourceUrl, so the two paths must match for a row to show upload progress.
     */
    private Map<String, VideoUploadTask> mUploadTasks = new HashMap<String, VideoUploadTask>();
    private String logTag = "VideoListAdapter";
    /**
     * Remaining megabytes for the upload last clicked or last reporting progress; shared by all
     * rows and read only by resumeUpload to label the mobile-network dialog.
     */
    private double uploadProgressDelta;
    private Context context;
    private UploadStateListener<T> statusListener;
    /**
     * Share panel state per path; handleActionClick clears it before adding one entry, so at most
     * one row remembers a state and all other rows show the default collapsed panel.
     */
    private Map<String, Boolean> shareExpandedStates = new HashMap<String, Boolean>();
    /**
     * The task, possibly null, each holder was last bound to; callbacks compare against it so a
     * recycled holder ignores events from the task of the row it used to show.
     */
    private Map<T, VideoUploadTask> boundTasks = new HashMap<T, VideoUploadTask>();

    public VideoListBaseAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only swaps the reference; no refresh is triggered here.
     */
    public void setVideoInfos(List<VideoInfo> videoInfos) {
        this.videoInfos = videoInfos;
    }

    /**
     * 更新上传任务并刷新列表
     */
    public void updateUploadTasks(List<UploadTask> uploadTasks) {
        // A null list leaves the previous tasks in place and skips the refresh, while an empty
        // list clears them. Tasks of other types are ignored, and a later task with the same path
        // replaces an earlier one.
        if (null != uploadTasks) {
            mUploadTasks.clear();
            for (UploadTask uploadTask : uploadTasks) {
                if (uploadTask instanceof VideoUploadTask) {
                    VideoUploadTask videoUploadTask = (VideoUploadTask) uploadTask;
                    mUploadTasks.put(videoUploadTask.uploadFilePath, videoUploadTask);
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return this.videoInfos == null ? 0 : this.videoInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return this.videoInfos == null ? null : this.videoInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the layout_ attributes of the root element are not
            // applied.
            convertView = LayoutInflater.from(this.context).inflate(getLayoutId(), null);
            convertView.setTag(createHolder(convertView));
        }

        T holder = (T) convertView.getTag();
        if (this.videoInfos != null) {
            VideoInfo videoInfo = this.videoInfos.get(position);
            bindItem(videoInfo, holder, position);
        }
        return convertView;
    }

    /**
     * Order matters: bindShareStatus and bindShareButton must run before setUploadingState, which
     * reads the tags they set, and setUploadingState(false) must come before bindUploadTask so a
     * recycled row first drops any uploading look before a task for this row restores it.
     */
    private void bindItem(final VideoInfo videoInfo, final T holder, final int position) {

        bindThumbnail(videoInfo, holder, position);

        bindPlayTime(videoInfo, holder);

        bindFileDesc(videoInfo, holder);

        bindShareButton(videoInfo, holder);

        bindFileSize(videoInfo, holder);

        bindDate(videoInfo, holder);

        // 是否需要分享
        bindShareStatus(videoInfo, holder);

        // 是否在上传过程中
        setUploadingState(holder, false);
        // The map entry is written even when no task exists, so callbacks from a task bound to
        // this holder earlier stop updating it.
        final VideoUploadTask rankUploadTask = mUploadTasks.get(videoInfo.localSourceUrl);
        boundTasks.put(holder, rankUploadTask);
        // 分享/上传
        bindShareClick(videoInfo, holder, rankUploadTask);

        // 删除视频
        bindDeleteClick(holder, videoInfo, position, rankUploadTask);

        bindUploadTask(holder, rankUploadTask);
        // Runs after the standard fields, so subclasses see them already bound.
        bindCustomInfo(holder, videoInfo);
        bindDivider(holder, position);

    }

    /**
     * 给用户自定义数据绑定
     */
    abstract protected void bindCustomInfo(T holder, VideoInfo videoInfo);

    /**
     * Hides the divider container on the last row only; e.g. with 5 rows, position 4 hides it and
     * positions 0 to 3 show it.
     */
    private void bindDivider(T holder, int position) {
        if (holder.container != null ) {
            if (position == getCount() - 1) {
                holder.container.setVisibility(View.GONE);
            } else {
                holder.container.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the task's current progress and status at once, then replaces the task's single
     * callback, so only the holder bound last receives its events. Each callback hops to the main
     * thread and returns early if the holder has since been bound to a different task.
     */
    private void bindUploadTask(final T holder, VideoUploadTask rankUploadTask) {
        if (rankUploadTask != null && holder.statusText != null && holder.progressBar != null) {
            final VideoUploadTask uploadTask = rankUploadTask;
            Logger.i(logTag, "task has " + uploadTask.uploadFilePath);
            setProgress(holder.progressBar, uploadTask.getSentFileSize(), uploadTask.fileSize);
            setUploadingState(holder, true);
            updateStatus(context, holder, uploadTask.getTaskStatus());
            uploadTask.uploadTaskCallback = new IUploadTaskCallback() {

                @Override
                public void onUploadStateChange(UploadTask task, final int state) {
                    PluginCommon.runOnMainThread(new Runnable() {

                        @Override
                        public void run() {
                            if (boundTasks.get(holder) != uploadTask) {
                                return;
                            }
                            updateStatus(context, holder, state);
                        }
                    });
                }

                @Override
                public void onUploadSucceed(UploadTask task, Object rsp) {
                    Logger.i(logTag, "onUploadSucceed=========");
                }

                @Override
                public void onUploadProgress(UploadTask task, final long totalSize, final long sendSize) {
                    PluginCommon.runOnMainThread(new Runnable() {

                        @Override
                        public void run() {
                            if (boundTasks.get(holder) != uploadTask) {
                                return;
                            }
                            setProgress(holder.progressBar, sendSize, totalSize);
                            // Remembers what is left to send, for the dialog text built later in
                            // resumeUpload.
                            uploadProgressDelta = SystemUtil.StorageUtil.bytesToMb(totalSize) - SystemUtil.StorageUtil.bytesToMb(sendSize);
                        }
                    });
                }

                @Override
                public void onUploadError(UploadTask task, int errorCode, String errorDesc) {
                    Logger.d(logTag, "uploadError=" + errorCode + "<<<<" + errorDesc);
                    PluginCommon.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (boundTasks.get(holder) != uploadTask) {
                                return;
                            }
                            holder.statusText.setText(context.getResources().getString(
                                    R.string.upload_describe_content_retry));
                            holder.statusText.setTextColor(context.getResources().getColor(R.color.video_list_net_try_color));
                        }
                    });
                }
            };
        }
    }

    /**
     * The click is ignored while the saving dialog is showing. On confirm any bound task is
     * cancelled before the file is removed, and the row is deleted by the position captured at
     * bind time.
     */
    private void bindDeleteClick(final T holder, final VideoInfo videoInfo, final int position, final VideoUploadTask rankUploadTask) {
        if (holder.deleteButton != null) {
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (!SrpUIManager.getInstance().isSavingDialogShowing()) {
                        SrpUIManager.getInstance().showDeleteVideoDialog(context, new WarnDialog.WarnDialogCallback() {

                            @Override
                            public void onConfirm() {
                                if (rankUploadTask != null) {
                                    rankUploadTask.cancle();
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
     * When the user is not logged in the click only writes a log line.
     */
    private void bindShareClick(final VideoInfo info, final T holder, final VideoUploadTask rankUploadTask) {
        if (holder.shareButton != null) {
            holder.shareButton.setOnClickListener(new DebouncedClickListener() {

                @Override
                public void onDebouncedClick(View v) {
                    // 分享
                    if (LoginManager.getInstance().isLoggedIn()) {
                        Logger.i(logTag, "isLogin is true");
                        handleActionClick(holder, info, rankUploadTask);
                    } else {
                        Logger.i(logTag, "onLoginCancel ");
                    }
                }

            });
        }
    }

    /**
     * Sets the share button's action code tag: 4 when the cache holds a record for this path that
     * VideoCache.isValidVideo accepts, otherwise 0, which handleActionClick answers with
     * startUploadFlow. The cached videoId and shared flag are copied into the row's VideoInfo
     * first so the validity check sees them.
     */
    private void bindShareStatus(VideoInfo info, final T holder) {
        if (holder.shareButton != null) {
            holder.shareButton.setText(context.getResources().getString(R.string.share_content));
            VideoInfo cacheInfo = VideoCache.getVideoInfo(info.localSourceUrl);
            if (cacheInfo != null) {
                info.videoId = cacheInfo.videoId;
                info.shared = cacheInfo.shared;
                if (VideoCache.isValidVideo(info)) {
                    holder.shareButton.setTag(4);
                } else {
                    holder.shareButton.setTag(0);
                }
            } else {
                holder.shareButton.setTag(0);
            }
        }
    }

    private void bindDate(VideoInfo info, T holder) {
        if (holder.dateText != null) {
            holder.dateText.setText(MediaInfoUtils.formatTime(info.date));
        }
    }

    private void bindFileSize(VideoInfo info, T holder) {
        if (holder.sizeText != null) {
            // Size label in megabytes with an M suffix; uploadWithNetworkCheck later reuses this
            // text as the size shown in its dialog.
            holder.sizeText.setText(SystemUtil.StorageUtil.bytesToMb(info.fileSize) + "M");
        }
    }

    /**
     * 绑定分享面板的显示状态及分享点击
     */
    private void bindShareButton(final VideoInfo videoInfo, T holder) {
        // A stored true means the panel was visible when the share action was last clicked, so it
        // is now hidden: the stored flag flips the panel. Rows with no stored flag hide the panel
        // and show the hint, and their tag reads true, which setUploadingState turns into the
        // plain share label.
        if (holder.shareView != null && holder.shareHint != null) {
            boolean shareExpanded = true;
            if (shareExpandedStates.containsKey(videoInfo.localSourceUrl)) {
                shareExpanded = shareExpandedStates.get(videoInfo.localSourceUrl);

                holder.shareView.setVisibility(shareExpanded ? View.GONE : View.VISIBLE);
                holder.shareHint.setVisibility(shareExpanded ? View.VISIBLE : View.GONE);
            } else {
                holder.shareView.setVisibility(View.GONE);
                holder.shareHint.setVisibility(View.VISIBLE);
            }

            holder.shareView.setTag(shareExpanded);
            holder.shareView.setOnShareClickListener(new ShareView.ShareClickListener() {
                @Override
                public void onShare(View targetView) {
                    int channelId = targetView.getId();

                    // In debug builds the duration check is treated as passed.
                    boolean withinDuration = ShareManager.isWithinDuration(videoInfo.localSourceUrl);
                    if (!withinDuration && AppUtils.isDebugEnabled()) {
                        withinDuration = true;
                    }

                    // representUrl becomes 2 only in a test environment when the duration check
                    // passed, otherwise 1; it is passed to ShareManager.share and also picks the
                    // report value below.
                    int representUrl = 1;
                    if (withinDuration && AppUtils.isTestEnvironment()) {
                        representUrl = 2;
                    }

                    // 短视频分享
                    if (withinDuration && AppUtils.isTestEnvironment() && (channelId == 4 || channelId == 8)
                            && ShareManager.isShareableVideo(context, videoInfo.localSourceUrl) && !AppUtils.isSylpSdkConfig()) {
                        // Reached only when all five conditions hold: duration passed, test
                        // environment, channel id 4 or 8, ShareManager.isShareableVideo accepts
                        // the file, and not isSylpSdkConfig. This branch always reports 8 and
                        // shares with the value 2 and no callback.
                        Logger.i(logTag, "use weinxi upload short video");
                        ReportManager.getInstance()
                                .reportWithSubAction(videoInfo.videoId, "video_share", "share", 8);
                        ShareManager.getInstance().share(context, videoInfo, channelId, 2, null, false);

                        notifyDataSetChanged();
                    } else {
                        // Channel 4 with representUrl 2 reports 8 instead of the channel id; e.g.
                        // channel 4 outside a test environment reports 4.
                        if (channelId == 4 && representUrl == 2) {
                            ReportManager.getInstance().reportWithSubAction(videoInfo.videoId, "video_share", "share",
                                    8);
                        } else {
                            ReportManager.getInstance().reportWithSubAction(videoInfo.videoId, "video_share", "share", channelId);
                        }
                        ShareManager.getInstance().share(context, videoInfo, channelId, representUrl, new ShareManager.ShareCallback() {
                            @Override
                            public void onShareStart(int shareType, int platform) {
                                // Only platform 2 gets the progress dialog, whose cancel aborts
                                // the upload for this path; success and failure dismiss it for the
                                // same platform, and failure shows a toast for every platform.
                                if (platform == 2) {
                                    SrpUIManager.getInstance().showShareProgressDialog(context, new ShareVideoProgressDialog.OnCancelListener() {
                                        @Override
                                        public void onCancel() {
                                            ShareManager.getInstance().cancelUpload(context, videoInfo.localSourceUrl);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onShareSuccess(int shareType, int platform) {
                                if (platform == 2) {
                                    SrpUIManager.getInstance().dismissShareProgressDialog();
                                }
                            }

                            @Override
                            public void onShareFailed(int shareType, int platform) {
                                if (platform == 2) {
                                    SrpUIManager.getInstance().dismissShareProgressDialog();
                                }
                                SrpUIManager.getInstance().showToastResource(R.string.share_failed_please_retry);
                            }
                        });
                        // Both branches refresh the rows so the share state is rebound.
                        notifyDataSetChanged();
                    }
                }
            });
        }

    }

    private void bindFileDesc(final VideoInfo videoInfo, T holder) {
        if (holder.descriptionText != null) {
            String fileDesc = videoInfo.fileDesc;
            if (TextUtils.isEmpty(fileDesc)) {
                fileDesc = PluginConfig.getInstance().getDefaultFileDesc();
            }
            holder.descriptionText.setText(fileDesc);
            // Writes the fallback back into the VideoInfo; the upload later reads the description
            // from this text view, not from the record.
            videoInfo.fileDesc = fileDesc;
        }

    }

    private void bindPlayTime(VideoInfo videoInfo, T holder) {
        if (holder.playTimeText != null) {
            holder.playTimeText.setText(MediaInfoUtils.formatTime(videoInfo.playTime));
        }

    }

    private void bindThumbnail(VideoInfo videoInfo, T holder, final int position) {
        if (holder.thumbnail != null) {
            // 在缩略图上保存当前位置和ViewHolder
            holder.thumbnail.setTag(R.id.tag_List_position, position);
            holder.thumbnail.setTag(R.id.tag_list_holder, holder);
            holder.thumbnail.setAsyncImageUrl(videoInfo.picUrl);
            holder.thumbnail.setMarker(R.drawable.videolist_share_play);
            holder.thumbnail.setMarkerPosition(1);
            holder.thumbnail.setMarkerVisible(true);

        }

    }

    /**
     * A null record or one with size 0 shows the no-content toast instead of opening the saving
     * dialog with the value 2 and the file path.
     */
    protected void checkAndPlay(VideoInfo videoInfo) {
        if (videoInfo != null && videoInfo.fileSize != 0) {
            SrpUIManager.getInstance().showSavingDialog(2, videoInfo.localSourceUrl);
        } else {
            SrpUIManager.getInstance().showToastResource(R.string.toast_vedio_no_content);
        }
    }


    /**
     * 主动点击上传，按当前状态开始、暂停、继续上传或展开分享
     */
    private void handleActionClick(T holder, VideoInfo videoInfo, VideoUploadTask task) {
        // The tag is the code written by bindShareStatus (0 or 4) or the last status from
        // updateStatus. Before dispatch the remaining size is recomputed in bytesToMb units: with
        // a task and a non-zero code it is file size minus sent bytes, e.g. a 50 MB file with 20
        // MB sent gives 30; otherwise it is the whole file size.
        int actionType = (Integer) holder.shareButton.getTag();
        boolean hasTask = task != null;
        if (hasTask && actionType != 0) {
            uploadProgressDelta = SystemUtil.StorageUtil.bytesToMb(videoInfo.fileSize) - SystemUtil.StorageUtil.bytesToMb(task.getSentFileSize());
        } else {
            uploadProgressDelta = SystemUtil.StorageUtil.bytesToMb(videoInfo.fileSize);
        }
        switch (actionType) {
            case 0:
                this.startUploadFlow(videoInfo.localSourceUrl, holder);
                break;
            case 1:
            case 3:
                // Codes 1 and 3 pause a bound task and only code 3 also reports cancel_upload;
                // without a task nothing happens.
                if (hasTask) {
                    task.pause();
                    if (actionType == 3) {
                        ReportManager.getInstance().reportWithAction("video_upload", "cancel_upload");
                    }
                }
                break;
            case 2:
            // Codes 2 and 5 resume through the network check in resumeUpload.
            case 5:
                resumeUpload(task);
                break;
            case 4:
                // Code 4 records the panel's current visibility for this path alone and refreshes,
                // which makes bindShareButton flip the panel; it then falls through to default,
                // which does nothing.
                boolean isExpand = holder.shareView.getVisibility() == View.VISIBLE;
                shareExpandedStates.clear();
                shareExpandedStates.put(videoInfo.localSourceUrl, isExpand);
                ReportManager.getInstance().reportWithAction("video_share", "list_share");
                notifyDataSetChanged();
            default:
                break;
        }
    }

    private void resumeUpload(final VideoUploadTask task) {
        // Example: a delta of 12.3456 rounds half up to 12.35 and is shown as 12.35M. On mobile
        // data the resume waits for the user to confirm the dialog, on other connections it
        // resumes at once, and with no connection only a toast appears.
        String size = new BigDecimal(uploadProgressDelta).setScale(2, BigDecimal.ROUND_HALF_UP) + "M";
        if (NetworkUtil.isMobileNetwork(context)) {
            SrpUIManager.getInstance().showAlertWiFiDialog(new AlertWiFiDialog.WiFiAlertListener() {

                @Override
                public void onCancel() {
                    ReportManager.getInstance().reportWithParams("video_upload", "nowifi_upload", 0);
                }

                @Override
                public void onConfirm() {
                    ReportManager.getInstance().reportWithParams("video_upload", "nowifi_upload", 1);
                    if (task != null) {
                        task.resume();
                    }

                }
            }, size);
        } else if (NetworkUtil.isNetworkAvailable(context)) {
            if (task != null) {
                task.resume();
            }
        } else {
            SrpUIManager.getInstance().showToastResource(R.string.toast_please_connect_network);
        }

    }

    /**
     * Dereferences the date, play time, size, delete, status, progress, share button and share
     * panel views without checks and unboxes both tags, so every holder must provide these views
     * and bindItem must have set the tags first.
     */
    private void setUploadingState(final T holder, boolean isUploading) {

        if (isUploading) {
            holder.dateText.setVisibility(View.GONE);
            holder.playTimeText.setVisibility(View.GONE);
            holder.sizeText.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
            holder.statusText.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            holder.playTimeText.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.dateText.setVisibility(View.VISIBLE);
            holder.sizeText.setVisibility(View.VISIBLE);
            holder.statusText.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        }

        int actionType = (Integer) holder.shareButton.getTag();
        boolean shareExpanded = (Boolean) holder.shareView.getTag();
        // With code 4 the label follows the panel: a visible panel (tag false) gives the blue
        // background and the share_content_pause label, a hidden one the yellow background and
        // plain share label. Other codes only switch the background, blue while uploading and
        // yellow otherwise.
        if (actionType == 4) {
            setShareButtonText(holder.shareButton, !shareExpanded);
        } else {
            setShareButtonBackground(holder.shareButton, isUploading);
        }
    }

    private void setShareButtonBackground(Button shareButton, boolean isUploading) {
        int bgResId = isUploading ? R.drawable.upload_share_bluebtn : R.drawable.upload_share_yellowbtn;
        shareButton.setBackgroundResource(bgResId);
    }

    private void setShareButtonText(Button shareButton, boolean isBtnCollapse) {
        setShareButtonBackground(shareButton, isBtnCollapse);

        int resId = isBtnCollapse ? R.string.share_content_pause : R.string.share_content;
        shareButton.setText(context.getResources().getString(resId));
    }

    /**
     * Stores the status as the share button's action code, so the next click is dispatched on this
     * value. Statuses 1 and 3 show uploading text, 5 shows retry text, and 2 and 4 restore the
     * normal row; other values only change the tag. Each handled case also notifies the listener
     * when one is set.
     */
    public void updateStatus(final Context context, T holder, int status) {
        Logger.i(logTag, "updateStatusDatas=" + status);
        holder.shareButton.setTag(status);
        switch (status) {
            case 3:
            case 1:
                holder.statusText.setText(context.getResources().getString(R.string.upload_describe_content_ing));
                holder.statusText.setTextColor(context.getResources().getColor(R.color.video_list_discribe_color));
                holder.shareButton.setText(context.getResources().getString(R.string.share_content_pause));
                setUploadingState(holder, true);

                if(statusListener != null) {
                    statusListener.onUploading(holder);
                }
                break;
            case 5:
                holder.statusText.setText(context.getResources().getString(R.string.upload_describe_content_retry));
                holder.statusText.setTextColor(context.getResources().getColor(R.color.video_list_net_try_color));
                holder.shareButton.setText(context.getResources().getString(R.string.share_content_continue));
                setUploadingState(holder, true);
                if(statusListener != null) {
                    statusListener.onRetry(holder);
                }
                break;
            case 4:
                Logger.i(logTag, "TASK_STATUS_SUCCESS ");

                holder.shareButton.setText(context.getResources().getString(R.string.share_content));
                // With the tag now 4, this call also resets the text and background from the share
                // panel's tag, replacing the text set just above.
                setUploadingState(holder, false);


                if(statusListener != null) {
                    statusListener.onSucceed(holder);
                }
                break;

            case 2: // pause
                holder.shareButton.setText(context.getResources().getString(R.string.share_content));
                setUploadingState(holder, false);

                if(statusListener != null) {
                    statusListener.onPaused(holder);
                }
                break;
        }
    }

    /**
     * 更新进度条
     */
    public void setProgress(final ProgressBar progressBar, final long sendSize, final long totalSize) {
        // Percent in double arithmetic, then truncated; e.g. 3 of 4 bytes gives 75, where long
        // division would give 0. A zero or negative total shows 0.
        if (totalSize > 0) {
            progressBar.setProgress((int) (sendSize * 1d / totalSize * 100));
        } else {
            progressBar.setProgress(0);
        }
    }

    /**
     * Reports start_upload on every attempt; when not logged in it reports fail_upload with 204
     * and stops.
     */
    private void startUploadFlow(String videoFileUrl, T holder) {
        boolean isLogin = LoginManager.getInstance().isLoggedIn();
        Logger.i(logTag, "isLogin：" + isLogin);
        ReportManager.getInstance().reportWithAction("video_upload", "start_upload");
        if (isLogin) {
            Logger.i(logTag, "isLogin is true");
            uploadWithNetworkCheck(videoFileUrl, holder);
        } else {
            ReportManager.getInstance().reportWithParams("video_upload", "fail_upload", 204);
            Logger.i(logTag, "onLoginCancel====");
        }
    }

    private void uploadWithNetworkCheck(final String videoFileUrl, final T holder) {
        // The dialog shows the row's size label, e.g. 12.5M as produced by bindFileSize.
        final String size = holder.sizeText.getText().toString();

        if (NetworkUtil.isMobileNetwork(context)) {
            SrpUIManager.getInstance().showAlertWiFiDialog(new AlertWiFiDialog.WiFiAlertListener() {

                @Override
                public void onCancel() {
                    ReportManager.getInstance().reportWithParams("video_upload", "nowifi_upload", 0);
                }

                @Override
                public void onConfirm() {
                    ReportManager.getInstance().reportWithParams("video_upload", "nowifi_upload", 1);
                    uploadFromHolder(videoFileUrl, holder);
                }
            }, size);

        } else if (NetworkUtil.isNetworkAvailable(context)) {
            uploadFromHolder(videoFileUrl, holder);
        } else {
            SrpUIManager.getInstance().showToastResource(R.string.toast_please_connect_network);
        }
    }

    /**
     * Reads the description from the row's text view, which bindFileDesc filled with the fallback
     * when empty; a null path starts nothing.
     */
    private void uploadFromHolder(String videoFileUrl, T holder) {

        final String desc = holder.descriptionText.getText().toString();
        if (videoFileUrl != null) {
            startUpload(videoFileUrl, desc);
        }
    }

    /**
     * The manager is looked up per user uin. Nothing here binds the new task to the row; the row
     * shows it only once updateUploadTasks is given a task with this path.
     */
    private void startUpload(String videoFileUrl, String desc) {
        String uin = QMiApi.getInstance(PluginCommon.getPluginContext()).getUin();
        VideoUploadManager videoUploadManager = VideoUploadManager.getInstance(uin);
        VideoUploadTask videoUploadTask = new VideoUploadTask();
        videoUploadTask.packageName = AppUtils.getPackageName();
        videoUploadTask.description = desc;
        videoUploadTask.uploadFilePath = videoFileUrl;
        videoUploadManager.upload(videoUploadTask);

        Logger.d(logTag, "startUpload " + videoFileUrl + ":" + desc);
    }

    /**
     * Called once per newly inflated view; the result is cached as the view's tag.
     */
    protected abstract T createHolder(View view);

    /**
     * Package-private, so only subclasses in this package can implement it.
     */
    abstract int getLayoutId();

    /**
     * delete video and thumbnail
     */
    public void deleteVideo(int videoIndex) {
        // An index past the end returns quietly. The thumbnail is deleted whatever the result of
        // deleting the video; the row is removed and the list refreshed only when
        // VideoUtil.deleteVideo returns true.
        if (this.videoInfos == null || videoIndex >= this.videoInfos.size()) {
            return;
        }

        // delete video & thumbnail
        String videoFile = this.videoInfos.get(videoIndex).localSourceUrl;
        VideoThumbUtil.deleteThumbnail(videoFile);
        if (VideoUtil.deleteVideo(videoFile) && this.videoInfos.size() > videoIndex) {
            this.videoInfos.remove(videoIndex);
            Logger.i(logTag, "delete videoFile is " + videoFile + ":" + videoIndex);
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the held list in place without refreshing.
     */
    public void clear() {
        if (videoInfos != null) videoInfos.clear();
    }

    /**
     * Receives the holder from updateStatus: onUploading for statuses 1 and 3, onRetry for 5,
     * onSucceed for 4 and onPaused for 2.
     */
    public interface UploadStateListener<T> {
        public void onRetry(T holder);

        public void onSucceed(T holder);

        public void onPaused(T holder);

        public void onUploading(T holder);
    }

    public void setStatusListener(UploadStateListener<T> listener) {
        statusListener = listener;
    }

    /**
     * Views a row may hold; most binders skip null fields, but setUploadingState and updateStatus
     * use theirs without checks.
     */
    public static class ViewHolder {
        public View container;
        public AsyncMarkImageView thumbnail;
        public TextView playTimeText;
        public TextView descriptionText;
        public Button shareButton;
        public View shareHint;
        public TextView sizeText;
        public TextView dateText;
        public ShareView shareView;
        public ProgressBar progressBar;
        public TextView statusText;
        public Button deleteButton;
    }
}
