/*
 * Hosts the list of local manual videos for the current game package, showing a spinner until the
 * first load and an empty view when there are none. VideoManager does the loading, and its result
 * reaches mVideoHandler on the main thread, which refills the adapter; a localVideoNotify event
 * reloads the list the same way. Attaching to a window registers the event observer and starts a
 * directory watch, detaching removes both, and the adapter's delete callbacks pause the watch
 * around each deletion. The adapter's manual upload listener is registered at construction and
 * removed by removeManualNewVideoLabel or onDestroy.
 */
package com.tencent.qqgamemi.srp.ui.dialog;

import android.content.Context;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.tencent.component.event.Event;
import com.tencent.component.event.EventCenter;
import com.tencent.component.event.Observer;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.Application;
import com.tencent.qqgamemi.observer.FileChangeObserver;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.aws.upload.UploaderFilterType;
import com.tencent.qqgamemi.srp.aws.upload.UploaderManager;
import com.tencent.qqgamemi.srp.cache.VideoMapListCache;
import com.tencent.qqgamemi.srp.media.info.VideoManager;
import com.tencent.qqgamemi.srp.ui.adapter.BaseUploaderVideoAdapter;
import com.tencent.qqgamemi.srp.ui.adapter.ManualVideoListAdapter;
import com.tencent.qqgamemi.srp.util.PathUtil;
import com.tencent.qqgamemi.srp.util.PluginCMDParser;

/**
 * 本地视频列表布局
 *
 */
public class ManualVideoListLayout extends FrameLayout {

    private static final String TAG = "ManualVideoListLayout";

    private View manualView = null;
    private Context mContext;
    private LayoutInflater inflater = null;
    private ListView mListView;
    private ManualVideoListAdapter mAdapter;
    
    private View mEmptyView;
    private ProgressBar progressBar;

    private boolean mIsBroadCastRedDot = false;

    public ManualVideoListLayout(Context context) {
        super(context);
        init(context);
    }

    public ManualVideoListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ManualVideoListLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The instance fields refreshObserver and mVideoHandler are already set when this runs,
     * because field initializers execute before the constructor body that calls init.
     */
    private void init(Context context) {
        mContext = context;
        if (manualView == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            manualView = inflater.inflate(R.layout.local_manual_video_list_view, null);
            initUI();
        }
    }
    
    private void initUI() {
        // The observer is registered here and again in onAttachedToWindow, which removes it first
        // so that attaching does not add a second copy.
        EventCenter.getInstance().addUIObserver(refreshObserver, "localVideoNotify", 1);
        mListView = (ListView) manualView.findViewById(R.id.local_video_list_common);
        mEmptyView = manualView.findViewById(R.id.manual_list_video_empty_layout);
        mListView.setEmptyView(mEmptyView);
        mAdapter = new ManualVideoListAdapter(mContext);
        mAdapter.setAdapterView(mListView);
        mListView.setAdapter(mAdapter);
        mAdapter.setDeleteVideoListener(new BaseUploaderVideoAdapter.DeleteVideoListener() {

            @Override
            public void onBeforeDelete(String videoid) {
                // The directory watch is stopped before the adapter deletes a file, so the
                // deletion happens with no watch active; onAfterDelete starts watching again.
                stopFileChangeObserver();
            }

            @Override
            public void onAfterDelete(String videoid) {
                startFileChangeObserver();
            }
        });
        progressBar = (ProgressBar) manualView.findViewById(R.id.load_progress_common);
        startLoading();
        // The load is asynchronous; its result arrives in mVideoHandler, which hides the spinner
        // and shows the list.
        VideoManager.getInstance().getLocalManualVideoInfos(Application.getCurGamePkgName(), mVideoHandler);
        UploaderManager.getInstance().registerListener(mAdapter.getVideoUploaderListener(), UploaderFilterType.MANUAL);
        // The list stays invisible until the first result comes in.
        mListView.setVisibility(View.INVISIBLE);
        addView(manualView);
    }

