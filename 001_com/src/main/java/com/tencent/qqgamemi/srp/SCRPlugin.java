/*
 * Runs a screen-recording plugin's lifecycle on top of SupportPlugin. onAttach hands the context
 * to QMiCommon, onCreate sets up the UI controller, config and RecorderManager singletons and then
 * raises sInit, onStart wires the platform API, shows the root recording panel and starts the
 * screen observer, and onStop shuts that observer down. onEnterBackground arms a 3-second
 * SimpleClock that stops all recordings, and onGameResume cancels it. mCurOrientation holds the
 * last orientation seen, so isScreenOrientationChange can compare against it, and a panel rebuild
 * can be delayed or deferred until the game resumes.
 */
package com.tencent.qqgamemi.srp;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.component.UtilitiesInitial;
import com.tencent.component.plugin.PluginCommander;
import com.tencent.component.plugin.PluginInfo;
import com.tencent.component.utils.DebugUtil;
import com.tencent.component.utils.clock.Clock;
import com.tencent.component.utils.clock.OnClockListener;
import com.tencent.component.utils.clock.SimpleClock;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.CorePluginCommander;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.QMiConfig;
import com.tencent.qqgamemi.VideoUtil;
import com.tencent.qqgamemi.observer.ScreenObserver;
import com.tencent.qqgamemi.plugin.api.QMiApi;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.plugin.support.v6.app.SupportPlugin;
import com.tencent.qqgamemi.root.RootHelper;
import com.tencent.qqgamemi.srp.agent.RecorderManager;
import com.tencent.qqgamemi.srp.model.PluginConstant;
import com.tencent.qqgamemi.srp.ui.SrpUIController;
import com.tencent.qqgamemi.srp.ui.SrpUiManager;
import com.tencent.qqgamemi.srp.reflect.ReflectOrientationUtil;

public class SCRPlugin extends SupportPlugin {

    private static final String TAG = "SCRPlugin|Qmi";
    /**
     * Assigned in onCreate and null before it, so getInstance must not be relied on earlier.
     */
    private static SCRPlugin sInstance;
    /**
     * While true, getPluginCommander returns null instead of a commander.
     */
    private static volatile boolean sInitFailed = false;

    private QMiApi mApi;
    /**
     * Volatile so that isScreenOn sees writes made on other threads; starts true.
     */
    volatile boolean mIsScreenOn = true;
    private Handler mUIHandler = new Handler(Looper.getMainLooper());
    private CorePluginCommander corePluginCommander;
    /**
     * Set by showRecordUI and refreshed on every isScreenOrientationChange call.
     */
    private int mCurOrientation = 0;
    /**
     * When true, the next onGameResume rebuilds the panel and clears the flag.
     */
    boolean mPendingResetRecordPanel = false;
    /**
     * Milliseconds, used as both the first delay and the interval of the background clock.
     */
    private final static int BACKGOUND_TIME = 3 * 1000;
    /**
     * Pending while the game is in background; cancelled when it comes back.
     */
    private SimpleClock timeClock;

    /**
     * Set at the end of onCreate; the game's background/front commands reach the plugin only after.
     */
    private static volatile boolean sInit = false;

    public static SCRPlugin getInstance() {
        return sInstance;
    }

    public static boolean isInit() {
        return sInit;
    }

    /**
     * Walks the parent chain from this class's loader, logging each one with a 1-based depth.
     */
    void printClassLoader() {
        int i = 1;
        ClassLoader classLoader = this.getClass().getClassLoader();
        if (classLoader != null) {
            Log.i(TAG, "classLoader " + i + " : " + classLoader.toString());
            while (classLoader.getParent() != null) {
                classLoader = classLoader.getParent();
                i++;
                Log.i(TAG, "classLoader " + i + " : " + classLoader.toString());
            }
        }
    }


    @Override
    protected void onAttach() {
        super.onAttach();
        QMiCommon.setPluginContext(getContext());
    }

    @Override
    public void onCreate() {
        LogUtil.i(TAG, "onCreate，is Main Thread:" + (Looper.myLooper() == Looper.getMainLooper()));

        super.onCreate();
        sInstance = this;
        UtilitiesInitial.init(getContext());
        SrpUIController.getInstance().init(getContext());

        VideoUtil.getResPath(getInstance().getContext(), R.drawable.default_load);
        final boolean gameDebug = DebugUtil.isDebuggable(getContext().getApplicationContext());
        LogUtil.i(TAG, "Game测试环境：" + gameDebug);

        mApi = QMiApi.getInstance(getContext());
        QMiConfig.init(getContext());

        RecorderManager.getInstance().init(getContext());
        // Raised last, so a true value means every initializer above has run.
        sInit = true;
    }

    @Override
    public void onStart() {
        LogUtil.i(TAG, "onStart");
        super.onStart();

        // Depends on mApi from onCreate, so onCreate must run before onStart.
        PluginConstant.platformApi = new QmiPlatformApi(mApi);
        PluginConstant.currentVersion = getPluginHelper().currentVersion();
        boolean gameDebug = DebugUtil.isDebuggable(getContext().getApplicationContext());
        if(gameDebug){
            SrpUIController.getInstance().showUISRPToast("录屏版本：" + getInstance().getScrPluginInfo().version);
        }else {
            // Only non-debuggable game builds lower logging this way; debuggable ones get a
            // version toast instead.
            LogUtil.setTraceLevel(60);
        }

        LogUtil.i(TAG, "录屏插件版本New：" + getInstance().getScrPluginInfo().version + ":" + gameDebug);

        LogUtil.i(TAG, "QMiCommon.recordType=" + QMiCommon.recordType);


        RecordSettings.getInstance().setVideoLive(false);
        showRecordUI();
        VideoUtil.checkSpaceLow();

        // The handler holds this plugin, and onStop stops the observer through shutdownObserver.
        ScreenObserver.getInstance().startObserver(new ScreenEventHandler(this));

    }

