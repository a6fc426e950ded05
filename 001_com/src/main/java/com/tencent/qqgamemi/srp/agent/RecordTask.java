/*
 * Drives one screen recording through a RecordAgent. startRecord builds a timestamped .mp4 path
 * and moves the status from PREPARING to either RECORDING or START_FAILED. On success it starts a
 * one-second clock that watches free external storage. A single RecordCallback is created lazily
 * and shared by recording and clipping; it turns agent status codes into RecordAgentListener calls
 * and status changes, and ends every code with onRecordStateUpdate. stopRecord only acts while
 * RECORDING, stopping the clock and the agent on a pool thread. For clipping, setRecordFilePath
 * and initCutVideoPath must run before setTimeStamp, which hands both paths to the agent.
 */
package com.tencent.qqgamemi.srp.agent;

import com.tencent.component.plugin.PluginInfo;
import com.tencent.component.utils.clock.Clock;
import com.tencent.component.utils.clock.OnClockListener;
import com.tencent.component.utils.clock.SimpleClock;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.component.utils.thread.ThreadPool;
import com.tencent.qqgamemi.plugin.api.QMiApi;
import com.tencent.qqgamemi.srp.SCRPlugin;
import com.tencent.qqgamemi.srp.model.EventConst;
import com.tencent.qqgamemi.srp.ui.SrpUIController;
import com.tencent.qqgamemi.srp.util.PathUtil;
import com.tencent.qqgamemi.srp.util.Utility;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 录制逻辑封装
 */
public class RecordTask {

    private static final String TAG = "RecordTask(Qmi)";

    /**
     * Both path builders share this format, and names only resolve to the second, so two paths
     * built in the same second for the same package are equal.
     */
    private static SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Period of the storage check clock in milliseconds, one second.
     */
    private static final int CLOCK_INTERVAL = 1000;

    // 视频录制回调
    private RecordCallback mRecordCallback = null;

    private RecordAgent mRecordAgent;
    private SimpleClock mClock;

    private String mVideoFilePath;

    /**
     * Written from the start listener, the status callback and setTaskStatus, and read by
     * isStarted and stopRecord; volatile so every thread sees the last write.
     */
    private volatile TaskStatus mTaskStatus = TaskStatus.INIT;

    private RecordAgentListener mRecordAgentListener;
    /**
     * Each flag limits its storage warning to one call per task; nothing in this class sets either
     * flag back to false.
     */
    private volatile boolean mHasNotifyStorageNotEnough;
    private volatile boolean mHasNotifyLowStorageSpace;


    /**
     * Source file for clipping, set through setRecordFilePath; initCutVideoPath returns false and
     * setTimeStamp passes null while it is unset.
     */
    private String mRecordFilePath = null;

    private String mCutVideoPath = null;

    /**
     * Bit rate and quality from the last successful start, -1 until then; a failed start leaves
     * them untouched and passes those older values to the caller.
     */
    private int curRateBit = -1;

    private int curVideoQuality = -1;

    // 录放录制状态监听器
    public interface RecordAgentListener extends RecordStateListener {

        // 音频录制失败
        int STATUS_VALUE_AUDIO_FAIL = 3;

        void onLowStorageSpace();

        void onStorageSpaceNotEnough();

        void onRecordSuccess(String filePath);

        void onRecordFailed(int status);

        /**
         * 录制器启动失败
         */
        void onCodecFailed();

        /**
         * 音频录制失败
         */
        void onAudioFail();

        /**
         * 视频转码进度
         *
         * @param progress
         */
        void onCodecProgress(float progress);

        /**
         * 视频切片成功
         *
         * @param cutFilePath 地址
         */
        void onCutSuccess(String cutFilePath);

        /**
         * 视频切片失败
         *
         * @param filePath 文件地址
         */
        void onCutFail(String filePath);

    }

    /**
     * 视频录制任务状态
     */
    public static enum TaskStatus {

        // 初始状态
        INIT,

        // 准备录制中
        PREPARING,

        // 正在录制
        RECORDING,

        // 录制开始失败
        START_FAILED,

        // 结束
        FINISH

    }


    /**
     * 构造函数
     *
     * @param agent 录制代理类
     */
    public RecordTask(RecordAgent agent) {
        mRecordAgent = agent;
    }

