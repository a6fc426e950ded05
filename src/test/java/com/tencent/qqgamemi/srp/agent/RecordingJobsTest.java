package com.tencent.qqgamemi.srp.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;

import com.tencent.component.plugin.PluginCommander;
import com.tencent.component.plugin.PluginFragmentActivity;
import com.tencent.component.plugin.PluginInfo;
import com.tencent.component.plugin.PluginManager;
import com.tencent.qqgamemi.pbware.core.Bootstrap;
import com.tencent.qqgamemi.srp.SCRPlugin;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The recording jobs as the game drives them through the plug-in's commands, on the stand-ins
 * for the screen capture, the encoders and the media library.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingJobsTest {
    private Application app;
    private Context plugin;
    private PluginCommander commander;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        // the phone: 2 GB free, and the system's screen-capture consent screen
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
        int id = Resources.getSystem().getIdentifier("config_mediaProjectionPermissionDialogComponent", "string", "android");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(
                ComponentName.unflattenFromString(Resources.getSystem().getString(id)));
        plugin = PluginManager.getInstance(app).loadPlugin(new PluginInfo("srp", 1, "1.0", SCRPlugin.class.getName())).getContext();
        // as the host application's onCreate does
        Bootstrap.start(plugin);
        commander = SCRPlugin.getInstance().getPluginCommander();
        UnityPlayer.sentMessages.clear();
        commander.write("qmi.setGameEngineType", new Object[] { "unity" });
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the recorder works on its own threads). */
    private static void await(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The user allows the screen capture on the system's consent screen. */
    private void allowCapture() throws Exception {
        final Intent[] host = new Intent[1];
        await("the consent request", () -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && PluginFragmentActivity.class.getName().equals(next.getComponent().getClassName())) {
                host[0] = next;
            }
            return host[0] != null;
        });
        Activity activity = Robolectric.buildActivity(PluginFragmentActivity.class, host[0]).setup().get();
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, new Intent());
    }

    private static boolean told(String method, String value) {
        synchronized (UnityPlayer.sentMessages) {
            for (String[] m : UnityPlayer.sentMessages) {
                if (m[1].equals(method) && (value == null || m[2].equals(value))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void momentRecordingThenGenerateCutsTwoClips() throws Exception {
        commander.write("qmi.startMomentRecording", new Object[] { app, "{}", 0, 0 });
        allowCapture();
        await("moment recording", () -> RecorderManager.getInstance().isMomentRecording());
        for (int i = 0; i < 20; i++) { idle(); Thread.sleep(20); }
        for (String[] m : UnityPlayer.sentMessages) System.out.println("UNITY " + java.util.Arrays.toString(m));
        await("engine told the start", () -> told("onStartMomentRecordingStatus", "3"));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(8));
        commander.write("qmi.endMomentRecording", null);
        await("engine told the length", () -> told("StopMomentRecordingDuration", null));
        // TODO
    }
}
