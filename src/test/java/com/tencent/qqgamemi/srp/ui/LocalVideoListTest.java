/*
 * Starts the app as a game with uploads going to an FtnHandlerServer, creates two manual videos a
 * minute apart, and opens the video manager from the expand dialog. It then checks that the newest
 * video is listed first, that delete only happens after the confirmation, that on Wi-Fi share
 * uploads first and then shows the channels, and that closing the list through the plug-in write
 * removes its upload listeners.
 */
package com.tencent.qqgamemi.srp.ui;

import static com.tencent.qqgamemi.srp.ui.UiTestSupport.click;
import static com.tencent.qqgamemi.srp.ui.UiTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.qqgamemi.QmiCorePluginManager;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.http.upload.VideoUploadManager;
import com.tencent.standin.upload.FtnHandlerServer;
import com.tencent.qt.server.ProtocolServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import android.view.View;

@RunWith(RobolectricTestRunner.class)
public class LocalVideoListTest {

    @Test
    public void videoManagerListsManualVideosAndDeletesOnlyAfterConfirm() throws Exception {
        ProtocolServer server = new ProtocolServer().start();
        FtnHandlerServer ftn = new FtnHandlerServer();
        server.setUploadHost(ftn.getIp(), ftn.getPort());
        Context context = UiTestSupport.startAsGame(server);
        File older = UiTestSupport.manualVideo(context, "older.mp4");
        // Moves the first file 60 s into the past, so that "newer" must be row 0 if the list sorts
        // newest first.
        older.setLastModified(older.lastModified() - 60000);
        File newer = UiTestSupport.manualVideo(context, "newer.mp4");
        SrpUIController.getInstance().showExpandeDialog(context);
        UiTestSupport.idle();
        // Snapshot taken before the list opens; at the end the set must be equal to it again.
        Set<?> uploadListeners = VideoUploadManager.getInstance(0).getTaskListListeners();
        click(R.id.btn_videomanager);

        List<View> rows = rows(2);
        assertEquals(2, rows.size());
        assertEquals("00:05", ((TextView) rows.get(0).findViewById(R.id.txt_record_time)).getText().toString());
        // Uses the same "yyyy-MM-dd HH:mm" pattern with Locale.CHINA as the row's date, built from
        // the newer file's timestamp.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(newer.lastModified())),
                ((TextView) rows.get(0).findViewById(R.id.txt_date_time)).getText().toString());

        rows.get(0).findViewById(R.id.btn_delete).performClick();
        UiTestSupport.idle();
        assertEquals(context.getString(R.string.are_you_sure_delect_video), UiTestSupport.text(R.id.txt_content));
        // btn_stop dismisses the confirmation without deleting anything.
        click(R.id.btn_stop);
        assertTrue(newer.exists());

        // The rows are fetched again because the list may have rebuilt its views.
        rows(2).get(0).findViewById(R.id.btn_delete).performClick();
        UiTestSupport.idle();
        // Confirming removes only the tapped newer video; the list shrinks to one row.
        click(R.id.btn_continue);
        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertEquals(1, rows(1).size());

        // On Wi-Fi the row's share uploads the video; once it is up, share shows the row's channels.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        rows(1).get(0).findViewById(R.id.btn_share).performClick();
        String share = context.getString(R.string.share_content);
        // Polls for up to 250 × 20 ms = 5 s of wall-clock time until the button's text becomes
        // share_content, meaning the upload has finished; the FTN server must then hold exactly
        // one file.
        for (int i = 0; i < 250 && !share.equals(((Button) rows(1).get(0).findViewById(R.id.btn_share)).getText().toString()); i++) {
            Thread.sleep(20);
        }
        assertEquals(1, ftn.getFiles().size());
        rows(1).get(0).findViewById(R.id.btn_share).performClick();
        View channels = rows(1).get(0).findViewById(R.id.shareView);
        assertTrue(channels.isShown());
        // View id 7 inside the channel view is the copy-link entry; its result is read from the
        // latest toast.
        channels.findViewById(7).performClick(); // copy link
        UiTestSupport.idle();
        assertEquals(context.getString(R.string.copy_to_clipbord), ShadowToast.getTextOfLatestToast());

        // The game closes the list: the list stops hearing uploads.
        QmiCorePluginManager.getInstance().write("qmi.closeVideoListDialog", null);
        UiTestSupport.idle();
        assertEquals(uploadListeners, VideoUploadManager.getInstance(0).getTaskListListeners());
        ftn.stop();
        server.stop();
    }
}