    public void setRecordCallback() {

    }

    /**
     * True from startRecord until the start fails or a finishing status arrives; INIT,
     * START_FAILED and FINISH all count as not started.
     */
    public boolean isStarted() {
        return mTaskStatus == TaskStatus.PREPARING
                || mTaskStatus == TaskStatus.RECORDING;
    }

    /**
     * Builds <video dir>/<yyyyMMddHHmmss>-<current game package>.mp4 and stores it; no file is
     * created here.
     */
    private void generateVideoFilePath() {
        String fileName = sDateFormat.format(new Date(System.currentTimeMillis()))
                + "-" + QMiApi.getInstance(SCRPlugin.getInstance().getContext()).getCurrentPackageName();

        String parentDir = PathUtil.getVideoPath();

        mVideoFilePath = parentDir + "/" + fileName + ".mp4";
    }

    /**
     * 生成视频回调信息接口
     */
    private void instanceRecordCallback() {
        // Only one callback exists per task, so the agent registered at startRecord and the clip
        // setup report through the same object.
        if (mRecordCallback != null) {
            return;
        }
        /**
         * 视频录制回调
         *
         */
        mRecordCallback = new RecordCallback() {
            @Override
            public void onStatus(int status, int value) {
                LogUtil.d(TAG, "onStatus is " + status + ":" + value);
                // The field is read once per event, so a listener replaced during an event is not
                // used half way through.
                RecordAgentListener listener = mRecordAgentListener;

                switch (status) {
                    // Only shows a toast, and only while the task is not finished; the status and
                    // the clock are left as they are.
                    case EventConst.StatusCode.STATUS_VALUE_PROCESS_FAIL:
                        LogUtil.e(TAG, "STATUS_VALUE_PROCESS_FAIL====");
                        if (mTaskStatus != TaskStatus.FINISH) {
                            if (mTaskStatus == TaskStatus.RECORDING) {
                                SrpUIController.getInstance().showUISRPToast("录制过程发生错误");
                            } else {
                                SrpUIController.getInstance().showUISRPToast("未知错误");
                            }
                        }
                        break;
                    case EventConst.StatusCode.STATUS_VALUE_UPLOADSPEED:
                        LogUtil.i(TAG, "STATUS_VALUE_UPLOADSPEED====");
                        break;
                    // An audio failure ends the task and stops the clock, but neither deletes the
                    // file nor stops the agent.
                    case RecordAgentListener.STATUS_VALUE_AUDIO_FAIL:
                        if (listener != null) {
                            listener.onAudioFail();
                        }
                        stopTimer();
                        mTaskStatus = TaskStatus.FINISH;
                        break;
                    // Reports mVideoFilePath, the path built by the most recent startRecord.
                    case EventConst.StatusCode.STATUS_VALUE_COMPLETE:

                        LogUtil.i(TAG, "record success:===========");

                        if (listener != null) {
                            listener.onRecordSuccess(mVideoFilePath);
                        }
                        mTaskStatus = TaskStatus.FINISH;

                        break;
                    case EventConst.StatusCode.STATUS_VALUE_PROGRESS:
                        LogUtil.d(TAG, "onCodecProgress(progress:" + value + ")");
                        if (listener != null) {
                            listener.onCodecProgress(value);
                        }
                        break;

                    case 11:
                        LogUtil.i(TAG, "11 ??????");

                        break;
                    case 12:
                        LogUtil.d(TAG, "12 ??????");

                        break;
                    case 13:
                        LogUtil.i(TAG, "13 ??????");

                        break;
                    // Both clip results report mCutVideoPath, which is null unless
                    // initCutVideoPath has run.
                    case EventConst.StatusCode.STATUS_VALUE_CUT_COMPLETE:

                        if (listener != null) {
                            listener.onCutSuccess(mCutVideoPath);
                        }
                        mTaskStatus = TaskStatus.FINISH;
                        break;
                    case EventConst.StatusCode.STATUS_VALUE_CUT_FAIL:

                        if (listener != null) {
                            listener.onCutFail(mCutVideoPath);
                        }
                        mTaskStatus = TaskStatus.FINISH;
                        break;
                    // Any other code counts as a recording failure. onRecordFailed submits a stop
                    // job if the task is still RECORDING; the listener then gets the code, the
                    // partial file is removed and the task ends.
                    default:

                        LogUtil.e(TAG, "onStatus is " + status + ":" + value);

                        onRecordFailed("record result is failed.");

                        if (listener != null) {
                            listener.onRecordFailed(status);
                        }

                        // Deletion errors are ignored: File.delete returns false for a missing
                        // file, and a null path throws inside new File and is swallowed here.
                        try {
                            File f = new File(mVideoFilePath);
                            f.delete();
                        } catch (Exception ex) {
                        }

                        stopTimer();
                        mTaskStatus = TaskStatus.FINISH;

                }

                // Runs after every branch, the default one included.
                if (listener != null) {
                    listener.onRecordStateUpdate(status, value);
                }
            }
        };
    }

