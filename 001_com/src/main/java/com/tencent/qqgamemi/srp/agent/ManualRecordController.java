/*
 * Drives a manual screen-recording session on top of RecordManager. startRecording installs a
 * preparer that checks free space and supplies the output path, then starts the shared task with
 * recordCallback. recordCallback reacts to recorder events, saves and reports finished files, and
 * moves its UI work onto the main thread. stopRecord posts stopRecordInner to the main thread,
 * which records the stop reason in stopType. That shared field later decides whether a finished
 * clip is shown, shared or reported to the engine, and some stop reasons queue a message for
 * showPendingToast.
 */
package com.tencent.qqgamemi.srp.agent;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.GameEngineMessageEventManager;
import com.tencent.qqgamemi.GameJoyManager;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.RecordController;
import com.tencent.qqgamemi.srp.model.VideoManager;
import com.tencent.qqgamemi.srp.model.VideoQuality;
import com.tencent.qqgamemi.srp.model.VideoRecordStore;
import com.tencent.qqgamemi.srp.store.RecordStoreHelper;
import com.tencent.qqgamemi.srp.ui.RecordDialog;
import com.tencent.qqgamemi.srp.ui.SrpUiManager;
import com.tencent.qqgamemi.srp.util.FileSizeUtil;
import com.tencent.qqgamemi.srp.util.SrpUtil;
import com.tencent.qqgamemi.srp.util.ThumbnailUtil;
import com.tencent.qqgamemi.srp.util.VideoShareHelper;

import java.io.File;

public class ManualRecordController {

    /**
     * Tag used for every log line written by this controller.
     */
    private String TAG = "ManualRecordTask";
    /**
     * Message queued by stopRecordInner for some forced stops; showPendingToast displays it once
     * and then clears it.
     */
    private String pendingToast;
    /**
     * Stop reason of the current session, where -1 means no stop yet; canRecord resets it at each
     * start. It is volatile because stopRecordInner writes it on the main thread while callbacks
     * read it before posting their own work.
     */
    private volatile int stopType = -1;
    private Context context;

    public ManualRecordController(Context context) {
        this.context = context;
    }

    //开始录制
    public void startRecording() {
        // Starts only when there is no task or the task is not running, so repeated calls during a
        // recording do nothing.
        RecordTask task = RecordManager.getInstance().getRecordTask();
        if (task == null || !task.isRunning()) {
            // RecordManager.startRecord calls canRecord before asking for authorization and calls
            // getSourceVideoPath when it starts the task.
            RecordManager.getInstance().init(context, new RecordManager.RecordPreparer() {
                @Override
                public boolean canRecord() {
                    stopType = -1;
                    VideoShareHelper.clearShareState();
                    // Free-space thresholds are in MB: below 200 refuses, and startRecord then
                    // reports a -10016 start failure; from 200 to 499 it warns but allows. For
                    // example, 350 MB free shows the warning and returns true.
                    if (!FileSizeUtil.sizeFormatter.isSpaceAvailable() || FileSizeUtil.sizeFormatter.getFreeSpaceMb() < 200) {
                        SrpUiManager.getInstance().showSpaceLackCleanToast();
                        return false;
                    }
                    if (FileSizeUtil.sizeFormatter.getFreeSpaceMb() < 500) {
                        SrpUiManager.getInstance().showSpaceLackToast(context);
                    }
                    return true;
                }
                @Override
                public String getSourceVideoPath() {
                    return SrpUtil.getRecordFilePath();
                }
            });
            RecordManager.getInstance().notifyRecorderStatus(2, 8);
            RecordManager.getInstance().startRecord(recordCallback, QMiCommon.RecordMode.Manual);
        }
    }

