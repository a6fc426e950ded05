/*
 * Process-wide coordinator for screen recording. It picks a RecordAgent suited to the device,
 * authorizes it on a worker thread and owns the single RecordTask. Callers must call init with a
 * preparer before startRecord. startRecord stores the caller's callback, which callbackProxy
 * forwards every task event to, then checks canRecord and requests authorization; handleAuthState
 * starts the task on success. After a successful authorization a broadcast receiver watches phone
 * state, and status changes are posted through EventCenter.
 */
package com.tencent.qqgamemi.srp.agent;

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
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.plugin.recording.PluginManager;
import com.tencent.qqgamemi.srp.agent.debug.DebugRecordAgent;
import com.tencent.qqgamemi.srp.agent.sdk.SdkRecordAgent;
import com.tencent.qqgamemi.srp.model.SessionCounter;
import com.tencent.qqgamemi.srp.ui.SrpUiManager;
import com.tencent.qqgamemi.srp.util.PrefUtil;
import com.tencent.qqgamemi.srp.util.ThreadUtil;

public class RecordManager {

    public static String TAG = "BaseRecordTask";
    /**
     * Eagerly created singleton returned by getInstance.
     */
    private static final RecordManager instance = new RecordManager();
    /**
     * The active task. stopRecord clears it, while stopRecordIfMatch leaves it assigned.
     */
    private volatile RecordTask recordTask;

    //录屏回调
    private volatile RecordTask.Callback recordCallback;

    //录制前授权动作
    RecordPreparer preparer;

    private Context context;
    private RecordAgent recordAgent;

    /**
     * Stays -1 until the first authorization, then takes one of the states listed at requestAuth.
     * Once it is 0, later requests with a callback answer at once without re-authorizing.
     */
    private int authState = -1;
 
    private volatile boolean phoneListenerRegistered;

    //录制回调
    private final RecordTask.Callback callbackProxy = new RecordTask.Callback() {
        @Override
        public void onStartRecordSuccess(int code) {
            if (recordCallback != null) {
                recordCallback.onStartRecordSuccess(code);
            }
        }
        @Override
        public void onStartRecordFail(int code, int detailCode) {
            if (recordCallback != null) {
                recordCallback.onStartRecordFail(code, detailCode);
            }
        }
        @Override
        public void onLowStorageSpace(int code) {
            if (recordCallback != null) {
                recordCallback.onLowStorageSpace(code);
            }
        }
        @Override
        public void onStorageSpaceNotEnough(int code) {
            if (recordCallback != null) {
                recordCallback.onStorageSpaceNotEnough(code);
            }
        }
        @Override
        public void onAuthRecording() {
            if (recordCallback != null) {
                recordCallback.onAuthRecording();
            }
        }
        @Override
        public void onRecordSuccess(String tmpFileLoc, int quality, int privacyCode) {
            if (recordCallback != null) {
                recordCallback.onRecordSuccess(tmpFileLoc, quality, privacyCode);
            }
        }
        @Override
        public void onRecordFailed(int code) {
            if (recordCallback != null) {
                recordCallback.onRecordFailed(code);
            }
        }
        @Override
        public void onRecordAudioFail() {
            if (recordCallback != null) {
                recordCallback.onRecordAudioFail();
            }
        }
        @Override
        public void onCutSuccess(String fileLoc) {
            if (recordCallback != null) {
                recordCallback.onCutSuccess(fileLoc);
            }
        }
        @Override
        public void onFilesUpdated(String[] urlList) {
            if (recordCallback != null) {
                recordCallback.onFilesUpdated(urlList);
            }
        }
        @Override
        public void onPartSaved(String fileLoc, int index) {
            if (recordCallback != null) {
                recordCallback.onPartSaved(fileLoc, index);
            }
        }
    };
    
    /**
     * Obtained at construction from the plugin context, not from the context passed to init.
     */
    private TelephonyManager telephonyManager = (TelephonyManager) QMiCommon.getPluginContext().getSystemService(Context.TELEPHONY_SERVICE);

    public QMiCommon.RecordMode getRecordMode() {
        // Reads the global QMiCommon.recordMode, which can be null; callers check for that.
        return QMiCommon.recordMode;
    }

    public static RecordManager getInstance() {
        return instance;
    }

    public void init(Context context, RecordPreparer preparer) {
        this.context = context;
        this.setPreparer(preparer);
    }

