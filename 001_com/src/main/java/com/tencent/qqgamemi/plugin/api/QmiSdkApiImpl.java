/*
 * Forwards a game's recording requests (manual, moment and judgement capture, plugin shutdown) to
 * the screen-recording plugin through one handler on the main looper, so all recording state
 * changes run in order on the UI thread. Public methods pack their arguments into a Message and
 * return at once. The handler then calls the matching private Inner method, which checks the
 * shared QMiCommon record mode, starts the plugin on first use and drives RecorderManager and
 * SrpUIController. Draw, frame and call-method hooks go straight to QMiApi on the caller's thread,
 * and they do nothing unless a plugin context has been set.
 */
package com.tencent.qqgamemi.plugin.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tencent.component.ComponentInitializer;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.GameEngineMessageEventManager;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.login.MGCTicketsManager;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.RecordSettings;
import com.tencent.qqgamemi.srp.SCRPlugin;
import com.tencent.qqgamemi.srp.agent.RecorderManager;
import com.tencent.qqgamemi.srp.media.gles.FullFrameRect;
import com.tencent.qqgamemi.srp.protocol.pbproxy.PBProxyManager;
import com.tencent.qqgamemi.srp.ui.SrpUIController;
import com.tencent.qqgamemi.srp.util.PluginCMDParser;

public class QmiSdkApiImpl {
    public static String TAG = "QmiSdkApiImpl";
    public static final String GAME_ENGINE_UNITY3d = "unity";
    public static final String GAME_ENGINE_COCOS2dX = "cocos2d";
    // mainHandler message codes
    private static final int MANUAL_RECORD_SHOW = 0;
    private static final int MANUAL_RECORD_STOP = 1;
    private static final int MOMENT_RECORD_START = 2;
    private static final int MOMENT_RECORD_END = 3;
    private static final int MOMENT_RECORD_GENERATE = 4;
    private static final int JUDGMENT_RECORD_START = 5;
    private static final int JUDGMENT_RECORD_STOP = 6;
    private static final int RECORD_PLUGIN_STOP = 7;
    // 通过inhoke发送消息携带key序列
    private static final String KEY_GAMEENGINETYPE = "gameEnginType";
    private static final String KEY_VIDEOBUSID = "videobusID";
    private static final String KEY_SDKFEATURE = "sdkFeature";
    private static final String KEY_USERNAME = "userName";
    private static final String KEY_EXTRAINFO = "extraInfo";
    /**
     * One-shot log guards for beginDraw, endDraw and callMethod, so per-frame calls write their
     * first log line only once per instance; they are volatile because those hooks may run on a
     * render thread.
     */
    private volatile boolean hasPrintBeginDrawLog = false;
    private volatile boolean hasPrintEndDrawLog = false;
    private volatile boolean hasPrintCallMethodLog = false;

    /**
     * Whether init() has run and the plugin has logged in. It is read and written only by code the
     * main handler runs, so start requests after the first skip the context setup, and
     * stopRecordPluginInner clears it so the next start sets up again.
     */
    private boolean isSCRPluginStart = false;

    private static volatile QmiSdkApiImpl sInstance;

