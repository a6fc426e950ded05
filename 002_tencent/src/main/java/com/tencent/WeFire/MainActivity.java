/*
 * The game's launcher Activity (a Unity game's Java start). It does what the game's start-up
 * scripts do: show the game view, start MSDK (sign-in/share) and sign in with the stored record,
 * start Midas (payment) once signed in, set up the component utilities (the MIUI prompt reads
 * its stored schedule through them) and prompt for the MIUI float-window right, start the
 * recording SDK (SDKApiHelper.init: MGC core and plug-in loading), then ask it to show the recorder, which checks the device's features, loads the recording
 * plug-in through the host and sends it qmi.startQmi, so the record float button shows.
 */
package com.tencent.WeFire;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.component.UtilitiesInitial;
import com.tencent.miui.MIUIUtil;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdkwrap.MSDKWrapper;
import com.tencent.pay.MidasPay;
import com.tencent.qqgamemi.SDKApiHelper;
import com.unity3d.player.UnityPlayer;

public class MainActivity extends Activity {

    /** Midas test environment (0) and the game's zone. */
    private static final int PAY_ENV = 0;
    private static final String ZONE_ID = "1";

    private UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        UnityPlayer.currentActivity = this;

        MSDKWrapper.init(this);
        MSDKWrapper.Login();
        MidasPay.InitInstance(this, PAY_ENV, ZONE_ID);
        UtilitiesInitial.init(getApplicationContext());
        MIUIUtil.notifyDialog(this);
        SDKApiHelper.getInstance().init(this);
        SDKApiHelper.getInstance().showRecorder(this, "unity", 0f, 0.5f);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        WGPlatform.handleCallback(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MSDKWrapper.onRequestPermissionResult(requestCode, permissions, grantResults);
    }
}
