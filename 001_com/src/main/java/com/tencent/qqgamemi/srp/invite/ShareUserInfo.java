/*
 * Keeps the sharing user's picture URL, uuid and nickname in static fields and mirrors the
 * non-empty values into the plugin's SharedPreferences. The getters prefer the in-memory value and
 * read preferences only while the field is null.
 */
package com.tencent.qqgamemi.srp.invite;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.qqgamemi.plugin.PluginCommon;

public class ShareUserInfo {
	public static String picUrl = null;
	public static String uuid = null;
	public static String nickName = null;
	
	private static String KEY_PIC_URL = "pic_url";
	private static String KEY_UUID = "uuid";
	private static String KEY_NICK_NAME = "nick_name";
	
	/**
	 * The in-memory fields are always overwritten, even with null, while an empty value never
	 * replaces a stored one. The commit runs only if at least one argument is non-null.
	 */
	public static void saveUserInfo(String pic_url, String uuid, String nick_name) {
		picUrl = pic_url;
		ShareUserInfo.uuid = uuid;
		nickName = nick_name;
		
		if (PluginCommon.getPreferences() != null) {
			SharedPreferences.Editor editor = PluginCommon.getPreferences().edit();
			if (!TextUtils.isEmpty(nickName)) {
				editor.putString(KEY_NICK_NAME, nickName);
			}
			if (!TextUtils.isEmpty(picUrl)) {
				editor.putString(KEY_PIC_URL, picUrl);
			}
			if (!TextUtils.isEmpty(ShareUserInfo.uuid)) {
				editor.putString(KEY_UUID, ShareUserInfo.uuid);
			}
			if(picUrl != null || ShareUserInfo.uuid != null || nickName != null) {
				editor.commit();
			}
		}
	}
	
	public static String getPicUrl() {
		String url = null;
		// A value read from preferences is not copied back into the field, so each call reads
		// preferences again until saveUserInfo sets the field.
		if (picUrl != null) {
			url = picUrl;
		} else if (PluginCommon.getPreferences() != null){
			url = PluginCommon.getPreferences().getString(KEY_PIC_URL, null);
		}
		return url;
	}
	
	public static String getNickName() {
		String nick = null;
		if(nickName != null) {
			nick = nickName;
		} else if (PluginCommon.getPreferences() != null){
			nick = PluginCommon.getPreferences().getString(KEY_NICK_NAME, null);
		}
		return nick;
	}
}
