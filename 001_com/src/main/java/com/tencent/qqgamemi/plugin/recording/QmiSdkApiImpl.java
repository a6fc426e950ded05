/*
 * A singleton facade a game calls to drive screen recording. Recording-mode calls (init, manual,
 * moment, generate, release, stopAgent) pack their arguments into Messages and post them to a
 * main-looper Handler, which dispatches on the what code to private Inner methods, so those steps
 * run on the main thread in the order they were posted. UI, locale, log-level and background calls
 * go through QMiCommon.runOnMainThread instead. The draw and record-video calls run on the
 * caller's thread and forward to PluginManager through the plugin context. The shared state is
 * QMiCommon.recordMode: checkRecordSafe tests it before Manual or Moment starts, and stop, release
 * and a failed generate reset it.
 */
package com.tencent.qqgamemi.plugin.recording;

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

import com.tencent.component.ComponentInit;
import com.tencent.component.plugin.PluginContextWrapper;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.GameEngineMessageEventManager;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.QMiLog;
import com.tencent.qqgamemi.login.LoginManager;
import com.tencent.qqgamemi.login.MgcTicketsManager;
import com.tencent.qqgamemi.mgc.core.MgcInit;
import com.tencent.qqgamemi.plugin.support.v6.app.ActivityBridge;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.RecordController;
import com.tencent.qqgamemi.srp.SCRPlugin;
import com.tencent.qqgamemi.srp.agent.RecorderManager;
import com.tencent.qqgamemi.srp.report.video.SrpCoreManager;
import com.tencent.qqgamemi.srp.ui.SrpUiManager;
import com.tencent.qqgamemi.srp.util.ObjectUtil;

import java.util.Locale;

public class QmiSdkApiImpl {

    /**
     * Tag for every log line in this class; it is a public, non-final static.
     */
    public static String TAG = "QmiSdkApiImpl";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private volatile static QmiSdkApiImpl instance = null;
    /**
     * With the two flags below, each makes beginDraw, endDraw or callMethod log its first success
     * only once, while the draw calls keep firing.
     */
    private volatile boolean beginDrawLogged = false;
    private volatile boolean endDrawLogged = false;
    private volatile boolean callMethodLogged = false;

    /**
     * Bound to the main looper, so every Inner method runs on the main thread. Codes are 0 init, 1
     * show manual, 2 stop manual, 3 start moment, 4 moment record with type 0, 5 generate moment
     * and 8 release; any other code is ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        // Reused across cases and reassigned per message; it is only touched on the main thread.
        Bundle data;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    data = msg.getData();
                    // Both the Bundle and a Context are required, so a message posted without a
                    // context is dropped without logging.
                    if (data != null && msg.obj != null) {
                        Context context = (Context) msg.obj;
                        showManualRecordingInner(data, context);
                    }
                    break;
                case 2:
                    stopManualRecordingInner();
                    break;
                case 3:
                    data = msg.getData();
                    if (data != null && msg.obj != null) {
                        Context context = (Context) msg.obj;
                        startMomentRecordingInner(data, context);
                    }
                    break;
                case 4:
                    RecorderManager.getInstance().startMomentRecordWithType(0);
                    break;
                case 5:
                    if (msg.obj != null) {
                        Object[] params = (Object[]) msg.obj;
                        // An empty array is skipped here; shorter arrays that still lack index 5
                        // fail inside generateMomentVideoInner and are caught there.
                        if (params.length > 0) {
                            generateMomentVideoInner(params);
                        }
                    }
                    break;
                case 8:
                    if (msg.obj != null) {
                        Context context = (Context) msg.obj;
                        releaseResources(context);
                    }
                    break;
                case 0:
                    data = msg.getData();
                    // Only the context is checked here, because initPlugin accepts a null bundle
                    // and then keeps the current engine type and log level.
                    if (msg.obj != null) {
                        Context context = (Context) msg.obj;
                        // 这里是Qmi init的位置
                        initPlugin(context,data);
                    }
                    break;
            }
        }

    };

    /**
     * Prefers the plugin context already held by QMiCommon over the one passed in. If one is held,
     * ComponentInit and RecorderManager use it, while ActivityBridge and MgcInit still receive the
     * passed context.
     */
    private void initPlugin(Context pluginContext,Bundle bundle) {
        Context appContext;
        if (QMiCommon.getPluginContext() != null) {
            appContext = QMiCommon.getPluginContext();
        }else {
            appContext = pluginContext;
        }
        if (appContext != null) {
            ComponentInit.init(appContext);
            LogUtil.i(TAG, "initPlugin context not null ,try to start qmi service."+appContext.getPackageName() + ":" + System.currentTimeMillis());
            if (bundle != null) {
                String gameEnginType = bundle.getString("gameEnginType");
                QMiCommon.gameConfigHelper.setGameEngineType(gameEnginType);
                // Defaults to 3 when init omitted the key because the caller passed -1.
                int logLevel = bundle.getInt("logLevel",3);
                QMiLog.setLevel(logLevel);
            }
            // The instanceof test alone already excludes null; only an Activity becomes the
            // bridge's top activity.
            if (pluginContext != null && pluginContext instanceof Activity) {
                ActivityBridge.getInstance().setTopActivity((Activity) pluginContext);
            }
            // mgc Initialize
            MgcInit.init(pluginContext);

            RecorderManager.getInstance().init(appContext);
        }
    }
    private final int STATE_BACKGROUND = 0;
    private final int STATE_FOREGROUND = 1;
    /**
     * Starts in the foreground. Writes happen on the main thread, and volatile lets isBackground
     * read it from any thread.
     */
    private volatile int foregroundState = STATE_FOREGROUND;

