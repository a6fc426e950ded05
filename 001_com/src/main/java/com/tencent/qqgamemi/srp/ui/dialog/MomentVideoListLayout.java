/*
 * Hosts the local moment-video list: it inflates a list layout, shows a progress bar, and asks
 * VideoManager for the current game's local moment videos. The result comes back on a main-looper
 * Handler, which fills the MomentVideoListAdapter and reveals the list. A "localVideoNotify" event
 * with what 0 triggers the same reload. A file-change observer on the video folder runs while the
 * view is attached and pauses around each adapter-driven delete. Attach and detach events add and
 * remove the event observer, so only an attached view reacts to notifications.
 */
package com.tencent.qqgamemi.srp.ui.dialog;

import android.content.Context;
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
import com.tencent.qqgamemi.srp.ui.adapter.MomentVideoListAdapter;
import com.tencent.qqgamemi.srp.util.PathUtil;
import com.tencent.qqgamemi.srp.util.PluginCMDParser;

public class MomentVideoListLayout extends FrameLayout {

    private static final String TAG = "MomentVideoListLayout";

    private Context mContext;

    private ListView mListView;

    private View mEmptyView;

    private MomentVideoListAdapter mAdapter;

    private View momentView = null;

    private LayoutInflater inflater = null;

    private ProgressBar progressBar;

    public MomentVideoListLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MomentVideoListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MomentVideoListLayout(Context context) {
        super(context);
        init(context);
    }

    /**
     * Runs from every constructor, after field initializers, so refreshObserver and mVideoHandler
     * already exist when initUI registers them.
     */
    private void init(Context context) {
        mContext = context;
        if (inflater == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if (momentView == null) {
            momentView = inflater.inflate(R.layout.local_moment_video_list_view, null);
        }
        initUI();
    }

    private void initUI() {
        // The first registration happens here; onAttachedToWindow re-adds it only after a detach
        // has removed it, so the observer is not added twice.
        EventCenter.getInstance().addUIObserver(refreshObserver,
                "localVideoNotify",
                0);

        mListView = (ListView) momentView.findViewById(R.id.local_video_list_common);

        mEmptyView = momentView.findViewById(R.id.moment_list_video_empty_layout);
        // The list shows mEmptyView by itself whenever the adapter reports no items.
        mListView.setEmptyView(mEmptyView);

        mAdapter = new MomentVideoListAdapter(mContext);
        mAdapter.setAdapterView(mListView);
        mListView.setAdapter(mAdapter);
        // Stopping the file observer before a delete and restarting it afterwards keeps the app's
        // own file removal from being reported back as an external change.
        mAdapter.setDeleteVideoListener(new BaseUploaderVideoAdapter.DeleteVideoListener() {
            @Override
            public void onBeforeDelete(String fileName) {
                stopFileChangeObserver();
            }

            @Override
            public void onAfterDelete(String fileName) {
                startFileChangeObserver();
            }
        });
        progressBar = (ProgressBar) momentView.findViewById(R.id.load_progress_common);
        // The request below completes asynchronously through mVideoHandler, which hides this bar
        // again.
        startLoading();
        VideoManager.getInstance().getLocalMomentVideoInfos(Application.getCurGamePkgName(),
                mVideoHandler);
        // Registered with the MOMENT filter; removeMomentNewVideoLabel is the only place here that
        // unregisters it.
        UploaderManager.getInstance().registerListener(mAdapter.getVideoUploaderListener(),
                UploaderFilterType.MOMENT);
        // Kept invisible until mVideoHandler receives the first result, so the empty view does not
        // flash before loading ends.
        mListView.setVisibility(View.INVISIBLE);
        this.addView(momentView);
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

    /**
     * Reacts only to what 0 of "localVideoNotify". It reloads the list, then takes the video id
     * from params index 0 to dismiss that video's delete warning.
     */
    private Observer refreshObserver = new Observer() {
        @Override
        public void onNotify(Event event) {
            if (event.source.name.equals("localVideoNotify")) {
                if (event.what == 0) {
                    LogUtil.i(TAG, "refreshMomentLocalVideos=========");
                    VideoManager.getInstance().getLocalMomentVideoInfos(
                            Application.getCurGamePkgName(),
                            mVideoHandler);
                    String vid = (String) PluginCMDParser.parser(event.params, 0);
                    SrpUIController.getInstance().dimissDeleteVideoWarn(vid);
                }
            }
        }
    };

    /**
     * Bound to the main looper, so the UI changes below run on the UI thread even if VideoManager
     * posts from a worker thread. It expects msg.obj to be a VideoManager.VideoRequestResult.
     */
    private Handler mVideoHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            stopLoading();
            if (mListView != null) {
                mListView.setVisibility(View.VISIBLE);
                mListView.invalidate();
            }
            VideoManager.VideoRequestResult result = (VideoManager.VideoRequestResult) msg.obj;
            if (mAdapter == null) {
                return;
            }
            // Setting the adapter again after replacing its data makes the ListView rebuild its
            // rows from the new list.
            mAdapter.setLocalVideoInfos(result.videoInfos);
            mListView.setAdapter(mAdapter);
            SrpUIController.getInstance().hideProgressBar(mContext);
        };
    };

    public void removeMomentNewVideoLabel() {
        VideoMapListCache.clearNewVideoLabelList(true);
        UploaderManager.getInstance().unRegisterListener(mAdapter.getVideoUploaderListener(),
                UploaderFilterType.MOMENT);
    }

    /**
     * Guards start and stop so the shared FileChangeObserver is started once and stopped only when
     * this view started it.
     */
    private boolean isFileChangeObserverValid = false;

    /**
     * True after onDetachedFromWindow has removed refreshObserver, so the next attach adds it again.
     */
    private boolean isRefreshObserverRemoved = false;

    private void startFileChangeObserver() {
        if (isFileChangeObserverValid) {
            return;
        }
        FileChangeObserver.startFileChangeObserver(PathUtil.getVideoPath(),
                1600);
        isFileChangeObserverValid = true;
    }

    private void stopFileChangeObserver() {
        if (isFileChangeObserverValid) {
            FileChangeObserver.stopFileChangeObserver();
            isFileChangeObserverValid = false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-adds the event observer only when a previous detach removed it; the first attach
        // relies on the registration in initUI.
        if (isRefreshObserverRemoved) {
            EventCenter.getInstance().addUIObserver(refreshObserver,
                    "localVideoNotify",
                    0);
            isRefreshObserverRemoved = false;
        }
        startFileChangeObserver();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the observer while detached stops reloads from being scheduled for a view that
        // is off screen; isRefreshObserverRemoved lets the next attach restore it.
        EventCenter.getInstance().removeObserver(refreshObserver);
        isRefreshObserverRemoved = true;
        stopFileChangeObserver();
    }
}