    /**
     * Double-checked lazy singleton, which relies on sInstance being volatile. The constructor is
     * public, so other instances can still be made, and each has its own handlers, flags and
     * state.
     */
    public static QmiSdkApiImpl getInstance(){
        if (sInstance == null){
            synchronized (QmiSdkApiImpl.class){
                if (sInstance == null){
                    sInstance = new QmiSdkApiImpl();
                }
            }
        }
        return sInstance;
    }
    public QmiSdkApiImpl(){

    }
    /**
     * Bound to the main looper, so every queued request runs on the UI thread, one at a time, in
     * the order it was sent. Cases that need a Bundle or a Context drop the message quietly when
     * either is missing; unknown codes are ignored.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle params;
            switch (msg.what) {
            case MANUAL_RECORD_SHOW:
                params = msg.getData();
                if(params != null && msg.obj != null){
                    Context context =(Context) msg.obj;
                showManualRecordingInner(params,context);}
                break;
            case MANUAL_RECORD_STOP:
                stopManualRecordingInner();
                break;
            case MOMENT_RECORD_START:
                params = msg.getData();
                if(params != null && msg.obj != null){
                    Context context =(Context) msg.obj;
                startMomentRecordingInner(params, context);}
                break;
            case MOMENT_RECORD_END:
                RecorderManager.getInstance().stopMomentRecord(0);
                break;
            case MOMENT_RECORD_GENERATE:
                if(msg.obj != null){
                    Object[] obj = (Object[])msg.obj;
                if(obj.length > 0){
                    genarateMomentVideoInner(obj);
                    }
                }
                break;
            case JUDGMENT_RECORD_START:
                params = msg.getData();
                if(params != null && msg.obj != null){
                    Context context =(Context) msg.obj;
                startJudgementRecordingInner(params, context);}
                break;
            case JUDGMENT_RECORD_STOP:
                params = msg.getData();
                if(params != null ){
                stopJudgementRecordingInner(params);
                }
                break;
            case RECORD_PLUGIN_STOP:
                if (msg.obj != null){
                    Context context = (Context) msg.obj;
                    stopRecordPluginInner(context);
                }
                break;
            }
        }
    };

    /**
     * Runs on the main handler. The Bundle values are always written to QMiCommon, even when the
     * mode check then refuses the request. If the plugin is already running, it only reopens the
     * record dialog; otherwise it prefers the stored plugin context over the caller's, initializes
     * components, logs in through init() and then shows the manual dialog.
     */
    private void showManualRecordingInner(Bundle params,Context handlerContest) {
    	Log.i(TAG, "showManualRecordingInner is Called");
    	int videoBusID = params.getInt(KEY_VIDEOBUSID);
    	int sdkFeature = params.getInt(KEY_SDKFEATURE);
    	String gameEngineType = params.getString(KEY_GAMEENGINETYPE);
        QMiCommon.GameInfo.setVideoBusID(videoBusID);
        QMiCommon.setSDKFeature(sdkFeature);
        // Refuses the request when another mode is active or when manual is already showing, so a
        // second show request opens no second dialog.
        if (checkRecordSafe(QMiCommon.RecordMode.Manual)) {
            QMiCommon.setRecordMode(QMiCommon.RecordMode.Manual);
            if(isSCRPluginStart){
                SrpUIController.getInstance().showRecordDialogForInit(true);
            }else{
            Context context = handlerContest;
            if (QMiCommon.getPluginContext() != null) {
                context = QMiCommon.getPluginContext();
            }
            if (context != null) {
                LogUtil.i(TAG, "showRecordPlugin context not null ,try to start qmi service." +
                        context.getPackageName());
                ComponentInitializer.initialize(context);
                QMiCommon.GameInfo.setGameEngineType(gameEngineType);
                init(context);
                SrpUIController.getInstance().showManualRecordDialog();
            }}
        }

    }
    
    /**
     * Stops the manual recorder before it unlocks the position, dismisses the dialogs and clears
     * only the Manual record mode, so a different mode that is active stays as it is.
     */
    private void stopManualRecordingInner(){
    Log.i(TAG, "stopManualRecordingInner is Called");
        RecorderManager.getInstance().stopManualRecord(4);
        QMiCommon.unLockPosition();
        SrpUIController.getInstance().dismissManualRecordDialogs();
        LogUtil.d(TAG, "ManualRecordTask setRecordModeNull for manual");
        QMiCommon.setRecordModeNull(QMiCommon.RecordMode.Manual);
    }

