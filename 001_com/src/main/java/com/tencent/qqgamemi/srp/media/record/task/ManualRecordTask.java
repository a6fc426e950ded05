/*
 * Drives manual screen recording on top of the shared BaseRecordTask singleton. startRecord
 * initializes that task with a storage check and a file-path supplier, then starts it in Manual
 * mode with recordAgentListener, which reacts to recorder events with dialogs, toasts, reports and
 * connect broadcasts (category 2, one sub-code per event). Pause, resume and stop act only while
 * the shared task's current mode is Manual, and stopping is posted to the main thread. The stop
 * type given to stopRecord is kept in mCurStopType, and later listener callbacks read it to choose
 * between a preview dialog, discarding a short clip, or notifying the game engine.
 */
package com.tencent.qqgamemi.srp.media.record.task;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.plugin.QMiCommon;
import com.tencent.qqgamemi.plugin.QMiConfig;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.broadcast.GameEngineMessageEventManager;
import com.tencent.qqgamemi.srp.cache.RecordSettings;
import com.tencent.qqgamemi.srp.cache.VideoMapListCache;
import com.tencent.qqgamemi.srp.cache.database.DataModel;
import com.tencent.qqgamemi.srp.media.info.VideoManager;
import com.tencent.qqgamemi.srp.media.info.VideoQuality;
import com.tencent.qqgamemi.srp.media.record.config.RecordMode;
import com.tencent.qqgamemi.srp.ui.dialog.RecordDialog;
import com.tencent.qqgamemi.srp.ui.dialog.SrpUIController;
import com.tencent.qqgamemi.srp.util.PathUtil;
import com.tencent.qqgamemi.srp.util.Utility;
import com.tencent.qqgamemi.srp.util.VideoThumbUtil;
import com.tencent.qqgamemi.srp.util.VideoUtil;

import java.io.File;

/**
 * manual record task
 * manage all the operations of manual record (start, resume, stop and so on)
 */
public class ManualRecordTask implements RecorderInterface{

    private String TAG = "ManualRecordTask";

    /**
     * Holds the last stop type; -1 means no stop has been requested since initRecorder reset it.
     * Volatile because stopRecordInner writes it on the main thread while listener callbacks read
     * it, and notifyUnityStopManual reads it outside runOnMain. Type 0 is the normal stop, and
     * type 4 is the only one isForceStopType accepts.
     */
    private volatile int mCurStopType = -1;

    private Context mContext;

    /**
     * Pending warning text, set for stop types 1 and 5, and for type 4 once the recording has run
     * long enough. showRecordExceptionWarning shows it once and clears it.
     */
    private String mRecordExceptionWarn;

    /**
     * The context supplies string resources and is passed to the low-storage warning dialog.
     */
    public ManualRecordTask(Context context){
        mContext = context;
    }