    public QmiSdkApiImpl() {

    }

    public static QmiSdkApiImpl getInstance() {
        if (instance == null) {
            synchronized (QmiSdkApiImpl.class) {
                if (instance == null) {
                    instance = new QmiSdkApiImpl();
                }
            }
        }
        return instance;
    }

    /**
     * A logLevel of -1 leaves the key out, so initPlugin falls back to level 3. The lock only
     * guards building and posting the message; the work runs later on the main thread.
     */
    public void init(Context pluginContext,String gameEnginType,int logLevel) {
        synchronized (this) {
            Message msg = Message.obtain();
            msg.what = 0;
            Bundle data = new Bundle();
            data.putString("gameEnginType", gameEnginType);
            if (logLevel != -1) {
                data.putInt("logLevel", logLevel);
            }
            msg.setData(data);
            msg.obj = pluginContext;
            handler.sendMessage(msg);
        }
    }

    /**
     * Missing keys read as 0. The bus id and feature are stored before the safety check, so they
     * change even when the check refuses Manual mode.
     */
    private void showManualRecordingInner(Bundle bundle, Context context) {
        LogUtil.i(TAG, "showManualRecordingInner is Called");
        int videoBusId = bundle.getInt("videobusID");
        int sdkFeature = bundle.getInt("sdkFeature");
        QMiCommon.gameConfigHelper.setVideoBusId(videoBusId);
        QMiCommon.setSdkFeature(sdkFeature);

        // Manual mode is entered and the record dialog restarted only when no other mode is active
        // and Manual is not already showing.
        if (checkRecordSafe(QMiCommon.RecordMode.Manual)) {
            QMiCommon.setRecordMode(QMiCommon.RecordMode.Manual);
            SrpUiManager.getInstance().restartRecordDialog();
        }
    }

    /**
     * The recorder is stopped with code 4, then the overlay and dialogs are torn down. The mode is
     * cleared only if it is still Manual, so a Moment mode set in the meantime survives.
     */
    private void stopManualRecordingInner() {
        LogUtil.i(TAG, "stopManualRecordingInner is Called");
        RecorderManager.getInstance().stopManualRecord(4);
        QMiCommon.stopRecordingOverlay();
        SrpUiManager.getInstance().dismissManualDialogs();

        LogUtil.d(TAG, "ManualRecordTask setRecordModeNull for manual");
        QMiCommon.resetRecordModeIfCurrent(QMiCommon.RecordMode.Manual);
    }

