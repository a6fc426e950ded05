/*
 * Drives one judgement-mode screen recording on top of the shared RecordTaskManager singleton and
 * reacts to its events. start() installs a preparer that clears old video and checks free storage,
 * then asks the manager to record in RecordMode.Judgement with recordCallback as the listener.
 * onRecordFinished() stores the end result in state on the main thread and stops the task. When
 * the recording completes, recordCallback keeps the file only if state is 0 and game extra data
 * exists; otherwise it deletes the file and sends a report through GameEngineMessageManager.
 */
package com.tencent.qqgamemi.srp.media.record.task;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.component.utils.AssetUtil;
import com.tencent.component.utils.logging.Logger;
import com.tencent.qqgamemi.plugin.PluginCommon;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.media.video.MediaConfig;
import com.tencent.qqgamemi.srp.media.video.VideoManager;
import com.tencent.qqgamemi.srp.media.video.VideoQuality;
import com.tencent.qqgamemi.srp.media.record.config.RecordMode;
import com.tencent.qqgamemi.srp.messaging.GameEngineMessageManager;
import com.tencent.qqgamemi.srp.ui.SrpUIManager;
import com.tencent.qqgamemi.srp.util.RecordPathUtil;
import com.tencent.qqgamemi.srp.util.SystemUtil;
import com.tencent.qqgamemi.srp.util.VideoUtil;

import java.io.File;

public class JudgementRecorder {

    private Context context;
    private String tag = "JudgementRecordTask";
    /**
     * End result of the current recording: -1 until finishRecording stores one, and reset to -1 by
     * canRecord at each start; onRecordSuccess keeps the video only when it is 0. It is volatile
     * because listener callbacks and the main thread both touch it.
     */
    private volatile int state = -1;

    public JudgementRecorder(Context context) {
        this.context = context;
    }

    // 开始录制定罪
    public void start() {

        // A judgement dialog that is still open blocks a new recording: status is posted under
        // group 3 with args 4 and -10022, and the manager is not touched.
        if (SrpUIManager.getInstance().isJudgementDialogShowing()) {
            RecordTaskManager.getInstance().notifyRecorderStatus(3, 4, -10022);
            return;
        }

        // The preparer must be installed before startRecord, because the manager reads canRecord
        // and getRecordPath from it; each call replaces any preparer set earlier.
        RecordTaskManager.getInstance().init(context, new RecordTaskManager.RecordPreparer() {

            @Override
            public boolean canRecord() {
                // Clears the last result so a stale non-zero value from an earlier run cannot
                // cause this run's file to be discarded.
                state = -1;
                // 清理数据
                VideoUtil.clearVideoDirectory();

                // Example: with 150 MB free the space-lack toast shows and false is returned, so
                // the manager reports onRecordError(-10016, -10016). With 350 MB recording goes
                // ahead but the clean-up toast shows first; with 600 MB no toast is shown.
                if( !SystemUtil.StorageUtil.isExternalStorageMounted() || SystemUtil.StorageUtil.getAvailableStorageMb() < 200.0){
                    SrpUIManager.getInstance().showSpaceLackToast();
                    return false;
                } else {
                    if (SystemUtil.StorageUtil.getAvailableStorageMb() < 500.0) {
                        SrpUIManager.getInstance().showSpaceLackCleanToast(context);
                    }
                    return true;
                }
            }

            @Override
            public String getRecordPath() {
                return RecordPathUtil.getJudgementRecordFilePath();
            }
        });

        // From here the manager forwards every task event to recordCallback.
        RecordTaskManager.getInstance().startRecord(recordCallback, RecordMode.Judgement);
    }


