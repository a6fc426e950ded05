/*
 * Broadcast receiver that registers this app with the WeChat SDK each time it receives any
 * broadcast.
 */
package com.tencent.qqgamemi.srp.wxshare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.qqgamemi.srp.util.Utility;

public class AppRegister extends BroadcastReceiver {

	 @Override
	 public void onReceive(Context context, Intent intent) {
	  // 将该app注册到微信
	  final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
	  // The app ID is fetched twice; when it is null, registration is skipped but the API object
	  // is still created.
	  if(Utility.getWX_APPID(context) != null)
	  api.registerApp(Utility.getWX_APPID(context));
	 }
}
