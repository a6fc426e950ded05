/*
 * Records gameplay by letting the game engine drive the native codec in MMCodecSdk. startRecord
 * saves a RecordConfig, registers an engine callback and signals the engine in the way its type
 * requires. The engine later calls back onStartRecordVideo, which reads that saved config and
 * calls the native StartRecord. Frame, draw and method callbacks are forwarded to the native
 * library. The native recorder is stopped only in GameEngineLogic.stop(), reached from the
 * engine's stop callback or a failed start; stop() also clears the config and unregisters the
 * callback.
 */
package com.tencent.qqgamemi.srp.agent.sdk;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.NpEngineGameJoyAssistant;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.plugin.api.QMiApi;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.RecordSettings;
import com.tencent.qqgamemi.srp.agent.RecordAgent;
import com.tencent.qqgamemi.srp.agent.RecordCallback;
import com.tencent.qqgamemi.srp.agent.RecordUtil;
import com.tencent.qqgamemi.srp.model.EventConst;
import com.tencent.qqgamemi.srp.model.PluginConstant;
import com.tencent.qqgamemi.srp.util.DisplayUtil;
import com.tencent.qqgamemi.srp.util.Utility;

public class SdkRecordAgent extends RecordAgent {
    private static final String TAG = "SdkRecordAgent";
    private static final String VCODEC = "video/avc";
    public static final int GAME_ENGINE_TYPE_U3D = 0;
    public static final int GAME_ENGINE_TYPE_COCOS2DX = 1;
    public static final int GAME_ENGINE_TYPE_NP = 2;
    /**
     * Set by the constructor to one of the three constants above. The value picks how startRecord
     * and stopRecrod signal the engine and is also passed to the native StartRecord. Any other
     * value makes startRecord report STATUS_VALUE_ENGINE_NOSUPPORT_FAIL.
     */
    private int mGameEngineType = -1;

    /**
     * An inner, non-static class, so it reads and clears this agent's mCurrentRecordConfig and
     * unregisters recordGameEngineCallback.
     */
    private GameEngineLogic gameEngineLogic = new GameEngineLogic();
    /**
     * Created only in initRecordAgent, so initRecordAgent must run before startRecord or a null is
     * registered.
     */
    private RecordGameEngineCallback recordGameEngineCallback;
    private boolean mInit = false;

    public SdkRecordAgent(int gameEngineType) {
        super();
        mGameEngineType = gameEngineType;
    }

    /**
     * Written by startRecord, read by the engine's start callback and set to null by stop(). A
     * start callback that finds it null returns without recording.
     */
    private RecordConfig mCurrentRecordConfig;

    /**
     * Carries the start parameters from startRecord to the later engine start callback.
     */
    private static class RecordConfig {
        /**
         * width and height keep the requested video size as given, while screenWidth and
         * screenHeight are stored as the short and long sides.
         */
        public int width;
        public int height;
        public int videoQualityType;
        public int screenWidth;
        public int screenHeight;
        public long maxTime;
        public int orientation;
        public String filePath;
        public StartRecordListener listener;
        public RecordCallback recordCallback;

        @Override
        public String toString() {
            return "RecordConfig{" +
                    "width=" + width +
                    ", height=" + height +
                    ", videoQualityType=" + videoQualityType +
                    ", screenWidth=" + screenWidth +
                    ", screenHeight=" + screenHeight +
                    ", maxTime=" + maxTime +
                    ", orientation=" + orientation +
                    ", filePath='" + filePath + '\'' +
                    ", listener=" + listener +
                    ", recordCallback=" + recordCallback +
                    '}';
        }
    }

    @Override
    protected void initRecordAgent(Context context) {
        // Later calls return at once, so the version is sent and the logo read only once per
        // agent.
        if (mInit) {
            return;
        }
        this.mInit = true;

        recordGameEngineCallback = new RecordGameEngineCallback(gameEngineLogic);
        //设置版本
        MMCodecSdk.getInstance().SetQmiVersion(PluginConstant.currentVersion);

        //读取GJ_logo
        readGamejoyLogo(context);
    }

