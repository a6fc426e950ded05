/*
 * With no active network, sharing from the list first signs in and then shows the please-connect
 * toast. On mobile data, it asks first with a warning whose stop button closes it.
 */
package com.tencent.qqgamemi.srp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qt.server.ProtocolServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareNetworkCheckTest {

    @Test
    public void shareWithoutNetworkToastsAndOnMobileDataAsksFirst() throws Exception {
        ProtocolServer server = new ProtocolServer().start();
        Context context = UiTestSupport.startAsGame(server);
        UiTestSupport.manualVideo(context, "a.mp4");
        UiTestSupport.manualVideo(context, "b.mp4");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means the device is offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        SrpUIController.getInstance().showLocalVideoListManagerDialog(1);

        // Not yet signed in to the plug-in: the tap signs in first, then finds no network.
        UiTestSupport.rows(2).get(0).findViewById(R.id.btn_share).performClick();
        // Polls for up to 200 × 20 ms = 4 s, which leaves room for the sign-in before the network
        // check.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            UiTestSupport.idle();
            Thread.sleep(20);
        }
        assertEquals(context.getString(R.string.toast_please_connect_network), ShadowToast.getTextOfLatestToast());

        // A connected TYPE_MOBILE network: share asks first instead of uploading.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        UiTestSupport.rows(2).get(1).findViewById(R.id.btn_share).performClick();
        UiTestSupport.idle();
        // The dialog text starts with the not-Wi-Fi warning ("当前不是Wi-Fi网络").
        assertTrue(UiTestSupport.text(R.id.txt_content).startsWith("当前不是Wi-Fi网络"));
        UiTestSupport.click(R.id.btn_stop);
        assertNull(UiTestSupport.shown(R.id.btn_stop));
        server.stop();
    }
}