    /**
     * 开始录制
     */
    public void startRecord(final RecordAgent.StartRecordListener startRecordListener) {
        LogUtil.i(TAG, "startRecord");

        // A fresh path per start, so each recording lands in its own file.
        generateVideoFilePath();

        // Set before the agent call so that isStarted is already true while the agent starts up.
        mTaskStatus = TaskStatus.PREPARING;

        instanceRecordCallback();
        mRecordAgent.startRecord(mVideoFilePath, new RecordAgent.StartRecordListener() {
            @Override
            public void onStartFinish(int videoQuality, int rateBit, int result) {
                // 0 is the only result treated as success.
                boolean isStartSuccess = result == 0;
                LogUtil.i(TAG, "onStartFinish: " + isStartSuccess);

                if (isStartSuccess) {
                    mTaskStatus = TaskStatus.RECORDING;
                    curRateBit = rateBit;
                    curVideoQuality = videoQuality;
                    startTimer();
                } else {
                    mTaskStatus = TaskStatus.START_FAILED;

                    stopTimer();

                    LogUtil.e(TAG, "start record failed !");
                    // The status is already START_FAILED here, so the stopRecord inside
                    // onRecordFailed does nothing on this path.
                    onRecordFailed("start record failed ");
                }

                // The caller hears back only after the task status and timer have been updated.
                if (startRecordListener != null) {
                    startRecordListener.onStartFinish(curVideoQuality, curRateBit, result);
                }
            }


        }, mRecordCallback);
    }

    /**
     * Builds a diagnostic string with platform and plugin versions, mode and current game, then
     * calls stopRecord, which only acts while RECORDING.
     */
    private void onRecordFailed(String msg) {
        String failMsg = msg;

        String mode = "rootRecord";

        QMiApi qmi = QMiApi.getInstance(SCRPlugin.getInstance().getContext());

        int pluginVersionOfPlatform = SCRPlugin.getInstance().getPluginHelper().currentVersion();

        PluginInfo info = SCRPlugin.getInstance().getScrPluginInfo();

        failMsg += ("[" + "pluginPlatformVersion:" + pluginVersionOfPlatform);

        if (info != null) {
            failMsg += ("| pluginVersionCode:" + info.version);
            failMsg += ("| pluginVersionName:" + info.versionName);
        }

        failMsg += ("| mode:" + mode);

        failMsg += ("| currentGame:" + qmi.getCurrentPackageName());
        failMsg += ("| currentGameName:" + qmi.getCurrentGameName());
        failMsg += ("| isEmbedSdk:" + qmi.isEmbedSDK());
        if (pluginVersionOfPlatform >= 9) {
            failMsg += ("| gameEnigneName:" + "root");
        }

        failMsg += "]";

        stopRecord();
    }

    /**
     * 结束录制
     */
    public void stopRecord() {
        LogUtil.i(TAG, "stop record, taskStatus:" + mTaskStatus);
        // This guard keeps a second stop, or a stop during PREPARING, from reaching the agent.
        if (mTaskStatus == TaskStatus.RECORDING) {
            // The clock cancel and agent stop run off the calling thread. The status is not
            // changed here; FINISH comes later from the completion or failure status.
            ThreadPool.getInstance().submit(new ThreadPool.Job<Void>() {
                @Override
                public Void run(ThreadPool.JobContext jobContext) {
                    LogUtil.d(TAG, "stop timer");
                    stopTimer();
                    LogUtil.d(TAG, "stop timer OK.");
                    mRecordAgent.stopRecrod();
                    return null;
                }
            });
        }
    }

