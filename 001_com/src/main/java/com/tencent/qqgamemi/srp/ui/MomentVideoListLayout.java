/*
 * Shows the current game's locally recorded moment videos and its pending uploads in one list,
 * with pull-to-refresh turned off. Construction inflates the layout and registers for
 * "localVideoNotify" events and for upload-list changes. It then starts an asynchronous load whose
 * result reaches mVideoHandler on the main thread, which hides the spinner and fills the adapter.
 * Event code 0 and upload-list changes both repopulate the adapter. The owner must undo the
 * registrations: onDestroy drops the event observer, removeMomentNewVideoLabel drops the upload
 * listener, and attach and detach start and stop a file observer on the video folder.
 */
package com.tencent.qqgamemi.srp.ui;

import android.content.Context;
import android.os.FileObserver;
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
import com.tencent.qqgamemi.srp.http.upload.VideoUploadManager;
import com.tencent.qqgamemi.srp.http.upload.VideoUploadTask;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.model.VideoManager;
import com.tencent.qqgamemi.srp.cache.VideoMapListCache;
import com.tencent.qqgamemi.srp.ui.adapter.VideoListAdapter;
import com.tencent.qqgamemi.srp.ui.widget.pulltorefresh.PullToRefreshBase;
import com.tencent.qqgamemi.srp.ui.widget.pulltorefresh.QQGamePullToRefreshListView;
import com.tencent.qqgamemi.srp.ui.component.listview.swipemenu.SwipeMenuListView;
import com.tencent.qqgamemi.srp.util.PathUtil;
import com.tencent.qqgamemi.srp.util.PluginCMDParser;

import java.util.ArrayList;
import java.util.List;

public class MomentVideoListLayout extends FrameLayout{

	private static final String TAG = "MomentVideoListLayout";
	private Context mContext;
	
	/** 视频适配器 */
	private VideoListAdapter mAdapter;
	/** 列表 */
	private QQGamePullToRefreshListView mListView;
	
	/** 整体view */
	private View momentView = null;
	/** loading view */
	private ProgressBar progressBar;
	/** inflater */
	private LayoutInflater inflater = null;
	private View mEmptyView;

	public MomentVideoListLayout(Context context) {
		super(context);
		init(context);
	}