    /**
     * Clears the record mode and the position lock and marks the plugin not started even when
     * context is null; only the QMiApi notify and the proxy and ticket cleanup need a context.
     */
    private void stopRecordPluginInner(Context context){
        QMiCommon.setRecordModeNull();
        QMiCommon.unLockPosition();
        isSCRPluginStart = false;
        if (context != null){
            QMiApi.getInstance(context).notifyStopRecordVideo();
            //清除PB代理状态
            PBProxyManager.getInstance().clearState();
            //清除MSDK Ticket
            MGCTicketsManager.getInstance().onMSDKLogout();
        }

    }
    /**
     * Same set-up path as manual recording, but on first use it initializes RecorderManager and
     * starts the moment recording before init() logs in, rather than after.
     */
    private void startMomentRecordingInner(Bundle params, Context handlerContest){
    Log.i(TAG, "startMomentRecordingInner is Called");
    	int videoBusID = params.getInt(KEY_VIDEOBUSID);
    	int sdkFeature = params.getInt(KEY_SDKFEATURE);
    	String gameEngineType = params.getString(KEY_GAMEENGINETYPE);
        QMiCommon.GameInfo.setVideoBusID(videoBusID);
        QMiCommon.setSDKFeature(sdkFeature);
        if (checkRecordSafe(QMiCommon.RecordMode.Moment)) {
            QMiCommon.setRecordMode(QMiCommon.RecordMode.Moment);
            if(isSCRPluginStart){
                RecorderManager.getInstance().startMomentRecord();
            }else{
            Context context = handlerContest;
            if (QMiCommon.getPluginContext() != null) {
                context = QMiCommon.getPluginContext();
            }
            if (context != null) {
                LogUtil.i(TAG, "showRecordPlugin context not null ,try to start qmi service." +
                        context.getPackageName()+":"+System.currentTimeMillis());
                ComponentInitializer.initialize(context);
                QMiCommon.GameInfo.setGameEngineType(gameEngineType);
                RecorderManager.getInstance().init(context);
                RecorderManager.getInstance().startMomentRecord();
                init(context);
            }}
        }

    }

    /**
     * Expects params laid out as [0] x and [1] y (parsed as Float with a default of -1), [2]
     * titles, [3] priorities, [4] start times, [5] end times, [6] start flag and [7] end flag. A
     * wrong type or a short array throws, and the catch resets the record mode to none.
     */
    private void genarateMomentVideoInner(Object[] params){
    	Log.i(TAG, "genarateMomentVideoInner is Called");
    	try{
    		if(!QMiCommon.isCurRecordMode(QMiCommon.RecordMode.Moment) ){
                LogUtil.e(TAG, "generateMomentVideo fail because curMode is "+QMiCommon.curRecordMode);
            }else{
                String[] title = (String[]) params[2];
                int[] priority = (int[]) params[3];
                long[] startTime = (long[]) params[4];
                long[] endTime = (long[]) params[5];
                QMiCommon.RecordTimeStamp.setTimeStampArray(title,priority,startTime,endTime);
                // When isCut finds no cut, it only reports a give-up and shows no dialog. The
                // moment video is still generated below with the two flags in both branches.
                if(!QMiCommon.RecordTimeStamp.isCut(startTime,endTime)){
                    // 操作无效，不弹出面板 (到底，拖动起始点到最前面)
                    ReportManager.getInstance().reportData("video_generate", "giveup_generate");
                }else {
                    float x = PluginCMDParser.parser(params, 0, Float.valueOf(-1f)).floatValue();
                    float y = PluginCMDParser.parser(params, 1, Float.valueOf(-1f)).floatValue();
                    showUploadShareDialog(x,y);
                    ReportManager.getInstance().reportData("video_generate", "generate");
                }
                String starFlag = (String)params[6];
                String endFlag = (String)params[7];
                RecorderManager.getInstance().generateMomentVideo(starFlag,endFlag);
            }
    	}catch(Exception e){
    	    QMiCommon.setRecordModeNull();
    		LogUtil.e(TAG,"generateMomentVideo fail : "+e.getMessage());
    	}
    }

