/*
 * Connects a game process to the screen-recording plugin. Plugin init, manual and moment
 * recording, video generation and plugin stop are requests that the public methods pack into
 * Messages for a main-looper Handler. That Handler dispatches each one to a private ...Inner
 * method. Those methods set shared static state: the video bus ID, SDK feature flags and
 * RecordMode, with checkRecordSafe refusing a start while a different mode is active. The draw
 * hooks and the record start/stop notifications call QMiApi directly on the caller's thread and
 * give up when there is no plugin context. Dialogs, settings, login, locale, log level and
 * foreground/background changes go through QMiCommon.runOnMain.
 */
package com.tencent.qqgamemi.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tencent.component.ComponentInitializer;
import com.tencent.component.plugin.PluginContextWrapper;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.Application;
import com.tencent.qqgamemi.LogManager;
import com.tencent.qqgamemi.login.GRLoginManager;
import com.tencent.qqgamemi.login.MGCTicketsManager;
import com.tencent.qqgamemi.pbware.core.MGCSystemCore;
import com.tencent.qqgamemi.plugin.api.QMiApi;
import com.tencent.qqgamemi.plugin.support.v6.app.FloatViewManager;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.broadcast.GameEngineMessageEventManager;
import com.tencent.qqgamemi.srp.cache.RecordSettings;
import com.tencent.qqgamemi.srp.config.SDKFeature;
import com.tencent.qqgamemi.srp.media.info.VideoRecordTimeStamp;
import com.tencent.qqgamemi.srp.media.record.config.RecordMode;
import com.tencent.qqgamemi.srp.media.record.task.RecorderManager;
import com.tencent.qqgamemi.srp.protocol.PBProxyManager;
import com.tencent.qqgamemi.srp.ui.dialog.SrpUIController;
import com.tencent.qqgamemi.srp.util.PluginCMDParser;

import java.util.Locale;

public class QmiSdkApiImpl {
    /**
     * Log tag for every message written here; it is public and not final, so other code can read
     * or reassign it.
     */
    public static String TAG = "QmiSdkApiImpl";

    public static final String GAME_ENGINE_UNREAL_ENGINE = "ue";
    public static final String GAME_ENGINE_COCOS2dX = "cocos2d";
    public static final String GAME_ENGINE_UNITY3d = "unity";
    /**
     * Each flag lets its per-frame hook log only on its first call with a plugin context; volatile
     * so a flag set on one game thread is seen by the others.
     */
    private volatile boolean hasPrintBeginDrawLog = false;
    private volatile boolean hasPrintEndDrawLog = false;
    private volatile boolean hasPrintCallMethodLog = false;
    /**
     * 游戏进程在后台或者前台
     */
    private final int BACKGROUD_STATE = 0;
    private final int FRONT_STATE = 1;
    /**
     * Starts as FRONT_STATE. Only onBackgroud and onFront change it, and only isBackground reads
     * it from outside.
     */
    private volatile int processState = FRONT_STATE;

    /**
     * Volatile is needed by the double-checked locking in getInstance, so another thread cannot
     * see a half-built instance.
     */
    private static volatile QmiSdkApiImpl sInstance;
    /**
     * Builds the single instance lazily on the first call; later calls return it without taking
     * the class lock.
     */
    public static QmiSdkApiImpl getInstance() {
        if (sInstance == null) {
            synchronized (QmiSdkApiImpl.class) {
                if (sInstance == null)
                    sInstance = new QmiSdkApiImpl();
            }
        }

        return sInstance;
    }

    /**
     * Message.what codes that the public request methods send and mainHandler switches on.
     */
    private static final int PLUIGN_INIT = 0;
    private static final int MANUAL_RECORD_SHOW = 1;
    private static final int MANUAL_RECORD_STOP = 2;
    private static final int MOMENT_RECORD_START =3;
    private static final int MOMENT_RECORD_END = 4;
    private static final int MOMENT_RECORD_GENERATE = 5;
    private static final int RECORD_PLUGIN_STOP = 8;