	public MomentVideoListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MomentVideoListLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * All three constructors share this setup; both fields are still null for a new instance, so
	 * the layout is inflated once, with no parent, and initUI attaches it later.
	 */
	private void init(Context context){
		mContext = context ; 
        
        if (inflater == null) {
            inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
		
        if (momentView == null) {
        	momentView = inflater.inflate(R.layout.local_video_list_view, null);
		}
		
		initUI() ;
	}
	
	private void initUI() {
        // Only event code 0 from this source triggers a reload; the registration lasts until
        // onDestroy removes it.
        EventCenter.getInstance().addUIObserver(refreshObserver, "localVideoNotify", 0);

        //获取PullToRefreshListView
        mListView = (QQGamePullToRefreshListView) momentView.findViewById(R.id.local_video_list_common);
        //获取空View
        mEmptyView = inflater.inflate(R.layout.moment_list_video_empty_layout,null);
        //设置空View
        mListView.setEmptyEnabled(false);
        mListView.setEmptyView(mEmptyView);
        //关闭刷新模式
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        //设置适配器
        mAdapter = new VideoListAdapter(mContext);
        mListView.getRefreshableView().setAdapter(mAdapter);

        progressBar = (ProgressBar) momentView.findViewById(R.id.load_progress_common);

        // The spinner stays visible, and the list stays invisible, until mVideoHandler receives
        // the load result and reverses both.
        startLoading();

        //获取到所有视频
        VideoManager.getInstance().getLocalMomentVideoInfos(QMiCommon.Application.getCurGamePkgName(),mVideoHandler);

        QMiApi api = QMiApi.getInstance(mContext);
        // The listener is added to the upload manager of the current account, so
        // removeMomentNewVideoLabel must remove it from that same instance.
        VideoUploadManager.getInstance(api.getUin()).addTaskListListener(mTaskListListener);

        //设置上传列表
        mAdapter.updateUploaVideoInfos(VideoUploadManager.getInstance(QMiApi.getInstance(mContext).getUin()).getTaskList(VideoUploadTask.class));

        mListView.setVisibility(View.INVISIBLE);

        // The inflated view becomes this FrameLayout's only child.
        addView(momentView) ;
    }

    /**
     * Reacts only to code 0 from "localVideoNotify": it reloads the list, and it reads the first
     * parameter as the path of a deleted file whose pending delete warning is dismissed.
     */
    private Observer refreshObserver = new Observer() {
        @Override
        public void onNotify(Event event) {

            if(event.source.name.equals("localVideoNotify")){

                switch (event.what) {
                    case 0:
                        LogUtil.i(TAG, "refreshMomentLocalVideos=========");
                        VideoManager.getInstance().getLocalMomentVideoInfos(QMiCommon.Application.getCurGamePkgName(), mVideoHandler) ;
                        String exeFilePathTmp = (String) PluginCMDParser.parser(event.params, 0);
                        //删除后的完成提示取消
                        SrpUIController.getInstance().dimissDeleteVideoWarn(exeFilePathTmp) ;
                        break ;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Connects upload manager callbacks to the adapter; only list changes are used here, while
     * progress, success and failure callbacks do nothing.
     */
    private VideoUploadManager.VideoTaskListListener mTaskListListener = new VideoUploadManager.VideoTaskListListener() {
        @Override
        public String getTaskFileFilter() {
            // Limits reported tasks to files under the video folder, which is the same folder the
            // file observer watches.
            return PathUtil.getVideoPath();
        }

        @Override
        public void onTaskListChange(List<UploadTask> taskList) {
            // The adapter is updated only on the main thread, so the work is posted there; it
            // re-reads the task list from the manager instead of using the list passed in.
            QMiCommon.runOnMain(new Runnable() {
                @Override
                public void run() {
                    mAdapter.updateUploaVideoInfos(VideoUploadManager.getInstance(QMiApi.getInstance(mContext).getUin()).getTaskList(VideoUploadTask.class));
                }
            });
        }

        @Override
        public void onTastListProgressChange(float totalProgress, float totalProgressSize) {

        }

        @Override
        public void onTaskSuccess(UploadTask task) {

        }

        @Override
        public void onTaskSuccess(UploadTask task, VideoInfo mVideoInfoTmp) {

        }

        @Override
        public void onTaskFailed(UploadTask task) {

        }
    };

    /**
     * 启动loading
     */
    private void startLoading() {
        if(progressBar != null){
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 结束loading
     */
    private void stopLoading() {
        if(progressBar != null){
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends the
     * result. Any message ends the loading state, but only a non-null result replaces the adapter
     * content.
     */
    private Handler mVideoHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            stopLoading();

            if(mListView != null) {
                mListView.setVisibility(View.VISIBLE);
                mListView.invalidate();
            }
            VideoManager.VideoRequestResult videoRequestResult = (VideoManager.VideoRequestResult) msg.obj;
            if (null != videoRequestResult && null != mAdapter) {

                // Clearing first makes the new local list replace the previous result instead of
                // adding to it; setting the adapter again makes the list rebuild its rows.
                mAdapter.cleanVideos();
                ArrayList<VideoInfo> videoInfosTmp = (ArrayList<VideoInfo>) videoRequestResult.videoInfos ;
                mAdapter.setLocalVideoInfos(videoInfosTmp);
                SwipeMenuListView swipeMenuListView = ((SwipeMenuListView) mListView.getRefreshableView());
                swipeMenuListView.setAdapter(mAdapter);
                SrpUIController.getInstance().hideProgressBar(mContext);
            }
        }
    };

    /**
     * 删除minipage中的new标签，并移除上传列表监听
     */
    public void removeMomentNewVideoLabel(){
        // After the cache is cleared, the listener added in initUI is detached, and from then on
        // upload changes no longer update this list.
        VideoMapListCache.clearNewVideoLabelList(true);
        VideoUploadManager.getInstance(QMiApi.getInstance(mContext).getUin()).removeTaskListListener(mTaskListListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Watches the video folder for moves and deletions only while attached;
        // onDetachedFromWindow stops the watch.
        FileChangeObserver.startFileChangeObserver(PathUtil.getVideoPath(), FileObserver.MOVED_FROM | FileObserver.MOVED_TO | FileObserver.DELETE | FileObserver.DELETE_SELF);
    }

    /** The owning dialog is destroyed: the list no longer reloads on events. */
    public void onDestroy() {
        EventCenter.getInstance().removeObserver(refreshObserver);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FileChangeObserver.stopFileChangeObserver();
    }
}
