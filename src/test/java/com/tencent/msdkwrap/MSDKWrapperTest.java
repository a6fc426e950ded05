/*
 * Tests MSDKWrapper's replies to Unity. Each call ends in an entry in UnityPlayer.sentMessages of
 * the form [object, callback name, payload], where the object is always "MSDKWrap" and the payload
 * is JSON or a plain string. setUp signs out of WGPlatform and initialises the wrapper with a new
 * activity, so every test starts signed out. The tests cover sign-in, the login record, the
 * relation query, sharing, the update check and the permission request flow.
 */
package com.tencent.msdkwrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.PopupWindow;

import com.tencent.WeFire.MainActivity;
import com.tencent.msdk.api.WGPlatform;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MSDKWrapperTest {

    /**
     * Reads the newest message and checks its target object; an empty list throws
     * IndexOutOfBoundsException rather than failing an assertion.
     */
    private static String[] lastToUnity() {
        String[] last = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertEquals("MSDKWrap", last[0]);
        return last;
    }

    @Before
    public void setUp() {
        // Signing out before init keeps a login from an earlier test from changing the flags
        // expected here.
        WGPlatform.WGLogout();
        MSDKWrapper.init(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void signInRecordAndShareReachUnity() throws Exception {
        // A plain Login while signed out answers with flag -1.
        MSDKWrapper.Login();
        assertEquals("OnLoginNotify", lastToUnity()[1]);
        assertEquals(-1, new JSONObject(lastToUnity()[2]).getInt("flag"));

        // After a WeChat sign-in the reply has flag 0 and platform 1, and its open_id must match
        // both loginRetInfo and the stored login record.
        MSDKWrapper.LoginWX();
        JSONObject login = new JSONObject(lastToUnity()[2]);
        assertEquals(0, login.getInt("flag"));
        assertEquals(1, login.getInt("platform"));
        assertEquals(login.getString("open_id"), MSDKWrapper.loginRetInfo.openId);
        assertEquals(login.getString("open_id"), new JSONObject(MSDKWrapper.GetLoginRecord()).getString("open_id"));

        assertTrue(MSDKWrapper.GetAccountInfo_WX());
        assertEquals("OnRelationNotify", lastToUnity()[1]);
        // The QQ relation query fails because the current sign-in is WeChat.
        assertFalse("not signed in with QQ", MSDKWrapper.GetAccountInfo_QQ());

        MSDKWrapper.ShareStructMsg_QQ(0, "title", "desc", "http://127.0.0.1/", "http://127.0.0.1/a.png", 0);
        assertEquals("OnShareNotify", lastToUnity()[1]);
        // A QQ share answers flag 0 for success.
        assertEquals(0, new JSONObject(lastToUnity()[2]).getInt("flag"));
    }

    @Test
    public void unreadableThumbnailReportsAFailedShare() throws Exception {
        MSDKWrapper.ShareStructMsg_WX(0, "action", "tag", "title", "desc", "/no/such/thumb.png", "ext");
        assertEquals("OnShareNotify", lastToUnity()[1]);
        // The thumbnail path does not exist, so the share is reported as failed with flag -1
        // instead of throwing.
        assertEquals(-1, new JSONObject(lastToUnity()[2]).getInt("flag"));
    }

    @Test
    public void updateCheckAnswersThroughUpdateCallback() throws Exception {
        MSDKWrapper.YYBCheckNeedUpdate();
        assertEquals("onCheckUpdateResult", lastToUnity()[1]);
        // The update check replies under its own callback name, with Result 0.
        assertEquals(0, new JSONObject(lastToUnity()[2]).getInt("Result"));
    }

    @Test
    public void cancelledPermissionDialogClosesTheExplanation() {
        // The game asks for location with its explanation; the system cancels the dialog (empty arrays).
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        MSDKWrapper.requestCheckedPermission(0, "location for nearby players", new int[] { 400, 100, 0, 0, 14 });
        ShadowLooper.idleMainLooper();
        // The explanation popup is the newest popup window opened while the permission request was
        // running.
        PopupWindow explanation = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(explanation.isShowing());
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();

        // Empty permission and result arrays are what the system delivers for a cancelled dialog;
        // the explanation must close anyway.
        game.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        assertFalse(explanation.isShowing());
    }

    @Test
    public void locationDeniedForGoodReachesUnityAsTwo() {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        MSDKWrapper.requestCheckedPermission(0, "location for nearby players", new int[] { 400, 100, 0, 0, 14 });
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();

        // Denied with "don't ask again" (no rationale to show): location base 0 plus 2.
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });
        // The payload for a permission result is a plain string, not JSON, so it is compared as
        // text.
        assertEquals("OnPermissionResult", lastToUnity()[1]);
        assertEquals("2", lastToUnity()[2]);
    }
}
