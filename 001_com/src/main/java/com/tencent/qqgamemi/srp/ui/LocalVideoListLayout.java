/*
 * A frame layout that lists locally recorded videos for the current game, with pull gestures off,
 * a swipe menu on each item, a record button on the empty view and a loading animation. Setup
 * registers an observer for the localVideoNotify event, asks VideoManager for local manual videos
 * through a main-looper handler, and registers a task-list listener with the uploader for the
 * current uin. The list stays invisible while the spinner runs. The event observer is reset on
 * each attach, and both registrations are dropped on detach.
 */
package com.tencent.qqgamemi.srp.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.component.event.EventCenter;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.ui.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.tencent.qqgamemi.srp.ui.widget.pulltorefresh.QQGamePullToRefreshListView;

public class LocalVideoListLayout extends FrameLayout {
	private final String logTag = "LocalVideoListLayout";
	private LayoutInflater inflater = null;

	QQGamePullToRefreshListView listView;
	com.tencent.qqgamemi.srp.ui.adapter.ManualVideoListAdapter adapter;
	Context context;
	private View rootView;
	private View emptyView;
	private ImageView loadingImage;//显示加载动画
	private AnimationDrawable loadingAnimation;//加载动画

	/**
	 * Initialized right after the super constructor returns, before init runs, so initView can
	 * register these objects.
	 */
	private com.tencent.component.event.EventObserver eventListener = new LocalVideoEventListener(this);
	private  com.tencent.qqgamemi.srp.http.upload.VideoUploadManager.VideoTaskListListener uploadListener = new LocalVideoUploadListener(this);
	Handler handler = new LocalVideoHandler(this,Looper.getMainLooper());
	
	public LocalVideoListLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public LocalVideoListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * gamePkgName is only logged. Loading uses QMiCommon.Application.getCurGamePkgName() instead.
	 */
	public LocalVideoListLayout(Context context, String gamePkgName) {
        super(context);
        LogUtil.d("LocalVideoListLayout", "mGamePkgName=" + gamePkgName);
        init(context);
    }

	private void init(Context context) {
		this.context = context;
		// rootView is null on the first call from each constructor, so the layout is inflated and
		// wired once.
		if ( null == rootView ) {
			inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rootView = inflater.inflate(R.layout.local_video_manager_layout, null);
			initView();
		}
	}
	
	private void showLoading() {
		// loadingAnimation is null until initView casts the drawable; before that the call does
		// nothing.
		if(loadingAnimation != null) {
                loadingImage.setVisibility(View.VISIBLE);
                loadingImage.invalidate();
            loadingAnimation.start();
        }
    }
    
    /**
     * Package-private so the handler and listener helpers in this package can stop the spinner.
     */
    final void hideLoading() {
        if(loadingAnimation != null) {
            loadingImage.setVisibility(View.GONE);
            loadingImage.invalidate();
            loadingAnimation.stop();
        }
    }
    
	private void initView() {
	            LogUtil.d(logTag,"init localVideoLayout");
	    // This observer is registered here and again in onAttachedToWindow. That method removes it
	    // first, so only one registration remains.
	    EventCenter.getInstance().addObserver(eventListener, "localVideoNotify", 0);
		listView = (QQGamePullToRefreshListView)rootView.findViewById(R.id.local_video_list);
		emptyView = inflater.inflate(R.layout.local_empty_video_layout, null);
		emptyView.findViewById(R.id.btn_record).setOnClickListener(new RecordClickListener(this));
		listView.setEmptyEnabled(false);
		listView.setEmptyView(emptyView);
        // Pull gestures are disabled, so unlike the cloud list this one has no refresh or
        // load-more callbacks.
        listView.setMode(Mode.DISABLED);
        //创建侧滑菜单
        LocalVideoMenuCreator creator = new LocalVideoMenuCreator(this);
        listView.getRefreshableView().setMenuCreator(creator);
		adapter = new com.tencent.qqgamemi.srp.ui.adapter.ManualVideoListAdapter(context);
        listView.getRefreshableView().setAdapter(adapter);
        listView.getRefreshableView().setOnMenuItemClickListener(new LocalVideoMenuItemClickListener(this));
        // The stub is inflated once; the ImageView it returns takes its place.
        loadingImage = (ImageView)((ViewStub)rootView.findViewById(R.id.viewstub)).inflate();
        loadingImage.setBackgroundResource(R.drawable.comm_loading_anim);
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
        showLoading();
        //获取本地录像
        com.tencent.qqgamemi.srp.model.VideoManager.getInstance().getLocalManualVideoInfos(com.tencent.qqgamemi.QMiCommon.Application.getCurGamePkgName(), handler);
        // The uploader is keyed by the QMiApi uin; onDetachedFromWindow must resolve the same uin
        // to remove this listener.
        com.tencent.qqgamemi.srp.http.upload.VideoUploadManager.getInstance(com.tencent.qqgamemi.plugin.api.QMiApi.getInstance(context).getUin()).addTaskListListener(uploadListener);
       
        addView(rootView);
        // INVISIBLE keeps the list's layout space while the spinner shows.
        listView.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing before adding keeps exactly one registration, both after the one made in
		// initView and across repeated attach cycles.
		EventCenter.getInstance().removeObserver(eventListener);
		EventCenter.getInstance().addObserver(eventListener, "localVideoNotify", 0);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		LogUtil.i("LocalVideoListLayout", "onDetachedFromWindow...");
		EventCenter.getInstance().removeObserver(eventListener);
		// Unlike the event observer, the upload listener is registered only in initView, and
		// onAttachedToWindow does not restore it.
		com.tencent.qqgamemi.srp.http.upload.VideoUploadManager.getInstance(com.tencent.qqgamemi.plugin.api.QMiApi.getInstance(context).getUin()).removeTaskListListener(uploadListener);
	}	
}
