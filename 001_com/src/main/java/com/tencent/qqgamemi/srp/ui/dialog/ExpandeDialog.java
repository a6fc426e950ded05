/*
 * Movable floating panel with a record button, a video-manager button, a back button and a red dot
 * marking new content. The constructor subscribes to "redDotNotify" events. onCreate builds the
 * views, seeds the dot from RecordSettings and registers a listener for manual uploads. Event and
 * upload callbacks never touch views directly: they post messages to a main-looper Handler, which
 * updates the dot and writes its state back to RecordSettings. onDestroy unregisters both
 * listeners and saves the last dot state.
 */
package com.tencent.qqgamemi.srp.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.tencent.component.event.Event;
import com.tencent.component.event.EventCenter;
import com.tencent.component.event.Observer;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.plugin.QMiCommon;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.aws.upload.UploadState;
import com.tencent.qqgamemi.srp.aws.upload.UploaderFilterType;
import com.tencent.qqgamemi.srp.aws.upload.UploaderManager;
import com.tencent.qqgamemi.srp.aws.upload.VideoUploaderListener;
import com.tencent.qqgamemi.srp.aws.upload.VideoUploaderTask;
import com.tencent.qqgamemi.srp.cache.RecordSettings;
import com.tencent.qqgamemi.srp.media.record.task.RecorderManager;
import com.tencent.qqgamemi.srp.ui.component.ProgressWheel;
import com.tencent.qqgamemi.srp.ui.component.floatpanel.MovableClickFloatPanel;

public class ExpandeDialog extends MovableClickFloatPanel implements View.OnClickListener {
    private String TAG = "ExpandeDialog";
    private ProgressBar  mRecordStatusLoadProgress;
    private ProgressWheel mProgressWheel;
    private ImageView btn_record;
    private ImageView btn_viewManger;
    private Context mContext;
    private ImageView mRedDot;
    /**
     * Static, so all instances share it; it holds the last dot state and is saved again in
     * onDestroy.
     */
    private static boolean isRedDot;
    private static final int	WHAT_PROGRESS = 0;
    private static final int	WHAT_REDDOT = 1;

    public ExpandeDialog(Context context) {
        super(context);
        mContext = context;
        registerRedDotStatusEvent();
    }

    private void registerRedDotStatusEvent() {
        // The observer added here is removed again in onDestroy.
        EventCenter.getInstance().addUIObserver(redDotStatusListener, "redDotNotify", 1, 0);
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        setContentView(R.layout.expand_record_layout);

        findViewById(R.id.ic_back).setOnClickListener(this);
        btn_record = (ImageView) findViewById(R.id.btn_record);
        btn_record.setOnClickListener(this);
        btn_viewManger = (ImageView) findViewById(R.id.btn_videomanager);
        btn_viewManger.setOnClickListener(this);

        mRecordStatusLoadProgress = (ProgressBar) findViewById(R.id.record_loading_icon);
        mProgressWheel = (ProgressWheel) findViewById(R.id.pb_progress);
        mRedDot = (ImageView) findViewById(R.id.red_dot);
        // The dot and the static flag start from the saved setting, so the dot survives the panel
        // being recreated.
        if (RecordSettings.getInstance().isRedDotShow()) {
            mRedDot.setVisibility(View.VISIBLE);
            isRedDot = true;
        } else {
            mRedDot.setVisibility(View.GONE);
            isRedDot = false;
        }
        // Starts in the idle state: spinner hidden, record button clickable.
        setRecordStatusDialogLoading(false);

        if (QMiCommon.isLockPosition) {
            lockMove();
        }

        // Only MANUAL uploads reach this listener; it is unregistered in onDestroy.
        UploaderManager.getInstance().registerListener(mTaskListListener, UploaderFilterType.MANUAL);
    }

    @Override
    public void show() {
        super.show();
    }

    private void startLoading() {
        mRecordStatusLoadProgress.setVisibility(View.VISIBLE);
        btn_record.setClickable(false);
    }

    private void startShowing() {
        mRecordStatusLoadProgress.setVisibility(View.GONE);
        btn_record.setClickable(true);
    }

