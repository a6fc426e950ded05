/*
 * Coordinates screen recording for the whole process through one shared instance. It picks a
 * record agent from the OS level and game engine, checks storage permission, and initializes that
 * agent off the UI thread, caching the resulting auth state. It then drives one reused RecordTask
 * whose agent callbacks pass through a fixed proxy to whichever listener the latest startRecord
 * call supplied. init must run before authRecord or startRecord, because both read the context and
 * recorder interface it sets. After a successful init, an incoming call stops all recording.
 */
package com.tencent.qqgamemi.srp.media.record.task;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.tencent.component.event.Event;
import com.tencent.component.event.EventCenter;
import com.tencent.component.event.EventSource;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.component.utils.thread.ThreadPool;
import com.tencent.qqgamemi.Application;
import com.tencent.qqgamemi.plugin.QMiCommon;
import com.tencent.qqgamemi.plugin.api.QMiApi;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.agent.sdk.SdkRecordAgent;
import com.tencent.qqgamemi.srp.agent.system.SystemRecordAgent;
import com.tencent.qqgamemi.srp.cache.database.VersionCodeInfo;
import com.tencent.qqgamemi.srp.media.info.MediaInfo;
import com.tencent.qqgamemi.srp.media.record.config.RecordMode;
import com.tencent.qqgamemi.srp.ui.dialog.SrpUIController;
import com.tencent.qqgamemi.srp.util.IOUtils;
import com.tencent.qqgamemi.srp.util.PermissionUtil;

public class BaseRecordTask {

    public static final int AUTH_SUCCESS = 0;
    public static final int AUTH_NOT_ROOT = 1;
    public static final int AUTH_NOT_SPACE = 2;
    public static final int AUTH_NOT_SUPPORT = 3;
    public static final int AUTH_NO_STORAGE_PERMISSION = 4;
    public static String TAG = "BaseRecordTask";
    /**
     * Built during class initialization, so the instance-field initializers run here too; the
     * TelephonyManager lookup below needs the plugin context to be available when this class first
     * loads.
     */
    private static final BaseRecordTask instance = new BaseRecordTask();
    /**
     * -1 matches none of the AUTH_* constants and means no auth attempt has finished; later it
     * holds the last result written by authRecord.
     */
    private int authType = -1;
    private Context mContext;
    private RecordAgent mRecordAgent;

    /**
     * Cache used by createRecordTask so that every caller gets the same RecordTask, even after
     * cleanRecordTask clears mRecordTask.
     */
    private RecordTask recordTaskTmp;

    private volatile RecordTask mRecordTask;

    /**
     * Volatile so the proxy's callbacks, which may arrive on other threads, see the listener set
     * by the latest startRecord.
     */
    private volatile RecordTask.RecordAgentListener mRecordAgentListener;

    public RecordMode getCurRecordMode() {
        return RecordMode.curMode;
    }

    /**
     * Supplies the output path and a setup step; when it is null, startRecord fails at once with
     * -10016.
     */
    BaseRecorderInterface mBaseRecorderInterface;

    private volatile boolean mRegisted;

    public static BaseRecordTask getInstance() {
        return instance;
    }

    public void init(Context context, BaseRecorderInterface recoder) {
        mContext = context;
        setBaseRecorderInterface(recoder);
    }

    /**
     * 主动广播录制状态通知
     */
    public void broadcastConnectEvent(int reason, Object... obj) {
        // Subscribers match on the source name "RecorderStatusNotify"; reason and the optional
        // payload pass through unchanged.
        EventCenter.getInstance().notify(new EventSource("RecorderStatusNotify"), reason, Event.EventRank.NORMAL, obj);
    }

    public void broadcastRedDotEvent(int reason) {
        EventCenter.getInstance().notify(new EventSource("redDotNotify"), reason, Event.EventRank.NORMAL);
    }

    public void broadcastLocalVideoEvent(int reason) {
        EventCenter.getInstance().notify(new EventSource("localVideoNotify"), reason, Event.EventRank.NORMAL);
    }

    public interface AuthRecordCallback {
        /**
         * @param state 授权状态，取值见 AUTH_* 常量
         */
        void getAuthState(int state);
    }