    public void notifyRecorderStatus(int what, Object... args) {
        // Posts to the "RecorderStatusNotify" source, with what and args passed through unchanged.
        EventCenter.getInstance().post(new EventSource("RecorderStatusNotify"), what, Event.EventRank.NORMAL, args);
    }

    public void notifyRedDot(int what) {
        EventCenter.getInstance().post(new EventSource("redDotNotify"), what, Event.EventRank.NORMAL);
    }

    // auth states: 0 authorized, 2 not enough storage space, 3 recording not supported
    public synchronized void requestAuth(final AuthCallback callback) {
        // A cached success answers synchronously. With a null callback the check fails, so
        // authorization runs again even when authState is already 0.
        if (callback != null && authState == 0) {
            callback.onAuthResult(authState);
        } else {
            if (recordAgent == null) {
                prepareAgent();
            }
            if (recordAgent != null) {
                // authRecord runs off the caller's thread, and the result goes back on the main
                // thread from finally. Only StorageSpaceNotEnoughException is mapped to a state;
                // after any other exception the callback still receives whatever authState already
                // held.
                ThreadUtil.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            recordAgent.authRecord(context); 
                            // The phone listener is registered only after authRecord returns
                            // without throwing.
                            registerPhoneStateListener();
                            authState = 0;
                        } catch (StorageSpaceNotEnoughException excetpion) {
                            authState = 2;
                        } finally {
                            QMiCommon.runOnMainThread(new Runnable() {
                                public void run() {
                                    if (callback != null) {
                                        LogUtil.i(TAG, "mAuthRecordCallback=" + authState);
                                        callback.onAuthResult(authState);
                                    }
                                }
                            });
                        }
                    }
                });
            } else {
                LogUtil.e(TAG, "not support to record : model:"+ Build.MODEL);
                authState = 3;
                if (callback != null) {
                    LogUtil.i(TAG, "mRecordAgent is null mAuthRecordCallback="+ authState);
                    callback.onAuthResult(authState);
                }
            }
        }
    }

    public void prepareAgent() {
        // On Lollipop or later the agent is always DebugRecordAgent. Earlier releases try, in
        // order: sdkVerCode ≥ 9 with SDK support gives type 0, ≥ 15 with cocos2dx gives 1, ≥ 9
        // with np engine gives 2; otherwise the agent stays null and requestAuth reports 3. For
        // example, version 12 without SDK support skips the cocos2dx branch and tries np.
        PluginManager pluginManager = PluginManager.getInstance(context);
        int sdkVerCode = SessionCounter.count;
        String result = RecordUtil.buildDeviceInfo(pluginManager, sdkVerCode, true);
        if (recordAgent == null) {
            if (QMiCommon.AppInfoHelper.isLollipopOrLater()) {
                recordAgent = new DebugRecordAgent();
                // The Lollipop branch saves agent-info and returns early; every other path saves
                // it at the end, even when an agent already existed.
                PrefUtil.putString(context, "agent-info", result.toString());
                return;
            } else {
                if ((sdkVerCode >= 9) && pluginManager.isSdkSupported()) {
                    LogUtil.d(TAG, "use sdk record(u3d) mode " + result.toString());
                    recordAgent = new SdkRecordAgent(0);
                } else if ((sdkVerCode >= 15) && RecordUtil.isCocos2dxSupported(context, PluginManager.getPluginPath())) {
                    LogUtil.d(TAG, "use sdk record(cocos2dx) mode " + result.toString());
                    recordAgent = new SdkRecordAgent(1);
                } else if (sdkVerCode >= 9 && RecordUtil.isNpEngine(PluginManager.getPluginPath())) {
                    LogUtil.d(TAG, "use sdk record(np) mode " + result.toString());
                    recordAgent = new SdkRecordAgent(2);
                } else {
                    LogUtil.e(TAG, "Unexpected recorderAgent type!");
                }
            }
        } else {
            LogUtil.i(TAG, "mRecordAgent DebugUtil is not null ");
        }
        PrefUtil.putString(context, "agent-info", result.toString());
    }

    public RecordAgent getRecordAgent() {
        return recordAgent;
    }

    /**
     * Reuses one cachedTask across sessions, only swapping its callback; returns null when no
     * agent exists.
     */
    public RecordTask createRecordTask(RecordTask.Callback callback) {
        RecordAgent agent = getRecordAgent();
        if (agent == null) {
            return null;
        }
        if (cachedTask == null) {
            cachedTask = new RecordTask(agent);
        }
        cachedTask.setCallback(callback);
        return cachedTask;
    }

    private RecordTask cachedTask;

    public void startRecord(final RecordTask.Callback callback, final QMiCommon.RecordMode mode) {
        recordCallback = callback;
        if (preparer != null) {
            // When the mode has changed, the space check and authorization are skipped and the
            // existing task restarts with the preparer's path; nothing starts if no task exists
            // yet.
            if (QMiCommon.isRecordModeChanged()) {
                LogUtil.d(TAG, "reStartRecord mode: " + mode);
                startTaskRecord(preparer.getSourceVideoPath());
            } else {
                if (preparer.canRecord()) {
                    requestAuth(new RecordManager.AuthCallback() {
                        @Override
                        public void onAuthResult(int authCode) {
                            LogUtil.d(TAG, "getAuthState is " + authCode);
                            handleAuthState(authCode, callbackProxy);
                        }
                    });
                } else {
                    // -10016 is reported when canRecord refuses or no preparer was set.
                    callbackProxy.onStartRecordFail(-10016, -10016);
                }
            }
        } else {
            callbackProxy.onStartRecordFail(-10016, -10016);
        }
    }

    private void handleAuthState(int authState, RecordTask.Callback callback) {
        // Any non-zero state first reports a -10017 start failure and then shows a toast for that
        // state; unknown states get only the failure.
        if (authState != 0) {
            callback.onStartRecordFail(-10017, -10017);
        }
        switch (authState) {
            case 0:
                // Locks the same monitor as requestAuth, so task creation does not interleave with
                // an authorization request.
                synchronized (RecordManager.this) {
                    startSourceRecord(callback);
                }
                break;
            case 3:
                SrpUiManager.getInstance().showTimedToast(context.getResources().getString(R.string.not_support_to_record),2500);
                break;
            case 2:
                SrpUiManager.getInstance().showSpaceLackCleanToast();
                break;
        }
    }

    private void startSourceRecord(RecordTask.Callback callback) {
        // After stopRecord has cleared the field, createRecordTask hands back the same cachedTask.
        if (recordTask == null) {
            recordTask = createRecordTask(callback);
        }
        String sourceVideoFilePath = preparer.getSourceVideoPath();
        LogUtil.d(TAG, "sourceVideoFilePath : " + sourceVideoFilePath);
        if (recordTask != null) {
            recordTask.start(sourceVideoFilePath);
        }
    }

    private void startTaskRecord(String sourceVideoFilePath) {
        if (recordTask != null) {
            recordTask.start(sourceVideoFilePath);
        }
    }

    public void stopRecordIfMatch(QMiCommon.RecordMode match) {
        // A null mode also counts as a match, and the task stays assigned afterwards.
        if (getRecordMode() == null || getRecordMode() == match) {
            if (recordTask != null) {
                recordTask.stop();
            }
        }
    }

    public void stopRecord() {
        if (recordTask != null) {
            recordTask.stop();
        }
        // Clearing the reference makes the next startSourceRecord fetch the task again through
        // createRecordTask.
        recordTask = null;
    }

    public RecordTask getRecordTask() {
        return recordTask;
    }

    public boolean isRecording() {
        RecordTask task = getRecordTask();
        return task != null && task.isRecording();
    }

    public boolean isTaskRunning() {
        RecordTask task = getRecordTask();
        return task != null && task.isRunning();
    }

    public void setPreparer(RecordPreparer preparer) {
        this.preparer = preparer;
    }

    interface RecordPreparer {
        boolean canRecord();
        String getSourceVideoPath();
    }

    public interface AuthCallback {
        void onAuthResult(int authCode);
    }

    private int getCallState() {
        return telephonyManager.getCallState();
    }

    private void registerPhoneStateListener() {
        // The flag keeps this to a single receiver, however many authorizations succeed.
        if (!phoneListenerRegistered) {
            IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Reads the current call state from TelephonyManager rather than from the
                    // intent extras.
                    onPhoneStateChanged(getCallState());
                }
            }, filter);
            phoneListenerRegistered = true;
        }
    }

    private void onPhoneStateChanged(int state) {
        LogUtil.d(TAG, "phoneState:" + state);
        switch (state) {
            // Only ringing acts, stopping any recording with status 5; other call states are only
            // logged.
            case TelephonyManager.CALL_STATE_RINGING:
                RecorderManager.getInstance().stopAnyRecording(5); //停止录制
                break;
        }
    }

}
