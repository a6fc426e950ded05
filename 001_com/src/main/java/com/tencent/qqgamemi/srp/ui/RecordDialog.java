/*
 * Floating record button panel that tracks the recording lifecycle in a Status value and mirrors
 * it onto a RecordDialogUI it owns, which holds all the views. Callers drive the lifecycle with
 * setShowType, startRecord, startEncoding and startPreview, and each of these funnels into
 * updateStatus. Upload progress, record finish or failure events and red-dot events arrive through
 * listeners and are turned into messages for a main-looper Handler, so view updates happen on the
 * main thread. The event observers are registered while the panel is idle or previewing and
 * removed while recording or encoding, and the isRemove flag keeps add and remove calls paired.
 */
package com.tencent.qqgamemi.srp.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.tencent.component.event.Event;
import com.tencent.component.event.EventCenter;
import com.tencent.component.event.Observer;
import com.tencent.component.net.http.upload.UploadTask;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.plugin.api.QMiApi;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.RecordSettings;
import com.tencent.qqgamemi.srp.http.upload.VideoUploadManager;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.ui.component.MovableClickFloatPanel;
import com.tencent.qqgamemi.srp.util.PathUtil;
import com.tencent.qqgamemi.srp.util.PluginCMDParser;

import java.util.List;

public class RecordDialog extends MovableClickFloatPanel {

    private String TAG = RecordDialog.class.getSimpleName();

    private static final int WHAT_PROGRESS = 0;
    private static final int WHAT_REDDOT = 1;
    private static final int WHAT_RECORD_FINISH = 2;
    private static final int WHAT_RECORD_FAIL = 3;
    /**
     * Counts one-second ticks of the finish notice; it is reset to 0 for each newly announced file
     * and ends the repeat at 3.
     */
    private int recordFinishWarnCount = 0;

    private RecordDialogUI recordDialogUI;
    private Context mContext;
    /**
     * Set by setShowType; when true, entering INIT sends the show report.
     */
    private boolean isFirstShow = false;
	private Status mStatus = Status.INIT;
    /**
     * Status from the previous completed updateStatus call; ENCODING only updates the UI when this
     * was RECORDING.
     */
    private Status mPreviewStatus = Status.INIT;
    /**
     * Static, so the red-dot flag is shared by every instance; it is refreshed from RecordSettings
     * on each INIT.
     */
    private static boolean isRedDot = false;

    /**
     * Path of the last finished recording that was announced, used so each file is announced once.
     */
    private String recordVideoFile;

    /**
     * 状态码
     */
    public enum Status {
        INIT,        /* 初始状态 */
        RECORDING,   /* 录制中数据 */
        ENCODING,    /* 数据编码中 */
        PREVIEW      /* 预览 */
    }


    /**
     * 录屏上传列表监听
     */
    private VideoUploadManager.VideoTaskListListener mTaskListListener = new VideoUploadManager.VideoTaskListListener() {

        @Override
        public void onTaskListChange(List<UploadTask> list) {
        }

        @Override
        public void onTaskSuccess(UploadTask task) {
        }

        @Override
        public void onTaskSuccess(UploadTask task, VideoInfo videoInfo) {
            LogUtil.i(TAG, "onTaskSuccess is " + task.fileSize);
            // The red dot is skipped when the current video list type is 1.
            if(LocalVideoListManagerDialog.getCurVideoListType() != 1) {
                sendMsg(WHAT_REDDOT, true);
            }
        }

        @Override
        public void onTaskFailed(UploadTask task) {

        }

        @Override
        public void onTastListProgressChange(float totalSize, float sendSize) {
            if(LocalVideoListManagerDialog.getCurVideoListType() == 1) {
                return;
            }
            // Guards the division below against a zero total.
            if(totalSize == 0) {
                return;
            }
            // Maps the uploaded fraction onto 0..360 degrees of the progress wheel, e.g. 50 of 200
            // sent gives 90; the UI hides the wheel at 360 or more.
            int progress = (int) (360 * ((float) sendSize / totalSize));
            LogUtil.i(TAG, "progress is " + totalSize + ":" + sendSize + ":" + progress);
            // A zero result, such as 1 of 1000 sent (0.36 truncated to 0), is not forwarded.
            if(progress == 0) {
                return;
            }
            sendMsg(WHAT_PROGRESS, progress);
        }

        @Override
        public String getTaskFileFilter() {
            // Supplies the manual video path as this listener's file filter.
            return PathUtil.getManualVideoPath();
        }
    };