    /**
     * Only acts while the manager's current mode is Judgement. The work is posted to the main
     * thread, so state changes later, not during this call. A result of 0 means a normal end; any
     * other value is reported as a forced stop.
     */
    public void onRecordFinished(final int result) {
        
        RecordMode mode = RecordTaskManager.getInstance().getMode();
        if (mode != null && mode == RecordMode.Judgement) {
            PluginCommon.runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    finishRecording(result);
                }
            });
        }
    }

    private void setState(int state) {
        this.state = state;
    }

    /**
     * state is written before stopping, because onRecordSuccess checks it to decide whether to
     * keep or delete the file.
     */
    private void finishRecording(int result) {
        setState(result);

        if (RecordTaskManager.getInstance().isRecording()) {
            RecordTaskManager.getInstance().stopRecordIfMode(RecordMode.Judgement);
        }

        if (result != 0) {
            ReportManager.getInstance().reportWithParams("judgement_video_recording", "force_stop_recording", result);
        }
    }

    /**
     * Returns true only while Judgement is the current mode and the manager's task reports that it
     * is recording; in any other mode it is false.
     */
    public boolean isRecording() {
        boolean ret = false;

        RecordMode mode = RecordTaskManager.getInstance().getMode();
        if (mode != null && mode == RecordMode.Judgement) {
            ret = RecordTaskManager.getInstance().isRecording();
        }
        return ret;
    }

    /**
     * Listener that the manager forwards task events to; it turns them into status events, reports
     * and UI prompts.
     */
    RecordTask.RecordTaskListener recordCallback = new RecordTask.RecordTaskListener() {

        @Override
        public void onRecordStart(int taskId) {
            RecordTaskManager.getInstance().notifyRecorderStatus(3, 3, taskId);
            ReportManager.getInstance().reportWithParams("judgement_video_recording", "start_recording", String.valueOf(taskId));
        }

        @Override
        public void onRecordError(int taskId, int errCode) {
            RecordTaskManager.getInstance().notifyRecorderStatus(3, 4, errCode);
            ReportManager.getInstance().reportWithParams("judgement_video_recording", "fail_recording", 104, errCode);
        }

        @Override
        public void onLowStorageSpace(int code) {
            Logger.i(tag, "onLowStorageSpace : " + code);
            // Only codes 200 and 500 get a prompt: 200 sets the record status text and 500 shows
            // the clean-up toast. Any other code is only logged.
            if (code == 200) {
                // 空间不足
                SrpUIManager.getInstance().setRecordStatus("空间不足", 3);
            } else if (code == 500) {
                // 剩余空间不足，提示清理
                SrpUIManager.getInstance().showSpaceLackCleanToast(context);
            }
        }

        @Override
        public void onStorageSpaceNotEnough(int code) {
            Logger.i(tag, "onStorageSpaceNotEnough : " + code);
            // Code 50 ends the recording with result 2; since that makes state non-zero, the
            // finished file is later deleted rather than kept.
            if (code == 50) {
                SrpUIManager.getInstance().showSpaceLackStopToast();
                onRecordFinished(2);
            }
        }

        @Override
        public void onAuthRecording() {

            ReportManager.getInstance().report("judgement_video_recording", "auth_recording");
        }

        @Override
        public void onRecordSuccess(final String filePath, int width, int height) {
            Logger.i(tag, "onRecordSuccess:"+filePath);
            // The current mode is set to Judgement here as well, so later mode checks in the
            // manager and in this class still see it.
            RecordMode.setCurMode(RecordMode.Judgement);
            if (state == 0) {

                // Without game extra data the recording is of no use: the file is deleted and a
                // default report goes back to the game engine.
                String judgementReportData = PluginCommon.GameExtraInfo.extraData;
                if (TextUtils.isEmpty(judgementReportData)) {

                    if (filePath != null) {
                        AssetUtil.deleteFile(new File(filePath));
                    }

                    GameEngineMessageManager.getInstance().sendReport(GameEngineMessageManager.buildDefaultReport());
                } else {
                    // The dialog and status notice are posted to the main thread; the duration and
                    // media report below run right away on the calling thread.
                    PluginCommon.runOnMainThread(new Runnable() {

                        @Override
                        public void run() {
                            SrpUIManager.getInstance().showJudgementDialog(context);
                            RecordTaskManager.getInstance().notifyRecorderStatus(3, 1, filePath);
                        }
                    });

                    if (filePath != null) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            long duration = 0;
                            // Duration is whole seconds through integer division, e.g. 12,345 ms
                            // gives 12.
                            duration = VideoManager.getInstance().getDurationMillis(filePath) / 1000L;
                            Logger.i(tag, "duration :" + duration);

                            String mediainfo = MediaConfig.getMediaInfo(file.getPath());
                            ReportManager.getInstance().reportWithParams("judgement_video_recording", "recording_success", height, VideoQuality.getResolution(width),
                                    Long.valueOf(duration), mediainfo);
                        }
                    }
                }
            } else {
                // 非正常结束,丢弃录制文件
                if (filePath != null) {
                    AssetUtil.deleteFile(new File(filePath));
                }
                // Any non-zero end result means the file is discarded, and the report is sent
                // without the default payload.
                GameEngineMessageManager.getInstance().sendReport();
            }
        }

        @Override
        public void onRecordFailed(int error) {
            Logger.e(tag, "onRecordFailed:"+error);
            ReportManager.getInstance().reportWithParams("judgement_video_recording", "fail_recording", 104, error);
            RecordTaskManager.getInstance().notifyRecorderStatus(3, 2, error);
        }

        @Override
        public void onRecordAudioFailed() {
            // An audio failure is reported with code 3 and a 3.5-second toast, but it does not
            // stop or discard the recording.
            ReportManager.getInstance().reportWithParams("judgement_video_recording", "fail_recording", 104, 3);
            SrpUIManager.getInstance().showToastText(context.getResources().getString(R.string.tip_manual_record_audio_fail), 3500);
        }

        @Override
        public void onCutSuccess(String videoInfo) {
            Logger.i(tag, "onCutSuccess");
        }

        // Segment events are ignored in judgement mode.
        @Override
        public void onSegmentsReady(String[] segments) {
        }

        @Override
        public void onSegmentProgress(String segmentPath, int progress) {
        }
    };
}
