/*
 * Drives the screen-recording plugin through its host lifecycle. onAttach publishes the context
 * and the instance, and onCreate runs a one-time init of utilities, config, recorder and protocol
 * proxies. onStart registers observers and loads the video caches, and onStop saves those caches
 * and tears everything down. A clock started on entering background stops all recording after
 * three seconds unless onGameResume cancels it first. Commands from the game reach the plugin
 * through the commander that getPluginCommander creates lazily.
 */
package com.tencent.qqgamemi.plugin;

import android.content.Context;
import android.util.Log;

import com.tencent.component.UtilitiesInitial;
import com.tencent.component.plugin.PluginCommander;
import com.tencent.component.plugin.PluginInfo;
import com.tencent.component.utils.DebugUtil;
import com.tencent.component.utils.clock.Clock;
import com.tencent.component.utils.clock.OnClockListener;
import com.tencent.component.utils.clock.SimpleClock;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.observer.ObserverManager;
import com.tencent.qqgamemi.plugin.api.QMiApi;
import com.tencent.qqgamemi.plugin.support.v6.app.SupportPlugin;
import com.tencent.qqgamemi.srp.cache.VideoMapListCache;
import com.tencent.qqgamemi.srp.cache.database.VersionCodeInfo;
import com.tencent.qqgamemi.srp.media.record.task.RecorderManager;
import com.tencent.qqgamemi.srp.protocol.PBProxyManager;
import com.tencent.qqgamemi.srp.ui.dialog.SrpUIController;
import com.tencent.qqgamemi.srp.util.VideoUtil;

public class SCRPlugin extends SupportPlugin {
    private String TAG = "SCRPlugin";
    private static SCRPlugin sInstance;
    /**
     * Static and volatile so that isInit() and init() on any thread see the flag once it is set;
     * it is raised only after every init step has returned.
     */
    private static volatile boolean sInit;
    private RecordPluginCommander corePluginCommander;
    /**
     * Three seconds in milliseconds, used both as the first delay and as the period of the
     * background clock.
     */
    private final static int BACKGOUND_TIME = 3 * 1000;

    public SCRPlugin() {
    }

    /**
     * Null until onAttach has run on an instance.
     */
    public static SCRPlugin getInstance() {
        return sInstance;
    }

    @Override
    protected void onAttach() {
        super.onAttach();
        QMiCommon.setPluginContext(getContext());
        sInstance = this;
        SrpUIController.getInstance().init();
        Log.i(TAG, "onAttach is called!");
    }


    @Override
    public void onCreate() {
        super.onCreate();
        init(getContext());
    }

    public static boolean isInit() {
        return sInit;
    }

    /**
     * Runs its steps only while sInit is false; because the flag is set last, an exception from
     * any step leaves it false, and the next call repeats every step from the start.
     */
    public void init(Context context) {
        if (sInit) {
            return;
        }
        Log.i(TAG, "SCRPlugin init is called:" + getContext());
        UtilitiesInitial.init(context);
        QMiApi.getInstance(context);

        VersionCodeInfo.currentVersion = getPluginHelper().currentVersion();

        QMiConfig.getInstance().init(context);
        RecorderManager.getInstance().init(context);
        PBProxyManager.getInstance().init();

        sInit = true;
    }


    /**
     * Lazily builds one commander per plugin instance; synchronized so that concurrent first calls
     * share the same object.
     */
    public synchronized PluginCommander getPluginCommander() {
        if (corePluginCommander == null) {
            corePluginCommander = new RecordPluginCommander();
        }
        return corePluginCommander;
    }

    public int getVersion() {
        return myPluginInfo().version;
    }

    public String getVersionName() {
        return myPluginInfo().versionName;
    }

    public PluginInfo getScrPluginInfo() {
        return myPluginInfo();
    }

    @Override
    public void onStart() {
        super.onStart();
        boolean isDebug = DebugUtil.isDebuggable(getContext().getApplicationContext());
        // The version code comes from the plugin info, but the version name in this line is a
        // fixed literal rather than getVersionName().
        String info = String.format("录屏插件versionCode:%d;versionName:%s;isDebug:%b", getScrPluginInfo().version, "plugin-2514-25.1.4-build-202111040956", isDebug);
        LogUtil.i(TAG, info);
        // The observers registered here and the caches loaded below are undone by onPluginStop,
        // which onStop calls.
        ObserverManager.getInstance().registerAllObserver(getContext());
        VideoUtil.checkSpaceLow(getContext());
        VideoMapListCache.getUploadVideoIdsFromSP();
        VideoMapListCache.getNewVideoLabelFromSP();
        VideoMapListCache.getUploadDoneLabelFromSP();
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.i(TAG, "screen record plugin onStop");
        onPluginStop();
    }

    /**
     * Stops the UI and all recordings, then saves the three VideoMapListCache sets that onStart
     * reloads, then unregisters observers, tells QmiSdkApiImpl the plugin stopped, and detaches
     * the recorder observer.
     */
    public void onPluginStop() {
        LogUtil.i(TAG, "onPluginStop");
        SrpUIController.getInstance().stop();
        RecorderManager.getInstance().stopAllRecord(3);
        VideoMapListCache.saveUploadVideoIdsToSP();
        VideoMapListCache.saveNewVideoLabelToSP();
        VideoMapListCache.saveUploadDoneLabelToSP();
        ObserverManager.getInstance().unRegisterAllObserver();
        QmiSdkApiImpl.getInstance().stopRecordPlugin(getContext());
        RecorderManager.getInstance().unRegisterObserver();
    }

    private volatile SimpleClock timeClock;

    @Override
    public void onEnterBackground() {
        super.onEnterBackground();
        LogUtil.i(TAG, "screen record plugin onEnterBackground");
        SrpUIController.getInstance().onEnterBackground();

        // Cancelling any earlier clock keeps a single pending timeout in timeClock when background
        // is entered repeatedly.
        if (timeClock != null) {
            SimpleClock.cancel(timeClock);
        }

        // stop all recording once the game has stayed in background too long
        timeClock = SimpleClock.set(BACKGOUND_TIME, BACKGOUND_TIME, new OnClockListener() {
            @Override
            public boolean onClockArrived(Clock clock) {
                LogUtil.e(TAG, "onBackground larger more 3 seconds!");
                // Passes 1 here, where onPluginStop passes 3.
                RecorderManager.getInstance().stopAllRecord(1);
                return false;
            }
        });
    }

    @Override
    public void onGameResume(String gameId) {
        super.onGameResume(gameId);
        SrpUIController.getInstance().onGameResume(getContext());

        // Stops the background timeout when the game returns within three seconds; the field keeps
        // the cancelled clock, which the next onEnterBackground cancels again before replacing it.
        if (timeClock != null) {
            SimpleClock.cancel(timeClock);
        }

        LogUtil.i(TAG, "screen record plugin onGameResume");
    }
}