    /**
     * Judgement counterpart of the moment start path, with the same order: record mode, then
     * RecorderManager init and start, then login through init().
     */
    private void startJudgementRecordingInner(Bundle params,Context handlerContest){
    	int videoBusID = params.getInt(KEY_VIDEOBUSID);
    	int sdkFeature = params.getInt(KEY_SDKFEATURE);
    	String gameEngineType = params.getString(KEY_GAMEENGINETYPE);
        QMiCommon.GameInfo.setVideoBusID(videoBusID);
        QMiCommon.setSDKFeature(sdkFeature);
        if (checkRecordSafe(QMiCommon.RecordMode.Judgement)) {
            QMiCommon.setRecordMode(QMiCommon.RecordMode.Judgement);
            if(isSCRPluginStart){
                RecorderManager.getInstance().startJudgementRecord();
            }else{
            Context context = handlerContest;
            if (QMiCommon.getPluginContext() != null) {
                context = QMiCommon.getPluginContext();
            }
            if (context != null) {
                ComponentInitializer.initialize(context);
                QMiCommon.GameInfo.setGameEngineType(gameEngineType);
                RecorderManager.getInstance().init(context);
                RecorderManager.getInstance().startJudgementRecord();
                init(context);
            }}
        }
    }

    /**
     * Stores the user name and extra info in GameInfo before it stops the recorder, so the stop
     * step can read them; null strings from the Bundle are passed on as they are.
     */
    private void stopJudgementRecordingInner(Bundle params){
    	String userName = params.getString(KEY_USERNAME);
    	String extraInfo = params.getString(KEY_EXTRAINFO);
        QMiCommon.GameInfo.setJudgementUserName(userName);
        QMiCommon.GameInfo.setGameExtraInfoString(extraInfo);
        RecorderManager.getInstance().stopJudgementRecord(0);
    }
    /**
     * Logs in through QMiApi with a null argument and then marks the plugin started. Later start
     * requests rely on this flag to skip ComponentInitializer and RecorderManager setup.
     */
    private void init(Context srpContext) {
        QMiApi.getInstance(srpContext).login(null);
        isSCRPluginStart = true;
    }

    /**
     * Callable from any thread. The context travels in msg.obj and the rest in a Bundle, and a
     * null context makes the handler drop the request.
     */
    public void showManualRecording(int videoBusID,int sdkFeature,Context context,String gameEngineType) {
    	synchronized(this){
	    	Message msg = Message.obtain();
	    	msg.what = MANUAL_RECORD_SHOW;
	    	Bundle params= new Bundle();
	    	params.putInt(KEY_VIDEOBUSID, videoBusID);
	    	params.putInt(KEY_SDKFEATURE, sdkFeature);
	    	params.putString(KEY_GAMEENGINETYPE, gameEngineType);
	    	msg.setData(params);
	    	msg.obj = context;
	    	mainHandler.sendMessage(msg);
    	}
    }

    /**
     * Unlike the other senders, it takes no lock and carries no data, because the stop needs no
     * parameters.
     */
    public void stopManualRecording() {
	    	mainHandler.sendEmptyMessage(MANUAL_RECORD_STOP);
    }

    /**
     * The context may be null; the handler then drops the message, so none of the stop cleanup
     * runs.
     */
    public void stopRecordPlugin(Context context){
        synchronized(this){
            Message msg = Message.obtain();
            msg.what = RECORD_PLUGIN_STOP;
            msg.obj = context;
            mainHandler.sendMessage(msg);
        }

    }

    public void startMomentRecording(int videoBusID,int sdkFeature,Context context,String gameEngineType){
    	synchronized(this){
	    	Message msg = Message.obtain();
	    	msg.what = MOMENT_RECORD_START;
	    	Bundle params= new Bundle();
	    	params.putInt(KEY_VIDEOBUSID, videoBusID);
	    	params.putInt(KEY_SDKFEATURE, sdkFeature);
	    	params.putString(KEY_GAMEENGINETYPE, gameEngineType);
	    	msg.setData(params);
	    	msg.obj = context;
	    	mainHandler.sendMessage(msg);
    	}
    }