    /**
     * Resets the record mode unconditionally, then stops PluginManager recording, releases
     * SrpCoreManager and logs out of MgcTicketsManager. The handler only calls this with a
     * non-null context.
     */
    private void releaseResources(Context context) {
        QMiCommon.resetRecordMode();
        QMiCommon.stopRecordingOverlay();
        if (context != null) {
            PluginManager.getInstance(context).stopRecordVideo();
            // 释放sdk并退出
            SrpCoreManager.getInstance().release();
            MgcTicketsManager.getInstance().onLogout();
        }
    }

    /**
     * Mirrors showManualRecordingInner for Moment mode. When the check passes, the mode is set
     * before the recorder starts, so a concurrent Manual request is refused.
     */
    private void startMomentRecordingInner(Bundle bundle, Context context) {
        Log.i(TAG, "startMomentRecordingInner is Called");
        int videoBusId = bundle.getInt("videobusID");
        int sdkFeature = bundle.getInt("sdkFeature");
        QMiCommon.gameConfigHelper.setVideoBusId(videoBusId);
        QMiCommon.setSdkFeature(sdkFeature);

        if (checkRecordSafe(QMiCommon.RecordMode.Moment)) {
            QMiCommon.setRecordMode(QMiCommon.RecordMode.Moment);
            RecorderManager.getInstance().startMomentRecord();
        }
    }

    /**
     * Expects params as [0] Float max, [1] Float avg, [2] String[] tags, [3] int[] levels, [4]
     * long[] starts, [5] long[] ends, with openId and uid as the last two entries. With 8
     * elements, openId is index 6 and uid index 7. Does nothing unless Moment mode is current.
     */
    private void generateMomentVideoInner(Object[] params) {
        try {
            LogUtil.i(TAG, "genarateMomentVideoInner is called!");
            if (!QMiCommon.isRecordMode(QMiCommon.RecordMode.Moment)) {
                LogUtil.e(TAG, "generateMomentVideo fail because curMode is " + QMiCommon.recordMode);
                return;
            }

            int paramLen = params.length;
            LogUtil.i(TAG, "genarateMomentVideoInner params len : " + paramLen);

            // 4个区间信息数组
            String[] timeTags = (String[]) params[2];
            int[] levels = (int[]) params[3];
            long[] startTimes = (long[]) params[4];
            long[] endTimes = (long[]) params[5];
            // The ranges are stored before validation, so the holder keeps them even when the
            // timestamps are rejected.
            QMiCommon.timeRangeHolder.setTimeRanges(timeTags, levels, startTimes, endTimes);
            // Either branch reports an event and then still falls through to generateMoment below;
            // only the float panel depends on the timestamps being valid.
            if (!QMiCommon.timeRangeHolder.areValidTimeStamps(startTimes, endTimes)) {
                ReportManager.getInstance().reportEvent("video_generate", "giveup_generate");
            } else {
                // Passes -1.0 as the default to ObjectUtil.getOrDefault for index 0, and likewise
                // for index 1 below.
                float powerMax = ObjectUtil.getOrDefault(params, 0, Float.valueOf(-1.0F)).floatValue();
                float powerAvg = ObjectUtil.getOrDefault(params, 1, Float.valueOf(-1.0F)).floatValue();
                showUploadShareDialog(powerMax, powerAvg);
                ReportManager.getInstance().reportEvent("video_generate", "generate");
            }

            // 2个标识回调的参数
            Object openIdOb = params[paramLen - 2];
            Object uidOb = params[paramLen - 1];
            String openId = openIdOb instanceof String ? (String) openIdOb : "";
            String uid = uidOb instanceof String ? (String) uidOb : "";
            // 传递给内核，合成视频
            RecorderManager.getInstance().generateMoment(openId, uid);
        } catch (Exception e) {
            // Any cast or index failure lands here and clears the record mode, so a new Manual or
            // Moment request can pass checkRecordSafe.
            QMiCommon.resetRecordMode();
            LogUtil.e(TAG, "generateMomentVideo fail : " + e.getMessage());
        }
    }