    /**
     * Bound to the main looper, so messages posted by sendMsg from any thread update views on the
     * main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_PROGRESS:
                    // Unboxes the Integer passed by onTastListProgressChange.
                    int progress = (int) msg.obj;
                    LogUtil.i(TAG, "progress =" + progress);
                    recordDialogUI.updateProgressWheel(progress);
                    break;
                case WHAT_REDDOT:
                    boolean redDot = (boolean) msg.obj;
                    LogUtil.i(TAG, "redDot =" + redDot);
                    isRedDot = redDot;
					recordDialogUI.updateRedDot(isRedDot);
	                // Persists the flag so the next INIT, which reads RecordSettings, restores it.
	                RecordSettings.getInstance().setOpenRedDot(isRedDot);
                    break;
                case WHAT_RECORD_FINISH:
                    // Shows the finish notice for a few seconds: each message reschedules itself
                    // after 1000 ms until the count reaches 3, then hides the status view. With a
                    // fresh count, messages at about 0, 1 and 2 s raise the count to 1, 2 and 3,
                    // and the one at 3 s hides the view. The first tick also turns on the red dot
                    // when the view was hidden.
                    if(recordDialogUI.getStatusView() != null) {
                        if(recordFinishWarnCount >= 3){
                            recordDialogUI.updateInitRecordStatusView(false);
                            return;
                        }
                        if (recordDialogUI.getStatusView().getVisibility() != View.VISIBLE) {
                            recordDialogUI.updateInitRecordStatusView(true);
                            sendMsg(WHAT_REDDOT, true);
                        }
                        recordFinishWarnCount++;
                        mainHandler.sendEmptyMessageDelayed(WHAT_RECORD_FINISH, 1000);
                    }
                    break;
                case WHAT_RECORD_FAIL:
                    SrpUIController.getInstance().showUISRPToast("录制失败！");
                    break;
            }
        }
    };

    /**
     * 录制状态变化
     */
    private Observer recordStatusListener = new Observer() {
        @Override
        public void onNotify(Event event) {
            // Only what 2, matching the registration in registerRecordStatusEvent, is handled;
            // param 0 is the result code, -1 when absent.
            if(event != null && event.what == 2){
                Object[] params = (Object[])event.params;
                int code = PluginCMDParser.parser(params, 0, -1);
                // Code 1 carries the finished file path in param 1; code 2 leads to a failure
                // toast.
                if(code == 1) {
                    String recordVideoFile = (String) PluginCMDParser.parser(params, 1);
                    // 同一录制文件只提示一次
                    if(RecordDialog.this.recordVideoFile == null || recordVideoFile == null ||
                            !RecordDialog.this.recordVideoFile.equals(recordVideoFile)) {
                        // Resetting the count restarts the three-tick cycle in the handler.
                        recordFinishWarnCount = 0;
                        RecordDialog.this.recordVideoFile = recordVideoFile;
                        sendMsg(WHAT_RECORD_FINISH, null);
                    }
                }else if(code == 2 ) {
                    sendMsg(WHAT_RECORD_FAIL, null);
                }
            }
        }
    };

    /**
     * 小红点变化
     */
    private Observer redDotStatusListener = new Observer() {
        @Override
        public void onNotify(Event event) {
            // A what-1 redDotNotify event clears the red dot; exceptions from posting are logged
            // and swallowed.
            if(event != null && event.what == 1){
                try{
                    sendMsg(WHAT_REDDOT, false);
                }catch(Exception ex){
                    LogUtil.e(TAG, ex.getLocalizedMessage());
                }
            }
        }
    };

    /**
     * The UI helper is created here but only gets its views in onCreate through onViewCreated.
     */
    public RecordDialog(Context context, RecordDialogUI.RecordSatusDialogListener callback) {
        super(context);
        mContext = context;
        recordDialogUI = new RecordDialogUI(this, context, callback);
    }

    /**
     * 设置是否首次显示，并回到初始状态
     */
	public void setShowType(boolean isFirst) {
        // Repeated true calls alternate the flag: true, true, true gives true, false, true, so
        // back-to-back first-show calls do not each report.
        if(isFirst && isFirstShow){
            isFirstShow = false;
        }else {
            isFirstShow = isFirst;
        }
		
		// Every call returns to INIT, which re-registers listeners and refreshes the red dot.
		updateStatus(Status.INIT);
	}