    /**
     * Bundle keys shared by the request methods and the Inner handlers. A key left out reads back
     * as 0 from getInt, unless a default is given.
     */
    private static final String KEY_EXTRAINFO = "extraInfo";
    private static final String KEY_VIDEOBUSID = "videobusID";
    private static final String KEY_SDKFEATURE = "sdkFeature";
    private static final String KEY_GAMEENGINETYPE = "gameEnginType";
    private static final String KEY_LOG_LEVEL = "logLevel";
    private static final String KEY_USERNAME = "userName";

    /**
     * Bound to the main looper, so every request runs on the main thread, one at a time and in the
     * order it was sent.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()){
        // Reassigned from msg.getData() in each case before it is read; the MOMENT_RECORD_GENERATE
        // case uses its own local Object[] params, which hides this field.
        Bundle params;
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case PLUIGN_INIT:
                    params = msg.getData();
                    // The caller's context travels in msg.obj. If it is null, the init is skipped
                    // completely, even though initPluginInner could have used the plugin context.
                    if (msg.obj != null){
                        Context context = (Context)msg.obj;
                        initPluginInner(context, params);
                    }

                    break;
                case MANUAL_RECORD_SHOW:
                    params = msg.getData();
                    // Without both a Bundle and a context, the request is dropped and nothing is
                    // logged.
                    if (params != null && msg.obj != null) {
                        Context context = (Context) msg.obj;
                        showManualRecordingInner(params, context);
                    }
                    break;
                case MANUAL_RECORD_STOP:
                    stopManualRecordingInner();
                    break;
                case MOMENT_RECORD_START:
                    params = msg.getData();
                    if (params != null && msg.obj != null) {
                        Context context = (Context) msg.obj;
                        startMomentRecordingInner(params, context);
                    }
                    break;
                case MOMENT_RECORD_END:
                    // Stops the moment recording directly, with no mode check; the 0 is passed
                    // through unchanged.
                    RecorderManager.getInstance().stopMomentRecord(0);
                    break;
                case MOMENT_RECORD_GENERATE:
                    // msg.obj carries the array given to generateMomentVideo. A null array or an
                    // empty one is ignored.
                    if (msg.obj == null) {
                        break;
                    }
                    Object[] params = (Object[]) msg.obj;
                    if (params.length > 0) {
                        genarateMomentVideoInner(params);
                    }
                    break;
                case RECORD_PLUGIN_STOP:

                    if(msg.obj != null) {
                        Context context = (Context) msg.obj;
                        stopRecordPluginInner(context);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Runs on the main thread from PLUIGN_INIT. The order is: SCRPlugin, components, UI
     * controller, engine type and log level, game activity, system core, and last the recorder.
     */
    private void initPluginInner(Context context, Bundle bundle){

        // Prefer the plugin context; fall back to the caller's context
        Context srpContext = QMiCommon.getPluginContext();
        // The plugin context wins when it exists; the caller's context is only a fallback for the
        // component and recorder setup.
        Context pluginContext = (srpContext != null) ? srpContext : context;
        if (pluginContext == null) {
            return;
        }
        // SCRPlugin is initialised once, and only with the real plugin context; the fallback
        // caller context is never used for it.
        if(!SCRPlugin.isInit() && SCRPlugin.getInstance() != null && QMiCommon.getPluginContext() != null){
            SCRPlugin.getInstance().init(QMiCommon.getPluginContext());
        }

        ComponentInitializer.initialize(pluginContext);

        SrpUIController.getInstance().init();

        LogUtil.i(TAG, "initPlugin context not null ,try to start qmi service." + pluginContext.getPackageName()
                + ":" + System.currentTimeMillis());
        // If initPlugin was given -1, KEY_LOG_LEVEL is absent and getInt returns 3. For example,
        // initPlugin(ctx, "unity", -1) ends with trace level 3.
        if(bundle != null){
            QMiCommon.GameInfo.setGameEngineType(bundle.getString(KEY_GAMEENGINETYPE));
            LogManager.setLogTraceLevel(bundle.getInt(KEY_LOG_LEVEL, 3));
        }
        // Only an Activity caller is registered as the game activity; an application context skips
        // this step.
        if (context != null && context instanceof Activity) {
            FloatViewManager.getDefaultViewManager().setGameActivity((Activity) context);
        }
        // Gets the caller's own context, not pluginContext.
        MGCSystemCore.init(context);
        RecorderManager.getInstance().init(pluginContext);
    }
    /**
     * Only queues the request; the work happens later on the main thread, so returning does not
     * mean the plugin is ready. A logLevel of -1 leaves the key out, so the default of 3 applies.
     */
    public void initPlugin(Context context, String gameEngineType, int logLevel) {
        // Holds the same monitor as the other senders and checkRecordSafe, so message building
        // does not interleave with them.
        synchronized (this) {
            Message msg = Message.obtain();
            msg.what = PLUIGN_INIT;

            Bundle params = new Bundle();
            params.putString(KEY_GAMEENGINETYPE, gameEngineType);
            if (logLevel != -1) {
                params.putInt(KEY_LOG_LEVEL,logLevel);
            }
            msg.setData(params);
            msg.obj = context;
            mainHandler.sendMessage(msg);
        }
    }

