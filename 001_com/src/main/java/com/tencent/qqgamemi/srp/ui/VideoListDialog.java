/*
 * A centered floating panel that lists local moment videos for the current game, together with the
 * uploader's current video tasks. onCreate sets the content layout, and initViews then registers a
 * localVideoNotify observer, requests local videos through a main-looper handler, registers a
 * task-list listener and seeds the adapter with the existing tasks. A progress bar shows while the
 * list stays invisible. onDestroy drops both registrations.
 */
package com.tencent.qqgamemi.srp.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.tencent.component.event.EventCenter;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.plugin.support.v6.app.NotFullScreenFloatPanel;
import com.tencent.qqgamemi.srp.ui.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.tencent.qqgamemi.srp.ui.widget.pulltorefresh.QQGamePullToRefreshListView;

public class VideoListDialog extends NotFullScreenFloatPanel {

        QQGamePullToRefreshListView listView;
        com.tencent.qqgamemi.srp.ui.adapter.VideoListAdapter adapter;
        com.tencent.qqgamemi.mgc.report.PageReporter reporter = new com.tencent.qqgamemi.mgc.report.PageReporter(SRPFloatPanel.MODULE_NAME, "VideoListDialog");
        private View emptyView;
        private ProgressBar progressBar;
        private LayoutInflater inflater = null;
        Context context;

        public VideoListDialog(Context context) {
                super(context);
                // Clearing FLAG_NOT_TOUCH_MODAL from the inherited attributes makes the window
                // touch-modal. Touches outside its bounds then go to this window, not to windows
                // behind it.
                super.getAttributes().flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL; // 把这个1个参数取消
                this.context = context;
                inflater = (LayoutInflater) this.context
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        protected void onCreate() {
                super.onCreate();
                // initViews must follow setContentView, because every findViewById call in it
                // reads this layout.
                setContentView(R.layout.local_video_manager_layout);
                initViews();
                super.getAttributes().gravity = Gravity.CENTER;
        }

        private void initViews() {
                // eventListener, uploadListener and handler are set by field initializers that run
                // when super(context) returns in the constructor.
                EventCenter.getInstance().addObserver(eventListener, "localVideoNotify", 0);
                listView = (QQGamePullToRefreshListView) findViewById(R.id.local_video_list);
                emptyView = inflater.inflate(R.layout.list_video_empty_layout, null);
                // The empty view is attached but disabled, so it stays hidden until it is enabled.
                listView.setEmptyEnabled(false);
                listView.setEmptyView(emptyView);
                listView.setMode(Mode.DISABLED);
                adapter = new com.tencent.qqgamemi.srp.ui.adapter.VideoListAdapter(context);
                listView.getRefreshableView().setAdapter(adapter);
                // If the layout has no load_progress view, showProgress and hideProgress do
                // nothing because of their null checks.
                progressBar = (ProgressBar) findViewById(R.id.load_progress);
                showProgress();
                // 获取本地录像
                com.tencent.qqgamemi.srp.model.VideoManager.getInstance().getLocalMomentVideoInfos(com.tencent.qqgamemi.QMiCommon.Application.getCurGamePkgName(), handler);
                com.tencent.qqgamemi.srp.http.upload.VideoUploadManager.getInstance(com.tencent.qqgamemi.plugin.api.QMiApi.getInstance(context).getUin()).addTaskListListener(
                                uploadListener);

                // Seeds the adapter with tasks that already exist; later changes come through
                // uploadListener.
                adapter.updateUploaVideoInfos(com.tencent.qqgamemi.srp.http.upload.VideoUploadManager
                                .getInstance(com.tencent.qqgamemi.plugin.api.QMiApi.getInstance(context).getUin())
                                .getTaskList(com.tencent.qqgamemi.srp.http.upload.VideoUploadTask.class));
                listView.setVisibility(View.INVISIBLE);
                findViewById(R.id.btn_close).setOnClickListener(new CloseClickListener(this));
        }

        private void showProgress() {
                if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                }
        }

        /**
         * Package-private so the handler and listener helpers in this package can hide the bar
         * once data arrives.
         */
        final void hideProgress() {
                if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                }
        }

        @Override
        protected void onDestroy() {
                super.onDestroy();
                // Resolved by the same uin as in initViews, so the listener is removed from the
                // uploader it was added to.
                com.tencent.qqgamemi.srp.http.upload.VideoUploadManager
                                .getInstance(com.tencent.qqgamemi.plugin.api.QMiApi.getInstance(context).getUin()).removeTaskListListener(
                                                uploadListener);
                EventCenter.getInstance().removeObserver(eventListener);
        }

        private com.tencent.component.event.EventObserver eventListener = new VideoListEventListener(this);

        private com.tencent.qqgamemi.srp.http.upload.VideoUploadManager.VideoTaskListListener uploadListener = new VideoListUploadListener(this);

        Handler handler = new VideoListHandler(this, Looper.getMainLooper());
}