    /**
     * Receives events through RecordManager's forwarding proxy.
     */
    RecordTask.Callback recordCallback = new RecordTask.Callback() {
        @Override
        public void onStartRecordSuccess(int recordState) {
            RecordManager.getInstance().notifyRecorderStatus(2, 3, recordState);
            ReportManager.getInstance().report("free_video_recording", "start_recording", new Object[]{String.valueOf(recordState)});
           	QMiCommon.runOnMainThread(new Runnable() {
           	    @Override
           	    public void run() {
           	        SrpUiManager.getInstance().dismissExpandDialog();
           	        LogUtil.d(TAG, "ManualRecordTask onStartRecordSuccess curStopType:" + stopType);
                        // If a stop with status 4 came in before the start succeeded, the record
                        // dialog is not shown.
                        if (stopType != 4) {
                            SrpUiManager.getInstance().showRecordDialogOnly();
                        }
           	    }
           	});
        }
        
        @Override
        public void onStartRecordFail(int failState, int detail) {
            RecordManager.getInstance().notifyRecorderStatus(2, 4, failState);
            ReportManager.getInstance().report("free_video_recording", "fail_recording", new Object[]{Integer.valueOf(detail)});
            QMiCommon.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    SrpUiManager.getInstance().dismissExpandDialog();
                    LogUtil.d(TAG, "ManualRecordTask onStartRecordFail curStopType:" + stopType);
                    if (stopType != 4) {
                        SrpUiManager.getInstance().showRecordDialog(false);
                    }
                }
            });
        }
        
        @Override
        public void onLowStorageSpace(int code) {
            LogUtil.d(TAG, "onLowStorageSpace : " + code);
            // Only codes 200 and 500 produce UI; any other code is only logged.
            if (code == 200) {
                SrpUiManager.getInstance().showRecordMessage(context.getResources().getString(R.string.tips_no_enough_space), 3);
            } else if (code == 500) {
                SrpUiManager.getInstance().showSpaceLackToast(context);
            }
        }

        @Override
        public void onStorageSpaceNotEnough(int code) {
            LogUtil.d(TAG, "onStorageSpaceNotEnough : " + code);
            // Only code 50 forces a stop, with status 2, which reports a force stop but queues no
            // toast.
            if (code == 50) {
                SrpUiManager.getInstance().showSpaceLackStopToast();
                stopRecord(2);
            }
        }

        @Override
        public void onAuthRecording() {
            ReportManager.getInstance().report("free_video_recording", "auth_recording");
        }

        @Override
        public void onRecordSuccess(final String tmpFileLoc, int quality, int recordLoc) {
            LogUtil.d(TAG, "onRecordSuccess:"+tmpFileLoc);
            if (tmpFileLoc != null) {
            	QMiCommon.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The file is registered and thumbnailed first, then the branch on stopType
                    // decides how it is presented.
                    RecordStoreHelper.getInstance(QMiCommon.getPluginContext()).addRecordedFile(tmpFileLoc);
                    ThumbnailUtil.generateThumbnail(tmpFileLoc, null);
                    if(stopType != 4){
                        SrpUiManager.getInstance().showRecordStatus(tmpFileLoc);
                    } else {
                        int videoDurationSeconds = VideoManager.getInstance().getVideoDurationSeconds(tmpFileLoc);
                        // After a status-4 stop, clips shorter than 3 seconds go to shareVideo and
                        // return before saveVideo and the status notification, so they never enter
                        // VideoRecordStore. A 2 s clip is shared; a 5 s clip falls through and is
                        // saved.
                        if (videoDurationSeconds < 3) {
                            VideoShareHelper.shareVideo(tmpFileLoc);
                            return;
                        }
                    }
                    saveVideo(tmpFileLoc);
            	    RecordManager.getInstance().notifyRecorderStatus(2, 1, tmpFileLoc);
                }
            	});
            	
            	// This runs on the calling thread right after posting, so it can run before the
            	// main-thread block above has finished.
            	notifyRecordDuration(tmpFileLoc);
            	if (new File(tmpFileLoc).exists()) {
                    // Dividing milliseconds by 1000 truncates to whole seconds: 4800 ms is
                    // reported as 4.
                    long duration = VideoManager.getInstance().getVideoDurationMillis(tmpFileLoc) / 1000L;
                    LogUtil.d(TAG, "duration :" + duration);
                    ReportManager.getInstance().report("free_video_recording", "recording_success", recordLoc, VideoQuality.toResolutionString(quality), duration);
            	}   
            }
        }

        @Override
        public void onCutSuccess(String tmpFileLoc) {
            LogUtil.d(TAG, "onCutSuccess");
        }
        
        @Override
        public void onFilesUpdated(String[]tmpFileList) {
        }
        
        @Override
        public void onPartSaved(String tmpFileLoc, int index) {
        }
        
        @Override
        public void onRecordFailed(int errorCode) {
            LogUtil.e(TAG, "onRecordFailed:" + errorCode);
            QMiCommon.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    SrpUiManager.getInstance().showRecordDialog(false);
                }
            });
            if (errorCode == 17) {
                GameEngineMessageEventManager.getInstance().stopMomentRecording(-1L);
            }
            RecordManager.getInstance().notifyRecorderStatus(2, 2, errorCode);
            ReportManager.getInstance().report("free_video_recording", "fail_recording", 104, errorCode);
        }
        
        @Override
        public void onRecordAudioFail() {
            ReportManager.getInstance().report("free_video_recording", "fail_recording", 104, 3);
            SrpUiManager.getInstance().showTimedToast(context.getResources().getString(R.string.tip_manual_record_audio_fail), 3500);
        }
    };


    /**
     * Adds the file to the record store and persists it immediately, then marks RecordController
     * active; a null path is ignored.
     */
    private void saveVideo(String tmpFileLoc) {
        if (tmpFileLoc != null) {
            VideoRecordStore.addFile(tmpFileLoc);
            VideoRecordStore.saveToStorage();
            RecordController.getInstance().setActive(true);
        }
    }

    //手动结束录制 
    public void stopRecord(final int stopStatus) {
        final QMiCommon.RecordMode mode = RecordManager.getInstance().getRecordMode();
        if (mode != null && mode == QMiCommon.RecordMode.Manual) {
            QMiCommon.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    stopRecordInner(stopStatus);
                }
            });
        }
    }

    private void setStopType(int stopType) {
        ManualRecordController.this.stopType = stopType;
    }

    private void stopRecordInner(int stopStatus) {
        LogUtil.d(TAG, "stopRecordInner called.");
        // stopType is set before the task is stopped, so callbacks that the stop triggers already
        // see the reason.
        setStopType(stopStatus);
        // Status 4 calls stopRecordIfMatch even when nothing is recording; other statuses only log
        // in that case.
        if(!RecordManager.getInstance().isRecording() && stopStatus != 4) {
            LogUtil.e(TAG, "stop record button click ,but record task is empty!");
        } else {
            RecordManager.getInstance().stopRecordIfMatch(QMiCommon.RecordMode.Manual);
        }
        // Status 0 only pauses the dialog and is not reported; notifyRecordDuration also acts only
        // on 0.
        if (stopStatus == 0) {
            SrpUiManager.getInstance().pauseRecordDialog();
        } else {
            ReportManager.getInstance().report("free_video_recording",
                    "force_stop_recording", stopStatus);
    
            if (stopStatus == 1 || stopStatus == 5) {
                pendingToast = context.getResources().getString(R.string.accidentally_stop_recording);
            }
    
            if (stopStatus == 4) {
                RecordDialog dialog = SrpUiManager.getInstance().getRecordDialog();
                if (dialog != null) {
                    // A status-4 stop after at least 3000 ms, with GameJoy enabled, cancels the
                    // manual record, dismisses the dialog and queues the toast. Shorter recordings
                    // leave the dialog in place.
                    if (dialog.getRecordDuration() >= 3000L
                            && GameJoyManager.getInstance().isEnabled()) {
                        pendingToast = context.getResources().getString(R.string.accidentally_stop_recording);
                        RecorderManager.getInstance().cancelManualRecord();
                        SrpUiManager.getInstance().dismissRecordDialog();
                    }
                } else {
                    LogUtil.d(TAG, "RecordDialog is null, maybe something is wrong");
                }
            }
        }
    }


    /**
     * Acts only when the stop reason is 0. It reports the file's duration in milliseconds, or 0
     * when the path is null or the file is missing.
     */
    private void notifyRecordDuration(String filePath) {
        if(stopType == 0) {
            long duration = 0;
            if (filePath != null) {
                File recordedFile = new File(filePath);
                if (recordedFile.exists()) {
                    duration = VideoManager.getInstance().getVideoDurationMillis(filePath);
                    GameEngineMessageEventManager.getInstance().onStopManualRecording(duration);
                } else {
                    GameEngineMessageEventManager.getInstance().onStopManualRecording(duration);
                }
            } else {
                GameEngineMessageEventManager.getInstance().onStopManualRecording(duration);
            }
        }
    }

    //显示Toast
    public void showPendingToast() {
        // The toast is shown once: clearing it afterwards makes later calls do nothing until a new
        // stop queues another.
        if (!TextUtils.isEmpty(pendingToast)) {
            SrpUiManager.getInstance().showTimedToast(pendingToast, 3000);
            pendingToast = null;
        }
    }

    public boolean isRecordingManually() {
        // Returns false whenever the mode is not Manual, so recordings in other modes do not
        // count.
        return isManualMode() ? RecordManager.getInstance().isRecording() : false;
    } 

    private boolean isManualMode() {
        QMiCommon.RecordMode mode = RecordManager.getInstance().getRecordMode();
        LogUtil.d(TAG, "recordMode=" + mode);
        return mode != null && mode == QMiCommon.RecordMode.Manual;
    }

    /**
     * Tests only the argument, not the stored stopType.
     */
    public boolean isStopTypeAccidental(final int stopStatus) {
        return stopStatus == 4;
    }

}
