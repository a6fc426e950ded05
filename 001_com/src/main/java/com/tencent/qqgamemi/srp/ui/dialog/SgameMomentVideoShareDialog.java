/*
 * Shows the videos produced by a recording session in a horizontal list of four cells, and lets
 * the user save each one or share it to a channel, uploading it first when needed. The constructor
 * registers two event observers. A status-7 recorder event supplies the paths and priority types,
 * which build a ShareGridAdapter. A share click either uses the channel already chosen or opens a
 * channel dialog whose answer returns through notifyShareChannel. shareVideo then shares uploaded
 * info at once, or uploads first and shares from the upload-success callback. The panel and
 * adapter share the share-state fields, which resetShareState clears after each attempt.
 */
package com.tencent.qqgamemi.srp.ui.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.component.event.Event;
import com.tencent.component.event.EventObserver;
import com.tencent.component.ui.widget.image.AsyncMarkImageView;
import com.tencent.component.utils.NetworkStateUtil;
import com.tencent.component.utils.log.Logger;
import com.tencent.qqgamemi.plugin.PluginHost;
import com.tencent.qqgamemi.plugin.PluginSettings;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.cache.FileMd5Cache;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.media.info.MediaDurationProvider;
import com.tencent.qqgamemi.srp.ui.UiManager;
import com.tencent.qqgamemi.srp.ui.adapter.UploadListAdapter;
import com.tencent.qqgamemi.srp.ui.component.ProgressWheel;
import com.tencent.qqgamemi.srp.ui.component.floatpanel.SRPNotFocusCenterCoverFloatPanel;
import com.tencent.qqgamemi.srp.ui.component.listview.HorizontalListView;
import com.tencent.qqgamemi.srp.util.ArrayUtil;
import com.tencent.qqgamemi.srp.util.SizeUtil;
import com.tencent.qqgamemi.srp.util.TimeUtil;
import com.tencent.qqgamemi.srp.util.VideoIdGenerator;
import com.tencent.qqgamemi.srp.util.VideoPathRecorder;
import com.tencent.qqgamemi.upload.VideoUploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 瞬间视频界面
 */