    /**
     * 启动定时器
     */
    public void startTimer() {
        // Each tick runs checkStorageSpace, and the listener returns true on every tick.
        mClock = SimpleClock.set(CLOCK_INTERVAL, 0, new OnClockListener() {
            @Override
            public boolean onClockArrived(Clock clock) {
                checkStorageSpace();
                return true;
            }
        });
    }

    /**
     * 关闭定时器
     */
    public void stopTimer() {
        // Does nothing before the first startTimer; mClock is kept after cancelling, so a later
        // call cancels the same clock again.
        if (mClock != null) {
            SimpleClock.cancel(mClock);
        }
    }

    public void setTaskStatus(TaskStatus status) {
        mTaskStatus = status;
    }

    /**
     * Passes the clip source and target paths plus the begin and end arrays to the agent. Both
     * paths stay null unless setRecordFilePath and initCutVideoPath have run.
     */
    public void setTimeStamp(long[] begin, long[] end) {
        LogUtil.i(TAG, "setTimeStamp, mRecordAgent=" + mRecordAgent);
        if (mRecordAgent != null) {
            mRecordAgent.setTimeStamp(mRecordFilePath, mCutVideoPath, begin, end);
        }
    }

    public void setRecordFilePath(String recordFilePath) {
        mRecordFilePath = recordFilePath;
    }

    /**
     * Creates a new empty target file and makes sure the callback exists. Returns true only when
     * the source path is set and an agent is present.
     */
    public boolean initCutVideoPath() {
        mCutVideoPath = setCutVideoPath();
        LogUtil.i(TAG, "mRecordFilePath--" + mRecordFilePath);
        LogUtil.i(TAG, "mCutVideoPath--" + mCutVideoPath);
        instanceRecordCallback();
        if (mRecordFilePath != null && mRecordCallback != null && mCutVideoPath != null) {
            return setVideoClipsParam(RecordCallback.class, mRecordCallback, mRecordFilePath, mCutVideoPath);
        }
        return false;
    }

    /**
     * Uses the same naming as the recording path. createNewFile leaves an existing file alone, an
     * IOException is only printed, and the path is returned either way.
     */
    private String setCutVideoPath() {
        String fileName = sDateFormat.format(new Date(System.currentTimeMillis()))
                + "-" + QMiApi.getInstance(SCRPlugin.getInstance().getContext()).getCurrentPackageName();
        String parentDir = PathUtil.getVideoPath();
        String cutVideoFileName = parentDir + "/" + fileName + ".mp4";

        // 创建切片视频文件
        try {
            new File(cutVideoFileName).createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cutVideoFileName;
    }

    private boolean setVideoClipsParam(Class callbackClass, RecordCallback callback,
                                       String recordFilePath, String cutFilePath) {
        // The agent takes both paths with setTimeStamp and reports through the callback given at
        // startRecord.
        return mRecordAgent != null;
    }

    /**
     * 获取视频录制文件路径
     *
     * @return 视频文件路径
     */
    public String getVideoFilePath() {
        return mVideoFilePath;
    }

    /**
     * 检测存储空间
     */
    private void checkStorageSpace() {
        // Space is read before the listener check and compared in MB. For example, 70 gives one
        // onLowStorageSpace, a later 40 gives one onStorageSpaceNotEnough, and 120 gives nothing.
        double availableSize = Utility.Space.getExternalAvailableSpaceInMB();
        if (mRecordAgentListener == null) {
            return;
        }


        // 小于50兆，通知存储空间不足
        if (availableSize < 50) {
            if (!mHasNotifyStorageNotEnough) {
                mRecordAgentListener.onStorageSpaceNotEnough();
                mHasNotifyStorageNotEnough = true;
            }
        } else if (availableSize < 100) {
            // 小于100兆，通知存储空间偏低
            if (!mHasNotifyLowStorageSpace) {
                mRecordAgentListener.onLowStorageSpace();
                mHasNotifyLowStorageSpace = true;
            }
        }
    }

    public void releaseRecordCallback() {
        mRecordAgent.releaseRecordCallback();
    }

    /**
     * The callback reads this field on each event, so it can be set or replaced after startRecord.
     */
    public void setRecordAgentListener(RecordAgentListener recordAgentListener) {
        mRecordAgentListener = recordAgentListener;
    }
}