    /**
     * Posts code 1; the Bundle keys must match the ones showManualRecordingInner reads.
     */
    public void showManualRecording(int videobusID, int sdkFeature, Context context, String gameEnginType) {
        synchronized (this) {
            Message msg = Message.obtain();
            msg.what = 1;
            Bundle data = new Bundle();
            data.putInt("videobusID", videobusID);
            data.putInt("sdkFeature", sdkFeature);
            data.putString("gameEnginType", gameEnginType);
            msg.setData(data);
            msg.obj = context;
            handler.sendMessage(msg);
        }
    }

    /**
     * Posts code 2, which runs after any earlier posts from this class because they share one
     * queue.
     */
    public void stopManualRecording() {
        handler.sendEmptyMessage(2);
    }

    /**
     * Posts code 8 with the context, which releaseResources needs before it stops recording and
     * releases the core.
     */
    public void release(Context context) {
        synchronized (this) {
            Message msg = Message.obtain();
            msg.what = 8;
            msg.obj = context;
            handler.sendMessage(msg);
        }
    }

    /**
     * Posts code 3; the Bundle layout matches showManualRecording, and startMomentRecordingInner
     * reads it.
     */
    public void startMomentRecording(int videobusID, int sdkFeature, Context context, String gameEnginType) {
        synchronized (this) {
            Message msg = Message.obtain();
            msg.what = 3;
            Bundle data = new Bundle();
            data.putInt("videobusID", videobusID);
            data.putInt("sdkFeature", sdkFeature);
            data.putString("gameEnginType", gameEnginType);
            msg.setData(data);
            msg.obj = context;
            handler.sendMessage(msg);
        }
    }

    /**
     * Posts code 4, which the handler turns into RecorderManager.startMomentRecordWithType(0).
     */
    public void stopAgent() {
        handler.sendEmptyMessage(4);
    }

    /**
     * The array travels by reference, so changes the caller makes before the main thread handles
     * code 5 are seen there.
     */
    public void generateMoment(Object[] params) {
        synchronized (this) {
            Message msg = Message.obtain();
            msg.what = 5;
            msg.obj = params;
            handler.sendMessage(msg);
        }
    }

