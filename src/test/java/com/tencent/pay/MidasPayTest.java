/*
 * Tests that MidasPay creates its shared instance only while a WGPlatform user is signed in, and
 * that the pay and offers calls then report failure to Unity as a "MidasCallBack" JSON sent to
 * "MidasMessage". The static instance and the sign-in are reset first so that state from earlier
 * tests cannot decide the first assertion.
 */
package com.tencent.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.consts.EPlatform;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MidasPayTest {

    /**
     * Parses the payload of the newest Unity message after checking that both the target and the
     * method are the Midas ones.
     */
    private static JSONObject lastMidasCallBack() throws Exception {
        String[] last = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertEquals("MidasMessage", last[0]);
        assertEquals("MidasCallBack", last[1]);
        return new JSONObject(last[2]);
    }

    @Test
    public void paymentAndOffersAnswerUnpaidToUnityOnceSignedIn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clearing the static instance makes the null check below depend only on this InitInstance
        // call.
        MidasPay.Instance = null;
        WGPlatform.WGLogout();
        MidasPay.InitInstance(activity, 0, "1");
        assertNull("Midas starts only after sign-in", MidasPay.Instance);

        WGPlatform.WGLogin(EPlatform.ePlatform_QQ);
        // The same call creates the instance once a QQ sign-in exists.
        MidasPay.InitInstance(activity, 0, "1");
        assertNotNull(MidasPay.Instance);

        MidasPay.Instance.OpenPay(0, MidasPay.FIXED_DIAMOND, "1", "60", "", "");
        JSONObject pay = lastMidasCallBack();
        assertEquals(MidasCallBackInfo.PAYRESULT_ERROR, pay.getInt("type"));
        // The pay failure carries type PAYRESULT_ERROR and extErrorCode -1.
        assertEquals(-1, pay.getInt("extErrorCode"));

        MidasPay.Instance.GetMpInfo(0, "1");
        // The offers query reports DRMMpInfoFailue as its type.
        assertEquals(MidasCallBackInfo.DRMMpInfoFailue, lastMidasCallBack().getInt("type"));
    }
}
