/*
 * Checks that an intent carrying a platform, an open id and messageExt, when used to create
 * WXEntryActivity, is reported to Unity as OnWakeupNotify and stored in MSDKWrapper.wakeupRetInfo.
 * It also checks that the activity then starts MainActivity and finishes.
 */
package com.tencent.WeFire.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tencent.WeFire.MainActivity;
import com.tencent.msdkwrap.MSDKWrapper;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void weChatCallbackWakesTheGameAndReturnsToIt() throws Exception {
        // MSDKWrapper is initialised first, before the entry activity passes the intent on.
        MSDKWrapper.init(Robolectric.buildActivity(Activity.class).setup().get());
        Intent callback = new Intent().putExtra("msdk_platform", 1).putExtra("msdk_open_id", "OPENID0001")
                .putExtra("messageExt", "invite");
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, callback).create().get();

        // The last message sent is the wake-up. As the asserts read it, index 1 holds the method
        // name and index 2 the JSON argument.
        String[] last = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertEquals("OnWakeupNotify", last[1]);
        assertEquals("OPENID0001", new JSONObject(last[2]).getString("open_id"));
        assertEquals("invite", MSDKWrapper.wakeupRetInfo.messageExt);
        assertEquals(MainActivity.class.getName(),
                shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        assertTrue(entry.isFinishing());
    }
}
