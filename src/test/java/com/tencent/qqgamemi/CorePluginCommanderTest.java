/*
 * Sends qmi.* commands by name through QmiCorePluginManager's read and write, after
 * UiTestSupport.startAsGame has loaded the plug-in against a local ProtocolServer. Most writes are
 * followed by UiTestSupport.idle so that their posted work runs before the state is checked. The
 * test covers the initial read answers, setters that reach QMiCommon, DeviceDetectUtil and
 * RecordSettings, the recorder position, dialog show and close, and stopQmi then startQmi.
 */
package com.tencent.qqgamemi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.WindowManagerGlobal;

import com.tencent.qqgamemi.srp.RecordSettings;
import com.tencent.qqgamemi.srp.ui.SrpUIController;
import com.tencent.qqgamemi.srp.ui.UiTestSupport;
import com.tencent.qqgamemi.srp.util.DeviceDetectUtil;
import com.tencent.qt.server.ProtocolServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The qmi.* commands as the game sends them through the host's loader to CorePluginCommander:
 * each write reaches its effect, each read answers from the plug-in's state.
 */
@RunWith(RobolectricTestRunner.class)
public class CorePluginCommanderTest {

    /**
     * Reads the y part of an "x,y" position string; for example, "12.0,340.5" gives 340.5. A
     * non-string answer throws ClassCastException.
     */
    private static float y(Object position) {
        return Float.parseFloat(((String) position).split(",")[1]);
    }

    @Test
    public void writesReachTheirEffectAndReadsAnswerFromState() throws Exception {
        ProtocolServer server = new ProtocolServer().start();
        UiTestSupport.startAsGame(server);
        Context game = RuntimeEnvironment.getApplication();
        QmiCorePluginManager qmi = QmiCorePluginManager.getInstance();
        // Each third argument differs from the expected answer, so these asserts cannot pass by
        // getting that argument back.
        assertEquals(true, qmi.read("qmi.isShowed", null, false));
        assertEquals(false, qmi.read("qmi.isRecording", null, true));
        assertEquals(false, qmi.read("qmi.isRecordingMoment", null, true));
        assertEquals(false, qmi.read("qmi.isJudgementRecording", null, true));

        qmi.write("qmi.setGameEngineType", new Object[] { "cocos2dx" });
        qmi.write("qmi.getCpuGpuInfo", new Object[] { "Mali-G78", "arm64-v8a" });
        qmi.write("qmi.setVideoQuality", new Object[] { game, 2 });
        qmi.write("qmi.lockPosition", null);
        // Some effects land through posted work, so the asserts below come after idling.
        UiTestSupport.idle();
        assertEquals("cocos2dx", QMiCommon.GameInfo.getGameEngineType());
        assertEquals("Mali-G78", DeviceDetectUtil.getGpuInfo());
        assertEquals("arm64-v8a", DeviceDetectUtil.getCpuInfo());
        assertEquals(2, RecordSettings.getInstance().getSavedVideoQualityType());
        assertTrue(QMiCommon.isLockPosition);
        qmi.write("qmi.unlockPosition", null);
        // This check follows without idling, so unlocking takes effect within the write call
        // itself.
        assertFalse(QMiCommon.isLockPosition);

        // The second number is the vertical fraction; a move from 0.2 to 0.8 must give a larger y
        // in the read position.
        qmi.write("qmi.setRecorderPosition", new Object[] { 0f, 0.2f });
        UiTestSupport.idle();
        float high = y(qmi.read("qmi.getRecorderCurPosition", null, null));
        qmi.write("qmi.setRecorderPosition", new Object[] { 1f, 0.8f });
        UiTestSupport.idle();
        assertTrue(y(qmi.read("qmi.getRecorderCurPosition", null, null)) > high);

        // No moment recording: the share dialog for it does not open.
        int windows = WindowManagerGlobal.getInstance().getViewRootNames().length;
        // The window count taken before this write must stay the same, which shows that no dialog
        // window was added.
        qmi.write("qmi.showUploadShareVideoDialog", new Object[] { 0.5f, 0.5f });
        UiTestSupport.idle();
        assertEquals(windows, WindowManagerGlobal.getInstance().getViewRootNames().length);

        qmi.write("qmi.showVideoListDialog", new Object[] { 1, 3 });
        UiTestSupport.idle();
        // Opening and closing are checked through the controller's own flag after idling each
        // time.
        assertTrue(SrpUIController.getInstance().isLocalVideoListManagerDialogShow());
        qmi.write("qmi.closeVideoListDialog", null);
        UiTestSupport.idle();
        assertFalse(SrpUIController.getInstance().isLocalVideoListManagerDialogShow());

        qmi.write("qmi.stopQmi", null);
        UiTestSupport.idle();
        // stopQmi hides the manual record dialog.
        assertFalse(SrpUIController.getInstance().isManualDialogShowing()); // the root record panel stays
        // startQmi takes the game context, the engine name, a position and two further values, and
        // shows the dialog again.
        qmi.write("qmi.startQmi", new Object[] { game, "unity", 0f, 0.5f, 1, 3 });
        UiTestSupport.idle();
        assertTrue(SrpUIController.getInstance().isManualDialogShowing());
        // Stopping the server here frees its port for later tests.
        server.stop();
    }
}
