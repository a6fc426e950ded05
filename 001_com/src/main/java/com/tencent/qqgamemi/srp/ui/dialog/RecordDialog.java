/*
 * Movable floating recorder button whose look follows a four-state machine set through
 * updateStatus. Only in INIT does it listen for upload progress, recording finished or failed
 * events, and red-dot events; any other state removes those listeners. Callbacks may arrive off
 * the UI thread, so each one posts a message to mainHandler, which drives RecordDialogUI and
 * persists the red-dot flag. The isRemove flag makes registering and removing the listeners
 * idempotent.
 */
package com.tencent.qqgamemi.srp.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.component.event.Event;
import com.tencent.component.event.EventCenter;
import com.tencent.component.event.Observer;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.plugin.QMiCommon;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.aws.upload.UploadState;
import com.tencent.qqgamemi.srp.aws.upload.UploaderFilterType;
import com.tencent.qqgamemi.srp.aws.upload.UploaderManager;
import com.tencent.qqgamemi.srp.aws.upload.VideoUploaderListener;
import com.tencent.qqgamemi.srp.aws.upload.VideoUploaderTask;
import com.tencent.qqgamemi.srp.cache.RecordSettings;
import com.tencent.qqgamemi.srp.ui.component.floatpanel.MovableClickFloatPanel;
import com.tencent.qqgamemi.srp.util.PluginCMDParser;

public class RecordDialog extends MovableClickFloatPanel {

    private String TAG = "RecordDialog";
    private Context mContext;

    private RecordDialogUI recordDialogUI;

    public static enum Status {
        INIT,
        RECORDING,
        ENCODING,
        PREVIEW,
    }

    /**
     * These codes serve both as Handler message types and, for WHAT_REDDOT and WHAT_RECORD_FINISH,
     * as the event what values subscribed to in EventCenter.
     */
    private final static int WHAT_PROGRESS = 0;
    private final static int WHAT_REDDOT = 1;
    private final static int WHAT_RECORD_FINISH = 2;
    private final static int WHAT_RECORD_FAIL = 3;
    /**
     * Static, so every RecordDialog instance shares the last red-dot state applied.
     */
    private static boolean isRedDot = false;
    /**
     * Counts the one-second ticks for which the "recording finished" hint has been shown; it is
     * reset for each new video file.
     */
    private int recordFinishWarnCount = 0;// 录制完成引导次数
    private String recordVideoFile;// 录制完成引导文件名
    private boolean isFirstShow = false;

    private Status mStatus = Status.INIT;
    /**
     * Holds the state before the current updateStatus call; ENCODING updates the UI only when this
     * is RECORDING.
     */
    private Status mPreviewStatus = Status.INIT;

    private VideoUploaderListener mTaskListListener = new VideoUploaderListener() {

        @Override
        public void onStateChanged(VideoUploaderTask task, UploadState state) {
            if (state == UploadState.SUCCESS) {
                LogUtil.i(TAG, "onTaskSuccess is " + task.fileSize);
                // Upload results are ignored while the video list type is 1; otherwise each
                // successful upload lights the red dot.
                if (LocalVideoListManagerDialog.getCurVideoListType() != 1) {
                    sendMsg(WHAT_REDDOT, true);
                }
            }
        }

        @Override
        public void onProgressChanged(VideoUploaderTask task, long progress, long sumSize,
                int percent) {
            if (LocalVideoListManagerDialog.getCurVideoListType() != 1) {
                // A zero total would divide by zero below, so such reports are dropped.
                if (sumSize == 0) {
                    return;
                }
                // Converts byte progress to degrees of the progress wheel, for example 25 of 100
                // bytes gives 360*25/100 = 90. Multiplying first in long arithmetic keeps small
                // fractions from truncating to 0.
                int progressNew = (int) (360 * progress / sumSize);
                LogUtil.i(TAG, "progress is " + sumSize + ":" + progress + ":" + progressNew);
                // A result of 0 degrees, as at the very start of an upload, is not posted.
                if (progressNew == 0) {
                    return;
                }
                sendMsg(WHAT_PROGRESS, progressNew);
            }
        }

        @Override
        public void onProgressMultiChanged(long sumSize, long progress, int percent) {
        }

        @Override
        public void onError(VideoUploaderTask task) {
        }

    };

