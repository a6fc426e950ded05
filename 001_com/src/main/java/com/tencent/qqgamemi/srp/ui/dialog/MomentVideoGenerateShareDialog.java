/*
 * Floating panel that waits for recorder status events and then shows the generated moment videos
 * for sharing. Its observer is registered on RecorderStatusNotify at construction. On status 6 it
 * closes the panel with a failure toast; on status 7 it builds a small or large adapter from the
 * delivered paths and priorities and registers that adapter's upload listener under MOMENT.
 * onCreate sets the layout, hides the list behind a spinner and places the window from the
 * fractional anchor passed in. Share confirmations are checked against the current path list,
 * closing either dismisses at once or asks for confirmation, and onDestroy removes both listeners
 * and has unsaved videos deleted.
 */
package com.tencent.qqgamemi.srp.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.tencent.component.event.Event;
import com.tencent.component.event.EventCenter;
import com.tencent.component.event.Observer;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.plugin.QMiConfig;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.aws.upload.UploadState;
import com.tencent.qqgamemi.srp.aws.upload.UploaderFilterType;
import com.tencent.qqgamemi.srp.aws.upload.UploaderManager;
import com.tencent.qqgamemi.srp.aws.upload.VideoUploaderListener;
import com.tencent.qqgamemi.srp.cache.RecordSettings;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.ui.adapter.AbsMomentVideoUploadListAdapter;
import com.tencent.qqgamemi.srp.ui.adapter.MomentVideoShareLargePanelAdapter;
import com.tencent.qqgamemi.srp.ui.adapter.MomentVideoShareSmallPanelAdapter;
import com.tencent.qqgamemi.srp.ui.component.floatpanel.SRPNotFullFloatPanel;
import com.tencent.qqgamemi.srp.ui.component.listview.HorizontalListView;
import com.tencent.qqgamemi.srp.ui.moment.VideoItem;
import com.tencent.qqgamemi.srp.util.PluginCMDParser;
import com.tencent.qqgamemi.srp.util.VideoUtil;

/**
 * 分享弹框
 */
public class MomentVideoGenerateShareDialog extends SRPNotFullFloatPanel implements View.OnClickListener {

    private static final String TAG = "MomentVideoShare";
    private HorizontalListView gridView;
    private ProgressBar progressBar;

    private float mPosX, mPosY;

    private String[] videofilePathList = null;// 视频列表
    private int mLastSharePosition = -1;
    private Context mContext;
    private AbsMomentVideoUploadListAdapter mGridAdapter = null;
    private int[] priorityArray;

    /**
     * Holds the last recorder status handled, starting at -1, so a repeat of the same status is
     * ignored.
     */
    private int param = -1;
    private Observer connentListener = new Observer() {

        @Override
        public void onNotify(Event event) {
            if (event == null) {
                return;
            }
            if (event.what == 1) {
                Object[] obj = (Object[]) event.params;
                // A missing status parses to -1, the same as the initial value, so it is dropped
                // until some other status has been seen. With statuses 7, 7, 6, the second 7 is
                // skipped and 6 still closes the dialog.
                int recordStatue = PluginCMDParser.parser(obj, 0, -1);
                if (param == recordStatue) {
                    return;
                }
                param = recordStatue;
                switch (param) {
                    // Status 6 means recording failed: the dialog is dismissed, a failure toast is
                    // shown and the panel is finished.
                    case 6:
                        LogUtil.i(TAG, "recordStatue fail");
                        SrpUIController.getInstance().dismissMomentVideoShareDialog();
                        SrpUIController.getInstance().showUISRPToast(R.string.toast_generate_failed);
                        finish();
                        break;
                    case 7:
                        // Status 7 carries the paths in parameter 1 and the priorities in
                        // parameter 3; parameter 2 is not read here.
                        videofilePathList = (String[]) PluginCMDParser.parser(obj, 1);
                        priorityArray = (int[]) PluginCMDParser.parser(obj, 3);
                        if (videofilePathList == null || videofilePathList.length == 0) {
                            SrpUIController.getInstance().dismissMomentVideoShareDialog();
                            return;
                        }
                        int pathLen = videofilePathList.length;
                        int priorityLen = priorityArray.length;
                        // More priorities than paths is logged and closes the dialog. Equal
                        // lengths or extra paths go on.
                        if (pathLen < priorityLen) {
                            LogUtil.e(TAG, "pathLen is lower than priorityLen!!!! ");
                            SrpUIController.getInstance().dismissMomentVideoShareDialog();
                            return;
                        }
                        // Swaps the spinner for the list once a usable list has arrived.
                        progressBar.setVisibility(View.GONE);
                        gridView.setVisibility(View.VISIBLE);

                        // A later status 7, after some other status, replaces the adapter, so the
                        // old adapter's MOMENT listener is removed first and stops hearing upload
                        // progress.
                        if (mGridAdapter != null) {
                            VideoUploaderListener oldListener = mGridAdapter.getVideoUploaderListener();
                            if (oldListener != null) {
                                UploaderManager.getInstance().unRegisterListener(oldListener, UploaderFilterType.MOMENT);
                            }
                        }
                        if (SrpUIController.isMomentVideoGenerateSmallPanel()) {
                            mGridAdapter = new MomentVideoShareSmallPanelAdapter(mContext);
                        } else if (SrpUIController.isMomentVideoGenerateLargePanel()) {
                            mGridAdapter = new MomentVideoShareLargePanelAdapter(mContext);
                        }

                        mGridAdapter.setAdapterView(gridView);
                        gridView.setAdapter(mGridAdapter);
                        // Priorities and paths are passed in together; the length check above
                        // ensures that each priority has a path.
                        mGridAdapter.setData(priorityArray, videofilePathList);
                        mGridAdapter.setOnShareListener(mOnShareActionListener);

                        // This MOMENT registration is removed when a later list replaces the
                        // adapter, or in unRegisterEvent, from onDestroy.
                        VideoUploaderListener videoUploaderListener = mGridAdapter.getVideoUploaderListener();
                        if (videoUploaderListener != null) {
                            UploaderManager.getInstance().registerListener(videoUploaderListener, UploaderFilterType.MOMENT);
                        }
                        mLastSharePosition = -1;
                        break;
                }
            }
        }
    };