    /**
     * Passing true shows the spinner and blocks the record button until this is called again with
     * false.
     */
    public void setRecordStatusDialogLoading(boolean isLocking) {
        if (isLocking) {
            startLoading();

        } else {
            startShowing();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true swallows the back key, so the base class never handles it; ic_back is the
        // way out.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(final View view) {
        //防止点击多次
        view.setEnabled(false);
        // The view is enabled again after 500 ms, so a second tap inside that window is ignored.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 500);
        int id = view.getId();
        if (id == R.id.btn_record) {
            RecorderManager.getInstance().startManualRecord();
        } else if (id == R.id.btn_videomanager) {
            SrpUIController.getInstance().showLocalVideoListManagerDialog(LocalVideoListManagerDialog.TYPE_MANUAL);
        } else if (id == R.id.ic_back) {
            // The panel closes first, then the controller is asked for the record dialog with
            // false.
            finish();
            SrpUIController.getInstance().showRecordDialogForInit(false);
        }
    }

    private Observer redDotStatusListener = new Observer() {
        @Override
        public void onNotify(Event event) {
            if (event == null) return;
            // Code 1 hides the dot and code 0 shows it; other codes are ignored.
            if (event.what == 1){
                try {
                    sendMsg(WHAT_REDDOT, false);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getLocalizedMessage());
                    e.printStackTrace();
                }
            } else if (event.what==0){
                try {
                    sendMsg(WHAT_REDDOT,true);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }
        }
    };

    private VideoUploaderListener mTaskListListener = new VideoUploaderListener() {
        @Override
        public void onStateChanged(VideoUploaderTask videoUploaderTask, UploadState state) {
            // Only successes count. The dot is lit unless the video list's static type is
            // TYPE_MANUAL; a closed list reports -1, so the dot is lit then.
            if (state == UploadState.SUCCESS) {
                LogUtil.i(TAG, "onTaskSuccess is " + videoUploaderTask.fileSize);
                if(LocalVideoListManagerDialog.getCurVideoListType() != LocalVideoListManagerDialog.TYPE_MANUAL){
                    sendMsg(WHAT_REDDOT,true);

                }
            }
        }

        @Override
        public void onProgressChanged(VideoUploaderTask videoUploaderTask, long uploadedBytes, long needToBeUploadedBytes, int progress) {

        }

        @Override
        public void onError(VideoUploaderTask videoUploaderTask) {

        }

        @Override
        public void onProgressMultiChanged(long uploadedBytes, long needToBeUploadedBytes, int progress) {
        }
    };

    /**
     * Bound to the main looper, so view updates run on the UI thread whichever thread sent the
     * message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_PROGRESS:
                    // obj must be an Integer. Values of 360 or more hide the wheel; 120, for
                    // example, shows it at 120.
                    int progress = (int) msg.obj;
                    LogUtil.i(TAG, "progress =" + progress);
                    if (mProgressWheel != null) {
                        if(progress >= 360){
                            mProgressWheel.setVisibility(View.INVISIBLE);
                        }else{
                            mProgressWheel.setVisibility(View.VISIBLE);
                            mProgressWheel.setProgress(progress);
                        }

                    }
                    break;
                case WHAT_REDDOT:
                    // The new value goes into the static flag, drives the dot's visibility and is
                    // saved to RecordSettings.
                    boolean redDot = (boolean) msg.obj;
                    LogUtil.i(TAG, "redDot =" + redDot);
                    isRedDot = redDot;
                    if (isRedDot) {
                        mRedDot.setVisibility(View.VISIBLE);
                    } else {
                        mRedDot.setVisibility(View.GONE);
                    }
                    RecordSettings.getInstance().setOpenRedDot(isRedDot);
                    break;
            }
        }
    };

    /**
     * The Message comes from the pool and is delivered asynchronously, so the caller returns
     * before the view changes.
     */
    private void sendMsg(int what, Object obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both listeners are released after the base teardown, and the final static dot state is
        // saved.
        UploaderManager.getInstance().unRegisterListener(mTaskListListener, UploaderFilterType.MANUAL);
        RecordSettings.getInstance().setOpenRedDot(isRedDot);
        EventCenter.getInstance().removeObserver(redDotStatusListener);
    }
}