    /**
     * Passed to BaseRecordTask.startRecord on each start. UI updates inside it are wrapped in
     * QMiCommon.runOnMain because the callbacks are not assumed to arrive on the main thread.
     */
    RecordTask.RecordAgentListener recordAgentListener = new RecordTask.RecordAgentListener() {

        @Override
        public void onRecordStateUpdate(int state, int stateValue) {
            LogUtil.i(TAG, "onRecordStateUpdate [state:" + state + "| stateValue:" + stateValue + "]");
        }

        @Override
        public void onCutSuccess(String path) {
            LogUtil.i(TAG, "onCutSuccess");

        }

        @Override
        public void onCutFail(String path, int errorCode) {

        }

        @Override
        public void onCutSuccess(String[] paths) {

        }

        @Override
        public void onRecordFailed(int errorCode) {
            LogUtil.e(TAG, "onRecordFailed:" + errorCode);

            // Returns the record dialog to its initial, not-recording state so the user can try
            // again.
            QMiCommon.runOnMain(new Runnable() {
                @Override
                public void run() {
                    SrpUIController.getInstance().showRecordDialogForInit(false);
                }
            });

			// Only error code 17 also stops moment recording through the game-engine bridge, with
			// -1 as its argument.
			if(errorCode == 17){
                GameEngineMessageEventManager.getInstance().stopMomentRecording(-1L);
			}
            BaseRecordTask.getInstance().broadcastConnectEvent(2, 2, errorCode);

            ReportManager.getInstance().reportData("free_video_recording",
                    "fail_recording",
                    104,
                    errorCode);
        }

        @Override
        public void onAudioFail() {
            ReportManager.getInstance().reportData("free_video_recording",
                    "fail_recording",
                    104,
                    3);

            SrpUIController.getInstance().showUISRPToast(
                    mContext.getResources().getString(R.string.tip_manual_record_audio_fail),
                    3500);
        }

        // A null file name returns at once, so no UI update, label, report or engine notification
        // happens. Otherwise the main-thread block and the rest of this method run independently
        // of each other.
        @Override
        public void onRecordSuccess(final String fileName, final int qualityType, final int videoType) {
            LogUtil.i(TAG, "onRecordSuccess:" + fileName);

            if (fileName == null) {
                return;
            }

            QMiCommon.runOnMain(new Runnable() {
                @Override
                public void run() {
                    // Marks the file in the data model and builds its share thumbnail before any
                    // branch, so even a clip that is deleted below has already gone through both.
                    DataModel.getInstance(QMiCommon.getPluginContext()).markVideo(fileName);
                    VideoThumbUtil.createVideoThumbnailPathForShare(fileName, null);

                    // Under stop type 4 no preview is shown, and a clip shorter than 3 by
                    // getVideoPlayTime is deleted together with its cache. Returning there skips
                    // both the new-video label and the success broadcast. A type-4 clip of 3 or
                    // more is still labeled and broadcast, but gets no preview.
                    if (mCurStopType != 4) {
                        SrpUIController.getInstance().showRecordDialogForPreview(fileName);
                    }

                    else {
                        if(VideoManager.getInstance().getVideoPlayTime(fileName) < 3){
                            VideoUtil.deleteVideoWithCache(fileName);
                            return;
                        }
                    }

                    setManualVideoState(fileName);

                    BaseRecordTask.getInstance().broadcastConnectEvent(2, 1, fileName);
                    
                }
            });

            // Runs right away on the callback thread, not after the main-thread block, and does
            // nothing unless the stop type is 0.
            notifyUnityStopManual(fileName);

            File videoFile = new File(fileName);
            if(videoFile.exists()){
                // Integer division drops the fraction: 12,750 ms reports 12.
                long duration = VideoManager.getInstance().getVideoPlayTimeMilliScend(fileName)/1000;
                LogUtil.i(TAG, "duration :" + duration);

                ReportManager.getInstance().reportData("free_video_recording",
                        "recording_success",
                        videoType,
                        VideoQuality.getQualityByType(qualityType),
                        duration
                );
            }

        }

        @Override
        public void onStartRecordSuccess(final int source) {
            BaseRecordTask.getInstance().broadcastConnectEvent(2, 3, source);

            ReportManager.getInstance().reportData("free_video_recording", "start_recording", String.valueOf(source));


            QMiCommon.runOnMain(new Runnable() {
                @Override
                public void run() {
                    SrpUIController.getInstance().dismissExpandeDialog();

                    LogUtil.i(TAG, "ManualRecordTask onStartRecordSuccess curStopType:" + mCurStopType);
                    // A forced stop (type 4) may already be in progress, so the recording dialog
                    // is not reopened over it.
                    if (mCurStopType != 4) {
                        SrpUIController.getInstance().showRecordDialogForRecording();
                    }

                }
            });

        }

        @Override
        public void onStartRecordFail(int source, int errorCode) {
            BaseRecordTask.getInstance().broadcastConnectEvent(2, 4, source);
            ReportManager.getInstance().reportData("free_video_recording", "fail_recording", errorCode);

            QMiCommon.runOnMain(new Runnable() {
                @Override
                public void run() {
                    SrpUIController.getInstance().dismissExpandeDialog();

                    LogUtil.i(TAG, "ManualRecordTask onStartRecordFail curStopType:" + mCurStopType);
                    // As in the success path, the init dialog is not restored when the stop type
                    // is 4.
                    if (mCurStopType != 4) {
                        SrpUIController.getInstance().showRecordDialogForInit(false);
                    }

                }
            });
        }

        @Override
        public void onLowStorageSpace(int state) {
            LogUtil.i(TAG, "onLowStorageSpace : " + state );
            // State 200 puts an inline warning in the record dialog (the argument 3 is passed
            // through unchanged). State 500 opens the full low-storage warning. Any other state is
            // only logged.
            if(state == 200){
                String textstr = mContext.getResources().getString(R.string.tips_no_enough_space);
                SrpUIController.getInstance().updateRecordDialogWarn(textstr, 3);
            }else if( state == 500){
                SrpUIController.getInstance().showLowStorageSpaceWarning(mContext);
            }
        }

        @Override
        public void onStorageSpaceNotEnough(int state) {
            LogUtil.i(TAG, "onStorageSpaceNotEnough : " + state );
            // State 50 warns and then stops the recording with type 2. That stop still passes
            // stopRecord's Manual-mode check and is reported as a forced stop.
            if(state == 50){
                SrpUIController.getInstance().showAntoStopByLowStorageSpaceWarning();
                stopRecord(2);
            }
        }

        @Override
        public void onAuthSuccess() {
            ReportManager.getInstance().reportData("free_video_recording", "auth_recording");
        }
    };