    private AbsMomentVideoUploadListAdapter.OnShareListener mOnShareActionListener = new AbsMomentVideoUploadListAdapter.OnShareListener() {
        @Override
        public boolean canShare(VideoItem videoItem, int position) {
            if (MomentVideoGenerateShareDialog.this.isOnTop()) {
                return true;
            }
            return false;
        }
    };

    /**
     * Clearing FLAG_NOT_TOUCH_MODAL makes the window take touches outside its bounds. The status
     * observer is registered here, before onCreate, and removed in onDestroy.
     */
    public MomentVideoGenerateShareDialog(Context context, float posX, float posY) {
        super(context);
        WindowManager.LayoutParams lp = getAttributes();
        lp.flags &= ~(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        mPosX = posX;
        mPosY = posY;
        mContext = context;
        registerEvent();
    }

    /**
     * Turns the fractional anchor into window offsets. A negative value pins the panel to the left
     * or top edge, a value from 0 to 1 places it proportionally, and a value above 1 pins it to
     * the right or bottom edge; negative results are clamped to 0. If mContext is null, the screen
     * size is taken as 0.
     */
    private void setPosition() {
        WindowManager.LayoutParams lp = getAttributes();
        int screenWidth = 0;
        int screenHeight = 0;
        if (mContext != null) {
            screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
        }
        //设置X坐标
        if (mPosX < 0) {// 贴左边
            lp.x = 0;
        } else if (mPosX <= 1) {//按比例放置
            // Centres the panel on the anchor: a screen width of 1080, mPosX of 0.5 and a
            // container 400 pixels wide give 540 - 200 = 340.
            lp.x = (int) (screenWidth * mPosX - getViewContainer().getMeasuredWidth() / 2);
        } else {// 贴右边
            lp.x = screenWidth - getViewContainer().getMeasuredWidth();
        }
        if (lp.x < 0) {
            lp.x = 0;
        }
        //设置Y坐标
        if (mPosY < 0) {// 贴顶部
            lp.y = 0;
        } else if (mPosY <= 1) { // 按比例放置
            if (QMiConfig.getInstance().getMomentShareViewOrientation() == 0) {	//多视频竖放
                    // With orientation 0, the panel's bottom sits at the anchor: a screen height
                    // of 1920, mPosY of 0.5 and a container 300 pixels tall give 960 - 300 = 660.
                    // With any other orientation, the panel's top sits at the anchor.
                    lp.y = (int) (screenHeight * mPosY - getViewContainer().getMeasuredHeight());
                if (lp.y < 0) {// 防止越界
                    lp.y = 0;
                }
            } else {																//多视频横放						
                lp.y = (int) (screenHeight * mPosY);
            }
        } else {// 贴底部
            lp.y = screenHeight - getViewContainer().getMeasuredHeight();
            if (lp.y < 0) {// 防止越界
                lp.y = 0;
            }
        }
        LogUtil.i(TAG, "PosXY is " + lp.x + ":" + lp.y + ":" + mPosX + ":" + mPosY);
        // The offsets are applied through setGravity only when isNeedPremissionPhone is set;
        // otherwise they stay only in the layout params.
        if (isNeedPremissionPhone) {
            // 在图形界面左上角显示 且 不占位
            setGravity(Gravity.LEFT | Gravity.TOP, lp.x, lp.y);
        }

    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // The layout must be set before init looks up its views, and setPosition runs after it
        // because it reads the container's measured size.
        setContentView(R.layout.moment_video_generate_small_one_panel);
        init();
        setPosition();
    }

    public void init() {
        findViewById(R.id.btn_close_common).setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.load_progress_common);
        gridView = (HorizontalListView) findViewById(R.id.video_list);
        // The list stays hidden behind the spinner until status 7 supplies videos.
        gridView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the status observer and the adapter's upload listener, then asks the adapter to
        // delete the videos the user did not save.
        unRegisterEvent();
		if (mGridAdapter != null) {
			mGridAdapter.deleteNotSavedVideos();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.i(TAG, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.i(TAG, "onStop");
    }

    public void onConfirmShareVideo(String videoPath, int position) {
        LogUtil.i(TAG, "onConfirmShareVideo " + videoPath);
        // Acts only on paths from the current list, and the share itself goes out only when the
        // adapter reports that the upload has finished.
        if (getVideoIndex(videoPath) != -1 && mGridAdapter != null) {
            shareToChannelBackgroundIfUploaded(videoPath);
        }
    }

    public void onCancelShare(String videoPath, int position) {
        LogUtil.i(TAG, "onCancelShare " + videoPath);
        if (getVideoIndex(videoPath) != -1 && mGridAdapter != null) {
            cancelShare(videoPath, position);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is consumed and takes the same route as the close button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clickClose();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close_common:
                clickClose();
                break;
        }
    }

    private void clickClose() {
        // If the do-not-show setting is on, or every video is saved, the dialog closes directly.
        // Otherwise the close confirmation is shown, including when no adapter exists yet.
        if (RecordSettings.getInstance().getDoNotShow()) {
            SrpUIController.getInstance().dismissMomentVideoShareDialog();
        } else {
            if (mGridAdapter != null && mGridAdapter.isAllVideoSaved()) {
                SrpUIController.getInstance().dismissMomentVideoShareDialog();
            } else {
                SrpUIController.getInstance().showMomentVideoShareDialogClose();
            }
        }
    }

    /**
     * Searches the current paths one by one; an empty path, a missing list or no match gives -1.
     */
    private int getVideoIndex(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return -1;
        }
		if (videofilePathList != null && videofilePathList.length > 0) {
			for (int i = 0; i < videofilePathList.length; i++) {
				if (TextUtils.equals(videoPath, videofilePathList[i])) {
					return i;
                }
            }
        }
		return -1;
    }

    public void cancelShare(String videoPath, int position) {
        // Cancelling only redraws the list.
        if (mGridAdapter != null) {
            mGridAdapter.notifyDataSetChanged();
        }
    }

    private void shareToChannelBackgroundIfUploaded(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            LogUtil.i(TAG, "shareToChannelIfUploaded failed videopath is empty");
            return;
        }
        if (mGridAdapter != null) {
            // Shares only when the adapter builds a VideoInfo for the path and its upload state is
            // SUCCESS; any other state does nothing.
            VideoInfo videoInfo = mGridAdapter.createVideoInfoByVideoPath(videoPath);
            if (videoInfo != null && videoInfo.uploadState == UploadState.SUCCESS) {
                shareToChannelBackground(videoInfo);
            }
        } else {
            LogUtil.i(TAG, "shareToChannelIfUploaded failed video info is null not uploaded");
        }
    }

