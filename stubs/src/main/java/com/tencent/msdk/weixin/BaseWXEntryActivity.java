/*
 * Stand-in for MSDK's WeChat callback Activity (the game's sign-in SDK, not in this tree). WeChat
 * starts it with the result of a sign-in or share; it hands the Intent to WGPlatform and brings
 * the game's start Activity (getMSDKStartActivity) to the front.
 */
package com.tencent.msdk.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.msdk.api.WGPlatform;

public abstract class BaseWXEntryActivity extends Activity {

    public abstract Class<?> getMSDKStartActivity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WGPlatform.handleCallback(getIntent());
        Intent start = new Intent(this, getMSDKStartActivity());
        start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(start);
        finish();
    }
}
