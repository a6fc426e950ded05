/*
 * Coordinates one screen recording at a time: it chooses a RecordAgent by OS level and game
 * engine, authorises it, and drives a single RecordTask. startRecord checks the recorder
 * interface, then either restarts the current task or calls initRecorder and authRecord.
 * Authorisation runs the agent's init on CommonTaskThread and reports back on the main thread to
 * startRecordInner, which creates and starts the task. init(context, interface) must come first,
 * because mContext and the interface are used on every path. Task events pass through a proxy
 * listener, so each startRecord can swap the caller's listener without rebinding the task.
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
import com.tencent.qqgamemi.plugin.api.QMiApi;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.agent.sdk.SdkRecordAgent;
import com.tencent.qqgamemi.srp.agent.system.SystemRecordAgent;
import com.tencent.qqgamemi.srp.model.EventConst;
import com.tencent.qqgamemi.srp.model.PluginConstant;
import com.tencent.qqgamemi.srp.ui.SrpUIController;
import com.tencent.qqgamemi.srp.util.CommonTaskThread;
import com.tencent.qqgamemi.srp.util.IOUtils;
import com.tencent.qqgamemi.srp.media.record.task.RecordTask;

public class BaseRecordTask {
    public static String TAG = "BaseRecordTask";

    /**
     * 0：授权成功 1:root未拿到 2:磁盘空间不足 3：机型不支持
     */
    public static final int AUTH_SUCCESS = 0;
    public static final int AUTH_NOT_ROOT = 1;
    public static final int AUTH_NOT_SPACE = 2;
    public static final int AUTH_NOT_SUPPORT = 3;

    private static final BaseRecordTask instance = new BaseRecordTask();
    /**
     * Stays -1 until the first authorisation finishes. It is written on CommonTaskThread and read
     * by the main-thread callback.
     */
    private int authType = -1;
    /**
     * Set only after the phone receiver is registered, so it is registered once at most.
     */
    private volatile boolean mRegisted;


    /**
     * Reads the shared static mode in QMiCommon; null means no mode is set.
     */
    public QMiCommon.RecordMode getCurRecordMode(){
        return QMiCommon.curRecordMode;
    }

    /**
     * RecordAgent是录制的代理，由它去真正执行创建和释放录制的操作。
     */
    private RecordAgent mRecordAgent;
    /**
     * Set by init. initAgent, the authorisation worker and the phone receiver all use it, so init
     * must run before them.
     */
    private Context mContext;

    public static BaseRecordTask getInstance(){
        return instance;
    }

    public void init(Context context,BaseRecorderInterface basePresenter){
        // Must precede startRecord; with no interface set, startRecord reports START_INIT_FAIL at
        // once.
        mContext = context;
        setBaseRecorderInterface(basePresenter);
    }


    public void broadcastConnectEvent(int eventID, Object... data) {
        // Each broadcast creates a new EventSource with a fixed name and passes the event id and
        // data to EventCenter at NORMAL rank.
        EventSource source = new EventSource("RecorderStatusNotify");
        EventCenter.getInstance().notify(source, eventID, Event.EventRank.NORMAL, data);
    }

    public void broadcastRedDotEvent(int eventID) {
        EventSource source = new EventSource("redDotNotify");
        EventCenter.getInstance().notify(source, eventID, Event.EventRank.NORMAL);
    }

    public void broadcastLocalVideoEvent(int eventID) {
        EventSource source = new EventSource("localVideoNotify");
        EventCenter.getInstance().notify(source, eventID, Event.EventRank.NORMAL);
    }

    /**
     * 是否支持录制
     */
    public synchronized void authRecord(final AuthRecordCallback mAuthRecordCallback) {

        // Once authorisation has succeeded, the callback gets the result synchronously and the
        // agent is not initialised again.
        if (mAuthRecordCallback != null && authType == AUTH_SUCCESS) {
            //已经授权成功了
            mAuthRecordCallback.getAuthState(authType);
        } else {

            // The agent is chosen lazily here, and initAgent can leave it null.
            if (mRecordAgent == null) {
                initAgent();
            }
            if (mRecordAgent != null) {

                // The agent's init runs on CommonTaskThread. In this branch the callback always
                // reaches the main thread through runOnMain.
                CommonTaskThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mRecordAgent.init(mContext);
                            // 注册电话广播,在初始化后进行注册
                            registerPhoneStateBroadcast();
                            authType = AUTH_SUCCESS;

                        } catch (StorageSpaceNotEnoughException e) {
                            authType = AUTH_NOT_SPACE;
                        } finally {
                            // 回调结果
                            QMiCommon.runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    if (mAuthRecordCallback != null) {
                                        LogUtil.d(TAG,"mAuthRecordCallback="+authType);
                                        mAuthRecordCallback.getAuthState(authType);
                                    }
                                }
                            });
                        }
                    }
                });
            } else {
                //机型不支持
                LogUtil.e(TAG, "not support to record : model:" + Build.MODEL);
                // The agent stays null, so each later call tries initAgent again and reports
                // NOT_SUPPORT synchronously on the caller's thread.
                authType = AUTH_NOT_SUPPORT;

                if (mAuthRecordCallback != null) {
                    LogUtil.d(TAG,"mRecordAgent is null mAuthRecordCallback="+authType);
                    mAuthRecordCallback.getAuthState(authType);
                }
            }
        }
    }

    public void initAgent() {
        QMiApi mApi = QMiApi.getInstance(mContext);
        int pluginPlatformVersion = PluginConstant.currentVersion;
        String debugInfo = RecordUtil.getRecordInfo(mApi, pluginPlatformVersion, true);


        if (mRecordAgent == null) {
            // From Lollipop up, SystemRecordAgent is always used whatever the engine, and the
            // method returns after saving the debug info.
            if (QMiCommon.Application.isLOLLIPOPAboveVersion()) {

                mRecordAgent = new SystemRecordAgent();
                IOUtils.saveFile(mContext, "agent-info", debugInfo.toString());
                return;
            }

            // The checks run in order and the first match wins: Unity3D needs platform version 9
            // or more, cocos2dx 15 or more, NP 9 or more. For example, version 12 with a cocos2dx
            // engine skips the cocos2dx branch and falls through to the NP check.
            if (pluginPlatformVersion >= 9 && mApi.isUnity3d()) {
                LogUtil.i(TAG, "use sdk record(u3d) mode "+debugInfo.toString());
                mRecordAgent = new SdkRecordAgent(SdkRecordAgent.GAME_ENGINE_TYPE_U3D);
            }
            else if (pluginPlatformVersion >= 15 && RecordUtil.isSupportCocos2dx(mContext, QMiApi.getGameEngineType())) {
                LogUtil.i(TAG, "use sdk record(cocos2dx) mode "+debugInfo.toString());
                mRecordAgent = new SdkRecordAgent(SdkRecordAgent.GAME_ENGINE_TYPE_COCOS2DX);
            }

            else if (pluginPlatformVersion >= 9 && RecordUtil.isSupportNPEngine(QMiApi.getGameEngineType())) {
                LogUtil.i(TAG, "use sdk record(np) mode "+debugInfo.toString());
                mRecordAgent = new SdkRecordAgent(SdkRecordAgent.GAME_ENGINE_TYPE_NP);
            }
            else {
                // Leaves the agent null, which authRecord turns into AUTH_NOT_SUPPORT.
                LogUtil.e(TAG, "Unexpected recorderAgent type!");
            }
        } else {
            LogUtil.d(TAG, "mRecordAgent DebugUtil is not null ");
        }

        // The debug info is saved under "agent-info" on every path that reaches here, including
        // when no agent was chosen.
        IOUtils.saveFile(mContext, "agent-info", debugInfo.toString());
    }

    public RecordAgent getRecordAgent() {
        return mRecordAgent;
    }

    public int getAuthType() {
        return authType;
    }

    /**
     * create a new record task
     *
     * @return
     */
    public RecordTask createRecordTask(RecordTask.RecordAgentListener listenter) {
        RecordAgent recordAgent = getRecordAgent();
        // Returns null when there is no agent.
        if (recordAgent == null) {
            return null;
        }
        // One RecordTask is cached and reused across calls; only its listener is replaced.
        if(recordTaskTmp == null){
            recordTaskTmp = new RecordTask(recordAgent);
        }
        recordTaskTmp.setRecordAgentListener(listenter);


        return recordTaskTmp;
    }


    public void pauseRecord() {
        // Does nothing before a task exists; resumeRecord behaves the same way.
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
     * Start to record
     *
     * @param listener
     * @param mode
     */
    public void startRecord(RecordTask.RecordAgentListener listener, QMiCommon.RecordMode mode) {
        // Stored before any check, so failures reported through the proxy below reach this
        // listener.
        this.mRecordAgentListener = listener;
        if(mBaseRecorderInterface == null){
            this.mRecordAgentListenerProxy.onStartRecordFail(EventConst.StatusCode.STATUS_VALUE_START_INIT_FAIL,EventConst.StatusCode.STATUS_VALUE_START_INIT_FAIL);
            return;
        }

        // For a repeated mode, init and authorisation are skipped and the current task restarts
        // with the interface's file path. Nothing happens if no task exists yet.
        if(QMiCommon.isRepeatSetRecordMode()){

            LogUtil.i(TAG, "reStartRecord mode: " + mode);
            reStartRecord(mBaseRecorderInterface.getVideoFilePath());
            return;
        }else{
            // initRecorder must succeed before authorisation; if it fails, START_INIT_FAIL is
            // reported as both codes.
            boolean isInitSuccess = mBaseRecorderInterface.initRecorder();

            if(isInitSuccess){
                authRecord(new AuthRecordCallback() {
                    @Override
                    public void getAuthState(int state) {
                        LogUtil.i(TAG, "getAuthState is "+state);
                        // Passes the proxy rather than the raw listener, so events follow
                        // whichever listener the latest startRecord set.
                        startRecordInner(state,mRecordAgentListenerProxy);
                    }
                });
            }else{
                this.mRecordAgentListenerProxy.onStartRecordFail(EventConst.StatusCode.STATUS_VALUE_START_INIT_FAIL,EventConst.StatusCode.STATUS_VALUE_START_INIT_FAIL);
            }

        }

    }

    private void startRecordInner(int state,RecordTask.RecordAgentListener listener){

        // Every non-success state first reports -10017. The switch then shows a warning for the
        // space and support cases; AUTH_NOT_ROOT gets only the failure report.
        if(state != BaseRecordTask.AUTH_SUCCESS){
            listener.onStartRecordFail(-10017, -10017);
        }
        switch (state) {

            case BaseRecordTask.AUTH_SUCCESS:
                // Takes the same lock as authRecord, so task creation never overlaps an authRecord
                // call.
                synchronized (BaseRecordTask.this) {
                    startRecordReally(listener);
                }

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

    private void startRecordReally(RecordTask.RecordAgentListener listener){

        // A task is only created when none is current. After cleanRecordTask clears it,
        // createRecordTask hands back the cached instance.
        if(mRecordTask == null){
            mRecordTask = this.createRecordTask(listener);
        }
        String sourceVideoFilePath = mBaseRecorderInterface.getVideoFilePath();
        LogUtil.i(TAG, "sourceVideoFilePath : " + sourceVideoFilePath);

        // The task is null when there is no agent, and then nothing starts.
        if(mRecordTask != null){
            mRecordTask.startRecord(sourceVideoFilePath);
        }
    }

    private void reStartRecord(String sourceVideoFilePath){
        if(mRecordTask != null){
            mRecordTask.startRecord(sourceVideoFilePath);
        }
    }

    public void stopRecord(QMiCommon.RecordMode recordMode){
        RecordTask task = getRecordTask();
        // A stop for a mode other than the current one is ignored. When no mode is set, a stop for
        // any mode goes through.
        if(getCurRecordMode() != null && getCurRecordMode() != recordMode){
            return;
        }
        if(task != null){
            task.stopRecrod();
        }

    }

    /**
     * The caller's listener, replaced on each startRecord and read by the proxy from the task's
     * callbacks.
     */
    private volatile RecordTask.RecordAgentListener mRecordAgentListener;
    private volatile RecordTask mRecordTask;
    /**
     * Keeps the instance built by createRecordTask after mRecordTask is cleared, so the same task
     * object comes back.
     */
    private RecordTask recordTaskTmp;
    /**
     * Every callback null-checks the current listener and forwards its arguments unchanged.
     */
    private final RecordTask.RecordAgentListener mRecordAgentListenerProxy = new RecordTask.RecordAgentListener() {
        @Override
        public void onStartRecordSuccess(int videoQuality) {
            if(mRecordAgentListener!=null){
                mRecordAgentListener.onStartRecordSuccess(videoQuality);
            }
        }

        @Override
        public void onStartRecordFail(int errCode, int errorMessage) {
            if(mRecordAgentListener!=null){
                mRecordAgentListener.onStartRecordFail(errCode,errorMessage);
            }
        }

        @Override
        public void onLowStorageSpace(int availableSpace) {
            if(mRecordAgentListener!=null){
                mRecordAgentListener.onLowStorageSpace(availableSpace);
            }
        }

        @Override
        public void onStorageSpaceNotEnough(int requestSpace) {
            if(mRecordAgentListener!=null){
                mRecordAgentListener.onStorageSpaceNotEnough(requestSpace);
            }
        }

        @Override
        public void onAuthSuccess() {
            if(mRecordAgentListener!=null){
                mRecordAgentListener.onAuthSuccess();
            }
        }

        @Override
        public void onRecordSuccess(String output, int videoQuality, int audioQuality) {
            if(mRecordAgentListener!=null){
                mRecordAgentListener.onRecordSuccess(output,videoQuality,audioQuality);
            }
        }

        @Override
        public void onRecordFailed(int errCode) {
            if(mRecordAgentListener!=null){
                mRecordAgentListener.onRecordFailed(errCode);
            }
        }

        @Override
        public void onAudioFail() {
            if(mRecordAgentListener!=null){
                mRecordAgentListener.onAudioFail();
            }
        }

        @Override
        public void onCutSuccess(String output) {
            if(mRecordAgentListener!=null){
                mRecordAgentListener.onCutSuccess(output);
            }
        }

        @Override
        public void onCutSuccess(String[] output) {
            if(mRecordAgentListener!=null){
                mRecordAgentListener.onCutSuccess(output);
            }
        }

        @Override
        public void onCutFail(String input, int errCode) {
            if(mRecordAgentListener!=null){
                mRecordAgentListener.onCutFail(input,errCode);
            }
        }

        @Override
        public void onRecordStateUpdate(int state, int stateValue) {
            if(mRecordAgentListener!=null){
                mRecordAgentListener.onRecordStateUpdate(state,stateValue);
            }
        }
    };
    public void cleanRecordTask(){
          // Stops the task before clearing the reference; the cached recordTaskTmp keeps the
          // instance.
          if(mRecordTask != null ){
              mRecordTask.stopRecrod();
          }
        mRecordTask = null;
    }


    public RecordTask getRecordTask() {
        return mRecordTask;
    }

    public boolean isRecording() {
        RecordTask task = getRecordTask();

        return task != null && task.isRecording();
    }

    public boolean isRecordStart() {
        RecordTask task = getRecordTask();

        return task != null && task.isStarted();
    }

    public boolean isRecordStart(QMiCommon.RecordMode recordMode) {
        // True only when the given mode equals the current mode and the task is recording.
        return  recordMode != null
                && getCurRecordMode() != null && recordMode.equals(getCurRecordMode())
                && isRecording();
    }

    BaseRecorderInterface mBaseRecorderInterface;
    /**
     * Supplies the output file path and prepares the recorder; startRecord needs both.
     */
    interface BaseRecorderInterface {
        String getVideoFilePath();
        boolean initRecorder();
    }

    public void setBaseRecorderInterface(
            BaseRecorderInterface mBaseRecorderInterface)
    {
        this.mBaseRecorderInterface = mBaseRecorderInterface;
    }

    /**
     * 授权回调
     */
    public interface AuthRecordCallback {
        /**
         * 0：授权成功 1:root未拿到 2:磁盘空间不足 3：机型不支持
         * @param state
         */
        void getAuthState(int state);
    }

    /**
     * Initialised with the plugin context when the singleton is built at class load.
     */
    private TelephonyManager mTelephonyManager = (TelephonyManager) QMiCommon.getPluginContext()
            .getSystemService(Context.TELEPHONY_SERVICE);

    private int getCallState() {
        return this.mTelephonyManager.getCallState();
    }

    private void registerPhoneStateBroadcast() {
        if (mRegisted) {
            return;
        }

        IntentFilter intentFilter = new IntentFilter("android.intent.action.PHONE_STATE");
        // The receiver is anonymous and no reference to it is kept.
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The call state is read from TelephonyManager rather than from the intent's
                // extras.
                onCallStateChange(getCallState());
            }
        }, intentFilter);
        mRegisted = true;
    }

    private void onCallStateChange(int phoneState) {
        LogUtil.i(TAG, "phoneState:" + phoneState);
        switch (phoneState) {
            // Only ringing stops the recordings; every other state is logged and ignored.
            case TelephonyManager.CALL_STATE_RINGING:

                // 来电状态，即将保存录制结果
                RecorderManager.getInstance().stopAllRecord(5);
                break;
            default:
                break;
        }
    }
}