    private void shareToChannelBackground(VideoInfo videoInfo) {
        // Sends the share through VideoUtil, then refreshes the list on the UI thread.
        VideoUtil.sendIMShareReceiver(mContext, videoInfo);
        resetUploadShareStateAndButtons();
    }

    public void resetUploadShareStateAndButtons() {
        // Posted with runOnUIThread so that the list refresh runs on the UI thread, whichever
        // thread calls this.
        runOnUIThread(new Runnable() {

            @Override
            public void run() {
                resetUploadShareState();
                if (mGridAdapter != null) {
                    mGridAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void resetUploadShareState() {
    }

    public void registerEvent() {
        EventCenter.getInstance().addUIObserver(connentListener, "RecorderStatusNotify", 1);
    }

    private void unRegisterEvent() {
        if (connentListener != null) {
            EventCenter.getInstance().removeObserver(connentListener);
        }
        // Also unregisters the current adapter's MOMENT listener; earlier adapters had theirs
        // removed when they were replaced.
        if (mGridAdapter != null) {
            VideoUploaderListener videoUploaderListener = mGridAdapter.getVideoUploaderListener();
            if (videoUploaderListener != null) {
                UploaderManager.getInstance().unRegisterListener(videoUploaderListener, UploaderFilterType.MOMENT);
            }
        }
    }
}
