/*
 * Builds the manual-video list view: it inflates a list, asks VideoManager for local manual videos
 * and receives the result on mVideoHandler. It shows the current upload tasks from
 * VideoUploadManager for the logged-in uin and reloads when "localVideoNotify" code 1 arrives.
 * Attaching and detaching start and stop a file observer and toggle mIsBroadCastRedDot, so that
 * uploads which succeed while the view is detached broadcast red-dot code 0. The owning dialog
 * calls removeManualNewVideoLabel and removeManualUploadSuccessTips on close and onDestroy when
 * destroyed.
 */
package com.tencent.qqgamemi.srp.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.tencent.component.event.Event;
import com.tencent.component.event.EventCenter;
import com.tencent.component.event.Observer;
import com.tencent.component.net.http.upload.UploadTask;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.observer.FileChangeObserver;
import com.tencent.qqgamemi.plugin.api.QMiApi;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.agent.BaseRecordTask;
import com.tencent.qqgamemi.srp.http.upload.VideoUploadManager;
import com.tencent.qqgamemi.srp.http.upload.VideoUploadTask;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.model.VideoManager;
import com.tencent.qqgamemi.srp.cache.VideoMapListCache;
import com.tencent.qqgamemi.srp.ui.adapter.ManualVideoListAdapter;
import com.tencent.qqgamemi.srp.ui.widget.pulltorefresh.PullToRefreshBase;
import com.tencent.qqgamemi.srp.ui.widget.pulltorefresh.QQGamePullToRefreshListView;
import com.tencent.qqgamemi.srp.ui.component.listview.swipemenu.SwipeMenuListView;
import com.tencent.qqgamemi.srp.util.PathUtil;
import com.tencent.qqgamemi.srp.util.PluginCMDParser;

import java.util.ArrayList;
import java.util.List;

public class ManualVideoListLayout extends FrameLayout {
    private final static String TAG = "ManualVideoListLayout";
    private Context mContext;
    private View manualView = null; 
    private LayoutInflater inflater = null;
    private QQGamePullToRefreshListView mListView;
    private View mEmptyView;
    private ManualVideoListAdapter mAdapter;
    private ProgressBar progressBar;
    /**
     * True only between onDetachedFromWindow and the next onAttachedToWindow; read by
     * onTaskSuccess and removeManualUploadSuccessTips.
     */
    private boolean mIsBroadCastRedDot = false;

    public ManualVideoListLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ManualVideoListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ManualVideoListLayout(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        // manualView is always null at this point, so each instance inflates and wires its list
        // exactly once.
        if (manualView == null) {
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            manualView = inflater.inflate(R.layout.local_video_list_view, null);

            initUI();
        }
    }

    private void initUI() {
        // 注册刷新列表监听
        EventCenter.getInstance().addUIObserver(refreshObserver, "localVideoNotify",
                1);
        // The refresh observer is registered before the list exists; a refresh answered before the
        // first load result still lands in mVideoHandler, which checks mListView.
        mListView = (QQGamePullToRefreshListView) manualView.findViewById(R.id.local_video_list_common);
        mEmptyView = inflater.inflate(R.layout.manual_list_video_empty_layout, null);
        mListView.setEmptyEnabled(false);
        mListView.setEmptyView(mEmptyView);
        // Pull-to-refresh is off, so reloads come only from the load below and from
        // refreshObserver.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mAdapter = new ManualVideoListAdapter(mContext);
        mListView.getRefreshableView().setAdapter(mAdapter);

        progressBar = (ProgressBar) manualView.findViewById(R.id.load_progress_common);
        // The spinner stays until mVideoHandler gets its first reply.
        startLoading();

        // Runs asynchronously, and the result comes back as a VideoRequestResult in mVideoHandler.
        VideoManager.getInstance().getLocalManualVideoInfos(
                QMiCommon.Application.getCurGamePkgName(), mVideoHandler);

        VideoUploadManager.getInstance(QMiApi.getInstance(mContext).getUin()).addTaskListListener(mTaskListListener);
        // Fills the adapter with the existing upload tasks, so uploads already running appear
        // before any change callback.
        mAdapter.updateUploaVideoInfos(VideoUploadManager.getInstance(QMiApi.getInstance(mContext).getUin()).getTaskList(VideoUploadTask.class));

        // The list stays hidden until mVideoHandler reveals it.
        mListView.setVisibility(View.INVISIBLE);
        this.addView(manualView);
    }