    /**
     * Once an earlier attempt has succeeded, a non-null callback gets AUTH_SUCCESS at once with no
     * new check; with a null callback the full check runs again. On other paths the callback is
     * called later from the permission listener. The lock covers only the synchronous part of this
     * method and is the same monitor that startRecordInner takes.
     */
    public synchronized void authRecord(final AuthRecordCallback mAuthRecordCallback) {
        if (mAuthRecordCallback != null && authType == AUTH_SUCCESS) {
            mAuthRecordCallback.getAuthState(authType);
            return;
        }

        PermissionUtil.checkSystemPermission(mContext, new PermissionUtil.OnCheckRuntimePermissionListener() {
            @Override
            public void onResult(PermissionUtil.PermissionResult[] results) {
                // If any result reports WRITE_EXTERNAL_STORAGE as missing, the caller gets
                // AUTH_NO_STORAGE_PERMISSION and the method stops here; authType keeps its
                // previous value.
                for (PermissionUtil.PermissionResult result : results) {
                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(result.permission) && !result.hasPermission) {
                        LogUtil.e(TAG, "not support to write external storage !");
                        if (mAuthRecordCallback != null) {
                            mAuthRecordCallback.getAuthState(AUTH_NO_STORAGE_PERMISSION);
                        }
                        return;
                    }
                }
                LogUtil.d(TAG, "init RecorderAgent before!");
                if (mRecordAgent == null) {
                    initAgent();
                }
                if (mRecordAgent != null) {
                    // Agent init may be slow or throw, so it runs on a worker thread and the
                    // result is posted back to the main thread.
                    ThreadPool.runOnNonUIThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mRecordAgent.init(mContext);
                                // The phone-state receiver is registered only when init did not
                                // throw, so call interruption is active only after a successful
                                // auth.
                                registerPhoneStateBroadcast();
                                authType = AUTH_SUCCESS;
                            } catch (StorageSpaceNotEnoughException e) {
                                authType = AUTH_NOT_SPACE;
                            } catch (UnsatisfiedLinkException e) {
                                authType = AUTH_NOT_SUPPORT;
                            } finally {
                                QMiCommon.runOnMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mAuthRecordCallback != null) {
                                            LogUtil.d(TAG, "mAuthRecordCallback=" + authType);
                                            mAuthRecordCallback.getAuthState(authType);
                                        }
                                    }
                                });
                            }
                        }
                    });
                } else {
                    // Reached when initAgent found no suitable agent, for example below Lollipop
                    // with an engine that none of the checks accept.
                    LogUtil.e(TAG, "not support to record : model:" + Build.MODEL);
                    authType = AUTH_NOT_SUPPORT;
                    if (mAuthRecordCallback != null) {
                        LogUtil.d(TAG, "mRecordAgent is null mAuthRecordCallback=" + authType);
                        mAuthRecordCallback.getAuthState(authType);
                    }
                }
            }
        });
    }

    /**
     * Branch order decides the agent. Lollipop and above always gets the system agent. Below that,
     * Unity (version 9 or later) is checked first, then cocos2dx (15 or later), then the NP engine
     * (9 or later). For example, version 12 running cocos2dx falls through to the NP check. The
     * record info is saved to "agent-info" on every path.
     */
    public void initAgent() {
        QMiApi api = QMiApi.getInstance(mContext);
        String recordInfo = MediaInfo.getRecordInfo(api, VersionCodeInfo.currentVersion, true);
        if (mRecordAgent == null) {
            if (Application.isLOLLIPOPAboveVersion()) {
                mRecordAgent = new SystemRecordAgent();
                IOUtils.saveFile(mContext, "agent-info", recordInfo.toString());
                return;
            } else if (VersionCodeInfo.currentVersion >= 9 && api.isUnity3d()) {
                LogUtil.i(TAG, "use sdk record(u3d) mode " + recordInfo.toString());
                // The argument differs per engine branch: 0 for the one logged as u3d, 1 for
                // cocos2dx and 2 for np.
                mRecordAgent = new SdkRecordAgent(0);
            } else if (VersionCodeInfo.currentVersion >= 15 && MediaInfo.isSupportCocos2dx(mContext, QMiApi.getGameEngineType())) {
                LogUtil.i(TAG, "use sdk record(cocos2dx) mode " + recordInfo.toString());
                mRecordAgent = new SdkRecordAgent(1);
            } else if (VersionCodeInfo.currentVersion >= 9 && MediaInfo.isSupportNPEngine(QMiApi.getGameEngineType())) {
                LogUtil.i(TAG, "use sdk record(np) mode " + recordInfo.toString());
                mRecordAgent = new SdkRecordAgent(2);
            } else {
                LogUtil.e(TAG, "Unexpected recorderAgent type!");
            }
        } else {
            LogUtil.d(TAG, "mRecordAgent DebugUtil is not null ");
        }
        IOUtils.saveFile(mContext, "agent-info", recordInfo.toString());
    }

    public RecordAgent getRecordAgent() {
        return mRecordAgent;
    }

    public int getAuthType() {
        return authType;
    }

    /**
     * Fixed forwarder handed to the task. Each callback reads the volatile listener at call time,
     * so a later startRecord redirects events already in flight, and events arriving while no
     * listener is set are dropped.
     */
    private final RecordTask.RecordAgentListener mRecordAgentListenerProxy = new RecordTask.RecordAgentListener() {

        @Override
        public void onStartRecordSuccess(int state) {
            if (mRecordAgentListener != null) {
                mRecordAgentListener.onStartRecordSuccess(state);
            }
        }

        @Override
        public void onStartRecordFail(int value1,int value2) {
            if (mRecordAgentListener != null) {
                mRecordAgentListener.onStartRecordFail(value1,value2);
            }
        }

        @Override
        public void onLowStorageSpace(int state) {
            if (mRecordAgentListener != null) {
                mRecordAgentListener.onLowStorageSpace(state);
            }
        }

        @Override
        public void onStorageSpaceNotEnough(int state) {
            if (mRecordAgentListener != null) {
                mRecordAgentListener.onStorageSpaceNotEnough(state);
            }
        }

        @Override
        public void onAuthSuccess() {
            if (mRecordAgentListener != null) {
                mRecordAgentListener.onAuthSuccess();
            }
        }

        @Override
        public void onRecordSuccess(String filepath, int value1, int vlaue2) {
            if (mRecordAgentListener != null) {
                mRecordAgentListener.onRecordSuccess(filepath, value1, vlaue2);
            }
        }

        @Override
        public void onRecordFailed(int state) {
            if (mRecordAgentListener != null) {
                mRecordAgentListener.onRecordFailed(state);
            }
        }

        @Override
        public void onAudioFail() {
            if (mRecordAgentListener != null) {
                mRecordAgentListener.onAudioFail();
            }
        }

        @Override
        public void onCutSuccess(String filepath) {
            if (mRecordAgentListener != null) {
                mRecordAgentListener.onCutSuccess(filepath);
            }
        }

        @Override
        public void onCutSuccess(String[] filepathArray) {
            if (mRecordAgentListener != null) {
                mRecordAgentListener.onCutSuccess(filepathArray);
            }
        }

        @Override
        public void onCutFail(String filepath, int value) {
            if (mRecordAgentListener != null) {
                mRecordAgentListener.onCutFail(filepath, value);
            }
        }

        @Override
        public void onRecordStateUpdate(int oldValue, int value) {
            if (mRecordAgentListener != null) {
                mRecordAgentListener.onRecordStateUpdate(oldValue, value);
            }
        }
    };

    /**
     * 获取复用的RecordTask，并设置其监听器
     */
    public RecordTask createRecordTask(RecordTask.RecordAgentListener listenr) {
        // Returns null until initAgent has produced an agent, so no task can be built before auth.
        RecordAgent agent = getRecordAgent();
        if (agent == null) {
            return null;
        }
        if (recordTaskTmp == null) {
            recordTaskTmp = new RecordTask(agent);
        }
        // The listener is replaced on every call, so the latest caller receives the shared task's
        // events.
        recordTaskTmp.setRecordAgentListener(listenr);
        return recordTaskTmp;
    }

    public void pauseRecord() {
        if (mRecordTask != null) {
            mRecordTask.pauseRecord();
        }
    }

    public void resumeRecord() {
        if (mRecordTask != null) {
            mRecordTask.resumeRecord();
        }
    }

    /**
     * The listener is stored before any check so that the proxy can report even the early -10016
     * failures to it.
     */
    public void startRecord(RecordTask.RecordAgentListener startCallBack,RecordMode mode) {
        mRecordAgentListener = startCallBack;

        if (mBaseRecorderInterface == null) {
            mRecordAgentListenerProxy.onStartRecordFail(-10016, -10016);
            return;
        }
        // A repeated setting skips auth and the initRecorder call and restarts the existing task
        // on the current path; nothing happens if no task exists yet.
        if (RecordMode.isRepeatSet()) {
            LogUtil.i(TAG, "reStartRecord mode: " + mode);
            reStartRecord(mBaseRecorderInterface.getVideoFilePath());
            return;
        }

        if (mBaseRecorderInterface.initRecorder()) {
            // Auth may finish asynchronously, so the actual start happens in the callback, not
            // before this method returns.
            authRecord(new AuthRecordCallback() {
                @Override
                public void getAuthState(int state) {
                    LogUtil.i(TAG, "getAuthState is " + state);
                    startRecordInner(state, mRecordAgentListenerProxy);
                }
            });
            return;
        } else {
            mRecordAgentListenerProxy.onStartRecordFail(-10016, -10016);
            return;
        }
    }

    /**
     * Any non-success state is first reported as failure -10017; the switch then adds UI feedback.
     * AUTH_NOT_ROOT and AUTH_NO_STORAGE_PERMISSION add nothing beyond that report.
     */
    private void startRecordInner(int state, RecordTask.RecordAgentListener startCallBack) {
        if (state != AUTH_SUCCESS) {
            startCallBack.onStartRecordFail(-10017, -10017);
        }
        switch (state) {
            case BaseRecordTask.AUTH_SUCCESS:
                // Takes the same monitor as authRecord so that task creation and start do not
                // interleave with an auth check in progress.
                synchronized (this) {
                    startRecordReally(startCallBack);
                }
                break;
            case BaseRecordTask.AUTH_NOT_ROOT:

                break;
            case BaseRecordTask.AUTH_NOT_SPACE:
                SrpUIController.getInstance().showSpaceNotEnoughWarningOnInit();
                break;
            case BaseRecordTask.AUTH_NOT_SUPPORT:
                SrpUIController.getInstance().showUISRPToast(mContext.getResources().getString(R.string.not_support_to_record), 2500);
                break;
            default:
                break;
        }
    }

    private void startRecordReally(RecordTask.RecordAgentListener startCallBack) {
        // The task is created once and then kept; the listener passed here is the proxy, which
        // routes events to mRecordAgentListener.
        if (mRecordTask == null) {
            mRecordTask = createRecordTask(startCallBack);
        }
        String filepath = mBaseRecorderInterface.getVideoFilePath();
        LogUtil.i(TAG, "sourceVideoFilePath : " + filepath);
        if (mRecordTask != null) {
            mRecordTask.startRecord(filepath);
        }
    }

    private void reStartRecord(String filepath) {
        if (mRecordTask != null) {
            mRecordTask.startRecord(filepath);
        }
    }

    public void stopRecord(RecordMode mode) {
        // A stop for a different mode than the current one is ignored; if no current mode is set,
        // any mode's stop goes through.
        if (getCurRecordMode() != null && getCurRecordMode() != mode) {
            return;
        }
        if (mRecordTask != null) {
            mRecordTask.stopRecrod();
        }
    }

    /**
     * Stops the task and clears the reference; the next start gets the cached recordTaskTmp back
     * from createRecordTask, not a new instance.
     */
    public void cleanRecordTask() {
        if (mRecordTask != null) {
            mRecordTask.stopRecrod();
        }
        mRecordTask = null;
    }

    public RecordTask getRecordTask() {
        return mRecordTask;
    }

    public boolean isRecording() {
        RecordTask task = getRecordTask();
        if (task != null) {
            return task.isRecording();
        }
        return false;
    }

    public boolean isRecordStart() {
        RecordTask task = getRecordTask();
        if (task != null) {
            return task.isStarted();
        }
        return false;
    }

    /**
     * True only when the given mode equals the current mode and the task reports that it is
     * recording; a null on either side gives false.
     */
    public boolean isRecordStart(RecordMode mode) {
        if (mode != null && getCurRecordMode() != null && mode.equals(getCurRecordMode()) && isRecording()) {
            return true;
        }
        return false;
    }


    public void setBaseRecorderInterface(BaseRecorderInterface mBaseRecorderInterface) {
        this.mBaseRecorderInterface = mBaseRecorderInterface;
    }

    private TelephonyManager mTelephonyManager = (TelephonyManager) QMiCommon.getPluginContext().getSystemService(Context.TELEPHONY_SERVICE);

    private int getCallState() {
        return mTelephonyManager.getCallState();
    }

    /**
     * The flag limits registration to one receiver, however many times auth succeeds.
     */
    private void registerPhoneStateBroadcast() {
        if (!mRegisted) {
            IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            mContext.registerReceiver(new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // The intent's extras are ignored; the current state is read back from
                    // TelephonyManager.
                    onCallStateChange(getCallState());
                }

            }, filter);
            mRegisted = true;
        }
    }

    /**
     * 来电响铃时停止所有录制
     */
    private void onCallStateChange(int curState) {
        LogUtil.i(TAG, "phoneState:" + curState);
        // Only the ringing state acts; idle and off-hook changes are just logged.
        if (curState == TelephonyManager.CALL_STATE_RINGING) {
            RecorderManager.getInstance().stopAllRecord(5);
        }

    }

    /**
     * Package-private contract for the recorder owner: initRecorder returns false to make
     * startRecord fail with -10016, and getVideoFilePath gives the path for each start and
     * restart.
     */
    interface BaseRecorderInterface {
        String getVideoFilePath();

        boolean initRecorder();
    }

}