    /**
     * Sets the video bus ID and feature flags before the safety check, so they change even when
     * the dialog is then refused.
     */
    private void showManualRecordingInner(Bundle params, Context context){
        LogUtil.i(TAG, "showManualRecordingInner is Called");
        int videoBusID = params.getInt(KEY_VIDEOBUSID);
        int sdkFeature = params.getInt(KEY_SDKFEATURE);
        QMiCommon.GameInfo.setVideoBusID(videoBusID);
        SDKFeature.setFeature(sdkFeature);

        // Refused when another mode is active, or when the manual dialog is already showing.
        if (!checkRecordSafe(RecordMode.Manual)) {
            return;
        }
        RecordMode.set(RecordMode.Manual);

        SrpUIController.getInstance().showManualRecordDialog();
    }

    /**
     * Queues the manual-record dialog and returns before it is shown.
     */
    public void showManualRecording(int videoBusID, int sdkFeature, Context context, String gameEngineType){
        synchronized (this) {
            Message msg = Message.obtain();
            msg.what = MANUAL_RECORD_SHOW;

            Bundle params = new Bundle();
            params.putInt(KEY_VIDEOBUSID, videoBusID);
            params.putInt(KEY_SDKFEATURE, sdkFeature);
            params.putString(KEY_GAMEENGINETYPE, gameEngineType);
            msg.setData(params);
            msg.obj = context;
            mainHandler.sendMessage(msg);
        }
    }

    /**
     * Steps run in order: stop the recorder with code 4, unlock the position, dismiss the dialogs,
     * and clear Manual mode last.
     */
    private void stopManualRecordingInner(){
        LogUtil.i(TAG, "stopManualRecordingInner is Called");
        RecorderManager.getInstance().stopManualRecord(4);
        QMiCommon.unLockPosition();
        SrpUIController.getInstance().dismissManualRecordDialogs();
        LogUtil.d(TAG, "ManualRecordTask setRecordModeNull for manual");
        // Passes Manual as an argument, whereas stopRecordPluginInner calls the no-argument
        // RecordMode.setNull().
        RecordMode.setNull(RecordMode.Manual);
    }

    /**
     * Carries no payload, so it is never dropped the way the Bundle-based requests can be.
     */
    public void stopManualRecording() {
        mainHandler.sendEmptyMessage(MANUAL_RECORD_STOP);
    }

    /**
     * Always clears the record mode and unlocks the position. The QMiApi stop notice, proxy state
     * reset and ticket logout happen only with a non-null context.
     */
    private void stopRecordPluginInner(Context context) {
        RecordMode.setNull();
        QMiCommon.unLockPosition();
        if (context != null) {
            QMiApi.getInstance(context).notifyStopRecordVideo();
            PBProxyManager.getInstance().clearState();
            MGCTicketsManager.getInstance().onMSDKLogout();
        }
    }

    /**
     * Queues the plugin stop; a null context still reaches the handler but is then skipped there.
     */
    public void stopRecordPlugin(Context context) {
        synchronized (this) {
            Message msg = Message.obtain();
            msg.what = RECORD_PLUGIN_STOP;
            msg.obj = context;
            mainHandler.sendMessage(msg);
        }
    }