    private void startLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private Observer refreshObserver = new Observer() {

        @Override
        public void onNotify(Event event) {
            // Event code 1 on localVideoNotify reloads the whole list and closes any delete
            // warning for the file path carried in the first event parameter.
            final String eventSource = event.source.name;
            if (eventSource.equals("localVideoNotify")) {
                switch (event.what) {
                    case 1:
                        LogUtil.i(TAG, "refreshMaualLocalVideos=========");
                        VideoManager.getInstance().getLocalManualVideoInfos(Application.getCurGamePkgName(), mVideoHandler);
                        String filepath = (String) PluginCMDParser.parser(event.params, 0);//当前删除的文件
                        SrpUIController.getInstance().dimissDeleteVideoWarn(filepath);
                        break;
                }
            }

        }

    };

    private Handler mVideoHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // This handler runs on the main looper, so its view updates happen on the UI thread.
            // The previous videos are cleared before the new ones are set, and the adapter is set
            // again to rebind the list.
            stopLoading();
            if (mListView != null) {
                mListView.setVisibility(View.VISIBLE);
                mListView.invalidate();
            }
            VideoManager.VideoRequestResult mResult = (VideoManager.VideoRequestResult) msg.obj;
            if (mAdapter == null) {
                return;
            }
            mAdapter.cleanVideos();
            mAdapter.setLocalVideoInfos(mResult.videoInfos);
            mListView.setAdapter(mAdapter);
            SrpUIController.getInstance().hideProgressBar(mContext);
        }
    };

    private void stopLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the new-video labels and stops the adapter from hearing manual uploads; onDestroy
     * removes the same listener.
     */
    public void removeManualNewVideoLabel() {

        VideoMapListCache.clearNewVideoLabelList(false);

        UploaderManager.getInstance().unRegisterListener(mAdapter.getVideoUploaderListener(), UploaderFilterType.MANUAL);
    }

    /** The owning dialog is destroyed: the adapter no longer hears uploads. */
    public void onDestroy() {
        UploaderManager.getInstance().unRegisterListener(mAdapter.getVideoUploaderListener(), UploaderFilterType.MANUAL);
    }

    /**
     * The upload id cache is kept only when an upload succeeded, the layout is detached and isHide
     * is false. For example, (true, detached, false) keeps it, while (true, attached, false) or
     * (false, detached, false) clears it.
     */
    public void removeManualUploadSuccessTips(boolean uploadSucc, boolean isHide) {
        if (!uploadSucc || !mIsBroadCastRedDot || isHide) {
            VideoMapListCache.clearUploadVideoIdCache();
        }
    }

    /**
     * This flag guards start and stop so that each does nothing when the watch is already in that
     * state, and repeated calls from attach, detach and the delete callbacks cannot start or stop
     * the watch twice.
     */
    private boolean isFileChangeObserverValid = false;

    private void startFileChangeObserver() {
        if (isFileChangeObserverValid) {
            return;
        }
        String manualVideoPath = PathUtil.getManualVideoPath();
        // Watches for files deleted or moved out of the manual video directory, and for the
        // directory itself being deleted.
        int fileChangeMask = FileObserver.DELETE_SELF | FileObserver.DELETE | FileObserver.MOVED_FROM;
        FileChangeObserver.startFileChangeObserver(manualVideoPath, fileChangeMask);
        isFileChangeObserverValid = true;
    }

    private void stopFileChangeObserver() {
        if (!isFileChangeObserverValid) {
            return;
        }
        FileChangeObserver.stopFileChangeObserver();
        isFileChangeObserverValid = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // mIsBroadCastRedDot is false while the layout is attached and true after it detaches;
        // removeManualUploadSuccessTips reads it.
        mIsBroadCastRedDot = false;
        EventCenter.getInstance().removeObserver(refreshObserver);
        EventCenter.getInstance().addUIObserver(refreshObserver, "localVideoNotify", 1);
        startFileChangeObserver();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopFileChangeObserver();
        EventCenter.getInstance().removeObserver(refreshObserver);
        mIsBroadCastRedDot = true;
    }
}