    public void stopMomentRecording(){
   	mainHandler.sendEmptyMessage(MOMENT_RECORD_END);
	}

    /**
     * Queues the caller's array itself, not a copy, so the caller should not change it before the
     * main thread handles it. A null or empty array is dropped.
     */
    public void generateMomentVideo(Object[] params) {
    	synchronized(this){
	    	Message msg = Message.obtain();
	    	msg.what = MOMENT_RECORD_GENERATE;
	    	msg.obj = params;
	    	mainHandler.sendMessage(msg);
    	}
    }

    public void startJudgementRecording(int videoBusID,int sdkFeature,Context context,String gameEngineType){
    	synchronized(this){
	    	Message msg = Message.obtain();
	    	msg.what = JUDGMENT_RECORD_START;
	    	Bundle params= new Bundle();
	    	params.putInt(KEY_VIDEOBUSID, videoBusID);
	    	params.putInt(KEY_SDKFEATURE, sdkFeature);
	    	params.putString(KEY_GAMEENGINETYPE, gameEngineType);
	    	msg.setData(params);
	    	msg.obj = context;
	    	mainHandler.sendMessage(msg);
    	}
    }

    /**
     * Needs no context, because the stop path reads only the two strings.
     */
    public void stopJudgementRecording(String userName, String extraInfo) {
    	synchronized(this){
	    	Message msg = Message.obtain();
	    	msg.what = JUDGMENT_RECORD_STOP;
	    	Bundle params= new Bundle();
	    	params.putString(KEY_USERNAME, userName);
	    	params.putString(KEY_EXTRAINFO, extraInfo);
	    	msg.setData(params);
	    	mainHandler.sendMessage(msg);
    	}
    }
    
    /**
     * Posts to the main thread, sets the bus ID and feature flags, and then picks the list dialog
     * argument: 0 when the Moment feature is enabled, else 1.
     */
    public void showVideoListDialog(final int videoBusID,final int sdkFeature) {
        QMiCommon.runOnMain(new Runnable() {

            @Override
            public void run() {
                QMiCommon.GameInfo.setVideoBusID(videoBusID);
                QMiCommon.setSDKFeature(sdkFeature);
                SrpUIController.getInstance().showLocalVideoListManagerDialog(QMiCommon.SDKFeauture.Moment.isEnable() ? 0 : 1);
            }
        });
    }

    /**
     * Checks the mode again inside the posted task, because the mode may change between posting
     * and running. With several cuts it shows the moment share dialog and ignores x and y; with a
     * single cut it places the upload dialog at x, y.
     */
    public void showUploadShareDialog(final float x, final float y) {
        QMiCommon.runOnMain(new Runnable() {

            @Override
            public void run() {
                if (!QMiCommon.isCurRecordMode(QMiCommon.RecordMode.Moment)) {
                    LogUtil.e(TAG, "showUploadShareDialog fail because curMode is "
                            + QMiCommon.curRecordMode);
                    return;
                }
                if (QMiCommon.RecordTimeStamp.isMultiCut()) {
                    SrpUIController.getInstance().showMomentVideoShareDialog();
                }else {
                    SrpUIController.getInstance().showUploadShareVideoDialog(x, y);
                }
            }
        });
    }

