package com.tencent.qqgamemi.srp.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.component.plugin.PluginFragmentActivity;
import com.tencent.component.plugin.PluginInfo;
import com.tencent.component.plugin.PluginManager;
import com.tencent.WeFire.MainActivity;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.qqgamemi.pbware.connection.ConfigHolder;
import com.tencent.qqgamemi.pbware.core.MGCContext;
import com.tencent.qqgamemi.pbware.core.ServiceHelper;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.SCRPlugin;
import com.tencent.qqgamemi.srp.agent.sdk.MiniMp4;
import com.tencent.qqgamemi.srp.cache.database.DataModel;
import com.tencent.qqgamemi.srp.util.PathUtil;

import com.tencent.qt.server.ProtocolServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Loads the plug-in through the host stand-in and finds views in the windows its panels add. */
public final class UiTestSupport {

    private UiTestSupport() {
    }

    /** The plug-in's context, after the host has created and started SCRPlugin. */
    static Context loadPlugin() {
        Context context = PluginManager.getInstance(RuntimeEnvironment.getApplication())
                .loadPlugin(new PluginInfo("srp", 1, "1.0", SCRPlugin.class.getName())).getContext();
        idle();
        return context;
    }

    /**
     * Starts the game's MainActivity for a signed-in player (MSDK record, whitelist answer on the
     * server stand-in) on a phone with 2 GB free, the system's capture consent screen and the game
     * on top: the SDK starts the MGC core, signs it in, loads the plug-in through the host and sends
     * qmi.startQmi.
     */
    public static Context startAsGame(ProtocolServer server) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        phoneWithGameOnTop(app);
        server.putSdkFeature(app.getPackageName(), 1, 3);
        app.getSharedPreferences(ServiceHelper.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(ConfigHolder.KEY_AUTH_HOSTS, "127.0.0.1:" + server.getPort()).commit();
        WGPlatform.WGLogin(EPlatform.ePlatform_QQ);
        Robolectric.buildActivity(MainActivity.class).setup();
        for (int i = 0; i < 250 && !SrpUIController.getInstance().isManualDialogShowing(); i++) { // the float button
            idle();
            Thread.sleep(20);
        }
        assertTrue("signed in", MGCContext.getConnectionManager().isConnectionOpened());
        return SCRPlugin.getInstance().getContext();
    }

    /** The phone: 2 GB free, the system's screen-capture consent screen, the game on top. */
    public static void phoneWithGameOnTop(Context app) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
        int id = Resources.getSystem().getIdentifier("config_mediaProjectionPermissionDialogComponent", "string", "android");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(
                ComponentName.unflattenFromString(Resources.getSystem().getString(id)));
        ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        game.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        game.processState = ActivityManager.PROCESS_STATE_TOP;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(game));
    }

    /** The user allows the screen capture on the system's consent screen (opened through the host's activity). */
    public static void allowCapture() throws Exception {
        Intent host = null;
        for (int i = 0; i < 250 && host == null; i++) {
            idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && PluginFragmentActivity.class.getName().equals(next.getComponent().getClassName())) {
                host = next;
            }
            Thread.sleep(20);
        }
        assertNotNull("consent request", host);
        Activity activity = Robolectric.buildActivity(PluginFragmentActivity.class, host).setup().get();
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, new Intent());
        idle();
    }

    /** Lets the loopers run, 100 ms at a time, until done holds (at most 250 rounds). */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            idleFor(100);
            Thread.sleep(20); // the capture's encoder threads run on the wall clock
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the main looper, then runs what the other live loopers hold. */
    public static void idleFor(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                try {
                    shadowOf(looper).idle(); // e.g. the plug-in's background clock
                } catch (IllegalStateException quitMeanwhile) {
                    // a worker's looper that quit while we went through the list
                }
            }
        }
        idle();
    }

    static void click(int id) {
        View v = shown(id);
        assertNotNull("no shown view " + id, v);
        v.performClick();
        idle();
    }

    static String text(int id) {
        View v = shown(id);
        assertNotNull("no shown view " + id, v);
        return ((TextView) v).getText().toString();
    }

    /** A recorded manual video: an mp4 in the manual folder that the plug-in has marked as its own. */
    static File manualVideo(Context context, String name) {
        File dir = new File(PathUtil.getManualVideoPath());
        dir.mkdirs();
        File f = new File(dir, name);
        assertTrue(MiniMp4.write(f.getAbsolutePath(), 5000, 640, 360));
        DataModel.getInstance(context).markVideo(f.getAbsolutePath());
        return f;
    }

    /** The rows of the shown video list once at least n are there (the list loads on a worker thread). */
    static List<View> rows(int n) throws InterruptedException {
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < 100 && rows.size() < n; i++) {
            idle();
            rows.clear();
            View list = shown(android.R.id.list);
            if (list instanceof ListView) {
                ListView lv = (ListView) list;
                lv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
                lv.layout(0, 0, 800, 1200);
                for (int c = 0; c < lv.getChildCount(); c++) {
                    if (lv.getChildAt(c).findViewById(R.id.btn_delete) != null) {
                        rows.add(lv.getChildAt(c));
                    }
                }
            }
            if (rows.size() < n) {
                Thread.sleep(20);
            }
        }
        return rows;
    }

    /** The shown view with this id in any window the panels added (the newest first), or null. */
    static View shown(int id) {
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        String[] names = wm.getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            View v = find(wm.getRootView(names[i]), id);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static View find(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), id);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
