package com.tencent.qqgamemi.srp.ui;

import static com.tencent.qqgamemi.srp.ui.UiTestSupport.click;
import static com.tencent.qqgamemi.srp.ui.UiTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.qqgamemi.QmiCorePluginManager;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.agent.RecorderManager;
import com.tencent.qt.server.ProtocolServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordFloatButtonTest {

    @Test
    public void tapOpensExpandDialogWhoseButtonsGoBackAndRecord() throws Exception {
        ProtocolServer server = new ProtocolServer().start();
        UiTestSupport.startAsGame(server);
        SrpUIController ui = SrpUIController.getInstance();
        ui.showManualRecordDialog();
        UiTestSupport.idle();
        assertNotNull(shown(R.id.img_record_start));

        click(R.id.record_layout);
        assertNull(ui.getRecordDialog());
        assertNull(shown(R.id.img_record_start));
        assertNotNull(shown(R.id.btn_videomanager));

        click(R.id.ic_back);
        assertNull(shown(R.id.btn_record));
        assertNotNull(shown(R.id.img_record_start));

        click(R.id.record_layout);
        click(R.id.btn_record);
        UiTestSupport.allowCapture();
        for (int i = 0; i < 250 && !RecorderManager.getInstance().isManualRecording(); i++) {
            UiTestSupport.idle();
            Thread.sleep(20);
        }
        assertTrue(RecorderManager.getInstance().isManualRecording());
        assertNotNull(shown(R.id.txt_status));
        // Within the first 3 s a tap does not stop the recording.
        click(R.id.record_layout);
        assertTrue(RecorderManager.getInstance().isManualRecording());

        // A tap after 3 s stops it; the new video's red dot shows and the button keeps its size,
        // so the game can place it and read its centre back.
        Thread.sleep(3000); // the panel counts the recording time by the wall clock
        UiTestSupport.idleFor(1000);
        click(R.id.record_layout);
        UiTestSupport.idleUntil(() -> shown(R.id.red_dot) != null);
        assertNotNull(shown(R.id.red_dot));
        QmiCorePluginManager.getInstance().write("qmi.setRecorderPosition", new Object[] {0.3f, 0.4f});
        UiTestSupport.idle();
        String[] centre = ((String) QmiCorePluginManager.getInstance().read("qmi.getRecorderCurPosition", null, "")).split(",");
        assertEquals(0.3, Double.parseDouble(centre[0]), 0.01);
        assertEquals(0.4, Double.parseDouble(centre[1]), 0.01);
        server.stop();
    }
}