    /** start manual record */
    @Override
    public void startRecord(){

        // A task that is already started makes this call a no-op, so repeated taps do not start a
        // second recording.
        RecordTask task = BaseRecordTask.getInstance().getRecordTask();
        if(task != null && task.isStarted()) {
            return;
        }

        // initRecorder resets the stop type and clears temporary videos before checking storage.
        // With no external storage, or under 200 MB free, it shows a warning and returns false.
        // Under 500 MB it warns but returns true. For example, 350 MB free shows the low-space
        // warning and recording proceeds.
        BaseRecordTask.getInstance().init(mContext, new BaseRecordTask.BaseRecorderInterface() {

            @Override
            public boolean initRecorder() {

                mCurStopType = -1;
                VideoUtil.clearAllTmpVideos();

                if (!Utility.Space.isExternalAvailable() ||
                        Utility.Space.getExternalAvailableSpaceInMB() < 200.0) {
                    SrpUIController.getInstance().showSpaceNotEnoughWarningOnInit();
                    return false;
                } else if (Utility.Space.getExternalAvailableSpaceInMB() < 500.0) {
                    SrpUIController.getInstance().showLowStorageSpaceWarning(mContext);
                }

                return true;
            }

            @Override
            public String getVideoFilePath() {
                return PathUtil.createVideoManualVideoFilePath();
            }

        });
        // Sends sub-code 8 before startRecord, so listeners learn of the attempt before any start
        // success or failure event.
        BaseRecordTask.getInstance().broadcastConnectEvent(2, 8);

        BaseRecordTask.getInstance().startRecord(recordAgentListener, RecordMode.Manual);

    }

    /**
     * Ignores a null path. Otherwise it adds a new-video label, saves the labels to preferences
     * and turns on the red-dot indicator.
     */
    private void setManualVideoState(String path) {
        if (path != null) {
            VideoMapListCache.addNewVideoLabel(path);
            VideoMapListCache.saveNewVideoLabelToSP();
            RecordSettings.getInstance().setOpenRedDot(true);
        }

    }

    /** pause record */
    public void pauseRecord() {
        // A null mode means the shared task has no current recording, and a mode other than Manual
        // belongs to another recorder. Both cases leave the recorder and the dialog untouched.
        RecordMode recordMode =  BaseRecordTask.getInstance().getCurRecordMode();
        if (recordMode == null) {
            return ;
        }
        if (recordMode == RecordMode.Manual) {
            BaseRecordTask.getInstance().pauseRecord();
            SrpUIController.getInstance().updateRecordDialogPause();
        }
    }

    /** resume record */
    public void resumeRecord() {
        // Uses the same mode guard as pauseRecord, so resume never affects a non-manual recording.
        RecordMode recordMode =  BaseRecordTask.getInstance().getCurRecordMode();
        if (recordMode == null) {
            return ;
        }
        if (recordMode == RecordMode.Manual) {
            BaseRecordTask.getInstance().resumeRecord();
            SrpUIController.getInstance().updateRecordDialogResume();
        }
    }

    @Override
    public void stopRecord(final int stopType) {

        // Stop requests are dropped unless the shared task is in Manual mode, including the type-2
        // stop triggered by low storage.
        RecordMode recordMode =  BaseRecordTask.getInstance().getCurRecordMode();
        if (recordMode == null) {
            return ;
        }
        if (recordMode != RecordMode.Manual) {
            return;
        }
        // All stop handling, including the write to mCurStopType, is done on the main thread.
        QMiCommon.runOnMain(new Runnable() {
            @Override
            public void run() {
                stopRecordInner(stopType);
            }
        });
    }