    /**
     * Works like showManualRecordingInner, but on success it starts a moment recording instead of
     * showing a dialog.
     */
    private void startMomentRecordingInner(Bundle params, Context context){
        Log.i(TAG, "startMomentRecordingInner is Called");
        int videoBusID = params.getInt(KEY_VIDEOBUSID);
        int sdkFeature = params.getInt(KEY_SDKFEATURE);
        QMiCommon.GameInfo.setVideoBusID(videoBusID);
        SDKFeature.setFeature(sdkFeature);
        // If a different mode is active, this reports -10019 through onStartMomentRecordingStatus
        // and stops. If Moment is already current, it carries on and starts again.
        if (!checkRecordSafe(RecordMode.Moment)) {
            return;
        }
        RecordMode.set(RecordMode.Moment);

        RecorderManager.getInstance().startMomentRecord();
    }

    /**
     * Queues a moment-recording start, which runs only once earlier queued requests have finished.
     */
    public void startMomentRecording(int videoBusID, int sdkFeature, Context context, String gameEngineType) {
        synchronized (this) {
            Message msg = Message.obtain();
            msg.what = MOMENT_RECORD_START;

            Bundle params = new Bundle();
            params.putInt(KEY_VIDEOBUSID, videoBusID);
            params.putInt(KEY_SDKFEATURE, sdkFeature);
            params.putString(KEY_GAMEENGINETYPE, gameEngineType);
            msg.setData(params);

            msg.obj = context;
            mainHandler.sendMessage(msg);
        }
    }

    /**
     * Queues the stop so it runs after any start already waiting in the handler.
     */
    public void stopMomentRecording(){
        mainHandler.sendEmptyMessage(MOMENT_RECORD_END);
    }

    /**
     * Expects args as: 0 and 1 the x and y, 2 the widget names String[], 3 the widget alphas
     * int[], 4 the key points and 5 the start points as long[]. When cut-and-compound is
     * supported, 6 holds end points and 7 durations. The title and description are always the last
     * two entries.
     */
    private void genarateMomentVideoInner(Object[] args) {
        try {
            LogUtil.i(TAG, "genarateMomentVideoInner is called!");
            // Checked when this runs, so a mode change made after the request was queued is still
            // respected.
            if (!RecordMode.isCurMode(RecordMode.Moment)) {
                LogUtil.e(TAG, "generateMomentVideo fail because curMode is " + RecordMode.curMode);
                return;
            }
            final int length = args.length;
            LogUtil.i(TAG, "genarateMomentVideoInner params len : " + length);

            final String[] selectedWidgets = (String[]) args[2];
            final int[] widgetAlphas = (int[]) args[3];

            long[] keyPoints = (long[]) args[4];
            long[] startPoints = (long[]) args[5];
            long[] endPoints = null;
            long[] durations = null;
            // Without cut-and-compound support, endPoints and durations stay null and are passed
            // on as null.
            if (VideoRecordTimeStamp.supportVideoCutAndCompound()) {
                LogUtil.i(TAG, "largeVideo generate is called!");
                endPoints = (long[]) args[6];
                durations= (long[]) args[7];
            }
            // The timestamps are stored before they are validated, so the checks below read what
            // was just set.
            VideoRecordTimeStamp.setTimeStampArray(selectedWidgets, widgetAlphas, keyPoints, startPoints, endPoints, durations);
            // Three outcomes: invalid arrays report giveup_generate; valid arrays with bad
            // timestamps report fail_generate with 301 and 11; otherwise the share dialog opens
            // and generate is reported.
            if (!VideoRecordTimeStamp.isValidTimeStampArray(keyPoints, startPoints, endPoints, durations)){
                ReportManager.getInstance().reportData("video_generate", "giveup_generate");
            } else if (!VideoRecordTimeStamp.isTimeStampValid()) {
                ReportManager.getInstance().reportData("video_generate",
                        "fail_generate", Integer.valueOf(301), Integer.valueOf(11));
            } else {
                // -1f is the default handed to the parser for the position at index 0 or 1.
                final float x = PluginCMDParser.parser(args, 0, Float.valueOf(-1f)).floatValue();
                final float y = PluginCMDParser.parser(args, 1, Float.valueOf(-1f)).floatValue();
                showUploadShareDialog(x, y);
                ReportManager.getInstance().reportData("video_generate", "generate");
            }

            // Read from the end of the array. An 8-entry array without cut support gives title
            // args[6] and description args[7]; with cut support, a 10-entry array gives args[8]
            // and args[9].
            Object title = args[length - 2];
            Object desc = args[length - 1];
            // A title or description that is not a String becomes an empty string.
            String videoTitle = (title instanceof String) ? (String) title : "";
            String videoDesc = (desc instanceof String) ? (String) desc : "";
            // Reached in all three validation outcomes above, so generation is requested even when
            // giveup_generate was reported.
            RecorderManager.getInstance().generateMomentVideo(videoTitle, videoDesc);
        } catch (Exception e) {
            // Any failure, such as a wrong element type or an array that is too short, clears the
            // record mode so a new recording can start.
            RecordMode.setNull();
            LogUtil.e(TAG, "generateMomentVideo fail : " + e.getMessage());

        }
    }
    /**
     * The array is queued by reference and read later on the main thread, so the caller should not
     * change it after this call.
     */
    public void generateMomentVideo(Object[] args) {
        synchronized (this) {
            Message msg = Message.obtain();
            msg.what = MOMENT_RECORD_GENERATE;
            msg.obj = args;
            mainHandler.sendMessage(msg);
        }
    }