public class SgameMomentVideoShareDialog extends SRPNotFocusCenterCoverFloatPanel implements
        View.OnClickListener {

    /**
     * Horizontal list that holds the adapter; it stays hidden until a status-7 recorder event
     * arrives with video paths.
     */
    private HorizontalListView gridView;
    /**
     * Loading spinner, shown from initViews until the status-7 event swaps it for the list.
     */
    private ProgressBar progressBar;

    /**
     * Panel context, used to build the adapter and to look up priority resources.
     */
    private Context context;

    /**
     * Recorded video paths from the last status-7 event; null until then. indexOfVideo and
     * onDestroy read it.
     */
    private String[] videoPaths = null;

    /**
     * Channel chosen for the current share, with -1 meaning none yet. The field holds 0 until
     * setupItems or resetShareState sets it to -1, and shareItemToChannel sets the real value.
     */
    private int shareChannel;

    /**
     * List row whose share button opened the channel dialog, so the chosen channel can be applied
     * to it later; -1 when no row is waiting.
     */
    private int pendingPosition = -1;

    /**
     * True while a combined share (mode 3) is running, that is, the full video plus the first
     * item's short video. It is volatile because upload callbacks read it before posting their
     * work to the UI thread.
     */
    private volatile boolean useSecondPath = false;

    /**
     * Path of the row being shared. Upload-success and progress callbacks compare an upload's file
     * path with it.
     */
    private String currentVideoPath;
    /**
     * In mode 3, the path of item 0, uploaded and shared as the short video; null otherwise.
     */
    private String secondVideoPath;

    /**
     * Priority type for each video, taken from index 3 of the status-7 event params; it must not
     * be longer than videoPaths.
     */
    private int[] priorities;

    /**
     * In mode 3, lastIndex is the final (full video) row and firstIndex is row 0. resetShareState
     * sets both to -1.
     */
    private int lastIndex = 0;
    private int firstIndex = 0;

    /**
     * Percent calculator for a single-file upload.
     */
    private ProgressCalculator progressCalculator = new ProgressCalculator();
    /**
     * Combined-progress tracker, created lazily on the first progress callback of a mode-3 upload.
     * It is only assigned there, so later combined uploads reuse the same instance.
     */
    private VideoSizeTracker sizeTracker = null;

    /**
     * Paths the user has saved or shared in this panel. Drives the save-button state, the close
     * check in allShared and the recording done in onDestroy.
     */
    private ArrayList<String> sharedPaths = new ArrayList<String>();

    /**
     * Current list adapter; replaced on every status-7 event and released in onDestroy.
     */
    private ShareGridAdapter shareAdapter = null;

    /**
     * Start times in milliseconds for the full and short uploads, used to report upload duration
     * in whole seconds.
     */
    private long uploadStartTime = 0;
    private long shortUploadStartTime = 0;


    /**
     * Observers are registered at construction; onDestroy removes them.
     */
    public SgameMomentVideoShareDialog(Context context) {
        super(context);
        this.context = context;
        registerEvents();
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.moment_video_share_dialog;
    }

    /**
     * Wires the close button and starts in the loading state: list gone, spinner visible.
     */
    public void initViews() {
        Button closepage = (Button) findView(R.id.btn_closepage);
        closepage.setOnClickListener(this);

        progressBar = (ProgressBar) findView(R.id.load_progress_common);

        gridView = (HorizontalListView) findView(R.id.gridview_id);
        gridView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * After releasing the adapter, every recorded path that the user never saved or shared is
     * passed to recordVideoSelected, so those videos are still recorded and given an id.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEvents();
        if (shareAdapter != null) {
            shareAdapter.release();
        }

        if(videoPaths != null && videoPaths.length > 0){
            int length = videoPaths.length;
            for(int i = 0; i < length; i++){
                String videoPath = videoPaths[i];
                if(!sharedPaths.contains(videoPath)){
                    recordVideoSelected(videoPath);
                }
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        Logger.info("MomentVideoShare", "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.info("MomentVideoShare", "onStop");
    }

    /**
     * Applies a channel from the dialog to the waiting row. It does nothing when no row is waiting
     * or the list has not been built.
     */
    public void notifyShareChannel(int channel) {
        if (pendingPosition != -1 && shareAdapter != null) {
            shareAdapter.shareItemToChannel(channel, pendingPosition);
        }
    }

    /**
     * Shares an already uploaded video directly. Only paths from the current recording are
     * accepted; if the path has no cached upload info, shareUploadedToChannel just logs.
     */
    public void confirmShareVideo(String path, int channel, int position) {
        Logger.info("MomentVideoShare", "onConfirmShareVideo " + path + " , " + channel);
        int idx = indexOfVideo(path);
        if (idx != -1 && shareAdapter != null) {
            shareAdapter.shareUploadedToChannel(path, channel, position);
        }
    }

    /**
     * For a known path, only rebinds the rows so they redraw in their current state; the channel
     * and position arguments are not used.
     */
    public void cancelShare(String path, int channel, int position) {
        Logger.info("MomentVideoShare", "onCancelShare " + path + " , " + channel);
        int idx = indexOfVideo(path);
        if (idx != -1 && shareAdapter != null) {
            shareAdapter.notifyShareChanged(path, channel, position);
        }
    }
    /**
     * Used when the channel dialog is cancelled: clears the share state and rebinds the rows.
     */
    public void resetAndRefresh() {
        resetShareState();
        if (shareAdapter != null) {
            shareAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the channel and combined-share fields; -1 in the index fields marks no combined
     * share. pendingPosition is not touched here.
     */
    public void resetShareState() {
        this.shareChannel = -1;
        useSecondPath = false;
        currentVideoPath = null;
        secondVideoPath = null;
        firstIndex = -1;
        lastIndex = -1;
    }

    /**
     * Consuming the back key leaves the close button as the only way out of the panel.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // 拦截返回键
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_closepage:
                handleClose();
                break;
            default:
                break;
        }
    }

    /**
     * Closes at once if the moment cache reports everything saved. Otherwise it closes only when
     * every non-empty row is in sharedPaths, and asks for confirmation when any row is not.
     */
    private void handleClose() {
        if (com.tencent.qqgamemi.srp.cache.MomentCacheManager.getInstance().isAllSaved()) {
            UiManager.getInstance().hidePanel();
        } else {
            boolean allShared = allShared();
            if (!allShared) {
                UiManager.getInstance().showUnsavedConfirm();
            } else {
                UiManager.getInstance().hidePanel();
            }
        }
    }

    /**
     * Walks the adapter's four rows, skips placeholder rows with empty paths and stops at the
     * first path missing from sharedPaths. With no adapter it returns true.
     */
    private boolean allShared() {
        if (shareAdapter != null) {
            int count = shareAdapter.getCount();
            for (int i = 0; i < count; i++) {
                ShareGridAdapter.ShareItem item = shareAdapter.getShareItem(i);
                if (item != null && !TextUtils.isEmpty(item.path)) {
                    if (isUnshared(item.path)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private boolean isUnshared(String path) {
        return sharedPaths != null && !sharedPaths.contains(path);
    }

    /**
     * Linear search of the recorded paths that returns the first matching index. Returns -1 for an
     * empty path, before any status-7 event, or when there is no match.
     */
    private int indexOfVideo(String videoPath) {
        int index = -1;
        if (!TextUtils.isEmpty(videoPath)) {
            if (videoPaths != null && videoPaths.length > 0) {
                for (int i = 0; i < videoPaths.length; i++) {
                    if (TextUtils.equals(videoPath, videoPaths[i])) {
                        index = i;
                        break;
                    }
                }
            }
        }
        return index;
    }

    /**
     * Label for a priority type, falling back to the priority_other string when the type has no
     * label of its own.
     */
    public String getPriorityLabel(Context context, int type) {
        Resources r = context.getResources();
        String others = r.getString(R.string.priority_other);
        return com.tencent.qqgamemi.srp.ui.moment.PriorityResources.getInstance(context).getLabel(type, others);
    }

    public int getPriorityIcon(Context context, int type) {
        return com.tencent.qqgamemi.srp.ui.moment.PriorityResources.getInstance(context).getIconRes(type);
    }

    /**
     * Records the path and generates a video id for it; onDestroy calls this for unsaved videos.
     */
    public void recordVideoSelected(String videoPath) {
        VideoPathRecorder.record(videoPath);
        VideoIdGenerator.generate(videoPath);
    }

    /**
     * Four-cell list adapter over ShareItem rows. It binds each row's thumbnail, save button and
     * share button, and handles the upload callbacks inherited from UploadListAdapter, turning
     * each finished upload into a share.
     */
    public class ShareGridAdapter extends UploadListAdapter<ShareGridAdapter.ShareItemHolder> {

        /**
         * Adapter context, used for resource lookups and when calling VideoShareManager.
         */
        public android.content.Context context;

        /**
         * Rows built by setupItems: one per priority type, then empty placeholders, then a final
         * row.
         */
        private List<ShareItem> items;

        @Override
        public Object getItem(int arg0) {
            return getShareItem(arg0);
        }

        public ShareGridAdapter(Context context, int[] types, String[] paths) {
            super(context);
            this.context = context;
            setupItems(types, paths);
        }

        /**
         * Builds the rows from the event arrays; the caller guarantees paths is not shorter than
         * types and not empty. Example: 2 types and 3 paths give rows 0 and 1 from paths[0] and
         * paths[1], one placeholder at row 2, and a final row holding paths[2] with its duration
         * as label, four rows in all.
         */
        public void setupItems(int[] types, String[] paths) {
            int pathLen = paths.length;
            int typeLen = types.length;
            Log.i("MomentVideoShare", "videoSize:" + pathLen + ",prioritySize:" + typeLen);
            items = new ArrayList<ShareGridAdapter.ShareItem>();
            for (int i = 0; i < typeLen; i++) {
                ShareItem item = new ShareItem();
                item.type = types[i];
                item.label = "短视频";
                item.path = paths[i];
                items.add(item);
            }
            // Adds 4 - typeLen - 1 placeholders, so the typed rows plus placeholders fill three
            // slots and the final row makes four, which matches getCount. With three or more types
            // this loop adds nothing.
            for (int i = 0; i < 4 - (typeLen) - 1; i++) {
                ShareItem item = new ShareItem();
                item.type = -1;
                item.label = "";
                item.path = "";
                items.add(item);
            }

            ShareItem item = new ShareItem();
            item.type = 0;
            // When there are at least two paths and each has a type, the final row is left empty.
            // Otherwise the last path becomes the final row, labelled with its formatted duration.
            // With one path and one type, rows 0 and 3 both hold paths[0].
            if (pathLen > 1 && pathLen == typeLen) {
                item.label = "";
                item.path = "";
            } else {
                MediaDurationProvider.getInstance();
                long duration = MediaDurationProvider.getDuration(paths[pathLen - 1]);
                item.label = TimeUtil.formatDuration(duration);
                item.path = paths[pathLen - 1];
            }
            items.add(item);

            // Building new rows drops any waiting row and chosen channel from an earlier list.
            pendingPosition = -1;
            shareChannel = -1;
        }

        @Override
        public int getCount() {
            // The row count is fixed at four, whatever the size of items.
            return 4;
        }

        /**
         * Returns null for an out-of-range position or when rows have not been built.
         */
        public ShareItem getShareItem(int position) {
            return (items == null || position < 0 || position >= items.size()) ? null : items
                    .get(position);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        protected int getItemLayoutId() {
            return R.layout.gridview_item;
        }

        /**
         * Looks up every row view once, so bindHolder can reuse them.
         */
        @Override
        protected ShareItemHolder createHolder(View view) {
            ShareItemHolder holder = new ShareItemHolder();
            holder.contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
            holder.lineImage = (ImageView) view.findViewById(R.id.line_id);
            holder.titleImage = (ImageView) view.findViewById(R.id.title_id);
            holder.thumbnailView = (AsyncMarkImageView) view.findViewById(R.id.imageview_id);
            holder.uploadProgress = (ProgressWheel) view.findViewById(R.id.upload_progress_bar);
            holder.timeText = (TextView) view.findViewById(R.id.time_id);
            holder.shareButton = (Button) view.findViewById(R.id.share_id);
            holder.storeButton = (Button) view.findViewById(R.id.store_id);

            holder.emptyLayout = (LinearLayout) view.findViewById(R.id.content_no_layout);
            holder.emptyText = (TextView) view.findViewById(R.id.txt_toast);
            return holder;
        }

        /**
         * Binds one row: empty rows get the empty layout, others the content layout. It then sets
         * the title icon, label, thumbnail, share and save buttons. The click listeners read the
         * position and path captured at bind time.
         */
        @Override
        protected void bindHolder(final ShareItemHolder holder, final int position) {
            final String path = getVideoPath(position);


            if (TextUtils.isEmpty(path)) {
                holder.contentLayout.setVisibility(View.GONE);
                holder.emptyLayout.setVisibility(View.VISIBLE);
                holder.titleImage.setBackgroundResource(R.drawable.title_no);
                // Type 0 marks the final row (placeholders are -1), so an empty final row shows
                // the all-video hint and other empty rows show the short-video hint.
                String str = items.get(position).type == 0 ? context.getResources().getString(R.string.empty_allvideo_toast) : context.getResources().getString(R.string.empty_smallvideo_toast);
                holder.emptyText.setText(str);
            } else {
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.emptyLayout.setVisibility(View.GONE);
            }

            // A positive priority icon replaces the title_no background set just above for empty
            // rows.
            int icon = getPriorityIcon(SgameMomentVideoShareDialog.this.context, items.get(position).type);
            if (icon > 0) {
                holder.titleImage.setBackgroundResource(icon);
            } else {
                holder.titleImage.setBackgroundResource(R.drawable.title_no);
            }
            holder.timeText.setText(items.get(position).label);
            // Only the final row gets the title text colour and the separator line; nothing here
            // undoes them for other rows.
            if (position == items.size() - 1) {
                holder.timeText.setTextColor(SgameMomentVideoShareDialog.this.context.getResources().getColor(R.color.moment_item_title));
                holder.lineImage.setVisibility(View.VISIBLE);
            }

            holder.thumbnailView.setAsyncImageUrl(path);
            holder.thumbnailView.setMarker(R.drawable.videolist_share_play);
            holder.thumbnailView.setMarkerPosition(1);
            holder.thumbnailView.setMarkerVisible(true);
            holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the thumbnail opens panel type 2 for this row's current path.
                    UiManager.getInstance().showPanel(2, items.get(position).path);
                }
            });

            holder.shareButton.setTag(position);
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReportManager.getInstance().report("video_share", "generate_share");
                    // Sharing also counts as saving: the path is added to sharedPaths and marked
                    // saved in the video database, only the first time.
                    if (!sharedPaths.contains(path)) {
                        sharedPaths.add(path);
                        com.tencent.qqgamemi.srp.cache.database.VideoDatabase.getInstance(PluginHost.getContext()).markSaved(path);
                    }
                    int tag = (Integer) view.getTag();
                    ShareItemHolder holder = getHolder(tag, ShareItemHolder.class);
                    setSaveButtonState(holder.storeButton, true);
                    // Reads the channel once. Unless a reset has set it back to -1, a channel
                    // picked for an earlier share is reused without showing the dialog again.
                    final int channel = shareChannel;
                    ShareItem item = getShareItem(position);
                    // Reads the path again from the row item, so the share uses the item's current
                    // path rather than the value captured at bind time.
                    final String path = item != null ? item.path : null;
                    if (null == path) {
                        Logger.error("MomentVideoShare", "video path is null");
                        return;
                    }
                    if (channel != -1) {
                        ShareItemHolder result = getHolder(position,
                                ShareItemHolder.class);
                        shareVideo(path, result, channel, position);
                    } else {
                        // Remembers the row so notifyShareChannel can share it once the dialog
                        // returns a channel.
                        pendingPosition = position;
                        UiManager.getInstance().showShareChannelDialog(path,
                                new ShareChannelDialog.OnShareListener() {
                                    @Override
                                    public void onShareToChannel(int channel) {
                                        Logger.info("MomentVideoShare",
                                                "onShareToChannel: " + channel);
                                        ReportManager.getInstance().report("video_share", "generate_share_channel", channel);
                                        notifyShareChannel(channel);
                                    }

                                    @Override
                                    public void onShareCancel() {
                                        Logger.info("MomentVideoShare", "onShareCancel");
                                        resetAndRefresh();
                                    }
                                });
                    }
                }
            });
            // Save-button state comes from sharedPaths on every bind, so a reused row view shows
            // the state of the path it now shows.
            if (sharedPaths != null && !TextUtils.isEmpty(path) && sharedPaths.contains(path)) {
                setSaveButtonState(holder.storeButton, true);
            } else {
                setSaveButtonState(holder.storeButton, false);
            }
            holder.storeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Disables the button and marks the path saved once, as the share button does,
                    // but does not share.
                    if (v instanceof Button) {
                        Button button = (Button) v;
                        setSaveButtonState(button, true);
                    }
                    if (!sharedPaths.contains(path)) {
                        sharedPaths.add(path);
                        com.tencent.qqgamemi.srp.cache.database.VideoDatabase.getInstance(PluginHost.getContext()).markSaved(path);
                    }
                }

            });

        }

        /**
         * Saved shows the gray "saved" button, disabled; unsaved shows the blue "save" button,
         * enabled.
         */
        private void setSaveButtonState(Button button, boolean saved) {
            if (saved) {
                button.setText(R.string.saved);
                button.setBackground(context.getResources().getDrawable(R.drawable.upload_share_graybtn));
                button.setEnabled(false);
            } else {
                button.setText(R.string.save);
                button.setBackground(context.getResources().getDrawable(R.drawable.upload_share_bluebtn));
                button.setEnabled(true);
            }
        }

        /**
         * Grays out and disables the share button of each row that has a live holder, so no second
         * share can start while an upload runs.
         */
        private void disableAllShareButtons() {
            int count = getCount();
            for (int i = 0; i < count; i++) {
                ShareItemHolder holder = getHolder(i, ShareItemHolder.class);
                if (holder != null) {
                    holder.shareButton.setBackground(context.getResources().getDrawable(R.drawable.upload_share_graybtn));
                    holder.shareButton.setEnabled(false);
                }
            }
        }

        /**
         * Ignores channel -1; otherwise stores the channel and sets the share fields for the mode.
         * Mode 3 can only occur for the final row: the full video at lastIndex is shared together
         * with item 0's path as the second video.
         */
        public void shareItemToChannel(int channel, int position) {
            if (channel != -1) {
                shareChannel = channel;
            } else {
                return;
            }
            String path = getVideoPath(position);
            ShareItemHolder holder = getHolder(position, ShareItemHolder.class);
            int mode = getShareMode(shareChannel, position);
            if (mode == 1) {
                useSecondPath = false;
                currentVideoPath = path;
                secondVideoPath = null;
            } else if (mode == 3) {
                lastIndex = items.size() - 1;
                firstIndex = 0;
                String path2 = items.get(firstIndex).path;
                useSecondPath = true;
                currentVideoPath = path;
                secondVideoPath = path2;
            } else {
                useSecondPath = false;
                currentVideoPath = path;
                secondVideoPath = null;
            }
            shareVideo(path, holder, shareChannel, position);
        }

        public void notifyShareChanged(String path, int channel, int position) {
            notifyDataSetChanged();
        }

        /**
         * Empty paths are ignored. If findVideoInfo finds upload info, the video is shared now;
         * otherwise an existing upload task is resumed or a new upload starts behind the login
         * check. In both upload cases the share happens in onTaskUploadSuccess.
         */
        private void shareVideo(String path, ShareItemHolder holder, int channel, int position) {
            if (TextUtils.isEmpty(path)) {
                return;
            }

            VideoInfo video = findVideoInfo(path);
            if (video != null) {
                shareInfoToChannelChecked(video, channel, position);
            } else {
                VideoUploadTask task = findUploadTask(path);
                if (task == null) {
                    startUploadWithLogin(path, PluginSettings.getInstance().getUploadMode(), position);
                } else {
                    resumeUpload(task);
                    uploadStartTime = System.currentTimeMillis();
                }
            }
        }


        /**
         * Looks the path up in FileMd5Cache and shares only if it was already uploaded. Unlike
         * shareInfoToChannelChecked, it does not check isOnTop, and mode 3 shares this video
         * through the short channel.
         */
        private void shareUploadedToChannel(String path, int channel, int position) {
            if (TextUtils.isEmpty(path)) {
                Logger.info("MomentVideoShare", "shareToChannelIfUploaded failed videopath is empty");
                return;
            }
            VideoInfo video = FileMd5Cache.getVideoInfo(path);
            if (video != null) {
                shareInfoToChannel(video, channel, position);
            } else {
                Logger.info("MomentVideoShare", "shareToChannelIfUploaded failed video info is null not uploaded");
            }

        }

        /**
         * Mode 1 shares with shareCallback, which reports success and resets. Mode 3 shares via
         * the short channel. Mode 2 reports result 0 first, shares with no callback and resets at
         * once, since no result will come back.
         */
        private void shareInfoToChannel(VideoInfo video,
                int channel, int position) {
            if (channel == -1) {
                Logger.info("MomentVideoShare", "shareToChannel failed. shareChannel is not set");
                return;
            }

            int mode = getShareMode(channel, position);
            if (mode == 1) {
                com.tencent.qqgamemi.srp.service.VideoShareManager.getInstance().share(context, video, channel, 2, shareCallback);
            } else if (mode == 3) {
                shareInfoViaShortChannel(video, channel);
            } else {
                reportShareResult(video.videoId, channel, false);
                com.tencent.qqgamemi.srp.service.VideoShareManager.getInstance().share(context, video, channel, 1, null);
                resetAfterShare();
            }

        }


        /**
         * Same mode split as shareInfoToChannel, but it shares only while the panel is on top. In
         * mode 3 it turns to item firstIndex's short video, uploading it if needed. The mode-2
         * branch resets even when the share is skipped.
         */
        private void shareInfoToChannelChecked(VideoInfo video,
                                               int channel, int position) {
                if (channel == -1) {
                    Logger.info("MomentVideoShare", "shareToChannel failed. shareChannel is not set");
                    return;
                }

                int mode = getShareMode(channel, position);
                if (mode == 1) {
                    if (isOnTop()) {
                        com.tencent.qqgamemi.srp.service.VideoShareManager.getInstance().share(context, video, channel, 2, shareCallback);
                    } else {
                        Logger.info("MomentVideoShare", "share to channel cancel, not on top");
                    }
                } else if (mode == 3) {
                    String firstVideoPath = items.get(firstIndex).path;
                    shareShortVideo(firstVideoPath, firstIndex);
                } else {
                    if (isOnTop()) {
                        reportShareResult(video.videoId, channel, false);
                        com.tencent.qqgamemi.srp.service.VideoShareManager.getInstance().share(context, video, channel, 1, null);
                    } else {
                        Logger.info("MomentVideoShare", "share to channel cancel, not on top");
                    }
                    resetAfterShare();
                }

        }

        // 1: 带回调分享, 2: 直接分享, 3: 完整视频与短视频一起分享
        private int getShareMode(int channel, int position) {
            // Trace: a non-final row is mode 1 when VideoShareManager.isShareable accepts its
            // path, else mode 2. The final row is mode 3 only for channel 4 when both paths are
            // non-null and differ and ShortVideoFinder finds a short video for item 0's path.
            // Example: item 0 "a.mp4", final "full.mp4", channel 4, finder returns non-empty, so
            // mode 3; any other channel gives 2.
            int mode = 2;
            int itemCount = items.size();
            if (itemCount == 1) {
                mode = 2;
            } else {
                if (position == itemCount - 1) {
                    String path1 = items.get(position).path;
                    String path2 = items.get(0).path;
                    String radioDur = TextUtils.isEmpty(path2) ? null : com.tencent.qqgamemi.srp.service.ShortVideoFinder.findShortVideo(path2, true);
                    if (channel == 4 && path1 != null && path2 != null && !TextUtils.equals(path1, path2) && !TextUtils.isEmpty(radioDur)) {
                        mode = 3;
                    } else {
                        mode = 2;
                    }
                } else {
                    String path = items.get(position).path;
                    if (com.tencent.qqgamemi.srp.service.VideoShareManager.isShareable(path)) {
                        mode = 1;
                    } else {
                        mode = 2;
                    }
                }
            }
            return mode;
        }

        /**
         * Shares the short video at once if FileMd5Cache has upload info for the path, otherwise
         * uploads it after a login check. The share channel is always 4, the only channel that
         * yields mode 3.
         */
        private void shareShortVideo(String path, int position) {
            Logger.info("MomentVideoShare", "share short video start.");
            VideoInfo video = null;
            if (video == null && !TextUtils.isEmpty(path)) {
                video = FileMd5Cache.getVideoInfo(path);
            }
            if (video != null) {
                Logger.info("MomentVideoShare", "share short video video info is not null.");
                shareInfoAsShort(video, 4);
            } else {
                Logger.info("MomentVideoShare", "share short video video info is null try upload and share.");
                uploadShortVideo(path, position);
            }
            Logger.info("MomentVideoShare", "share short video end.");
        }

        /**
         * Skips the short share and only logs when the panel is not on top.
         */
        private void shareInfoAsShort(VideoInfo video, int channel) {
            if (isOnTop()) {
                shareInfoViaShortChannel(video, channel);
            } else {
                Logger.info("MomentVideoShare", "share short video cancel, not on top.");
            }
        }

        /**
         * Passes shareCallback, so success or failure of the short share resets the state through
         * the same callback as mode 1.
         */
        private void shareInfoViaShortChannel(VideoInfo video, int channel) {
            if (video != null) {
                com.tencent.qqgamemi.srp.service.VideoShareManager.getInstance().shareShort(context, video, channel, 1, shareCallback);
            }
        }

        /**
         * A cancelled login is reported with code 204 and logged; share state is left as it is.
         */
        private void uploadShortVideo(String path, int position) {
            Logger.info("MomentVideoShare", "start or resume upload video, check login");
            if (com.tencent.qqgamemi.srp.service.LoginManager.getInstance().checkLogin()) {
                startUpload(path, position);
            } else {
                ReportManager.getInstance().report("video_upload", "fail_upload", 204);
                Logger.info("MomentVideoShare", "start or resume upload video fail, login cancel.");
            }
        }

        /**
         * Starts a new upload or continues an existing task for the path; either way the
         * short-upload clock restarts for the duration report.
         */
        private void startUpload(String path, int position) {
            VideoUploadTask task = findUploadTask(path);
            if (task == null) {
                uploadWithConfig(path, PluginSettings.getInstance().getUploadMode(), position);
                shortUploadStartTime = System.currentTimeMillis();
                ReportManager.getInstance().report("video_upload", "start_upload");
            } else {
                continueUpload(task);
                shortUploadStartTime = System.currentTimeMillis();
            }
        }

        /**
         * The start report and timer are set before the login check. A cancelled login is reported
         * with code 204 and ends in onShareFailed, which clears the share state.
         */
        private void startUploadWithLogin(final String path, final String mode, final int position) {
            ReportManager.getInstance().report("video_upload", "start_upload");
            uploadStartTime = System.currentTimeMillis();
            if (com.tencent.qqgamemi.srp.service.LoginManager.getInstance().checkLogin()) {
                Logger.info("MomentVideoShare", "isLogin true");
                checkNetworkAndUpload(path, mode, position);
            } else {
                Logger.info("MomentVideoShare", "onLoginCancel ");
                ReportManager.getInstance().report("video_upload", "fail_upload", 204);
                onShareFailed();
            }

        }

        /**
         * On mobile data it asks first, showing the file size in megabytes, or an empty size text
         * if the file is missing; confirming uploads and cancelling fails the share. On another
         * connection it uploads directly. With no network it shows a toast and resets the share
         * state.
         */
        private void checkNetworkAndUpload(final String path, final String modes, final int position) {
            if (NetworkStateUtil.isMobileNetwork(context)) {
                File file = new File(path);
                String size = "";
                if (file != null && file.exists()) {
                    size = SizeUtil.SizeFormatter.toMegabytes(file.length()) + "M";
                }
                UiManager.getInstance().showWifiAlert(new AlertWiFiDialog.WiFiAlertListener() {
                    @Override
                    public void onCancel() {
                        ReportManager.getInstance().report("video_upload", "nowifi_upload", 0);
                        onShareFailed();
                    }

                    @Override
                    public void onConfirm() {
                        ReportManager.getInstance().report("video_upload", "nowifi_upload", 1);
                        uploadWithConfig(path, modes, position);
                    }
                }, size);
            } else if (NetworkStateUtil.isNetworkAvailable(context)) {
                uploadWithConfig(path, modes, position);
            } else {
                UiManager.getInstance().showToast(R.string.toast_please_connect_network);
                resetAfterShare();
            }
        }

        /**
         * Runs on the UI thread. In combined mode the status shows on the final row even while
         * item 0 is uploading. States 1 and 3 show the progress wheel, change the button text to
         * "uploading" and disable every share button.
         */
        @Override
        protected void onUploadStateChange(final VideoUploadTask task,
                final int state, final int position) {
            Logger.info("MomentVideoShare", "onUploadStateChange " + state + ", position: " + position);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShareItemHolder holder = null;
                    if (!useSecondPath) {
                        holder = getHolder(position, ShareItemHolder.class);
                    } else {
                        holder = getHolder(lastIndex, ShareItemHolder.class);
                    }
                    if(holder != null){
                        switch (state) {
                            case 1:
                            case 3:
                                holder.uploadProgress.setVisibility(View.VISIBLE);
                                holder.shareButton.setText(R.string.uploading);
                                disableAllShareButtons();
                                break;

                            default:
                                break;
                        }
                    }

                }
            });
        }

        /**
         * In single mode it posts an UploadShareNotify event (what 1, params starting with 1) with
         * the row's label, file, channel and position, then shares the video. Combined uploads go
         * to onShortVideoUploadSuccess.
         */
        @Override
        protected void onTaskUploadSuccess(final VideoUploadTask task, final VideoInfo info,
                final int position) {
            Logger.info("MomentVideoShare", "onTaskUploadSuccess " + position);
            if (!useSecondPath) {
                com.tencent.component.event.EventCenter.getInstance().notifyEvent(
                        new com.tencent.component.event.EventSource("UploadShareNotify"), 1,
                        Event.EventRank.NORMAL, 1,
                        getPriorityLabel(context, items.get(position).type),
                        task.uploadFilePath, shareChannel,
                        position);
                onVideoUploadSuccess(task, info, position);
            } else {
                onShortVideoUploadSuccess(task, info, position);
            }
        }

        /**
         * Duration is whole seconds: 125400 ms elapsed gives 125. On the UI thread it hides the
         * wheel and shares the uploaded info if a channel is still set.
         */
        private void onVideoUploadSuccess(VideoUploadTask task, final VideoInfo info, int position) {
            Logger.info("MomentVideoShare", "onVideoUploadSuccess position: " + position);
            int duration = (int) ((System.currentTimeMillis() - uploadStartTime) / 1000);
            ReportManager.getInstance().reportWithId(task.videoId, "video_upload", "success_upload", duration);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShareItemHolder holder = getHolder(position, SgameMomentVideoShareDialog.ShareGridAdapter.ShareItemHolder.class);
                    if (holder != null) {
                        holder.uploadProgress.setVisibility(View.INVISIBLE);
                    }
                    final int channel = shareChannel;
                    if (channel != -1) {
                        shareInfoToChannelChecked(info, channel, position);
                    } else {
                        Logger.info("MomentVideoShare", "share channel is not set");
                    }
                }
            });
        }

        /**
         * beforePosition is read when the callback fires, so the posted runnable keeps that row
         * even if a reset sets lastIndex to -1 first. Mode 3 runs in two steps: the full video
         * (currentVideoPath) finishes first and shareInfoToChannelChecked then starts item 0. When
         * item 0 (secondVideoPath) finishes, the short share is sent.
         */
        private void onShortVideoUploadSuccess(final VideoUploadTask task, final VideoInfo info,
                int position) {
            Logger.info("MomentVideoShare", "onShortVideoUploadSuccess position: " + position);
            final String path = task.uploadFilePath;
            final int beforePosition = lastIndex;

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (TextUtils.equals(path, secondVideoPath)) {
                        Logger.info("MomentVideoShare", "onShortVideoUploadSuccess short video upload success");
                        int duration = (int) ((System.currentTimeMillis() - shortUploadStartTime) / 1000);
                        ReportManager.getInstance().reportWithId(task.videoId, "video_upload", "success_upload", duration);

                        com.tencent.component.event.EventCenter.getInstance().notifyEvent(
                                new com.tencent.component.event.EventSource("UploadShareNotify"), 1,
                                Event.EventRank.NORMAL, 1,
                                getPriorityLabel(context, items.get(beforePosition).type),
                                secondVideoPath, shareChannel,
                                beforePosition);
                        shareInfoAsShort(info, shareChannel);
                    } else if (TextUtils.equals(path, currentVideoPath)) {
                        Logger.info("MomentVideoShare", "onShortVideoUploadSuccess video upload success");
                        int duration = (int) ((System.currentTimeMillis() - uploadStartTime) / 1000);
                        ReportManager.getInstance().reportWithId(task.videoId, "video_upload", "success_upload", duration);
                        // Sharing the full video at the final row gives mode 3 again, which moves
                        // on to item 0's short video.
                        shareInfoToChannelChecked(info, shareChannel,
                                beforePosition);
                    }
                }
            });
        }

        /**
         * A single upload reports this file's own percent. A combined upload reports one percent
         * across both files: the tracker is built on the first callback with the full video as
         * "first" and item 0 as "second". Files that already have upload info are marked done and
         * left out of the total.
         */
        @Override
        protected void onUploadProgress(VideoUploadTask task, long total, long current,
                int position) {
            if (!useSecondPath) {
                ShareItemHolder holder = getHolder(position, ShareItemHolder.class);
                int progress = progressCalculator.calculatePercent(current, total);
                setProgressOnItem(holder, progress);
            } else {
                String path = task.uploadFilePath;
                int progress = 0;
                if (sizeTracker == null) {
                    String videoPath1 = items.get(lastIndex).path;
                    String videoPath2 = items.get(firstIndex).path;
                    VideoInfo video1 = findVideoInfo(videoPath1);
                    VideoInfo video2 = findVideoInfo(videoPath2);
                    boolean needUpload1 = video1 == null;
                    boolean needUpload2 = video2 == null;
                    sizeTracker = new VideoSizeTracker(videoPath1, videoPath2, needUpload1,
                            needUpload2);

                    if (video1 != null) {
                        sizeTracker.markFirstDone();
                    }
                    if (video2 != null) {
                        sizeTracker.markSecondDone();
                    }
                }
                // Item 0 uploads after the full video, so when its progress arrives the full video
                // counts as done. Example: full 80 MB and short 20 MB, total 100 MB; full at 40 MB
                // shows 40%, then short at 10 MB shows (10+80)/100 = 90%, drawn on the final row.
                if (TextUtils.equals(path, secondVideoPath)) {
                    if (!sizeTracker.isFirstDone()) {
                        sizeTracker.markFirstDone();
                    }
                    progress = sizeTracker.calculatePercent(current, total);
                    ShareItemHolder holder = getHolder(lastIndex, ShareItemHolder.class);
                    setProgressOnItem(holder, progress);
                } else if (TextUtils.equals(path, currentVideoPath)) {
                    progress = sizeTracker.calculatePercent(current, total);
                    ShareItemHolder holder = getHolder(position, ShareItemHolder.class);
                    setProgressOnItem(holder, progress);
                }

            }
        }

        /**
         * The wheel takes degrees, so the percent is scaled to 360: 50% becomes 180. The label
         * shows the percent itself.
         */
        public void setProgressOnItem(final ShareItemHolder holder, final int progress) {
            if (holder != null) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        holder.uploadProgress.setVisibility(View.VISIBLE);
                        int progress2 = progress * 360 / 100;
                        holder.uploadProgress.setProgress(progress2);
                        holder.uploadProgress.setText(progress + "%");
                    }
                });
            }
        }

        /**
         * In combined mode the error is shown against the final row. It posts UploadShareNotify
         * with params starting with 2 and the row's label and file, then fails the share.
         */
        @Override
        protected void onUploadError(VideoUploadTask task, int error, String errorMsg,
                int position) {
            Logger.debug("MomentVideoShare", "uploadError=" + error + "<<<<" + errorMsg + ", position: " + position);
            if (useSecondPath) {
                position = lastIndex;
            }
            com.tencent.component.event.EventCenter.getInstance().notifyEvent(
                    new com.tencent.component.event.EventSource("UploadShareNotify"), 1,
                    Event.EventRank.NORMAL, 2,
                    getPriorityLabel(context, items.get(position).type),
                    task.uploadFilePath, shareChannel,
                    position);
            onShareFailed();
        }

        /**
         * Returns null for an out-of-range position or when rows are not built; empty placeholder
         * rows give "".
         */
        @Override
        protected String getVideoPath(int position) {
            if (items != null && position >= 0 && position < items.size()) {
                ShareItem item = items.get(position);
                return item != null ? item.path : null;
            }
            return null;
        }

        /**
         * On confirm it restarts the timer that matches the path, the full-video timer or the
         * short-video timer, so the reported duration leaves out the time the dialog was open.
         */
        @Override
        protected void onWifiAlert(final String path, final String sizeText) {
            UiManager.getInstance().showWifiAlert(new AlertWiFiDialog.WiFiAlertListener() {
                @Override
                public void onCancel() {
                    ReportManager.getInstance().report("video_upload", "nowifi_upload", 0);
                    onShareFailed();
                }

                @Override
                public void onConfirm() {
                    ReportManager.getInstance().report("video_upload", "nowifi_upload", 1);
                    confirmUpload(path);
                    if (TextUtils.equals(path, currentVideoPath)) {
                        uploadStartTime = System.currentTimeMillis();
                    } else if (!TextUtils.isEmpty(secondVideoPath) && TextUtils.equals(path, secondVideoPath)) {
                        shortUploadStartTime = System.currentTimeMillis();
                    }
                }
            }, sizeText);
        }

        /**
         * Shows the retry toast, then clears share state and rebinds rows through resetAfterShare.
         */
        private void onShareFailed() {
            UiManager.getInstance().showTextToast(context, context.getResources().getString(R.string.share_failed_please_retry), Toast.LENGTH_SHORT);
            resetAfterShare();
        }

        /**
         * Posts to the UI thread because upload and share callbacks may call it from elsewhere;
         * rebinding redraws the rows after the reset.
         */
        public void resetAfterShare() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetShareState();
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Callback for mode-1 and short shares. On success it reports result 1 for the second
         * (short) video in combined mode and for the current video otherwise, then resets. On
         * failure it shows the retry toast and resets.
         */
        private com.tencent.qqgamemi.srp.service.VideoShareManager.ShareCallback shareCallback = new com.tencent.qqgamemi.srp.service.VideoShareManager.ShareCallback() {
            @Override
            public void onPrepare(int channel, int code) {
                Logger.info("MomentVideoShare", "video share callback onPrepare.");
            }

            @Override
            public void onSuccess(int channel, int code) {
                Logger.info("MomentVideoShare", "video share callback onSuccess.");
                VideoInfo video = null;
                if (useSecondPath) {
                    video = findVideoInfo(secondVideoPath);
                } else {
                    video = findVideoInfo(currentVideoPath);
                }
                if (video != null) {
                    reportShareResult(video.videoId, channel, true);
                }
                resetAfterShare();
            }

            @Override
            public void onFail(int channel, int code) {
                Logger.info("MomentVideoShare", "video share callback onFail.");
                onShareFailed();
            }
        };


        /**
         * Row views looked up once in createHolder.
         */
        public class ShareItemHolder extends UploadListAdapter.ViewHolder {

            private LinearLayout contentLayout;

            private LinearLayout emptyLayout;

            private ImageView lineImage;

            private ImageView titleImage;

            private AsyncMarkImageView thumbnailView;

            private ProgressWheel uploadProgress;

            private TextView timeText;

            private Button shareButton;

            private Button storeButton;

            private TextView emptyText;
        }

        /**
         * Row data: type -1 for placeholders, 0 for the final row, otherwise a priority type. path
         * is "" for empty rows, and label is shown as the row's time text.
         */
        public class ShareItem {
            public int type;

            public String label;

            public String path;
        }
    }

    /**
     * Reports the share outcome for a video as 1 for success or 0 otherwise; mode-2 shares always
     * report 0.
     */
    private static void reportShareResult(String videoId, int channel, boolean result) {
        if (result) {
            ReportManager.getInstance().reportWithId(videoId, "video_share", "generate_share_success", channel, 1);
        } else {
            ReportManager.getInstance().reportWithId(videoId, "video_share", "generate_share_success", channel, 0);
        }
    }

    /**
     * Recorder status is observed for what 1, and upload-share actions for what 1 and 2.
     */
    public void registerEvents() {

        com.tencent.component.event.EventCenter.getInstance()
                .addObserver(recorderStatusListener,
                        "RecorderStatusNotify", 1);
        com.tencent.component.event.EventCenter.getInstance()
                .addObserver(uploadShareListener,
                        "UploadShareActionNotify", 1, 2);
    }

    private void unregisterEvents() {
        if (recorderStatusListener != null) {
            com.tencent.component.event.EventCenter.getInstance().removeObserver(recorderStatusListener);
        }
        if (uploadShareListener != null) {
            com.tencent.component.event.EventCenter.getInstance().removeObserver(uploadShareListener);
        }
    }

    /**
     * Last recorder status handled. An event with the same status is ignored, so a second status-7
     * event is skipped until the status changes.
     */
    private int recordStatus = -1;

    /**
     * Handles what-1 recorder events. Status 7 reads paths from param 1 and priority types from
     * param 3, then builds the list. Status 6 hides the panel, shows a failure toast and
     * dismisses.
     */
    private EventObserver recorderStatusListener = new EventObserver() {
        @Override
        public void onNotify(com.tencent.component.event.Event event) {
            if (event != null) {
                if (event.what == 1) {
                    Object[] objs = (Object[]) event.params;
                    int status = ArrayUtil.getOrDefault(objs, 0, -1);
                    if (recordStatus != status) {
                        recordStatus = status;
                        switch (recordStatus) {
                            case 7:
                                String[] paths = (String[]) ArrayUtil.get(objs, 1);
                                videoPaths = paths;
                                priorities = (int[]) ArrayUtil.get(objs, 3);
                                int pathLen = videoPaths != null ? videoPaths.length : 0;
                                int prioritylen = priorities != null ? priorities.length : 0;
                                // No paths means nothing to show, so the panel closes.
                                if (videoPaths == null || pathLen == 0) {
                                    UiManager.getInstance().hidePanel();
                                    return;
                                }

                                if(pathLen < prioritylen){  //避免数组越界的情况
                                    Logger.error("MomentVideoShare", "pathLen is lower than priorityLen!!!! ");
                                    UiManager.getInstance().hideAllPanels();
                                    return;
                                }
                                progressBar.setVisibility(View.GONE);
                                gridView.setVisibility(View.VISIBLE);
                                // A new recording replaces the old adapter, which is released
                                // first.
                                if (shareAdapter != null) {
                                    shareAdapter.release();
                                }
                                shareAdapter = new ShareGridAdapter(context, priorities, videoPaths);
                                gridView.setAdapter(shareAdapter);
                                shareAdapter.attachListView(gridView);
                                shareAdapter.startListening();
                                break;
                            case 6:
                                Logger.info("MomentVideoShare", "recordStatue fail");
                                UiManager.getInstance().hidePanel();
                                UiManager.getInstance().showToast(R.string.toast_generate_failed);
                                dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                }

            }
        }
    };

    /**
     * Routes upload-share actions: 1 and 3 continue a waiting share, 2 and 4 cancel it, and other
     * actions are ignored.
     */
    private EventObserver uploadShareListener = new EventObserver() {

        @Override
        public void onNotify(com.tencent.component.event.Event event) {
            if (event != null) {
                Object[] objs = (Object[]) event.params;
                if (event.what == 1
                        || event.what == 2) {
                    int action = ArrayUtil.getOrDefault(objs, 0, -1);
                    switch (action) {
                        case 1:
                        case 3:
                            Logger.info("MomentVideoShare", "continue share received.");
                            continueShare(objs);
                            break;
                        case 2:
                        case 4:
                            Logger.info("MomentVideoShare", "cancel upload received.");
                            cancelUpload(objs);
                            break;
                    }
                }

            }
        }


        // Reads the path from param 1 and an int from param 2. On the UI thread it acts only when
        // the path is a recorded one and equals the waiting row's path, then passes the int to
        // notifyShareChannel as the channel. Bad params, such as a null at index 2, end in the
        // catch block and are only logged.
        private void continueShare(final Object[] datas) {
            try {
                final String path = (String) ArrayUtil.get(datas, 1);
                final int position = (Integer) ArrayUtil.get(datas, 2);
                Logger.info("MomentVideoShare", "process continue upload share : " + path);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        int idx = indexOfVideo(path);
                        if (idx == -1 || shareAdapter == null
                                || !TextUtils.equals(shareAdapter.getVideoPath(pendingPosition), path)) {
                            return;
                        }
                        notifyShareChannel(position);
                    }
                });
            } catch (Throwable e) {
                Logger.warn("MomentVideoShare", "process continue upload failed. " + e.getMessage());
                e.printStackTrace();
            }
        }

        // For a recorded path it clears the share state on the UI thread and rebinds the rows only
        // while the panel is on top.
        private void cancelUpload(Object[] datas) {
            try {
                final String path = (String) ArrayUtil.get(datas, 1);
                Logger.info("MomentVideoShare", "process cancel upload share : " + path);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        int idx = indexOfVideo(path);
                        if (idx == -1) {
                            return;
                        }
                        resetShareState();
                        if (isOnTop()) {
                            if (shareAdapter != null) {
                                shareAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            } catch (Throwable e) {
                Logger.warn("MomentVideoShare", "process cancel upload failed. " + e.getMessage());
                e.printStackTrace();
            }

        }

    };

    /**
     * Progress over two sequential uploads. Only files that need uploading count toward totalSize,
     * and a missing file adds nothing.
     */
    private static class VideoSizeTracker extends ProgressCalculator {
        long firstVideoSize = 0;
        long secondVideoSize = 0;
        long totalSize = 0;
        boolean firstFinished = false;
        boolean secondFinished = false;
        boolean needuUpload1 = true;
        boolean needUpload2 = true;

        public VideoSizeTracker(String firstVideoPath, String secondVideoPath,
                boolean needUpload1, boolean needUpload2) {
            super();
            File file0 = new File(firstVideoPath);
            File file1 = new File(secondVideoPath);
            this.needuUpload1 = needUpload1;
            this.needUpload2 = needUpload2;
            try {
                if (needUpload1 && file0 != null && file0.exists()) {
                    firstVideoSize = file0.length();
                    totalSize += firstVideoSize;
                }
                if (needUpload2 && file1 != null && file1.exists()) {
                    secondVideoSize = file1.length();
                    totalSize += secondVideoSize;
                }
            } catch (Exception e) {
                Logger.info("MomentVideoShare", "get video size failed.");
                e.printStackTrace();
            }
        }

        /**
         * Has no effect when the file needed no upload, since its size is not part of totalSize.
         */
        public void markFirstDone() {
            if (needuUpload1) {
                firstFinished = true;
            }
        }

        public void markSecondDone() {
            if (needUpload2) {
                secondFinished = true;
            }
        }

        public boolean isFirstDone() {
            return firstFinished;
        }

        /**
         * Ignores total: the percent is the current bytes plus the sizes of finished files,
         * divided by totalSize. It returns 0 when totalSize is 0.
         */
        @Override
        public int calculatePercent(long current, long total) {
            int progress = 0;
            long totalProgress = 0;
            if (totalSize > 0) {
                totalProgress = current;
                if (needuUpload1 && firstFinished) {
                    totalProgress += firstVideoSize;
                }
                if (needUpload2 && secondFinished) {
                    totalProgress += secondVideoSize;
                }
                progress = (int) (totalProgress * 1.0 / totalSize * 100);
            }
            return progress;
        }
    }

    /**
     * Plain percent, truncated: 30 of 120 bytes gives 25. Returns 0 when total is zero or
     * negative.
     */
    private static class ProgressCalculator {
        public int calculatePercent(long current, long total) {
            int progress = 0;
            if (total > 0) {
                progress = (int) (current * 1.0 / total * 100);
            }
            return progress;
        }
    }

}