    private void startLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void stopLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void removeManualNewVideoLabel() {
        // Clears the new-video labels in VideoMapListCache and persists the change.
        VideoMapListCache.clearNewVideoLabelList(false);
        VideoMapListCache.saveNewVideoLabelToSP();
        // The upload listener is removed here and again in onDestroy, which runs however the
        // panel closes.
        VideoUploadManager.getInstance(QMiApi.getInstance(mContext).getUin()).removeTaskListListener(mTaskListListener);
    }
    
    public void removeManualUploadSuccessTips(boolean isStayViewMoment, boolean mIsChangeTab) {
        // Keeps the upload-ID cache only when the moment tab was current, this list had been
        // detached and the red dot was showing; any other combination clears it.
        if (!isStayViewMoment || !mIsBroadCastRedDot || mIsChangeTab ) {
            VideoMapListCache.clearUploadVideoIdCache();
        }
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mIsBroadCastRedDot = false;

        // Watches the manual video directory only while the view is attached.
        FileChangeObserver.startFileChangeObserver(PathUtil.getManualVideoPath(),
                1728);
        if (mAdapter != null) {
            mAdapter.onAttachedToWindow();
        }
    }

    /** The owning dialog is destroyed: the list no longer reloads on events or hears uploads. */
    public void onDestroy() {
        EventCenter.getInstance().removeObserver(refreshObserver);
        VideoUploadManager.getInstance(QMiApi.getInstance(mContext).getUin()).removeTaskListListener(mTaskListListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        FileChangeObserver.stopFileChangeObserver();
        // From now on, successful uploads broadcast red-dot code 0 through onTaskSuccess.
        mIsBroadCastRedDot = true;

        if (mAdapter != null) {
            mAdapter.onDetachedFromWindow();
        }
    }

    private Observer refreshObserver = new Observer() {
        @Override
        public void onNotify(Event event) {
            // Only code 1 from "localVideoNotify" is handled: it reloads the list and closes any
            // delete warning for the path in params[0].
            if (event.source.name.equals("localVideoNotify")) {
                switch (event.what) {
                    case 1: {
                        LogUtil.i(TAG, "refreshManualLocalVideos=========");
                        VideoManager.getInstance().getLocalManualVideoInfos(
                                QMiCommon.Application.getCurGamePkgName(),
                                mVideoHandler);
                        String filePath = (String) PluginCMDParser.parser(event.params, 0);
                        SrpUIController.getInstance().dimissDeleteVideoWarn(filePath);
                        break;
                    }
                    default: {

                    }
                }
            }
        }
    };

    private VideoUploadManager.VideoTaskListListener mTaskListListener = new VideoUploadManager.VideoTaskListListener() {
        @Override
        public String getTaskFileFilter() {
            return PathUtil.getManualVideoPath();
        }

        @Override
        public void onTaskListChange(final List<UploadTask> taskList) {
            // The callback may arrive off the main thread, so the adapter update is posted to it;
            // the full task list is fetched again instead of using taskList.
            QMiCommon.runOnMain(new Runnable() {
                @Override
                public void run() {
                    mAdapter.updateUploaVideoInfos(VideoUploadManager.getInstance(QMiApi.getInstance(mContext).getUin()).getTaskList(VideoUploadTask.class));
        }
            });
        }

        @Override
        public void onTastListProgressChange(float totalSize, float sendSize) {

        }

        @Override
        public void onTaskSuccess(UploadTask task) {
        }

        @Override
        public void onTaskFailed(UploadTask task) {

        }

        @Override
        public void onTaskSuccess(UploadTask task, VideoInfo info) {
            LogUtil.i(TAG, "misShowRedDot:" + mIsBroadCastRedDot);
            // Only while detached, so the dot appears for uploads that finish when this list is
            // not on screen.
            if (mIsBroadCastRedDot){
                BaseRecordTask.getInstance().broadcastRedDotEvent(0);
            }
        }
    };

    private Handler mVideoHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Any reply, even one with a null result, hides the spinner and shows the list.
            stopLoading();

            if (mListView != null) {
                mListView.setVisibility(View.VISIBLE);
                mListView.invalidate();
            }

            VideoManager.VideoRequestResult result = (VideoManager.VideoRequestResult) msg.obj;
            if (result != null && mAdapter != null) {
                // The adapter's contents are replaced, not merged, and the adapter is set on the
                // list again so the new data is shown.
                mAdapter.cleanVideos();
                mAdapter.setLocalVideoInfos((ArrayList<VideoInfo>) result.videoInfos);
                ((SwipeMenuListView) mListView.getRefreshableView()).setAdapter(mAdapter);

                SrpUIController.getInstance().hideProgressBar(mContext);
            }
        }
    };
}