    public void showVideoListDialog(final int videoBusID, final int sdkFeature) {
        QMiCommon.runOnMain(new Runnable() {
            @Override
            public void run() {
                QMiCommon.GameInfo.setVideoBusID(videoBusID);
                SDKFeature.setFeature(sdkFeature);
                // Passes 0 when the Moment feature is enabled and 1 otherwise, after updating the
                // bus ID and feature flags.
                SrpUIController.getInstance().showLocalVideoListManagerDialog(SDKFeature.Moment.isEnable() ? 0 : 1);
            }
        });
    }

    public void closeVideoListDialog() {
        QMiCommon.runOnMain(new Runnable() {
            @Override
            public void run() {
                SrpUIController.getInstance().dismissLocalVideoListManagerDialog();
            }
        });
    }

    /**
     * Re-checks the mode when the runnable runs; cut-and-compound support decides which share
     * dialog opens at the given x and y.
     */
    public void showUploadShareDialog(final float x, final float y) {
        QMiCommon.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!RecordMode.isCurMode(RecordMode.Moment)) {
                    LogUtil.e(TAG, "showUploadShareDialog fail because curMode is " + RecordMode.curMode);
                    return;
                }
                if (VideoRecordTimeStamp.supportVideoCutAndCompound()) {
                    SrpUIController.getInstance().showMomentVideoShareDialog(x, y);
                } else {
                    SrpUIController.getInstance().showUploadShareVideoDialog(x, y);
                }
            }
        });
    }

    public void closeUploadShareDialog() {
        QMiCommon.runOnMain(new Runnable() {
            @Override
            public void run() {
                SrpUIController.getInstance().dimissUploadShareVideoDialog();
            }
        });
    }

    /**
     * Decides whether a recording mode may start. If the current mode is NULL, it returns true. If
     * Moment is current and Moment is asked for, it returns true. If Manual is current and Moment
     * is asked for, it returns false and reports -10019. If Manual is current and Manual is asked
     * for, it returns false because the dialog is showing.
     */
    private synchronized boolean checkRecordSafe(RecordMode mode) {
        LogUtil.d(TAG, "checkRecordSafe " + mode.name()
                + " ,curRecordMode is "+ RecordMode.curMode.name());
        if (RecordMode.curMode != RecordMode.NULL
                && RecordMode.curMode != mode) {
            // onEvent: onStart-Status fail
            switch (mode) {
                case Moment:
                    GameEngineMessageEventManager.getInstance()
                            .onStartMomentRecordingStatus(-10019);
                    break;
                case Judgement:
                    GameEngineMessageEventManager.getInstance()
                            .onStartJudgementRecordingStatus(-10019);
                    break;
                default:
                    break;
            }

            LogUtil.e(TAG, "startRecording " + mode.name()
                    + " fail because curRecordMode is " + RecordMode.curMode.name());
            return false;
        } else if (mode == RecordMode.Manual
                && RecordMode.curMode == mode) {
            LogUtil.i(TAG, "manual is showing");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Runs on the caller's thread with no queuing. It returns QMiApi's result, or 0 when there is
     * no plugin context.
     */
    public int beginDraw() {
        Context context = QMiCommon.getPluginContext();

        if (context == null) {
            Log.i(TAG, "invoke beginDraw failed (context is null).");
            return 0;
        }

        // 这个方法游戏太频繁调用，改为第一次才打印
        if (!hasPrintBeginDrawLog) {
            Log.i(TAG, "beginDraw by game with result.");
            hasPrintBeginDrawLog = true;
        }
        int result = QMiApi.getInstance(context).notifyBeginDraw();

        return result;
    }

    /**
     * Mirrors beginDraw: it returns 0 without a plugin context, and otherwise returns QMiApi's
     * notifyEndDraw result.
     */
    public int endDraw() {
        Context context = QMiCommon.getPluginContext();

        if (context == null) {
            Log.i(TAG, "invoke endDraw failed (context is null).");
            return 0;
        }

        // 这个方法游戏太频繁调用，改为第一次才打印
        if (!hasPrintEndDrawLog) {
            Log.i(TAG, "endDraw by game with result.");
            hasPrintEndDrawLog = true;
        }
        int result = QMiApi.getInstance(context).notifyEndDraw();

        return result;
    }

    /**
     * Forwards the six ints unchanged. The result is 0 without a plugin context, and it is logged
     * on every call, unlike the first-call-only message.
     */
    public int callMethod(int intParam1, int intParam2, int intParam3, int intParam4, int intParam5, int intParam6) {
        Context context = QMiCommon.getPluginContext();

        int result = 0;
        if (context == null) {
            Log.i(TAG, "invoke callMethod failed (context is null).");
        } else {
            // 这个方法游戏太频繁调用，改为第一次才打印
            if (!hasPrintCallMethodLog) {
                Log.i(TAG, "callMethod by game with result.");
                hasPrintCallMethodLog = true;
            }
            result = QMiApi.getInstance(context).notifyCallMethod(intParam1, intParam2, intParam3, intParam4, intParam5, intParam6);
        }
        Log.i(TAG, "invoke callMethod result is " + result);

        return result;
    }

    /**
     * Passes 0, so the call takes the branch without a thread ID.
     */
    public void onStartRecordVideo() {
        onStartRecordVideo(0);
    }
    /**
     * 将游戏开始录像通知到srp的接口
     */
    public void onStartRecordVideo(long threadID) {
        Context context = QMiCommon.getPluginContext();

        if (context == null) {
            Log.i(TAG, "invoke onStartRecordVideo failed (context is null).");
            return ;
        }
        Log.i(TAG, "onStartRecordVideo by game.");
        // A zero or negative thread ID selects the no-argument notification; only a positive ID is
        // passed on.
        if (threadID <= 0) {
            QMiApi.getInstance(context).notifyStartRecordVideo();
        } else {
            QMiApi.getInstance(context).notifyStartRecordVideo(threadID);
        }
    }

    /**
     * 将游戏停止录像通知到srp的接口
     */
    public void onStopRecordVideo() {
        Context context = QMiCommon.getPluginContext();

        if (context == null) {
            Log.i(TAG, "invoke onStopRecordVideo failed (context is null).");
            return ;
        }
        Log.i(TAG, "onStopRecordVideo by game.");
        QMiApi.getInstance(context).notifyStopRecordVideo();
    }

    /**
     * Does nothing, and logs nothing, when there is no plugin context.
     */
    public void onUpdateVideoFrame(){
        Context context = QMiCommon.getPluginContext();
        if (context ==  null) {
            return;
        }
        QMiApi.getInstance(context).notifyUpdateVideoFrame();
    }

    /**
     * 设置录屏画质
     */
    public void setVideoQuality(final Context context, final int flag) {
        // RecordSettings is initialised with the given context on every call, before the quality
        // type is set.
        QMiCommon.runOnMain(new Runnable() {
            @Override
            public void run() {
                RecordSettings.getInstance().init(context);
                RecordSettings.getInstance().setVideoQualityType(flag);
            }
        });
    }

    /**
     * 设置录音音频源
     */
    public void setAudioSource(final Context context, final int flag) {
        // Same pattern as setVideoQuality, but it sets the audio source type.
        QMiCommon.runOnMain(new Runnable() {
            @Override
            public void run() {
                RecordSettings.getInstance().init(context);
                RecordSettings.getInstance().setAudioSourceType(flag);
            }
        });
    }

    /**
     * True only while processState equals BACKGROUD_STATE.
     */
    public boolean isBackground(){
        boolean isBackground = false;
        if(processState == BACKGROUD_STATE){
            isBackground = true;
        }
        return isBackground;
    }

    public void onBackgroud(){
        QMiCommon.runOnMain(new Runnable() {
            @Override
            public void run() {
                // Calls made before SCRPlugin is initialised are ignored and leave processState
                // unchanged. A repeated call for the same state returns early, so SCRPlugin sees
                // each transition only once.
                if(SCRPlugin.isInit()){
                    if(processState == BACKGROUD_STATE){
                        return;
                    }

                    processState = BACKGROUD_STATE;
                    SCRPlugin.getInstance().onEnterBackground();
                }
            }
        });
    }

    public void onFront(){
        QMiCommon.runOnMain(new Runnable() {
            @Override
            public void run() {
                // Mirrors onBackgroud, resuming with the package name returned by
                // Application.getCurGamePkgName().
                if(SCRPlugin.isInit()){
                    if(processState == FRONT_STATE){
                        return;
                    }

                    processState = FRONT_STATE;
                    SCRPlugin.getInstance().onGameResume(Application.getCurGamePkgName());
                }
            }
        });
    }

    /**
     * Queues a login refresh. A null nickName skips saving both the picture URL and the nickname,
     * but the ticket, openId and locationId are always set.
     */
    public void refreshLogin(final Context context,
                             final String imsdkTicket,
                             final long openId,
                             final int locationId,
                             final String nickName,
                             final String picUrl
    ) {
        QMiCommon.runOnMain(new Runnable() {
            @Override
            public void run() {

                // update logo and nick name
                if (nickName != null) {
                    QMiCommon.savePersonInfo(picUrl, nickName);
                }
                GRLoginManager.getInstance().setTicket(imsdkTicket, openId, locationId);
            }
        });
    }

    /**
     * 设置语言风格
     */
    public void setLocale(final Context context, final Locale locale) {
        // Changes the language only when the plugin context exists and is a PluginContextWrapper;
        // otherwise the call does nothing.
        QMiCommon.runOnMain(new Runnable() {
            @Override
            public void run() {
                Context srpContext = QMiCommon.getPluginContext();
                if (srpContext == null) {
                    LogUtil.i(TAG, "setLocale srp context is null.");
                    return;
                }
                if (!(srpContext instanceof PluginContextWrapper)) {
                    return;
                }
                Configuration config = srpContext.getResources().getConfiguration();
                // From Android N, the locale is set both as a single locale and as a LocaleList,
                // and the list also becomes the process default; older versions set only
                // config.locale.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    LocaleList localeList = new LocaleList(locale);
                    config.setLocale(locale);
                    config.setLocales(localeList);
                    LocaleList.setDefault(localeList);
                } else {
                    config.locale = locale;
                }

                // The new configuration is applied as an override on the wrapper and then pushed
                // into its Resources, so lookups made after this use the new locale.
                PluginContextWrapper wrapper = (PluginContextWrapper) srpContext;
                wrapper.applyOverrideConfiguration(config);
                Resources resources = wrapper.getResources();
                resources.updateConfiguration(config, resources.getDisplayMetrics());
            }
        });
    }

    /**
     * Queues the log trace level change through QMiCommon.runOnMain, the same setting initPlugin
     * applies from its Bundle.
     */
    public void setLogLevel(final int level) {
        QMiCommon.runOnMain(new Runnable() {
            @Override
            public void run() {
                LogManager.setLogTraceLevel(level);
            }
        });
    }

}
