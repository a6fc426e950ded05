/*
 * A frame layout that shows the account's cloud videos in a pull-to-refresh list, with a loading
 * animation, an empty view and a swipe menu on each item. Construction inflates the layout, wires
 * helper listeners that each receive this instance, and then calls refreshList. When the user is
 * logged in, refreshList seeds the adapter with current upload tasks, registers an upload listener
 * and asks CloudVideoLoader for videos; results come back on a handler bound to the main looper.
 * The upload listener is removed again on detach.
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
import android.widget.TextView;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.business.cloud.CloudVideoLoader;
import com.tencent.qqgamemi.srp.ui.widget.pulltorefresh.QQGamePullToRefreshListView;

public class CloudVideoListLayout extends FrameLayout{
	Context context;
	QQGamePullToRefreshListView listView;
	TextView emptyTitle;
	com.tencent.qqgamemi.srp.ui.adapter.CloudVideoListAdapter adapter;

	
	private LayoutInflater inflater = null;
	private ImageView loadingImage;//显示加载动画
	private AnimationDrawable loadingAnimation;//加载动画
	private View rootView;
	private View emptyView;
	private ViewStub loadingStub;
	

	boolean isLoading = false;

	public CloudVideoListLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public CloudVideoListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CloudVideoListLayout(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		// rootView is null on the first call from every constructor, so inflation and wiring
		// happen once per instance.
		if ( null == rootView ) {
			inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rootView = inflater.inflate(R.layout.cloud_video_manager_layout, null);
			setupViews();
		}
	}
	
	private void startLoading() {
		// loadingAnimation stays null until setupViews casts the drawable, so a call before then
		// does nothing.
		if(loadingAnimation != null) {
			loadingImage.setVisibility(View.VISIBLE);
			loadingImage.invalidate();
	        loadingAnimation.start();
		}
	}
	
	/**
	 * Package-private so the handler and listener classes in this package can stop the spinner
	 * when a load ends.
	 */
	final void stopLoading() {
		if(loadingAnimation != null) {
			loadingImage.setVisibility(View.GONE);
			loadingImage.invalidate();
	        loadingAnimation.stop();
		}
	}

	private void setupViews() {

        //即将联网查找，显示网络加载中图标
        loadingStub = (ViewStub) rootView.findViewById(R.id.viewstub);
        // A ViewStub can be inflated only once, and the returned ImageView replaces it in the
        // layout; this is why it is done inside the one-time setup.
        loadingImage = (ImageView) loadingStub.inflate();
        loadingImage.setBackgroundResource(R.drawable.comm_loading_anim);
        // The cast needs comm_loading_anim to be an animation-list drawable, or it throws
        // ClassCastException.
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
        startLoading();
		
		listView = (QQGamePullToRefreshListView)rootView.findViewById(R.id.cloud_video_list);
		listView.setShowViewWhilePull(true);
		listView.setShowViewWhileRefreshing(true);
		listView.setRefreshingLabel(context.getResources().getString(R.string.reflashing));
		listView.setPullLabel(context.getResources().getString(R.string.pull_for_reflash));
		listView.setPullAnimationEnabled(false);
		listView.setOnRefreshListener(new CloudVideoRefreshListener(this));
		listView.setLoadMoreEnabled(true);
		listView.setOnLoadMoreListener(loadMoreListener);
		// An empty no-more text leaves the end-of-list footer blank.
		listView.setLoadMoreTextNoMore("");
        emptyView = inflater.inflate(R.layout.empty_video_layout, null);
        emptyTitle = (TextView)emptyView.findViewById(R.id.text_title);
        // The empty view is attached but disabled, so it is not shown until something enables it.
        listView.setEmptyEnabled(false);
        listView.setEmptyView(emptyView);
		adapter = new com.tencent.qqgamemi.srp.ui.adapter.CloudVideoListAdapter(context);    
		adapter.setVideoActionListener(new CloudVideoActionListener(this));
		// 设置listView item的滑动菜单
        CloudVideoMenuCreator creator = new CloudVideoMenuCreator(this);
        listView.getRefreshableView().setMenuCreator(creator);
		listView.getRefreshableView().setAdapter(adapter);
        // 设置监听事件
        listView.getRefreshableView().setOnMenuItemClickListener(new CloudVideoMenuItemClickListener(this));
		// rootView joins this layout before refreshList, so the list is already in the hierarchy
		// when loading starts.
		addView(rootView);
		refreshList();
	}

	/**
	 *下拉刷新
	 */
	public void refreshList() {
		// With no login, a toast is shown and the spinner started in setupViews is stopped;
		// nothing is registered and no load is requested.
		if ( com.tencent.qqgamemi.plugin.account.AccountManager.isLoggedIn() ) {
		    // The UploadManager is looked up by account id. onDetachedFromWindow resolves it the
		    // same way, so both calls must reach the same manager for the listener to be removed.
		    adapter.setUploadTasks(com.tencent.qqgamemi.srp.http.upload.UploadManager.getInstance(com.tencent.qqgamemi.plugin.account.AccountManager.getInstance(context).getAccountId()).getTasks(com.tencent.qqgamemi.srp.http.upload.VideoUploadTask.class));
		    com.tencent.qqgamemi.srp.http.upload.UploadManager.getInstance(com.tencent.qqgamemi.plugin.account.AccountManager.getInstance(context).getAccountId()).addUploadListener(uploadListener);
		    listView.setRefreshing(false);
		    loadFirst();
		} else {
		    com.tencent.qqgamemi.srp.ui.SrpPanelManager.getInstance().showToast("还没有登录哦！");
	        stopLoading();
		}
	}

	public void loadFirst() {
		LogUtil.i("CloudVideoListLayout","loadFirst=====");
		// loadFirst passes 0 and loadMore passes 1 as the second argument; both post their results
		// to the same main-looper handler.
		CloudVideoLoader.getInstance().loadVideos(handler,0);
	}

	final void loadMore() {
		LogUtil.i("CloudVideoListLayout","loadMore=====");
		CloudVideoLoader.getInstance().loadVideos(handler,1);
	}

	/**
	 * These field initializers run as soon as the FrameLayout super constructor returns and before
	 * initView, so setupViews sees non-null listeners and a non-null handler.
	 */
	private com.tencent.qqgamemi.srp.ui.widget.pulltorefresh.OnLoadMoreListener loadMoreListener = new CloudVideoLoadMoreListener(this);
	private com.tencent.qqgamemi.srp.http.upload.UploadListener uploadListener = new CloudVideoUploadListener(this);

	/**
	 * Bound to the main looper, so loader results are handled on the UI thread whatever thread
	 * posts them.
	 */
	Handler handler = new CloudVideoHandler(this,Looper.getMainLooper());
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		LogUtil.i("CloudVideoListLayout","onDetachedFromWindow...");
		// Only the upload listener is unregistered here, from the manager for the current account
		// id.
		com.tencent.qqgamemi.srp.http.upload.UploadManager.getInstance(com.tencent.qqgamemi.plugin.account.AccountManager.getInstance(context).getAccountId()).removeUploadListener(uploadListener);
	}
}
