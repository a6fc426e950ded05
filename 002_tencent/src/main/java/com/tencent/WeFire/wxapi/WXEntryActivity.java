/*
 * Ties this game's WeChat entry activity to MSDK, naming MainActivity as its start activity.
 */
package com.tencent.WeFire.wxapi;

import com.tencent.WeFire.MainActivity;
import com.tencent.msdk.weixin.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity {

	@Override
	public Class<?> getMSDKStartActivity() {
		return MainActivity.class;
	}

}
