/*
 * Drives the screen-recording plug-in end to end the way a game engine would. Commands go in
 * through the plug-in's commander, and the user's answer to the system's capture consent screen is
 * simulated. Results are read back from the messages sent to the engine, the files left in the
 * video folders, the visible views and the latest toast. The recorder works on its own threads
 * while the shadow system clock is moved forward, so every check goes through await, which pumps
 * the main looper and polls. The jobs run in a fixed order inside one test, share the loaded
 * plug-in, and each is followed by reset before the next one starts.
 */
package com.tencent.qqgamemi.srp.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.tencent.component.plugin.PluginCommander;
import com.tencent.component.plugin.PluginFragmentActivity;
import com.tencent.component.plugin.PluginInfo;
import com.tencent.component.plugin.PluginManager;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.pbware.core.Bootstrap;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.RecordSettings;
import com.tencent.qqgamemi.srp.cache.database.DataModel;
import com.tencent.qqgamemi.srp.ui.SrpUIController;
import com.tencent.qqgamemi.srp.ui.UiTestSupport;
import com.tencent.qqgamemi.srp.util.PathUtil;
import com.tencent.qqgamemi.srp.SCRPlugin;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The recording jobs as the game drives them through the plug-in's commands, on the stand-ins
 * for the screen capture, the encoders and the media library.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class RecordingJobsTest {
    /** The application the host loaded the plug-in in (the plug-in keeps it for the process). */
    private static Application sHost;
    /**
     * Kept static together with sHost, so the plug-in is registered only on the first setUp and
     * later calls reuse it.
     */
    private static PluginInfo sInfo;
    private Application app;
    private Context plugin;
    private PluginCommander commander;

    /**
     * Runs before the test and is called again by hand between the error cases. Each call puts the
     * game back on top, clears the engine's message log and sends the engine type again, so told
     * only sees messages from the job that follows.
     */
    @Before
    public void setUp() {
        // the host loads the plug-in once per process; later tests find it loaded
        if (sHost == null) {
            sHost = RuntimeEnvironment.getApplication();
            sInfo = new PluginInfo("srp", 1, "1.0", SCRPlugin.class.getName());
            PluginManager.getInstance(sHost).loadPlugin(sInfo);
            // as the host application's onCreate does
            Bootstrap.start(SCRPlugin.getInstance().getContext());
        }
        plugin = SCRPlugin.getInstance().getContext();
        app = sHost;
        UiTestSupport.phoneWithGameOnTop(app);
        commander = SCRPlugin.getInstance().getPluginCommander();
        UnityPlayer.sentMessages.clear();
        commander.write("qmi.setGameEngineType", new Object[] { "unity" });
        idle();
    }

    /**
     * Stops whatever is recording, then pumps the main looper ten times with 20 ms sleeps (about
     * 200 ms) to let the recorder's threads wind down. Only after that are the record mode and the
     * last record task cleared.
     */
    private void reset() throws Exception {
        RecorderManager.getInstance().stopAllRecord(4);
        for (int i = 0; i < 10; i++) { idle(); Thread.sleep(20); }
        QMiCommon.setRecordModeNull();
        RecorderManager.getInstance().cleanRecordTask();
        idle();
    }

    /**
     * Runs the tasks queued on the main looper right now; work that other threads post only runs
     * when this is called again.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the recorder works on its own threads). */
    private static void await(String what, Callable<Boolean> condition) throws Exception {
        // 250 rounds of a 20 ms sleep give the condition roughly five seconds of wall-clock time
        // before the test fails with the given label.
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
        allowCapture(Activity.RESULT_OK);
    }

    /** The user answers the system's screen-capture consent screen. */
    private void allowCapture(int answer) throws Exception {
        // One-element array, so the lambda can hand out the intent it finds.
        final Intent[] host = new Intent[1];
        await("the consent request", () -> {
            // Started activities are taken off one at a time. Non-matching ones are skipped, and
            // polling goes on until the plug-in's fragment host activity shows up.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && PluginFragmentActivity.class.getName().equals(next.getComponent().getClassName())) {
                host[0] = next;
            }
            return host[0] != null;
        });
        // The host activity is built and set up, so it issues its own request for the consent
        // screen. That request is then answered with the given result code and an empty data
        // intent.
        Activity activity = Robolectric.buildActivity(PluginFragmentActivity.class, host[0]).setup().get();
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(consent, answer, new Intent());
    }

    /**
     * Lists finished .mp4 and in-progress .tmp files, sorted by name so two listings compare equal
     * whatever order the file system returns. A missing folder yields an empty list.
     */
    private static List<String> videos(String dir) {
        List<String> names = new ArrayList<String>();
        String[] all = new File(dir).list();
        for (String n : all == null ? new String[0] : all) {
            if (n.endsWith(".mp4") || n.endsWith(".tmp")) {
                names.add(n);
            }
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Returns the duration in milliseconds as the metadata string, for example "6000", not as a
     * number.
     */
    private static String duration(File video) {
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        r.setDataSource(video.getPath());
        return r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
    }

    /**
     * Each sent message is an array whose second element is the method and third the value; a null
     * value matches any value. The list is locked while it is read, as messages may arrive from
     * other threads.
     */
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

    /**
     * Searches every window root, not only an activity's, and counts a view only if it is actually
     * visible.
     */
    private static boolean shown(int id) {
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View v = wm.getRootView(name).findViewById(id);
            if (v != null && v.isShown()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The jobs run one after another in one plug-in, as in one game session (the plug-in keeps
     * its recorder and panels for the process).
     */
    @Test
    public void recordingJobs() throws Exception {
        // moment: start, end (the engine gets the length), generate: the cut, the source gone, the share dialog
        commander.write("qmi.startMomentRecording", new Object[] { app, "unity", 0, 0 });
        // Once capture is allowed the engine must get status 3; eight seconds are then recorded on
        // the shadow clock.
        allowCapture();
        await("engine told the start", () -> told("onStartMomentRecordingStatus", "3"));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(8));
        commander.write("qmi.endMomentRecording", null);
        await("engine told the length", () -> told("StopMomentRecordingDuration", null));
        // The two segments run 1000 to 4000 and 4500 to 7500 ms, so 3000 + 3000 = 6000 ms, which
        // is the cut duration checked below.
        commander.write("qmi.generate_moment_video", new Object[] { -1f, -1f, new String[] { "a", "b" },
                new int[] { 1, 2 }, new long[] { 1000, 4500 }, new long[] { 4000, 7500 }, "s", "e" });
        await("the cut", () -> BaseRecordTask.getInstance().getRecordTask().isCutFinish());
        String cut = BaseRecordTask.getInstance().getRecordTask().getVideoFilePath();
        assertEquals("6000", duration(new File(cut)));
        // The source recording is expected to be gone once the cut is made, leaving the cut as the
        // only .mp4.
        File[] all = new File(PathUtil.getVideoPath()).listFiles((d, n) -> n.endsWith(".mp4"));
        assertEquals("only the cut is left", 1, all.length);
        await("share dialog", () -> shown(R.id.share_video_description));
        reset();

        // manual stopped by the game (qmi.stopQmi) before 3 s: the video is dropped (file names
        // go by the second, so this runs before the kept one)

        List<String> before = videos(PathUtil.getManualVideoPath());
        // The folder listing taken just before is compared afterwards, so any leftover .mp4 or
        // .tmp from this dropped recording fails the test.
        commander.write("qmi.startQmi", new Object[] { app, "unity", 0, 0 });
        idle();
        RecorderManager.getInstance().startManualRecord();
        allowCapture();
        await("manual recording", () -> RecorderManager.getInstance().isManualRecording());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        commander.write("qmi.stopQmi", null);
        await("recording ends", () -> BaseRecordTask.getInstance().getRecordTask().isRecordFinish());
        // Ten more looper rounds after the task reports finished give the plug-in time to remove
        // the short file before the folder is listed again.
        for (int i = 0; i < 10; i++) { idle(); Thread.sleep(20); }
        assertEquals(before, videos(PathUtil.getManualVideoPath()));
        reset();

        // manual: the record button, 5 s, the stop button: the video, its record, thumbnail and red dot, the engine told

        commander.write("qmi.startQmi", new Object[] { app, "unity", 0, 0 });
        idle();
        RecorderManager.getInstance().startManualRecord(); // the manual dialog's record button
        allowCapture();
        await("manual recording", () -> RecorderManager.getInstance().isManualRecording());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        RecorderManager.getInstance().stopManualRecord(0); // the record dialog's stop button
        // Box for the file found inside the await lambda.
        final File[] video = new File[1];
        await("the video", () -> {
            File[] f = new File(PathUtil.getManualVideoPath()).listFiles((d, n) -> n.endsWith(".mp4"));
            video[0] = f != null && f.length == 1 ? f[0] : null;
            // Both conditions must hold: a single .mp4 in the folder and its mark in the database.
            return video[0] != null && DataModel.getInstance(plugin).checkVideo(video[0].getPath());
        });
        long ms = Long.parseLong(duration(video[0]));
        // The shadow clock moved 5 s, so at least 5000 ms is required rather than exactly 5000.
        assertTrue("5 s recorded: " + ms, ms >= 5000);
        // Polls until a 200 x 200 thumbnail path can be derived from the video path.
        await("the thumbnail", () -> PathUtil.getImagePathFromVideoPath(video[0].getPath(), 200, 200) != null);
        assertTrue(RecordSettings.getInstance().isRedDotShow());
        assertTrue(told("onStartManualRecordingStatus", "3"));
        reset();

        // judgement: a normal stop keeps the video and shows the judgement dialog; running out of storage stops it and drops it

        commander.write("qmi.startJudgementRecording", new Object[] { app, "unity", 0, 0 });
        allowCapture();
        await("judgement recording", () -> RecorderManager.getInstance().isJudgementRecording());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        // The stop carries a player name and an empty JSON object. A normal stop keeps one .mp4
        // and opens the dialog, which is dismissed before the second judgement run.
        commander.write("qmi.stopJudgementRecording", new Object[] { "player", "{}" });
        await("judgement dialog", () -> SrpUIController.getInstance().isJudgementDialogShowing());
        assertEquals(1, new File(PathUtil.getJudgementVideoPath()).listFiles((d, n) -> n.endsWith(".mp4")).length);
        SrpUIController.getInstance().dismissJudgementDialog("test");

        commander.write("qmi.startJudgementRecording", new Object[] { app, "unity", 0, 0 });
        allowCapture();
        await("judgement recording", () -> RecorderManager.getInstance().isJudgementRecording());
        // The arguments are the block count and the free and available blocks. Shrinking free
        // space after recording has begun is expected to force the stop two seconds later on the
        // shadow clock.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 10000, 10000); // 39 MB
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        await("engine told of the forced stop", () -> told("ForceStopJudgementRecording", ""));
        assertEquals(0, new File(PathUtil.getJudgementVideoPath()).listFiles((d, n) -> n.endsWith(".mp4")).length);
        reset();

        // moment: running out of storage stops it with a toast
        UiTestSupport.phoneWithGameOnTop(app);
        commander.write("qmi.startMomentRecording", new Object[] { app, "unity", 0, 0 });
        allowCapture();
        await("moment recording", () -> RecorderManager.getInstance().isMomentRecording());
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 10000, 10000); // 39 MB
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        await("moment stopped", () -> !RecorderManager.getInstance().isMomentRecording());
        // The toast text is the moment title followed directly by the lack-of-space string, with
        // nothing in between.
        assertEquals(QMiCommon.getMomentTitle() + plugin.getString(R.string.toast_space_lack), ShadowToast.getTextOfLatestToast());
        reset();

        // Called by hand to clear the engine's messages and restore the engine type; the plug-in
        // is not loaded again because sHost is already set.
        setUp();
        // error statuses the engine is told: no space, no capture on this phone, capture refused
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 7000, 7000); // 27 MB
        commander.write("qmi.startMomentRecording", new Object[] { app, "unity", 0, 0 });
        await("no space", () -> told("onStartMomentRecordingStatus", "0"));
        reset();
        setUp();
        // The system's consent dialog component is looked up through its framework resource and
        // removed from the package manager. The phone then appears to have no screen-capture
        // consent screen.
        int id = Resources.getSystem().getIdentifier("config_mediaProjectionPermissionDialogComponent", "string", "android");
        shadowOf(app.getPackageManager()).removeActivity(ComponentName.unflattenFromString(Resources.getSystem().getString(id)));
        commander.write("qmi.startJudgementRecording", new Object[] { app, "unity", 0, 0 });
        await("unsupported", () -> told("onStartJudgementRecordingStatus", "0"));
        reset();
        setUp();
        commander.write("qmi.startMomentRecording", new Object[] { app, "unity", 0, 0 });
        // This time the consent screen answers with cancel, and the engine must get status 0 for
        // the moment start.
        allowCapture(Activity.RESULT_CANCELED);
        await("capture refused", () -> told("onStartMomentRecordingStatus", "0"));
        reset();
    }
}
