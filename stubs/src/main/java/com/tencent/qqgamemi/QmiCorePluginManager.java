/*
 * Stand-in for the game-side loader of the plug-in platform (shipped with the game's plug-in host,
 * not in this tree). init loads the recording plug-in through the host (PluginManager: attach,
 * create, start), then hands it the commands that came in while it loaded. While the game's
 * activities are paused it is told qmi.onBackground, and qmi.onFront when one resumes.
 */
package com.tencent.qqgamemi;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.tencent.component.plugin.PluginCommander;
import com.tencent.component.plugin.PluginInfo;
import com.tencent.component.plugin.PluginManager;

import java.util.ArrayList;
import java.util.List;

public class QmiCorePluginManager {
    public static final String PLUGIN_ID = "com.tencent.qqgamemi.plugin.dpsrp";
    public static final String PLUGIN_CLASS = "com.tencent.qqgamemi.srp.SCRPlugin";
    public static final int PLUGIN_VERSION = 2514;
    public static final String PLUGIN_VERSION_NAME = "plugin-2514-25.1.4-build-202111040956";

    private static final QmiCorePluginManager INSTANCE = new QmiCorePluginManager();

    private PluginManager pluginManager;
    private final List<Object[]> pending = new ArrayList<Object[]>();
    private ProgressDialog loadingDialog;
    private int resumed;

    public static QmiCorePluginManager getInstance() {
        return INSTANCE;
    }

    /** Loads the plug-in once; call on the main thread. */
    public static void init(Context context) {
        INSTANCE.load(context);
    }

    private void load(Context context) {
        if (pluginManager != null) {
            return;
        }
        PluginManager manager = PluginManager.getInstance(context);
        manager.loadPlugin(new PluginInfo(PLUGIN_ID, PLUGIN_VERSION, PLUGIN_VERSION_NAME, PLUGIN_CLASS));
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Lifecycle());
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            resumed = 1;
        }
        List<Object[]> queued;
        synchronized (pending) {
            pluginManager = manager;
            queued = new ArrayList<Object[]>(pending);
            pending.clear();
        }
        for (Object[] cmd : queued) {
            write((String) cmd[0], cmd[1]);
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public boolean isLoaded() {
        return pluginManager != null;
    }

    public int getCurPluginVersion() {
        return PLUGIN_VERSION;
    }

    /** Shows a loading dialog until the plug-in has loaded. */
    public void showPluginLoadingDialog(Context context) {
        if (isLoaded() || loadingDialog != null || !(context instanceof Activity)) {
            return;
        }
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage("Loading…");
        loadingDialog.show();
    }

    public void write(String cmd, Object args) {
        synchronized (pending) {
            if (pluginManager == null) {
                pending.add(new Object[] { cmd, args });
                return;
            }
        }
        PluginCommander commander = pluginManager.getPluginCommander(PLUGIN_ID);
        if (commander != null) {
            commander.write(cmd, args);
        }
    }

    public Object read(String cmd, Object args, Object defaultValue) {
        PluginCommander commander = isLoaded() ? pluginManager.getPluginCommander(PLUGIN_ID) : null;
        return commander != null ? commander.read(cmd, args, defaultValue, null) : defaultValue;
    }

    private class Lifecycle implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            if (resumed++ == 0) {
                write(SDKApiCMD.CMD_FRONT, activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (--resumed == 0) {
                write(SDKApiCMD.CMD_BACKGROUD, activity);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