    /**
     * Allows a request when no mode is active or when the same mode is already active, except that
     * Manual over Manual returns false. Example: with Moment active, a Judgement request reports
     * -10019 through onStartJudgementRecordingStatus and returns false, while a second Moment
     * request returns true.
     */
    private synchronized boolean checkRecordSafe(QMiCommon.RecordMode mode) {
        boolean ret = false;
        LogUtil.d(TAG, "checkRecordSafe "+mode.name()+" ,curRecordMode is "+QMiCommon.curRecordMode.name());
        if (QMiCommon.curRecordMode != QMiCommon.RecordMode.NULL && QMiCommon.curRecordMode != mode) {
            switch(mode){
                case Moment:
                    GameEngineMessageEventManager.getInstance().onStartMomentRecordingStatus(-10019);
                    break;
                case Judgement:
                    GameEngineMessageEventManager.getInstance().onStartJudgementRecordingStatus(-10019);
                    break;
            default:
                break;
            }
            LogUtil.e(TAG, "startRecording "+mode.name()+" fail because curRecordMode is "
                    + QMiCommon.curRecordMode.name());
        }else if(mode == QMiCommon.RecordMode.Manual && QMiCommon.curRecordMode == mode){
            LogUtil.i(TAG, "manual is showing");
        }else{
            ret = true;
        }
        return ret;
    }

    /**
     * 使开发者主动通知视频总线继续启动，使用前确保视频总线流程停止，在beginDraw方法调用后 再调用onStartRecordVideo方法
     */
    public int beginDraw() {
        // Returns 0 without calling the plugin when no plugin context has been set; otherwise it
        // returns whatever notifyBeginDraw returns.
        Context context = QMiCommon.getPluginContext();
        int result = 0;
        if (context == null) {
            Log.i(TAG, "invoke beginDraw failed (context is null).");
        } else {
            if (!hasPrintBeginDrawLog) {
                Log.i(TAG, "beginDraw by game with result.");
                hasPrintBeginDrawLog = true;
            }
            result = QMiApi.getInstance(context).notifyBeginDraw();
        }
        return result;
    }

    /**
     * 使开发者主动通知视频总线停止 在endDraw方法调用前 应确保onStopRecordVideo方法调用
     */
    public int endDraw() {
        // Mirror of beginDraw: 0 when there is no plugin context, otherwise the notifyEndDraw
        // result, and it logs only on the first call.
        Context context = QMiCommon.getPluginContext();
        int result = 0;
        if (context == null) {
            Log.i(TAG, "invoke endDraw failed (context is null).");
        } else {
            if (!hasPrintEndDrawLog) {
                Log.i(TAG, "endDraw by game with result.");
                hasPrintEndDrawLog = true;
            }
            result = QMiApi.getInstance(context).notifyEndDraw();
        }
        return result;
    }
    
    /**
     * 将方法调用转发给插件，返回调用结果；插件上下文为空时返回0
     */
    public int callMethod(int methodID, int paramNum, int reserve1, int reserve2, int reserve3,
            int reserve4) {
        // All six ints are passed to notifyCallMethod unchanged. The result is logged on every
        // call, including the 0 returned when no context is set.
        Context context = QMiCommon.getPluginContext();
        int result = 0;
        if (context == null) {
            Log.i(TAG, "invoke callMethod failed (context is null).");
        } else {
            if (!hasPrintCallMethodLog) {
                Log.i(TAG, "callMethod by game with result.");
                hasPrintCallMethodLog = true;
            }
            result = QMiApi.getInstance(context).notifyCallMethod(methodID, paramNum, reserve1,
                    reserve2, reserve3, reserve4);
        }
        Log.i(TAG, "invoke callMethod result is " + result);
        return result;
    }

    /**
     * 启动游戏视频录制，对于Unity开发需要在在渲染线程中调用，结合onUpdateVideoFrame 使用
     */
    public void onStartRecordVideo() {
        // Passes 0, which the overload below treats as having no pointer.
        onStartRecordVideo(0);
    }
    