    @Override
    public void startRecord(int videoWidth, int videoHeight, int videoQualityType,
                            long maxTimeConfig, int orientation, String filePathConfig,
                            final StartRecordListener listener, RecordCallback callback) {
        //注册回调
        QMiApi.getInstance(QMiCommon.getPluginContext()).registerGameEngineCallback(recordGameEngineCallback);
          //设置manufacturer和model方式
        MMCodecSdk.getInstance().setManufacAndModel(Build.MANUFACTURER, Build.MODEL);

        // The config is stored before the engine is signalled, so it is in place when the engine
        // calls back to start.
        final RecordConfig recordConfig = new RecordConfig();
        recordConfig.maxTime = maxTimeConfig;
        recordConfig.orientation = orientation;
        recordConfig.filePath = filePathConfig;
        recordConfig.listener = listener;
        // The wrapper logs each status and accepts a null callback.
        recordConfig.recordCallback = new RecordCallbackWrapper(callback);
        mCurrentRecordConfig = recordConfig;

        // Frame interval in seconds, about 0.0167, sent to the cocos2dx and NP engines.
        final float interval = 1f / 60f;
        // The engine always gets the short side as width. For example, 1280x720 or 720x1280 both
        // become width 720 and height 1280, while recordConfig keeps the size as passed.
        int width = Math.min(videoWidth, videoHeight);
        int height = Math.max(videoWidth, videoHeight);

        recordConfig.width = videoWidth;
        recordConfig.height = videoHeight;
        recordConfig.videoQualityType = videoQualityType;

        Point screenMetrics = DisplayUtil.getScreenMetrics(QMiCommon.getPluginContext());
        // Normalized the same way, so a 1920x1080 or 1080x1920 screen both give 1080 and 1920.
        recordConfig.screenWidth = Math.min(screenMetrics.x, screenMetrics.y);
        recordConfig.screenHeight = Math.max(screenMetrics.x, screenMetrics.y);

        // Unity3D gets only command 1 with no size, cocos2dx gets command 1 with size and
        // interval, and the NP engine is started through its own call.
        if (mGameEngineType == GAME_ENGINE_TYPE_U3D) {
            LogUtil.i(TAG, "notify unity3d start record ");
            QMiApi.getInstance(QMiCommon.getPluginContext()).notifyGameEngine(1);
        } else if (mGameEngineType == GAME_ENGINE_TYPE_COCOS2DX) {
            LogUtil.i(TAG, "notify cocos2dx start record[interval:" + interval + "|width:" + width + "|height:" + height + "]");
            QMiApi.getInstance(QMiCommon.getPluginContext()).notifyGameEngine(
                    1,
                    width, height, interval );
        } else if (mGameEngineType == GAME_ENGINE_TYPE_NP) {
            LogUtil.i(TAG, "notify np start record[interval:" + interval + "|width:" + width + "|height:" + height + "]");
            NpEngineGameJoyAssistant.StartRecord(width, height, interval);
        } else {
            if (listener != null) {
                // Quality and bitrate are reported as 0 because no recording was set up.
                listener.onStartFinish(0, 0, EventConst.StatusCode.STATUS_VALUE_ENGINE_NOSUPPORT_FAIL);
            }
            LogUtil.i(TAG, "not support gameEngine:" + mGameEngineType);
        }
    }

    @Override
    public int setTimeStamp(String inputPath, String outputPath, long[] beginTimeStamp, long[] endTimeStamp) {
       // Cuts every time range into the single output file.
       return MMCodecSdk.getInstance().setTimeStampAll(inputPath, outputPath, beginTimeStamp, endTimeStamp);
    }

