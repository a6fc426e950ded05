/*
 * Singleton that owns the record agent and the current RecordTask, and routes their events to
 * whichever listener startRecord last set. A caller calls init() with a context and a
 * RecordPreparer, then startRecord(). In restart mode that call goes straight to cutVideo;
 * otherwise it runs canRecord, then requestAuth. requestAuth asks for permissions, creates the
 * agent, starts it on a thread pool and posts the result code to the main thread, and
 * handleAuthState either starts the task or shows a toast. Once the agent starts, a phone-state
 * receiver is registered, and an incoming call stops all recording.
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
import com.tencent.component.event.EventBus;
import com.tencent.component.event.EventSource;
import com.tencent.component.utils.logging.Logger;
import com.tencent.component.utils.thread.ThreadPool;
import com.tencent.qqgamemi.AppUtils;
import com.tencent.qqgamemi.plugin.PluginCommon;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.plugin.engine.QMiApi;
import com.tencent.qqgamemi.srp.agent.sdk.SdkRecordAgent;
import com.tencent.qqgamemi.srp.agent.system.SystemRecordAgent;
import com.tencent.qqgamemi.srp.media.record.config.RecordMode;
import com.tencent.qqgamemi.srp.ui.SrpUIManager;
import com.tencent.qqgamemi.srp.util.PermissionUtil;

/**
 * 录制任务管理器单例
 */
public class RecordTaskManager {

    /**
     * Log tag used by this class.
     */
    public static String TAG = "BaseRecordTask";

    /**
     * Strategy that startRecord uses before recording: canRecord may veto the start, and
     * getRecordPath gives the source path handed to the task.
     */
    interface RecordPreparer
    {
        /** 检查录屏条件 */
        boolean canRecord();
        /** 获取视频录制存放地址 */
        String getRecordPath();
    }

    /**
     * Receives the auth code: 0 started, 2 storage short, 3 not supported, 4 write permission
     * denied.
     */
    public interface AuthCallback
    {
        public void onAuthResult(int authState);
    }

    private static final RecordTaskManager instance = new RecordTaskManager();
    private Context context;
    /**
     * Set by init; if it is still null, startRecord fails with -10016.
     */
    RecordPreparer recordPreparer;

    /**
     * Listener of the caller now recording; startRecord replaces it, and forwardingCallback reads
     * it on each event.
     */
    private volatile RecordTask.RecordTaskListener callback;
    private volatile RecordTask recordTask;
    /**
     * The RecordTask built by getRecordTask on first use and reused after that, even when
     * stopRecord clears recordTask.
     */
    private RecordTask cachedTask;
    private volatile boolean phoneListenerRegistered;

    /**
     * Last outcome of requestAuth, starting at -1. Once it is 0, later requests skip the
     * permission dialog and succeed at once.
     */
    private int authState = -1;
    
    /**
     * Fixed listener given to the task; each event is passed on to the current callback only when
     * one is set, so the caller can change between recordings.
     */
    private final RecordTask.RecordTaskListener forwardingCallback = new RecordTask.RecordTaskListener()
    {

        @Override
        public void onRecordStart(int taskId)
        {
            if (RecordTaskManager.this.callback != null) {
                callback.onRecordStart(taskId);
            }
        }

        @Override
        public void onRecordError(int taskId, int errCode)
        {
            if (RecordTaskManager.this.callback != null) {
                callback.onRecordError(taskId, errCode);
            }
        }

        @Override
        public void onLowStorageSpace(int taskId)
        {
            if (RecordTaskManager.this.callback != null) {
                callback.onLowStorageSpace(taskId);
            }
        }

        @Override
        public void onStorageSpaceNotEnough(int taskId)
        {
            if (RecordTaskManager.this.callback != null) {
                callback.onStorageSpaceNotEnough(taskId);
            }
        }

        @Override
        public void onAuthRecording()
        {
            if (RecordTaskManager.this.callback != null) {
                callback.onAuthRecording();
            }
        }

        @Override
        public void onRecordSuccess(String filePath, int errCode, int taskId)
        {
            if (RecordTaskManager.this.callback != null) {
                callback.onRecordSuccess(filePath, errCode, taskId);
            }
        }

        @Override
        public void onRecordFailed(int taskId)
        {
            if (RecordTaskManager.this.callback != null) {
                callback.onRecordFailed(taskId);
            }
        }

        @Override
        public void onRecordAudioFailed()
        {
            if (RecordTaskManager.this.callback != null) {
                callback.onRecordAudioFailed();
            }
        }

        @Override
        public void onCutSuccess(String videoInfo)
        {
            if (RecordTaskManager.this.callback != null) {
                callback.onCutSuccess(videoInfo);
            }
        }

        @Override
        public void onSegmentsReady(String[] segments)
        {
            if (RecordTaskManager.this.callback != null) {
                callback.onSegmentsReady(segments);
            }
        }

        @Override
        public void onSegmentProgress(String segmentPath, int progress)
        {
            if (RecordTaskManager.this.callback != null) {
                callback.onSegmentProgress(segmentPath, progress);
            }
        }
    };