    @Override
    public RecordTask getRecordTask() {
        return BaseRecordTask.getInstance().getRecordTask();
    }

    private void setStopType(int stopType){
        mCurStopType = stopType;
    }

    private void stopRecordInner(int stopType){

        LogUtil.i(TAG, "stopRecordInner called.");

        // The stop type is stored before the recorder is stopped, so completion callbacks caused
        // by the stop see the new value.
        setStopType(stopType);
        // If nothing is recording and the type is not 4, this only logs. The UI handling below
        // still runs, so type 0 shows the encoding dialog anyway.
        if (!BaseRecordTask.getInstance().isRecording() && stopType != 4) {
            LogUtil.e(TAG, "stop record button click ,but record task is empty!");
        } else {
            BaseRecordTask.getInstance().stopRecord(RecordMode.Manual);
        }

        if (stopType == 0) {
            SrpUIController.getInstance().showRecordDialogForEncoding();
        } else {
            ReportManager.getInstance().reportData("free_video_recording", "force_stop_recording", stopType);

            // Types 1 and 5 only store the warning text. It is shown later by
            // showRecordExceptionWarning.
            if(stopType == 1 || stopType == 5){
                mRecordExceptionWarn = mContext.getResources().getString(R.string.accidentally_stop_recording);
            }


            // For type 4, a recording under 3000 ms by the dialog's interval gets no warning, and
            // the warning config can suppress it too. Otherwise the warning text is stored,
            // RecorderManager is asked to show it, and the dialog is dismissed. With no dialog,
            // the method only logs.
            if(stopType == 4){
                RecordDialog recordDialog = SrpUIController.getInstance().getRecordDialog();
                if(recordDialog != null){
                    long recordTime = recordDialog.getRecordInteval();
                    if (recordTime < 3000L){
                        //do nothing
                        return;
                    } else {
                        if (!QMiConfig.getInstance().isShowForceStopRecordWarn()) {
                            return;
                        }
                        mRecordExceptionWarn = mContext.getResources().getString(R.string.accidentally_stop_recording);
                        RecorderManager.getInstance().showexceptionwarning();

                        SrpUIController.getInstance().dismissRecordDialog();
                    }
                }
                else{
                    LogUtil.i(TAG, "RecordDialog is null, maybe something is wrong");
                }
            }
        }
    }

    /**
     * The engine is notified only for the normal stop (type 0). It receives the duration in
     * milliseconds, or 0 when the name is null or the file does not exist.
     */
    private void notifyUnityStopManual(String fileName){
        if(mCurStopType != 0)
            return;
        if(fileName != null){
            File videoFile = new File(fileName);
            if(videoFile.exists()){
                long duration = VideoManager.getInstance().getVideoPlayTimeMilliScend(fileName);
                GameEngineMessageEventManager.getInstance().onStopManualRecording(duration);
            }else{
                GameEngineMessageEventManager.getInstance().onStopManualRecording(0L);
            }
        }else{
            GameEngineMessageEventManager.getInstance().onStopManualRecording(0L);
        }
    }

    /**
     * Null or empty text is a no-op. Clearing the text afterwards means each warning appears at
     * most once.
     */
    public void showRecordExceptionWarning(){
        if(!TextUtils.isEmpty(mRecordExceptionWarn)){
            SrpUIController.getInstance().showUISRPToast(mRecordExceptionWarn,
                    3000);
            mRecordExceptionWarn = null;
        }
    }

    @Override
    public boolean isRecording() {
        // Returns false when the shared recorder belongs to another mode, even if it is actively
        // recording.
        if (isManualRecordMode()) {
            return BaseRecordTask.getInstance().isRecording();
        }
        return false;
    }

    private boolean isManualRecordMode(){

        RecordMode recordMode =  BaseRecordTask.getInstance().getCurRecordMode();
        // Logs the mode on every call, including each isRecording check.
        LogUtil.i(TAG, "recordMode=" + recordMode);
        if (recordMode == null) {
            return false;
        }
        return recordMode == RecordMode.Manual;
    }

    /**
     * Only type 4 counts as forced here, although stopRecordInner reports every non-zero type as a
     * forced stop.
     */
    public boolean isForceStopType(int stopType){
        return stopType == 4;
    }

}