    /**
     * Synchronized so that concurrent first calls create only one CorePluginCommander, which is
     * then reused.
     */
    public synchronized PluginCommander getPluginCommander() {
        LogUtil.i(TAG, "getPluginCommander");
        if (sInitFailed) {
            LogUtil.i(TAG, "core plugin failed , ignore all command.");
            return null;
        } else {
            if (corePluginCommander == null) {
                corePluginCommander = new CorePluginCommander();
            }
            return corePluginCommander;
        }
    }

    public boolean isScreenOn() {
        return mIsScreenOn;
    }

    private void showRecordUI() {
        LogUtil.i(TAG, "showRecordUI");
        mCurOrientation = ReflectOrientationUtil.getScreenOrientation(getContext());
        SrpUiManager.getInstance().getRootPanel().show();
    }

    /**
     * 横竖屏切换后重新显示录屏面板
     */
    public void resetRecordPanel() {
        LogUtil.i(TAG, "resetRecordPanel");
        // Waits 3000 ms on the main looper before the runnable acts on this plugin.
        mUIHandler.postDelayed(new ResetRecordRunnable(this), 3000);
    }

    /**
     * Does nothing if the root panel is hidden; otherwise it releases the old panel and shows a
     * freshly obtained one.
     */
    void doResetRecordPanel() {
        boolean isRootRecordPanelShowing = SrpUiManager.getInstance().isRootPanelShowing();
        if (isRootRecordPanelShowing) {
            SrpUiManager.getInstance().releaseRootPanel();
            SrpUiManager.getInstance().getRootPanel().show();
        }
    }

    /**
     * Updates mCurOrientation as a side effect, so it reports each change once: going from 0 to 1
     * returns true, and an immediate second call returns false.
     */
    boolean isScreenOrientationChange() {
        final int formerOrientation = mCurOrientation;
        mCurOrientation = ReflectOrientationUtil.getScreenOrientation(getContext());
        LogUtil.i(TAG, "isScreenOrientationChange=====" + formerOrientation + ":" + mCurOrientation);
        return mCurOrientation != formerOrientation;
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.i(TAG, "screen record plugin onStop");
        SrpUIController.getInstance().stop();
        ScreenObserver.getInstance().shutdownObserver();
    }

    @Override
    public void onEnterBackground() {
        LogUtil.i(TAG, "onEnterBackground");
        super.onEnterBackground();
        SrpUIController.getInstance().onEnterBackground();

        // Cancels any clock still pending so repeated background entries never leave two timers
        // running.
        if (timeClock != null) {
            SimpleClock.cancel(timeClock);
        }

        // stop all recording once the game has stayed in background too long
        timeClock = SimpleClock.set(BACKGOUND_TIME, BACKGOUND_TIME, new OnClockListener() {
            @Override
            public boolean onClockArrived(Clock clock) {
                LogUtil.e(TAG, "onBackground larger more 3 seconds!");
                RecorderManager.getInstance().stopAllRecord(1);
                return false;
            }
        });

    }

    @Override
    public void onGameResume(String gamePackageName) {
        LogUtil.i(TAG, "screen record plugin onGameResume");
        super.onGameResume(gamePackageName);

        SrpUIController.getInstance().onGameResume(getContext());

        // Returning to the game before the clock fires cancels it, so recording continues.
        if (timeClock != null) {
            SimpleClock.cancel(timeClock);
        }

        // Applies a panel reset that was deferred while the game was not in front.
        if (mPendingResetRecordPanel) {
            doResetRecordPanel();
            mPendingResetRecordPanel = false;
        }

    }

    public int getVersion() {
        PluginInfo pluginInfo = myPluginInfo();
        // Reads the plugin's own PluginInfo on each call; getVersionName below does the same.
        return pluginInfo.version;
    }

    public String getVersionName() {
        PluginInfo pluginInfo = myPluginInfo();
        return pluginInfo.versionName;
    }

    // 插件是否显示
    public boolean isShowed() {
        int visibleViewSize = getFloatViewManager().getVisibleFloatViewSize();
        LogUtil.i(TAG, "visibleViewSize is " + visibleViewSize);
        // True as soon as any floating view is visible, false only when the count is zero.
        return visibleViewSize != 0;
    }

    public PluginInfo getScrPluginInfo() {
        return myPluginInfo();
    }

    public void showRootDenied() {
        LogUtil.i(TAG, "showRootDenied");
        final int version = getPluginHelper().currentVersion();
        // From helper version 9 up, the toast tells an unrooted system apart from a rooted one
        // where permission was refused; older versions always show the title message.
        if (version >= 9) {
            if (!RootHelper.isRootSystem()) {
                LogUtil.i(TAG, "isRootSystem() false");
                SrpUIController.getInstance().showUISRPToast(R.string.title_root_permission_denied);
            } else {
                LogUtil.i(TAG, "requestRootPermission() false");
                SrpUIController.getInstance().showUISRPToast(R.string.content_root_permission_denied);
            }
        } else {
            SrpUIController.getInstance().showUISRPToast(R.string.title_root_permission_denied);
        }
    }
}