    /**
     * Any ptr of 0 or less selects the notify call with no arguments; a positive ptr is passed on.
     * Example: onStartRecordVideo() passes 0 and so takes the no-argument path.
     */
    public void onStartRecordVideo(long ptr){
        Context context = QMiCommon.getPluginContext();
        if (context == null) {
            Log.i(TAG, "invoke onStartRecordVideo failed (context is null).");
        } else {
            Log.i(TAG, "onStartRecordVideo by game.");
            if (ptr <= 0){
                QMiApi.getInstance(context).notifyStartRecordVideo();            
            }else{
                QMiApi.getInstance(context).notifyStartRecordVideo(ptr);                
            }
        }
    }

    /**
     * 暂停视频录制（由于录制有两种方式 两种方式  android MediaCodec跟opengl 录制 需要在两者的线程中调用)
     */
    public void onStopRecordVideo() {
        // Uses the same notifyStopRecordVideo call as stopRecordPluginInner, but changes no record
        // mode or plugin-started state here.
        Context context = QMiCommon.getPluginContext();
        if (context == null) {
            Log.i(TAG, "invoke onStopRecordVideo failed (context is null).");
        } else {
            Log.i(TAG, "onStopRecordVideo by game.");
            QMiApi.getInstance(context).notifyStopRecordVideo();
        }
    }

    /**
     * 调用统一更新渲染纹理，需要在GLSurfaceView的Renderer中调用，与onStartRecordVideo配合使用
     */
    public void onUpdateVideoFrame() {
        // Called every frame, so a missing context is skipped without logging.
        Context context = QMiCommon.getPluginContext();
        if (context != null) {
            QMiApi.getInstance(context).notifyUpdateVideoFrame();
        }
    }
    
    /**
     * 设置视频质量
     * 
     * @param flag
     *            视频质量标识
     */
    public void setVideoQuality(final Context context,final int flag) {
        // Both steps run in one main-thread task, so RecordSettings is initialized with the
        // context before the quality flag is written.
        QMiCommon.runOnMain(new Runnable() {
            
            @Override
            public void run() {
                RecordSettings.getInstance().init(context);
                RecordSettings.getInstance().setVideoQualityType(flag);
            }
        });
    }

    private final int BACKGROUD_STATE = 0;
    private final int FRONT_STATE = 1;
    /**
     * Starts in the front state. It changes only inside tasks posted to the main thread, so
     * isBackground can lag behind a call to onBackgroud or onFront that has just been made.
     */
    private volatile int processState = FRONT_STATE;

    public boolean isBackground() {
        return processState == BACKGROUD_STATE;
    }

    /**
     * Acts only when SCRPlugin is initialized and the state is not already background, so repeated
     * calls trigger onEnterBackground once. Before SCRPlugin is initialized the call is ignored
     * and the state stays front.
     */
    public void onBackgroud() {
        QMiCommon.runOnMain(new Runnable() {
            
            @Override
            public void run() {
                if (SCRPlugin.isInit() && processState != BACKGROUD_STATE) {
                    processState = BACKGROUD_STATE;
                    SCRPlugin.getInstance().onEnterBackground();
                }
            }
        });
    }

    /**
     * Symmetric to onBackgroud: only a real change from background to front calls onGameResume
     * with the current game package name.
     */
    public void onFront(){
        QMiCommon.runOnMain(new Runnable() {
            
            @Override
            public void run() {
                if (SCRPlugin.isInit() && processState != FRONT_STATE) {
                    processState = FRONT_STATE;
                    SCRPlugin.getInstance().onGameResume(QMiCommon.Application.getCurGamePkgName());
                }
            }
        });
    }
    /**
     * Clears FullFrameRect.scaleFlag when any message arrives, whatever its code; onScale only
     * ever sends code 0.
     */
    Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg){
            FullFrameRect.scaleFlag = false;
        }
    };
    /**
     * Sets the scale flag at once and moves the reset forward to 3000 ms after the latest call, by
     * dropping any pending reset first. Example: calls at 0 s and 2 s keep the flag set until 5 s.
     */
    public void onScale(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                FullFrameRect.scaleFlag = true;
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 3000);
            }
        }).start();
    }
}