    /**
     * Stores the config on the main thread, then picks tip text 0 when the Moment feature is
     * enabled under the new feature value, else 1.
     */
    public void applyRecordConfig(final int videoBusId, final int sdkFeature) {
        QMiCommon.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                QMiCommon.gameConfigHelper.setVideoBusId(videoBusId);
                QMiCommon.setSdkFeature(sdkFeature);
                int textType = QMiCommon.SDKFeauture.Moment.isEnabled() ? 0 : 1;
                SrpUiManager.getInstance().showTipDialog(textType);
            }
        });
    }

    /**
     * Dismisses the tip dialog that applyRecordConfig shows.
     */
    public void refreshUi() {
        QMiCommon.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SrpUiManager.getInstance().dismissTipDialog();
            }
        });
    }

    /**
     * The mode is checked again when the runnable runs, because it may have changed between
     * posting and running.
     */
    public void showUploadShareDialog(final float maxPowerValue, final float avgPowerValue) {
        QMiCommon.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!QMiCommon.isRecordMode(QMiCommon.RecordMode.Moment)) {
                    LogUtil.e(TAG, "showUploadShareDialog fail because curMode is " + QMiCommon.recordMode);
                    return;
                }

                SrpUiManager.getInstance().showFloatPanel(maxPowerValue, avgPowerValue);
            }
        });
    }

    /**
     * Dismisses the float panel that showUploadShareDialog opens.
     */
    public void showUi() {
        QMiCommon.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SrpUiManager.getInstance().dismissFloatPanel();
            }
        });
    }

    /**
     * 判断当前是否能录制
     */
    synchronized private boolean checkRecordSafe(QMiCommon.RecordMode startMode) {
        // Refuses when a different non-NULL mode is active, sending -10019 to the engine only for
        // Moment or Judgement. It also refuses quietly when Manual is already current. Any other
        // case passes, including Moment requested while Moment is current.
        boolean isSafe = false;
        LogUtil.d(TAG, "checkRecordSafe " + startMode.name() + " ,curRecordMode is " + QMiCommon.recordMode.name());
        if ((QMiCommon.recordMode != QMiCommon.RecordMode.NULL) && (QMiCommon.recordMode != startMode)) {
            switch (startMode) {
                case Moment:
                    GameEngineMessageEventManager.getInstance().onStartMomentRecordingStatus(-10019);
                    break;
                case Judgement:
                    GameEngineMessageEventManager.getInstance().onStartJudgementRecordingStatus(-10019);
                    break;
            }
            LogUtil.e(TAG, "startRecording " + startMode.name() + " fail because curRecordMode is " + QMiCommon.recordMode.name());
        } else if ((startMode == QMiCommon.RecordMode.Manual) && (QMiCommon.recordMode == startMode)) {
            LogUtil.i(TAG, "manual is showing");
        } else {
            isSafe = true;
        }
        return isSafe;
    }

    /**
     * Returns 0 when no plugin context exists, otherwise PluginManager's result. It runs on the
     * calling thread, not the main thread.
     */
    public int beginDraw() {
        Context pluginContext = QMiCommon.getPluginContext();
        if (pluginContext == null) {
            Log.i(TAG, "invoke beginDraw failed (context is null).");
            return 0;
        }
        if (!beginDrawLogged) {
            Log.i(TAG, "beginDraw by game with result.");
            beginDrawLogged = true;
        }
        return PluginManager.getInstance(pluginContext).beginDraw();
    }

    /**
     * Same contract as beginDraw: 0 without a plugin context, otherwise PluginManager's result.
     */
    public int endDraw() {
        Context pluginContext = QMiCommon.getPluginContext();
        if (pluginContext == null) {
            Log.i(TAG, "invoke endDraw failed (context is null).");
            return 0;
        }
        if (!endDrawLogged) {
            Log.i(TAG, "endDraw by game with result.");
            endDrawLogged = true;
        }
        return PluginManager.getInstance(pluginContext).endDraw();
    }

    /**
     * Returns 0 without a plugin context. Unlike the one-time flag, the result is logged on every
     * call.
     */
    public int callMethod(int methodId, int frames, int width, int height, int flags, int scaleFactor) {
        int result = 0;
        Context pluginContext = QMiCommon.getPluginContext();
        if (pluginContext == null) {
            Log.i(TAG, "invoke callMethod failed (context is null).");
        } else {
            if (!callMethodLogged) {
                Log.i(TAG, "callMethod by game with result.");
                callMethodLogged = true;
            }
            result = PluginManager.getInstance(pluginContext).callMethod(methodId, frames, width, height, flags, scaleFactor);
        }
        Log.i(TAG, "invoke callMethod result is " + result);
        return result;
    }

    /**
     * A duration of 0 selects the default recording path in startRecordVideoFor.
     */
    public void startRecordVideo() {
        startRecordVideoFor(0);
    }

    /**
     * 启动录屏
     * @param duration 录屏时长，不大于0时按默认方式录制
     */
    public void startRecordVideoFor(long duration) {
        Context pluginContext = QMiCommon.getPluginContext();
        if (pluginContext == null) {
            Log.i(TAG, "invoke onStartRecordVideo failed (context is null).");
        } else {
            Log.i(TAG, "onStartRecordVideo by game.");
            // Zero or negative durations, for example -5, take the default startRecordVideo path;
            // only positive values are passed on as a duration.
            if(duration <= 0) {
                PluginManager.getInstance(pluginContext).startRecordVideo();
            }else{
                PluginManager.getInstance(pluginContext).startRecordVideoFor(duration);
            }
        }
    }

    public void stopRecordVideo() {
        Context pluginContext = QMiCommon.getPluginContext();
        if (pluginContext == null) {
            Log.i(TAG, "invoke onStopRecordVideo failed (context is null).");
        } else {
            Log.i(TAG, "onStopRecordVideo by game.");
            PluginManager.getInstance(pluginContext).stopRecordVideo();
        }
    }


    /**
     * 暂停录制
     */
    public void pauseRecordVideo(){
        // Unlike the other record calls, this does nothing and logs nothing when no plugin context
        // exists.
        Context pluginContext = QMiCommon.getPluginContext();
        if (pluginContext != null) {
            PluginManager.getInstance(pluginContext).pauseRecordVideo();
        }
    }

    /**
     * On the main thread, the context is set before the feature on RecordController.
     */
    public void setSrpContext(final Context context, final int feature) {
        QMiCommon.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                RecordController.getInstance().setContext(context);
                RecordController.getInstance().setFeature(feature);
            }
        });

    }

    /**
     * Reads the volatile state, so it is valid from any thread, though it may lag a posted change.
     */
    public boolean isBackground() {
        return foregroundState == STATE_BACKGROUND;
    }

    /**
     * Does nothing until SCRPlugin is initialized, and the state stays foreground. Repeated calls
     * notify SCRPlugin only once per transition into the background.
     */
    public void enterBackground() {
        QMiCommon.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(!SCRPlugin.isInit()) return;
                if(foregroundState != STATE_BACKGROUND){
                    foregroundState = STATE_BACKGROUND;
                    SCRPlugin.getInstance().onEnterBackground();
                }
            }
        });
    }

    /**
     * The mirror of enterBackground: it notifies SCRPlugin with the app package only when the game
     * was in the background.
     */
    public void resumeGame() {
        QMiCommon.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(!SCRPlugin.isInit()) return;
                if(foregroundState != STATE_FOREGROUND){
                    foregroundState = STATE_FOREGROUND;
                    SCRPlugin.getInstance().onGameResume(QMiCommon.appInfoHelper.getAppPackage());
                }
            }
        });
    }

    /**
     * On the main thread, saves msg as user info for appId when msg is not null, then logs in with
     * the ticket, flow id and return code.
     */
    public void reportVideoEvent(final Context context, final String ticket, final long flowid, final int retcode, final String msg, final String appId) {
        QMiCommon.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(msg != null)
                    QMiCommon.saveUserInfo(appId, msg);
                LoginManager.getInstance().login(context, ticket, flowid, retcode);
            }
        });
    }

    /**
     * The context argument is not used. The locale is applied only to the plugin context, and only
     * when that context is a PluginContextWrapper.
     */
    public void setLocale(final Context context, final Locale locale) {
        QMiCommon.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Context ctx = QMiCommon.getPluginContext();
                if (ctx != null) {
                    if (ctx instanceof PluginContextWrapper) {
                        Resources resources = ctx.getResources();
                        Configuration config = resources.getConfiguration();
                        // From API 24, sets both the single locale and the locale list and makes
                        // the list the process default; older versions assign the config.locale
                        // field.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            LocaleList localeList = new LocaleList(locale);
                            config.setLocale(locale);
                            config.setLocales(localeList);
                            LocaleList.setDefault(localeList);
                        } else {
                            config.locale = locale;
                        }
                        ((PluginContextWrapper)ctx).applyOverrideConfiguration(config);
                        // Resources are fetched again after the override, so updateConfiguration
                        // targets the ones the wrapper now returns.
                        resources = ctx.getResources();
                        resources.updateConfiguration(config, resources.getDisplayMetrics());
                    }
                } else {
                    LogUtil.i(TAG, "setLocale srp context is null.");
                }
            }
        });
    }
    
    /**
     * Applies the level on the main thread, the same as the logLevel handling in initPlugin.
     */
    public void setLogLevel(final int level) {
        QMiCommon.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                QMiLog.setLevel(level);
            }
        });
    }
}