	public void startRecord() {
		updateStatus(Status.RECORDING);
	}

	public void startEncoding() {
		updateStatus(Status.ENCODING);
	}

	/**
	 * Order matters: the UI call runs updateStatus(PREVIEW), which removes listeners because
	 * PREVIEW is not INIT, and the register call afterwards re-adds the event observers so finish
	 * and red-dot events still arrive during preview. The upload listener is not re-added here.
	 */
	public void startPreview(String filePath) {
        recordDialogUI.startPreview(filePath);
        registerAllListener();
	}

    public void updateWarningStatus(String message, int longInt) {
        recordDialogUI.updateWarningStatus(message, longInt);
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
     * Any non-INIT status shows the recording view and drops the listeners; INIT shows the idle
     * view and registers them. The switch then applies the per-status UI.
     */
    public void updateStatus(Status status) {
        mStatus = status;

        if(mStatus != Status.INIT) {//录制view
            recordDialogUI.setStartRecordView();
            removeAllListener();
        } else {//开始录屏view
            recordDialogUI.setInitRecordView();
            registerAllListener();
        }

        switch (mStatus) {
            case INIT:
                isRedDot = RecordSettings.getInstance().isRedDotShow();
			    recordDialogUI.updateRedDot(isRedDot);
                // The upload listener is added for the current user id on every INIT, while the
                // isRemove guard covers only the removal path.
                VideoUploadManager.getInstance(QMiApi.getInstance(mContext).getUin()).addTaskListListener(mTaskListListener);
                if(isFirstShow) {
                    ReportManager.getInstance().reportData("free_video_recording", "show_recorder");
                }
                break;
            case RECORDING:
                recordDialogUI.updateRecordingStatus();
                break;
            case ENCODING:
                Log.i(TAG, "mPreStatus:" + mPreviewStatus);
                // When not coming straight from RECORDING, the method returns before
                // mPreviewStatus is updated, so that field keeps its earlier value.
                if(mPreviewStatus == Status.RECORDING) {
                    recordDialogUI.updateEncodingStatus();
                } else {
                    return;
                }
                break;
            case PREVIEW:
                recordDialogUI.updatePreviewStatus();
                break;
        }
        mPreviewStatus = mStatus;
	}

    @Override
    protected void onCreate() {
        super.onCreate();

        // The layout must be set first: initPosition reads the container's measured size and
        // onViewCreated looks up views in it.
        setContentView(R.layout.layout_record);

        // The saved icon position is passed as the backup that overrides the configured initial
        // fraction when set.
        recordDialogUI.initPosition(QMiCommon.getRecordInitPos(), getRecordIconPositionByPreF());

        if (QMiCommon.isLockPosition){
            lockMove();
        }

        recordDialogUI.onViewCreated(getViewContainer());
    }

    /**
     * Wraps a payload in a pooled Message for the main handler; obj holds an Integer, a Boolean or
     * null depending on what.
     */
    private void sendMsg(int what, Object msgObj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = msgObj;
        mainHandler.sendMessage(msg);
    }

    /**
     * True while nothing is registered; it keeps registerAllListener and removeAllListener from
     * adding or removing twice.
     */
    private boolean isRemove = true;

    public void registerRecordStatusEvent() {
        EventCenter.getInstance().addUIObserver(recordStatusListener, "RecorderStatusNotify", 2);
    }

    private void registerRedDotStatusEvent() {
        EventCenter.getInstance().addUIObserver(redDotStatusListener, "redDotNotify", 1);
    }

    /**
     * Unregisters the upload listener and both event observers, but only if registerAllListener
     * ran since the last removal.
     */
    private void removeAllListener() {
        if(!isRemove) {
            isRemove = true;
            VideoUploadManager.getInstance(QMiApi.getInstance(mContext).getUin()).removeTaskListListener(mTaskListListener);
            EventCenter.getInstance().removeObserver(recordStatusListener);
            EventCenter.getInstance().removeObserver(redDotStatusListener);

        }
    }

    /**
     * Adds only the two EventCenter observers; the upload listener is added in updateStatus(INIT).
     */
    private void registerAllListener() {
        if(isRemove) {
            isRemove = false;
            registerRecordStatusEvent();
            registerRedDotStatusEvent();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recordDialogUI.onDestroy();
        // Runs after the UI cancels its warning clock, dropping any remaining listeners.
        removeAllListener();
    }
}
