/*
 * Writes three 12-second MP4s to the video path and marks each in DataModel, then adds one manual
 * video. The list opened on tab 0 must show only the three marked videos. Sharing one on Wi-Fi
 * uploads it and then shows the channels, where QQ gives a "not installed" toast. Switching to the
 * manual tab shows the single manual row.
 */
package com.tencent.qqgamemi.srp.ui;

import static com.tencent.qqgamemi.srp.ui.UiTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.agent.sdk.MiniMp4;
import com.tencent.qqgamemi.srp.cache.database.DataModel;
import com.tencent.qqgamemi.srp.util.PathUtil;
import com.tencent.standin.upload.FtnHandlerServer;
import com.tencent.qt.server.ProtocolServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MomentVideoListTest {

    @Test
    public void momentTabListsMomentVideosAndTabsSwitchLists() throws Exception {
        ProtocolServer server = new ProtocolServer().start();
        FtnHandlerServer ftn = new FtnHandlerServer();
        server.setUploadHost(ftn.getIp(), ftn.getPort());
        Context context = UiTestSupport.startAsGame(server);
        File dir = new File(PathUtil.getVideoPath());
        dir.mkdirs();
        for (String name : new String[] {"m1.mp4", "m2.mp4", "m3.mp4"}) {
            File f = new File(dir, name);
            // 12000 ms at 640x360; the length is what the row later shows as "00:12".
            assertTrue(MiniMp4.write(f.getAbsolutePath(), 12000, 640, 360));
            // Marking the file is what places it in this tab; the manual video below is not
            // marked.
            DataModel.getInstance(context).markVideo(f.getAbsolutePath());
        }
        UiTestSupport.manualVideo(context, "manual.mp4");

        // Tab index 0 lists the marked videos, hence three rows and not four.
        SrpUIController.getInstance().showLocalVideoListManagerDialog(0);
        List<View> rows = UiTestSupport.rows(3);
        assertEquals(3, rows.size());
        assertEquals("00:12", ((TextView) rows.get(0).findViewById(R.id.txt_record_time)).getText().toString());

        // On Wi-Fi the row's share uploads the video; once it is up, share shows the row's channels.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        rows.get(0).findViewById(R.id.btn_share).performClick();
        String share = context.getString(R.string.share_content);
        // Waits up to 5 s of wall-clock time for the upload to finish, shown by the button's text
        // turning to share_content.
        for (int i = 0; i < 250 && !share.equals(((Button) UiTestSupport.rows(3).get(0).findViewById(R.id.btn_share)).getText().toString()); i++) {
            Thread.sleep(20);
        }
        UiTestSupport.rows(3).get(0).findViewById(R.id.btn_share).performClick();
        View channels = UiTestSupport.rows(3).get(0).findViewById(R.id.shareView);
        assertTrue(channels.isShown());
        // Channel view id 1 is QQ; the toast text is tip_share_video_no_support_app formatted with
        // qq_app_name.
        channels.findViewById(1).performClick(); // QQ, not on this phone
        UiTestSupport.idle();
        assertEquals(String.format(context.getString(R.string.tip_share_video_no_support_app),
                context.getString(R.string.qq_app_name)), ShadowToast.getTextOfLatestToast());

        // The manual tab lists only the one unmarked video.
        click(R.id.manual_video_btn);
        assertEquals(1, UiTestSupport.rows(1).size());
        ftn.stop();
        server.stop();
    }
}
