/*
 * Loads the plug-in without a protocol server, creates two manual videos, and opens the list on
 * tab 1. Tapping the second row's cover must open the preview dialog with its play/pause button
 * and seek bar, and cancel must close it.
 */
package com.tencent.qqgamemi.srp.ui;

import static com.tencent.qqgamemi.srp.ui.UiTestSupport.click;
import static com.tencent.qqgamemi.srp.ui.UiTestSupport.shown;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tencent.qqgamemi.plugin.dpsrp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    @Test
    public void coverOpensThePlayerAndCancelClosesIt() throws Exception {
        Context context = UiTestSupport.loadPlugin();
        UiTestSupport.manualVideo(context, "a.mp4");
        UiTestSupport.manualVideo(context, "b.mp4");
        SrpUIController ui = SrpUIController.getInstance();
        // Tab index 1 lists the manual videos, which is why two rows are expected.
        ui.showLocalVideoListManagerDialog(1);

        UiTestSupport.rows(2).get(1).findViewById(R.id.video_cover).performClick();
        UiTestSupport.idle();
        assertTrue(ui.isPreviewDialogShow());
        assertNotNull(shown(R.id.btn_play_pause));
        assertNotNull(shown(R.id.video_seek_bar));

        click(R.id.cancel_button);
        assertFalse(ui.isPreviewDialogShow());
    }
}
