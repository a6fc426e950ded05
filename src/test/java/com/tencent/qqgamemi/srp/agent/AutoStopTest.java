package com.tencent.qqgamemi.srp.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.tencent.qqgamemi.QmiCorePluginManager;
import com.tencent.qqgamemi.srp.ui.UiTestSupport;
import com.tencent.qqgamemi.srp.util.PathUtil;
import com.tencent.qt.server.ProtocolServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.function.BooleanSupplier;


/**
 * The auto-stops of a manual recording started from the record dialog of a game that loaded the
 * plug-in: a ringing phone stops it at once, the screen turned off stops it 3 s later. A ringing
 * phone also stops a judgement recording the game started.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoStopTest {

    /** Whether the manual recording reaches the wanted state (the recorder works on its own threads). */
    private static boolean manualRecording(boolean wanted) throws Exception {
        return within(() -> RecorderManager.getInstance().isManualRecording() == wanted);
    }

    /** Whether the condition comes to hold within 5 s. */
    private static boolean within(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            UiTestSupport.idle();
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    @Test
    public void ringingPhoneAndScreenOffStopRecording() throws Exception {
        ProtocolServer server = new ProtocolServer().start();
        Context app = UiTestSupport.startAsGame(server);

        RecorderManager.getInstance().startManualRecord(); // the record dialog's button
        UiTestSupport.allowCapture();
        assertTrue(manualRecording(true));
        // a call comes in: the receiver reads the state from the TelephonyManager, which the
        // system has set before it sends the broadcast
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        UiTestSupport.idleFor(100);
        assertTrue("stopped by the ringing phone", manualRecording(false));

        RecorderManager.getInstance().startManualRecord();
        UiTestSupport.allowCapture();
        assertTrue(manualRecording(true));
        // screen off sends the plug-in to the background; its clock stops recording after 3 s
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        UiTestSupport.idleFor(3500);
        assertTrue("stopped by the screen going off", manualRecording(false));

        // the game hides the recorder and starts a judgement recording: a ringing phone stops it
        // and drops its video
        QmiCorePluginManager.getInstance().write("qmi.stopQmi", null);
        QmiCorePluginManager.getInstance().write("qmi.startJudgementRecording", new Object[] { app, "unity", 0, 0 });
        UiTestSupport.allowCapture();
        assertTrue(within(() -> RecorderManager.getInstance().isJudgementRecording()));
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        assertTrue("judgement stopped by the ringing phone", within(() -> {
            synchronized (UnityPlayer.sentMessages) { // the engine is told from the recorder's thread
                return UnityPlayer.sentMessages.stream().anyMatch(m -> m[1].equals("ForceStopJudgementRecording"));
            }
        }));
        assertEquals(0, new File(PathUtil.getJudgementVideoPath()).list().length);
        server.stop();
    }
}