    /**
     * Reads the process-wide RecordMode.curMode, which RecordMode.setCurMode updates; it may be
     * null before any mode is set.
     */
    public RecordMode getMode(){
        return RecordMode.curMode;
    }

    public static RecordTaskManager getInstance()
    {
        return instance;
    }

    public void init(Context context, RecordPreparer preparer){
        this.context = context;
        setRecordPreparer(preparer);
    }

    /**
     * Posts an EventBus event from source "RecorderStatusNotify"; nGroupTag is the event code and
     * args travel as its payload.
     */
    public void notifyRecorderStatus(int nGroupTag, Object ... args)
    {
        EventBus.getInstance().send(new EventSource("RecorderStatusNotify"), nGroupTag, Event.EventRank.NORMAL, args);
    }

    public void notifyRedDot(int number)
    {
        EventBus.getInstance().send(new EventSource("redDotNotify"), number, Event.EventRank.NORMAL);
    }

    /**
     * Makes the "not supported" toast appear once for the life of this singleton.
     */
    private boolean notSupportTipShown = false;
    /**
     * 录屏权限申请
     * @param authCallback 录屏权限状态回调
     */
    public synchronized void requestAuth(final AuthCallback authCallback)
    {
        // Fast path when the agent already started: the callback is called at once with 0, on the
        // calling thread, with no dialog.
        if(authCallback!=null&&authState==0){
            authCallback.onAuthResult(authState);
        }else{

            PermissionUtil.PermissionCallback permissionCallback = new PermissionUtil.PermissionCallback()
            {
                @Override
                public void onResult(PermissionUtil.PermissionItem[] items)
                {
                    // Any denied WRITE_EXTERNAL_STORAGE entry ends the request with code 4 before
                    // an agent is created or started.
                    for (PermissionUtil.PermissionItem item : items)
                    {
                        if (item.name == Manifest.permission.WRITE_EXTERNAL_STORAGE && !item.granted)
                        {
                            Logger.e(TAG, "not support to write external storage !");
                            //未给操作存储权限，无法录屏
                            if (authCallback != null)
                            {
                                authCallback.onAuthResult(4);
                            }
                            return;
                        }
                    }
                    //有写外存的权限
                    Logger.d(TAG,"init RecorderAgent before!");
                    // The agent is created on first use; createRecordAgent may leave it null on
                    // devices it cannot serve.
                    if(recordAgent == null){
                    	
                        createRecordAgent();
                    }

                    if (recordAgent != null) {
                        // Starting the agent runs on the thread pool. The finally block posts
                        // authState to the main thread whether start succeeded (0), hit short
                        // storage (2) or hit a link failure (3).
                        ThreadPool.execute(new Runnable()
                        {
                            public void run()
                            {

                                try {
                                    recordAgent.start(context);
                                    // The phone-state receiver is registered only after a
                                    // successful agent start.
                                    registerPhoneStateListener();
                                    authState = 0;
                                } catch (StorageSpaceNotEnoughException e) {
                                    authState = 2;
                                } catch (UnsatisfiedLinkException e){
                                    authState = 3;
                                } finally {
                                    PluginCommon.runOnMainThread(new Runnable()
                                    {
                                        public void run()
                                        {
                                            if (authCallback != null)
                                            {
                                                Logger.d(TAG, "mAuthRecordCallback=" + authState);
                                                authCallback.onAuthResult(authState);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        Logger.e(TAG, "not support to record : model:" + Build.MODEL);
                        // No agent could be made for this device, so code 3 is reported directly
                        // on the current thread.
                        authState = 3;
                        if (authCallback != null)
                        {
                            Logger.d(TAG, "mRecordAgent is null mAuthRecordCallback=" + authState);
                            authCallback.onAuthResult(authState);
                        }
                    }
                }};
            // The dialog's result drives everything above; nothing is started until onResult runs.
            PermissionUtil.showPermissionDialog(context, permissionCallback);
        }
    }

    /**
     * Lollipop and later get SystemRecordAgent. Older systems get SdkRecordAgent only when the
     * plugin flag is at least 9 and QMiApi reports SDK support; otherwise recordAgent stays null.
     * An agent that already exists is never replaced.
     */
    public void createRecordAgent()
    {
        QMiApi qmiApi = QMiApi.getInstance(context);

        int curPluginFlag = PluginCommon.VideoBus.flag;

        if(recordAgent == null){
            if(AppUtils.isLollipopOrLater()){
                recordAgent = new SystemRecordAgent();
            }else if(curPluginFlag >= 9 && qmiApi.isSdkSupported()){
                recordAgent = new SdkRecordAgent(0);
            }else{
                Logger.e(TAG,"Unexpected recorderAgent type!");
            }
        }else{
            Logger.d(TAG,"mRecordAgent DebugUtil is not null ");
        }
    }

    /**
     * Shared by every RecordTask this manager builds; null until createRecordAgent succeeds.
     */
    private BaseRecordTask recordAgent;
    public BaseRecordTask getRecordAgent()
    {
        return recordAgent;
    }

    /**
     * 获取录屏任务，首次调用时创建
     * @return RecordTask 录屏任务对象，无录屏代理时为null
     */
    public RecordTask getRecordTask(RecordTask.RecordTaskListener callback)
    {
        // Returns null while there is no agent. Otherwise the cached task is created once and its
        // listener is replaced on every call.
        RecordTask result = null;
        BaseRecordTask recorderAgent = getRecordAgent();

        if(recorderAgent == null){
            return result;
        }

        if (cachedTask == null)
        {
            cachedTask = new RecordTask(recorderAgent);
        }
        cachedTask.setCallback(callback);
        result = cachedTask;
        return result;
    }

    /**
     * The listener is stored first, so events from any path below, errors included, reach this
     * caller.
     */
    public void startRecord(RecordTask.RecordTaskListener callback, RecordMode mode)
    {
        this.callback = callback;

        if(recordPreparer != null){
            // Restart mode skips canRecord and auth and reuses the existing task with the
            // preparer's path; if no task exists, nothing happens.
            if (RecordMode.isRestartMode()) {
                Logger.i(TAG, "reStartRecord mode: " + mode);
                cutVideo(recordPreparer.getRecordPath());
            } else {
                if(recordPreparer.canRecord()){
                    requestAuth(new AuthCallback()
                    {
                        @Override
                        public void onAuthResult(int authState)
                        {
                            Logger.i(TAG,"getAuthState is " + authState );
                            // Events from the task are routed through forwardingCallback rather
                            // than the caller's listener, so later startRecord calls can redirect
                            // them.
                            handleAuthState(authState, forwardingCallback);
                        }
                    });
                }else{
                    forwardingCallback.onRecordError(-10016, -10016);
                }
            }
        }else{
            forwardingCallback.onRecordError(-10016, -10016);
        }

    }

    /**
     * Any non-zero code first reports onRecordError(-10017, -10017); the switch then adds a user
     * prompt for 2 and 3. Code 4 gets only the error.
     */
    private void handleAuthState(int authState, RecordTask.RecordTaskListener recordTaskListener){

        if(authState != 0){
            recordTaskListener.onRecordError(-10017, -10017);

        }

        switch (authState){
            case 0: //允许录屏
                // Locks on the manager, the same monitor that requestAuth holds, so starting the
                // task cannot overlap an auth request.
                synchronized (this){
                    startRecordTask(recordTaskListener);
                }
                break;
            case 2: //SD卡空间不足
                SrpUIManager.getInstance().showSpaceLackToast();
                break;
            case 3: //不支持录屏
                //只提示一次
                if(!notSupportTipShown){
                    notSupportTipShown = true;
                    SrpUIManager.getInstance().showToastText(context.getResources().getString(R.string.not_support_to_record), 2500);
                }
                break;
        }
    }

    /**
     * recordTask is reused when set; otherwise it comes from getRecordTask, and it stays null if
     * there is no agent. The task is driven by cutVideo with the preparer's path.
     */
    private void startRecordTask(RecordTask.RecordTaskListener recordTaskListener){
        if (recordTask == null)
        {
            recordTask = getRecordTask(recordTaskListener);
        }
        String srcPath = recordPreparer.getRecordPath();
        Logger.i(TAG, "sourceVideoFilePath : "+ srcPath);
        if(recordTask != null){
            recordTask.cutVideo(srcPath);
        }

    }

    private void cutVideo(String sourceFilePath){
        if (recordTask != null) {
            recordTask.cutVideo(sourceFilePath);
        }
    }

    /**
     * Stops the task when no mode is set or the mode matches. Unlike stopRecord, recordTask is
     * kept, so the next start reuses it.
     */
    public void stopRecordIfMode(RecordMode mode){
        if (getMode() == null || getMode() == mode) {
            if (recordTask != null) {
                recordTask.stop();
            }
        }
    }

    /**
     * Stops and then forgets the current task; the next startRecordTask gets the cached task again
     * through getRecordTask.
     */
    public void stopRecord()
    {
        if (recordTask != null) {
            recordTask.stop();
        }
        recordTask = null;
    }

    public RecordTask getCurrentTask()
    {
        return recordTask;
    }

    /**
     * False when there is no current task; otherwise the task's own recording flag decides.
     */
    public boolean isRecording()
    {
        RecordTask recordTask = getCurrentTask();
        return recordTask != null && recordTask.isRecording();
    }

    public boolean isTaskRunning()
    {
        RecordTask recordTask = getCurrentTask();
        return (recordTask != null && recordTask.isRunning());
    }

    public void setRecordPreparer(RecordPreparer preparer){
        this.recordPreparer = preparer;
    }

    /**
     * Taken from the plugin context when the singleton is built, not from the context given to
     * init.
     */
    private TelephonyManager telephonyManager = (TelephonyManager) PluginCommon.getPluginContext().getSystemService(Context.TELEPHONY_SERVICE);
    private int getPhoneCallState()
    {
        return telephonyManager.getCallState();
    }

    /**
     * Guarded by phoneListenerRegistered, so only one receiver is ever registered; it uses the
     * context given to init, which must already be set.
     */
    private void registerPhoneStateListener() {

        if (!phoneListenerRegistered)
        {
            IntentFilter phoneStateReceiverIntentFilter = new IntentFilter("android.intent.action.PHONE_STATE");
            BroadcastReceiver mPhoneStateReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent)
                {
                    // The call state is read from TelephonyManager, not from the broadcast's
                    // extras.
                    onPhoneStateChanged(getPhoneCallState());
                }
            };

            context.registerReceiver(mPhoneStateReceiver,
                    phoneStateReceiverIntentFilter
                    );

            phoneListenerRegistered = true;
        }
    }

    /**
     * Only ringing has an effect: every recording stops with code 5. Off-hook and idle are only
     * logged.
     */
    private void onPhoneStateChanged(int phoneState)
    {
        Logger.i(TAG, "phoneState:"+phoneState);
        switch (phoneState)
        {
            case TelephonyManager.CALL_STATE_RINGING:
                RecorderManager.getInstance().stopAllRecord(5);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                break;
        }
    }

}