    private Handler mainHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_PROGRESS:
                    int progress = (Integer) msg.obj;
                    LogUtil.i(TAG, "progress =" + progress);
                    recordDialogUI.updateProgressWheel(progress);
                    break;
                case WHAT_REDDOT:
                    boolean redDot = (Boolean) msg.obj;
                    LogUtil.i(TAG, "redDot =" + redDot);
                    isRedDot = redDot;
                    recordDialogUI.updateRedDot(isRedDot);
                    // The red-dot state is saved so that INIT can restore it from RecordSettings
                    // later.
                    RecordSettings.getInstance().setOpenRedDot(isRedDot);
                    break;
                case WHAT_RECORD_FINISH:
                    // Runs as a self-repeating one-second loop. With the count at 0 it shows the
                    // hint and lights the red dot, then reposts at counts 0, 1 and 2; at count 3
                    // it hides the hint, so the hint stays about three seconds. A null status view
                    // ends the loop at once.
                    if (recordDialogUI.getStatusView() != null) {
                        if (recordFinishWarnCount >= 3) {
                            recordDialogUI.updateInitRecordStatusView(false);
                        } else {
                            if (recordDialogUI.getStatusView().getVisibility() != View.VISIBLE) {
                                recordDialogUI.updateInitRecordStatusView(true);
                                sendMsg(WHAT_REDDOT, true);
                            }
                            recordFinishWarnCount++;
                            mainHandler.sendEmptyMessageDelayed(WHAT_RECORD_FINISH, 1000);
                        }
                    }
                    break;
                case WHAT_RECORD_FAIL:
                    SrpUIController.getInstance().showUISRPToast(
                            mContext.getResources().getString(R.string.tips_record_failed));
                    break;
            }
        }
    };

    public RecordDialog(Context context, RecordDialogUI.RecordSatusDialogListener listener) {
        super(context);
        mContext = context;
        recordDialogUI = new RecordDialogUI(this, mContext, listener);
    }

    public void setShowType(boolean isFistShow) {
        // Two true calls in a row toggle the flag back to false; a false call always clears it.
        // The panel is then returned to INIT.
        if (isFistShow && this.isFirstShow) {
            this.isFirstShow = false;
        } else {
            this.isFirstShow = isFistShow;
        }
        updateStatus(Status.INIT);
    }

    public void startRecord() {
        updateStatus(Status.RECORDING);
    }

    public void startEncoding() {
        updateStatus(Status.ENCODING);
    }

    /**
     * Registers the event listeners without changing mStatus, so preview events are received
     * whatever the current state is.
     */
    public void startPreview(String url) {
        recordDialogUI.startPreview(url);
        registerAllListener();
    }

    public void updateWarningStatus(String state, int level) {
        recordDialogUI.updateWarningStatus(state, level);
    }

    public void updatePauseStatus() {
        recordDialogUI.updatePauseStatus();
    }

    public void updateResumeStatus() {
        recordDialogUI.updateResumeStatus();
    }

    public long getRecordInteval() {
        return recordDialogUI.getRecordInteval();
    }

    public Status getStatus() {
        return mStatus;
    }

    /**
     * Any state other than INIT shows the recording view and removes all listeners. INIT shows the
     * idle view, registers the event listeners, and in the switch below also the upload listener.
     */
    public void updateStatus(Status status) {
        mStatus = status;

        if (mStatus != Status.INIT) {
            recordDialogUI.setStartRecordView();
            removeAllListener();
        } else {
            recordDialogUI.setInitRecordView();
            registerAllListener();
        }

        switch (mStatus) {
            case INIT:
                isRedDot = RecordSettings.getInstance().isRedDotShow();
                recordDialogUI.updateRedDot(isRedDot);
                UploaderManager.getInstance().registerListener(mTaskListListener,
                        UploaderFilterType.MANUAL);
                // The "show_recorder" report is sent only when setShowType left isFirstShow true.
                if (isFirstShow) {
                    ReportManager.getInstance().reportData("free_video_recording", "show_recorder");
                }

                break;
            case RECORDING:
                recordDialogUI.updateRecordingStatus();
                break;
            case PREVIEW:
                recordDialogUI.updatePreviewStatus();
                break;
            case ENCODING:
                Log.i(TAG, "mPreStatus:" + mPreviewStatus);
                // ENCODING is applied to the UI only directly after RECORDING. Otherwise it
                // returns before mPreviewStatus is updated, so a repeated ENCODING call does
                // nothing.
                if (mPreviewStatus != Status.RECORDING) {
                    return;
                }
                recordDialogUI.updateEncodingStatus();
                break;
            default:
                break;
        }

        mPreviewStatus = mStatus;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(R.layout.layout_record);
        // The panel is placed from the common initial position together with the position saved in
        // preferences.
        recordDialogUI.initPosition(QMiCommon.getRecordInitPos(), getRecordIconPositionByPreF());
        // When the position is locked globally, the panel cannot be dragged.
        if (QMiCommon.isLockPosition) {
            this.lockMove();
        }
        recordDialogUI.onViewCreated(getViewContainer());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so Back never closes the recorder panel.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every callback goes through here so UI work happens on the main looper.
     */
    private void sendMsg(int what, Object object) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = object;
        mainHandler.sendMessage(msg);
    }

    public void registerRecordStatusEvent() {
        EventCenter.getInstance().addUIObserver(recordStatusListener, "RecorderStatusNotify",
                WHAT_RECORD_FINISH);
    }

    private void registerRedDotStatusEvent() {
        EventCenter.getInstance().addUIObserver(redDotStatusListener, "redDotNotify",
                WHAT_REDDOT);
    }

    private Observer recordStatusListener = new Observer() {

        // Param 0 is the status, with -1 when absent: 1 means finished, with the file path at
        // param 1; 2 means failed. A finish for the same path as the last one is ignored, so the
        // hint loop is not restarted for one video.
        @Override
        public void onNotify(Event event) {
            if (event == null)
                return;
            if (event.what == WHAT_RECORD_FINISH) {
                Object[] params = (Object[]) event.params;
                int status = PluginCMDParser.parser(params, 0, -1);
                if (status == 1) {
                    String videoFilePath = (String) PluginCMDParser.parser(params, 1);
                    if (recordVideoFile != null && videoFilePath != null
                            && recordVideoFile.equals(videoFilePath)) {
                        return;
                    }
                    // A new file restarts the hint loop from zero.
                    recordFinishWarnCount = 0;
                    recordVideoFile = videoFilePath;
                    sendMsg(WHAT_RECORD_FINISH, null);
                } else if (status == 2) {
                    sendMsg(WHAT_RECORD_FAIL, null);
                }
            }
        }
    };
    private Observer redDotStatusListener = new Observer() {

        @Override
        public void onNotify(Event event) {
            if (event == null)
                return;
            // Any red-dot event clears the red dot.
            if (event.what == WHAT_REDDOT) {
                try {
                    sendMsg(WHAT_REDDOT, false);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getLocalizedMessage());
                }
            }
        }
    };


    /**
     * Starts true, meaning nothing is registered yet, so the first registerAllListener call
     * proceeds.
     */
    private boolean isRemove = true;
    private void removeAllListener() {
        if (isRemove) return;
        isRemove = true;
        // The upload listener is registered in updateStatus INIT rather than in
        // registerAllListener, yet it is removed here together with the event observers.
        UploaderManager.getInstance().unRegisterListener(mTaskListListener,
                UploaderFilterType.MANUAL);
        EventCenter.getInstance().removeObserver(recordStatusListener);
        EventCenter.getInstance().removeObserver(redDotStatusListener);
    }

    private void registerAllListener() {
        if (!isRemove) return;
        isRemove = false;
        registerRecordStatusEvent();
        registerRedDotStatusEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recordDialogUI.onDestroy();
        // Detaches all listeners so no callbacks reach the destroyed panel's UI.
        removeAllListener();
    }
}
