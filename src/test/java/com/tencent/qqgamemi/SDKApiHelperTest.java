/*
 * Tests SDKApiHelper when there is no active network, so the whitelist answer is missing.
 * showRecorder shows the unsupported-phone toast and leaves the plug-in unloaded; the moment start
 * and the feature check answer Unity's "GameJoySDK" object with "false" and "0".
 */
package com.tencent.qqgamemi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SDKApiHelperTest {

    /**
     * Returns the newest [object, method, payload] entry without checking its target, because the
     * asserts below compare the whole array.
     */
    private static String[] lastToUnity() {
        return UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
    }

    @Test
    public void missingWhitelistAnswerTurnsEveryFeatureOffWithItsWarning() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network means the whitelist cannot be fetched, which is the case the warnings
        // cover.
        shadowOf(cm).setActiveNetworkInfo(null);
        SDKApiHelper helper = new SDKApiHelper();

        helper.showRecorder(game, "unity", 0f, 0f);
        // The toast is posted, so the main looper runs before its text is read.
        ShadowLooper.idleMainLooper();
        assertEquals("暂不支持此手机开启录像功能,\n待测试完善后开放！", ShadowToast.getTextOfLatestToast());
        assertFalse("the plug-in is not loaded", QmiCorePluginManager.getInstance().isLoaded());

        helper.startMomentRecording(game, "unity");
        // The moment start is reported as unsuccessful to Unity even though no exception is
        // thrown.
        assertArrayEquals(new String[] { "GameJoySDK", "IsStartRecordingSuccess", "false" }, lastToUnity());

        helper.checkSDKFeature(game, null);
        // A null second argument still gets an answer; "0" means that no feature is on.
        assertArrayEquals(new String[] { "GameJoySDK", "OnCheckSDKFeature", "0" }, lastToUnity());
    }
}
