package com.tencent.qqgamemi.srp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.root.ShadowRootShell;
import com.tencent.qqgamemi.srp.agent.RecorderManager;
import com.tencent.qt.server.ProtocolServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/**
 * The root record panel that the plug-in shows at the game's start: on a rooted phone its start
 * and stop buttons record a video that the local video list shows; a phone that is not rooted is
 * refused.
 */
@RunWith(RobolectricTestRunner.class)
public class RootRecordPanelTest {

    /** The root panel's view with this id, on the screen. */
    private static View panelView(int id) {
        View v = SrpUiManager.getInstance().getRootPanel().findViewById(id);
        assertTrue("the root panel shows it", v.isAttachedToWindow() && v.isShown());
        return v;
    }

    @Test
    public void panelShowsAtStartRefusesPhoneNotRootedAndRecordsOnRootedOne() throws Exception {
        ProtocolServer server = new ProtocolServer().start();
        Context context = UiTestSupport.startAsGame(server);
        panelView(R.id.record_layout).performClick();
        UiTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context.getString(R.string.title_root_permission_denied), ShadowToast.getTextOfLatestToast());

        ShadowRootShell.rooted = true; // the player roots the phone
        // Android 5.0+: the panel records through the system's capture, which the player allowed on
        // a recording from the float button's record dialog.
        RecorderManager recorder = RecorderManager.getInstance();
        UiTestSupport.click(R.id.record_layout); // the float button (the newest window)
        UiTestSupport.click(R.id.btn_record);
        UiTestSupport.allowCapture();
        UiTestSupport.idleUntil(recorder::isManualRecording);
        Thread.sleep(3000); // the float button counts the recording time by the wall clock
        UiTestSupport.idleFor(1000);
        UiTestSupport.click(R.id.record_layout);
        UiTestSupport.idleUntil(() -> UiTestSupport.shown(R.id.red_dot) != null); // saved: the new-video dot

        RootRecordPanel panel = SrpUiManager.getInstance().getRootPanel();
        panelView(R.id.record_layout).performClick();
        UiTestSupport.idleUntil(() -> panel.getStatus() == RootRecordPanel.RECORD_STATUS_RECORDING);
        UiTestSupport.idleFor(2000);
        panelView(R.id.recording_layout).performClick();
        panelView(R.id.record_encoding_progress_bar); // stopped: the encoding progress shows
        String saved = context.getString(R.string.record_success_tip);
        UiTestSupport.idleUntil(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(saved, ShadowToast.getTextOfLatestToast());

        UiTestSupport.click(R.id.record_layout);
        UiTestSupport.click(R.id.btn_videomanager);
        assertEquals(2, UiTestSupport.rows(2).size()); // the float button's video and the panel's
        server.stop();
    }
}
