/*
 * Opens each share-related screen through SrpUIController and checks its content and how it
 * closes. These are the two mobile-data warnings, small-video progress, the moment share dialog,
 * the game-circle page, the progress bar, the upload error page, the Wi-Fi share panel and the
 * report screen. The moment, share and report screens are fed by "RecorderStatusNotify" events
 * posted to EventCenter, after which the test idles so their views update. Upload-dependent steps
 * wait on the FtnHandlerServer set as the upload host.
 */
package com.tencent.qqgamemi.srp.ui;

import static com.tencent.qqgamemi.srp.ui.UiTestSupport.click;
import static com.tencent.qqgamemi.srp.ui.UiTestSupport.shown;
import static com.tencent.qqgamemi.srp.ui.UiTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.NetworkInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.tencent.component.event.Event;
import com.tencent.component.event.EventCenter;
import com.tencent.component.event.EventSource;

import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.agent.sdk.MiniMp4;
import com.tencent.qqgamemi.srp.util.PathUtil;
import com.tencent.standin.upload.FtnHandlerServer;
import com.tencent.qt.server.ProtocolServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareScreensTest {

    @Test
    public void shareScreensShowTheirContentAndCloseOnTheirButtons() throws Exception {
        ProtocolServer server = new ProtocolServer().start();
        FtnHandlerServer ftn = new FtnHandlerServer();
        server.setUploadHost(ftn.getIp(), ftn.getPort());
        Context context = UiTestSupport.startAsGame(server);
        SrpUIController ui = SrpUIController.getInstance();
        // Listener calls in order; the checks below expect "continue", then "stop", then "closed"
        // at index 2.
        final List<String> calls = new ArrayList<String>();

        // Mobile-data warning: the flow is shown, continue tells the caller and closes.
        ui.showAlterWiFiDialog(new AlertWiFiDialog.AlterListener() {
            public void onStop() { calls.add("stop"); }
            public void onContinue() { calls.add("continue"); }
        }, "12.5M");
        UiTestSupport.idle();
        assertTrue(text(R.id.txt_content).contains("12.5M"));
        click(R.id.btn_continue);
        assertNull(shown(R.id.btn_continue));

        // Manual-video variant: close counts as stop.
        ui.showManualAlterWiFiDialog(new ManualAlertWiFiDialog.AlterListener() {
            public void onStop() { calls.add("stop"); }
            public void onContinue() { calls.add("continue"); }
        }, "3M");
        UiTestSupport.idle();
        assertTrue(text(R.id.txt_content).contains("3M"));
        // Closing the manual variant is reported as onStop, giving "[continue, stop]".
        click(R.id.btn_close);
        assertNull(shown(R.id.btn_continue));
        assertEquals("[continue, stop]", calls.toString());

        // Small-video share progress: close cancels the share and closes.
        ui.showSmallVideoProgressDialog(context, new ShareVideoProgressDialog.ClosedListener() {
            public void onClose() { calls.add("closed"); }
        });
        UiTestSupport.idle();
        assertNotNull(shown(R.id.progress));
        click(R.id.btn_close);
        assertNull(shown(R.id.progress));
        assertEquals("closed", calls.get(2));

        // Moment share: the generated short and full videos fill the cells; the saved one stays.
        // The close confirmation's cancel keeps the share screen, OK closes both.
        File small = UiTestSupport.manualVideo(context, "moment_small.mp4");
        File full = UiTestSupport.manualVideo(context, "moment_full.mp4");
        ui.showMomentVideoShareDialog();
        UiTestSupport.idle();
        assertNotNull(shown(R.id.load_progress_common));
        // Delivers the two generated paths, short video first and full video second, to the open
        // moment dialog; its loading spinner must then go away.
        EventCenter.getInstance().notify(new EventSource("RecorderStatusNotify"), 1, Event.EventRank.NORMAL,
                new Object[] {7, new String[] {small.getAbsolutePath(), full.getAbsolutePath()}, null, new int[] {1}});
        UiTestSupport.idle();
        assertNull(shown(R.id.load_progress_common));
        assertEquals("短视频", text(R.id.time_id));
        assertEquals(context.getString(R.string.empty_smallvideo_toast), text(R.id.txt_toast));
        click(R.id.store_id);
        // The store label changes to "已保存" (saved) once the short video is kept.
        assertEquals("已保存", text(R.id.store_id));
        click(R.id.btn_closepage);
        assertEquals(context.getString(R.string.ok), text(R.id.ok_button));
        // Cancel closes only the confirmation; the share screen stays for the second close below.
        click(R.id.cancel_button);
        assertNull(shown(R.id.ok_button));
        click(R.id.btn_closepage);
        click(R.id.ok_button);
        assertNull(shown(R.id.ok_button));
        assertNull(shown(R.id.btn_closepage));
        assertTrue(small.exists());
        // OK closes both screens, keeps the saved short video and deletes the full one.
        assertFalse(full.exists());

        // Game-circle page: close button closes it.
        ui.showWXGameCircleDialog(context, "title", "summary", "", "vid");
        UiTestSupport.idle();
        assertNotNull(shown(R.id.webview));
        click(R.id.btn_close);
        assertNull(shown(R.id.webview));

        // Progress bar: shown with its loading image, hidden on request.
        ui.showProgressBar(context, "loading", "title", false);
        UiTestSupport.idle();
        assertNotNull(shown(R.id.loadingImageView));
        ui.hideProgressBar(context);
        UiTestSupport.idle();
        assertNull(shown(R.id.loadingImageView));

        // Upload of a recorded video with no network: the error page, the close button closes it.
        File video = UiTestSupport.manualVideo(context, "share.mp4");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ui.showUploadVideoDialog(context, video.getAbsolutePath(), 0);
        UiTestSupport.idle();
        assertEquals(context.getString(R.string.tip_title), text(R.id.upload_title));
        assertNotNull(shown(R.id.upload_error_layout));
        assertNull(shown(R.id.upload_btn_cancel_upload));
        click(R.id.btn_close);
        assertNull(shown(R.id.upload_title));

        // Share panel after a moment video is generated, on Wi-Fi: its length and game title show;
        // once the video is up, share turns the panel to the channels, and close closes it.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        File moment = new File(PathUtil.getVideoPath(), "moment.mp4");
        moment.getParentFile().mkdirs();
        // 5000 ms long, so the panel must show "00:05".
        assertTrue(MiniMp4.write(moment.getAbsolutePath(), 5000, 640, 360));
        ui.showUploadShareVideoDialog(100, 100);
        UiTestSupport.idle();
        // Hands the generated video's path and the game title "My game" to the open share panel.
        EventCenter.getInstance().notify(new EventSource("RecorderStatusNotify"), 1, Event.EventRank.NORMAL,
                new Object[] {5, moment.getAbsolutePath(), "My game"});
        UiTestSupport.idle();
        assertEquals("00:05", text(R.id.txt_time));
        assertEquals("My game", text(R.id.share_video_description));
        // Waits up to 250 rounds of 20 ms looper time plus 20 ms sleep for the FTN server to
        // receive the file, so that share shows the channels instead of uploading.
        for (int i = 0; i < 250 && ftn.getFiles().isEmpty(); i++) {
            UiTestSupport.idleFor(20);
            Thread.sleep(20);
        }
        click(R.id.btn_share);
        View panel = shown(R.id.root_layout).getRootView();
        Bitmap screen = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the panel on each round so that its flip animation advances frame by frame until
        // the channel view appears.
        for (int i = 0; i < 250 && shown(R.id.shareView) == null; i++) { // the flip to the channels, frame by frame
            panel.draw(new Canvas(screen));
            UiTestSupport.idleFor(50);
            Thread.sleep(20);
        }
        assertNotNull(shown(R.id.shareView));
        click(R.id.btn_closepage);
        assertNull(shown(R.id.share_video_description));

        // Report screen: the recorded judgement video's length shows; giving up after the
        // warning closes it and drops the video.
        ui.showJudgementDialog(context);
        UiTestSupport.idle();
        // Hands the recorded video to the report screen, which shows its length.
        EventCenter.getInstance().notify(new EventSource("RecorderStatusNotify"), 3, Event.EventRank.NORMAL,
                new Object[] {1, video.getAbsolutePath()});
        UiTestSupport.idle();
        assertEquals("00:05", text(R.id.txt_time));
        click(R.id.btn_stop);
        View warn = shown(R.id.txt_content).getRootView();
        assertEquals(context.getString(R.string.ary_you_sure_abandon_report),
                ((TextView) warn.findViewById(R.id.txt_content)).getText().toString());
        // Continuing past the abandon warning closes the report screen and deletes the video.
        warn.findViewById(R.id.btn_continue).performClick();
        UiTestSupport.idle();
        assertNull(shown(R.id.rg));
        assertFalse(video.exists());
        ftn.stop();
        server.stop();
    }
}