    @Override
    public int setTimeStamp(String inputPath, String[] outputPath, long[] beginTimeStamp, long[] endTimeStamp, int[] map) {
        // Uses several output files; map is passed to the native side unchanged to relate ranges
        // to outputs.
        return MMCodecSdk.getInstance().setTimeStamp(inputPath, outputPath, beginTimeStamp, endTimeStamp, map);
    }

    @Override
    public boolean stopRecrod() {
        LogUtil.i(TAG, "notify gameEngine stop record.");
        if (mGameEngineType == GAME_ENGINE_TYPE_NP) {
            LogUtil.i(TAG, "stop npengine record.");
            NpEngineGameJoyAssistant.StopRecord();
        } else {
            QMiApi.getInstance(QMiCommon.getPluginContext()).notifyGameEngine(2);
        }
        return true;
    }

    @Override
    public void releaseRecordCallback() {
        MMCodecSdk.getInstance().ReleaseCallback();
    }

    /**
     * Sits between the native library and the caller's callback.
     */
    private static class RecordCallbackWrapper implements RecordCallback {
        private RecordCallback callback;

        public RecordCallbackWrapper(RecordCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onStatus(int status, int info) {
            Log.d(TAG, "onStatus is " + status + ":" + info);
            if (callback != null) {
                callback.onStatus(status, info);
            }
        }
    }

    /**
     * 游戏引擎的回调，处理，开始录制等逻辑
     */
    private class GameEngineLogic {

        /**
         * Passes 0, the value that means the engine gave no function pointer.
         */
        public void onStartRecordVideo() {
            onStartRecordVideo(0);
        }

        public void onStartRecordVideo(long cocos2dxFuncPtr) {
            // A cocos2dxFuncPtr of 0 means the engine supplied no function pointer; the no-argument
            // overload passes 0.
            String whiteListJson = "";
            // The native library's directory is passed to StartRecord as its
            // ffmpegnative_StartPath argument.
            String nativeLibaryPath = MMCodecSdk.libNameRoot;
            LogUtil.i(TAG, "onStartRecordVideo: nativeLibaryPath :" + nativeLibaryPath);

            MMCodecSdk sdk = MMCodecSdk.getInstance();
            int modeType = 0;
            RecordConfig recordConfig = mCurrentRecordConfig;
            if (recordConfig == null) {
                LogUtil.i(TAG, "recordConfig is empty ,start record failed.");
                return;
            }
            LogUtil.d(TAG, "audioMixMode=" + RecordSettings.getInstance().isAudioOpen());
            // The bitrate is looked up from the quality type and is also reported to the listener.
            int bitRate = RecordUtil.getBitRate(recordConfig.videoQualityType);
            LogUtil.i(TAG, "bitRate is " + bitRate + ",w:h=" + recordConfig.width + "," + recordConfig.height + ",mCurrentRecordConfig = " + recordConfig.toString());
            // The native nwidth and nheight get the screen sides, and nsvrwidth and nsvrheight get
            // the requested video size. System audio is recorded only when isAudioOpen() returns
            // 1.
            boolean ret = sdk.StartRecord(MMCodecSdk.TYPE_RECORDE, RecordUtil.DEFAULT_FRAMERATE, bitRate,
                    recordConfig.screenWidth, recordConfig.screenHeight,
                    recordConfig.width, recordConfig.height,
                    recordConfig.orientation, recordConfig.filePath, nativeLibaryPath,
                    whiteListJson, RecordCallback.class,
                    recordConfig.recordCallback, cocos2dxFuncPtr, mGameEngineType, Utility.getWaterConfig(),
                    modeType, RecordSettings.getInstance().isAudioOpen() == 1);

            // The listener gets 0 on success or -10014 on failure. The failed start is then
            // stopped, whether or not a listener was given.
            if (recordConfig.listener != null) {
                LogUtil.i(TAG, "invoke onstart finish : " + ret);
                recordConfig.listener.onStartFinish(recordConfig.videoQualityType, bitRate, ret ? 0 : EventConst.StatusCode.STATUS_VALUE_START_RETURN_FAIL);
            }
            if (!ret) {
                LogUtil.i(TAG, "start failed ,try stop record.");
                stop();
                LogUtil.i(TAG, "start failed ,stop record ok.");
            }
        }

