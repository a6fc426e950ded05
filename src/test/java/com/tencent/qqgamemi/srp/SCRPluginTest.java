package com.tencent.qqgamemi.srp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.QmiCorePluginManager;
import com.tencent.qqgamemi.srp.agent.RecorderManager;
import com.tencent.qqgamemi.srp.ui.UiTestSupport;
import com.tencent.qt.server.ProtocolServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * The plug-in's lifecycle as the host runs it and the game drives it: attach, create and start when
 * the game's start loads it; background stops recording after 3 s; front again before that keeps it;
 * once the host has stopped it, turning the screen off no longer sends it to the background.
 */
@RunWith(RobolectricTestRunner.class)
public class SCRPluginTest {

    private static void recordManually() throws Exception {
        RecorderManager.getInstance().startManualRecord(); // the record dialog's button
        UiTestSupport.allowCapture();
        for (int i = 0; i < 250 && !RecorderManager.getInstance().isManualRecording(); i++) {
            UiTestSupport.idle();
            Thread.sleep(20);
        }
        assertTrue(RecorderManager.getInstance().isManualRecording());
    }

    @Test
    public void lifecycle() throws Exception {
        ProtocolServer server = new ProtocolServer().start();
        UiTestSupport.startAsGame(server);
        assertTrue(SCRPlugin.isInit());
        assertSame(SCRPlugin.getInstance().getContext(), QMiCommon.getPluginContext());
        QmiCorePluginManager game = QmiCorePluginManager.getInstance();
        recordManually();

        // Background, then front again before 3 s have passed: the recording goes on. (Time is
        // not held still: the capture stand-in's frame clock moves it while recording.)
        game.write("qmi.onBackground", null);
        game.write("qmi.onFront", null);
        UiTestSupport.idleFor(3500);
        assertTrue(RecorderManager.getInstance().isManualRecording());

        // The host stops the plug-in: the screen going off no longer sends it to the background.
        SCRPlugin.getInstance().onStop();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        UiTestSupport.idleFor(3500);
        assertTrue(RecorderManager.getInstance().isManualRecording());

        // Background for 3 s: every recording stops.
        game.write("qmi.onBackground", null);
        UiTestSupport.idleFor(3500);
        for (int i = 0; i < 750 && RecorderManager.getInstance().isManualRecording(); i++) {
            UiTestSupport.idle();
            Thread.sleep(20);
        }
        assertFalse(RecorderManager.getInstance().isManualRecording());
        server.stop();
    }
}
