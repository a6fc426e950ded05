/*
 * Opens the manual record float button and drags it to the bottom-right corner, checking that it
 * stays fully on screen. A tap opens the expand dialog, and back returns to the button. Record
 * starts a capture, which a tap ignores during the first 3 s and stops after them. The new-video
 * red dot then shows, and a position written through the plug-in channel reads back as the
 * button's centre.
 */
package com.tencent.qqgamemi.srp.ui;

import static com.tencent.qqgamemi.srp.ui.UiTestSupport.click;
import static com.tencent.qqgamemi.srp.ui.UiTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.tencent.qqgamemi.QmiCorePluginManager;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.agent.RecorderManager;
import com.tencent.qt.server.ProtocolServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

        // Dragged to the bottom-right corner, the button stays fully on screen.
        View window = shown(R.id.record_layout).getRootView();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
        DisplayMetrics screen = new DisplayMetrics();
        ((WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(screen);
        // Presses 10 px inside the window's top-left corner, then drags to the screen's last
        // pixel; any position kept must be clamped so the whole window stays visible.
        touch(window, MotionEvent.ACTION_DOWN, lp.x + 10, lp.y + 10);
        touch(window, MotionEvent.ACTION_MOVE, screen.widthPixels - 1, screen.heightPixels - 1);
        touch(window, MotionEvent.ACTION_UP, screen.widthPixels - 1, screen.heightPixels - 1);
        UiTestSupport.idle();
        lp = (WindowManager.LayoutParams) window.getLayoutParams();
        // The message carries the actual sums so that a failure shows how far the window sticks
        // out.
        assertTrue(lp.x + " + " + window.getWidth() + " > " + screen.widthPixels,
                lp.x + window.getWidth() <= screen.widthPixels);
        assertTrue(lp.y + " + " + window.getHeight() + " > " + screen.heightPixels,
                lp.y + window.getHeight() <= screen.heightPixels);

        click(R.id.record_layout);
        // Tapping the float button closes the record dialog and opens the expand dialog with the
        // video-manager button.
        assertNull(ui.getRecordDialog());
        assertNull(shown(R.id.img_record_start));
        assertNotNull(shown(R.id.btn_videomanager));

        click(R.id.ic_back);
        assertNull(shown(R.id.btn_record));
        assertNotNull(shown(R.id.img_record_start));

        click(R.id.record_layout);
        click(R.id.btn_record);
        // Capture permission is granted after record is tapped; the loop then waits up to 5 s for
        // recording to start.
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
        // Position given as fractions of the screen; the centre reads back as an "x,y" string and
        // must match within 0.01, which only holds while the button keeps its size.
        QmiCorePluginManager.getInstance().write("qmi.setRecorderPosition", new Object[] {0.3f, 0.4f});
        UiTestSupport.idle();
        String[] centre = ((String) QmiCorePluginManager.getInstance().read("qmi.getRecorderCurPosition", null, "")).split(",");
        assertEquals(0.3, Double.parseDouble(centre[0]), 0.01);
        assertEquals(0.4, Double.parseDouble(centre[1]), 0.01);
        server.stop();
    }

    /** A touch at this screen point, sent to the window as the system does (x, y relative to the window). */
    private static void touch(View window, int action, float rawX, float rawY) {
        // The window's current screen offset, used to turn screen coordinates into window
        // coordinates.
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
        MotionEvent ev = MotionEvent.obtain(0, 0, action, rawX, rawY, 0);
        // Shifts the event by the window's offset, e.g. lp.x=100 and rawX=110 gives x=10 inside
        // the window.
        ev.offsetLocation(-lp.x, -lp.y);
        window.dispatchTouchEvent(ev);
        // Returns the event to MotionEvent's pool once it has been dispatched.
        ev.recycle();
    }
}