        /**
         * The native recorder stops first. Clearing the config then makes any later start callback
         * a no-op until startRecord runs again. Unregistering last stops further engine events
         * from reaching this object.
         */
        private void stop() {
            LogUtil.i(TAG, "Stop Record.");
            MMCodecSdk.getInstance().StopRecord();
            mCurrentRecordConfig = null;
            QMiApi.getInstance(QMiCommon.getPluginContext()).unregisterGameEngineCallback(recordGameEngineCallback);
            LogUtil.i(TAG, "Stop Record OK.");
        }

        public void onStopRecordVideo() {
            LogUtil.i(TAG, "onStopRecordVideo.");
            stop();
        }

        /**
         * Foreground and background events are accepted and ignored.
         */
        public void onGameEnterForeground() {

        }

        public void onGameEnterBackground() {

        }

        /**
         * Called by the engine for each frame so the native recorder captures it.
         */
        public void onUpdateVideoFrame() {
            MMCodecSdk.getInstance().OnRecordeFrame();
        }

        public int onBeginDraw() {
           return MMCodecSdk.getInstance().BeginDraw();
        }

        public int onEndDraw() {
            return MMCodecSdk.getInstance().EndDraw();
        }

        public int onCallMethod(int nMethodID, int nParam1, int nParam2, int nParam3, int nParam4, int nParam5) {
           return MMCodecSdk.getInstance().CallMethod(nMethodID, nParam1, nParam2, nParam3, nParam4, nParam5);
        }


    }

    /**
     * 游戏引擎回调，调用GameEngineLogic
     */
    public static class RecordGameEngineCallback implements QMiApi.GameEngineCallback {
        /**
         * Each engine event is forwarded to this GameEngineLogic, which belongs to the agent that
         * created the wrapper.
         */
        private GameEngineLogic gameEngineLogic;

        public RecordGameEngineCallback(GameEngineLogic gameEngineLogic) {
            this.gameEngineLogic = gameEngineLogic;
        }

        @Override
        public void onStartRecordVideo() {
            gameEngineLogic.onStartRecordVideo();
        }

        @Override
        public void onStartRecordVideo(long cocos2dxFuncPtr) {
            gameEngineLogic.onStartRecordVideo(cocos2dxFuncPtr);
        }

        @Override
        public void onStopRecordVideo() {
            gameEngineLogic.onStopRecordVideo();
        }

        @Override
        public void onGameEnterForeground() {
            gameEngineLogic.onGameEnterForeground();
        }

        @Override
        public void onGameEnterBackground() {
            gameEngineLogic.onGameEnterBackground();
        }

        @Override
        public void onUpdateVideoFrame() {
            gameEngineLogic.onUpdateVideoFrame();
        }

        @Override
        public int onBeginDraw() {
            return gameEngineLogic.onBeginDraw();
        }

        @Override
        public int onEndDraw() {
            return gameEngineLogic.onEndDraw();
        }

        @Override
        public int onCallMethod(int nMethodID, int nParam1, int nParam2, int nParam3, int nParam4, int nParam5) {
            return gameEngineLogic.onCallMethod(nMethodID, nParam1, nParam2, nParam3, nParam4, nParam5);
        }
    }

    /**
     * 载入GJ_Logo
     */
    @Override
    protected boolean readGamejoyLogo(Context context) {
        // The logo's asset name comes from a string resource. The native result is returned, but
        // initRecordAgent does not check it.
        String filepath = context.getResources().getString(R.string.logo_gamejoy);
        return MMCodecSdk.getInstance().ReadLogoFromAssets(context.getAssets(), filepath);
    }
}
