/*
 * Holds game and video details for a web page and lets that page act back on the app.
 * createJsonObject fills one shared JSONObject, which script reads through getGameInfoJSONString;
 * until it runs, the page gets an empty string. The @JavascriptInterface methods are callable from
 * a WebView. closeWebBrowser and sendToInvitation turn those calls into UI actions: closing the
 * dialog on the main thread, or opening a link.
 */
package com.tencent.qqgamemi.srp.model;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.login.QMiLoginManager;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.SCRPlugin;
import com.tencent.qqgamemi.srp.ui.SrpUIController;
import com.tencent.qqgamemi.srp.util.PathUtil;
import com.tencent.qqgamemi.srp.util.VideoUtil;

import org.json.JSONObject;

public class GameInfoJson {
	/**
	 * A single eagerly created instance is shared, so each createJsonObject call replaces the data
	 * that every caller sees.
	 */
	private static GameInfoJson instance = new GameInfoJson();
	private JSONObject jsonObject;
	
	public static final String KEY_TITLE = "title";
	public static final String KEY_VTITLE = "vtitle";
	public static final String KEY_DESC = "desc";
	public static final String KEY_COVER = "cover";
	public static final String KEY_VIDEO = "video";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_OPENID = "openid";
	private static final String KEY_APPID = "appid";
	
	private String TAG = "GameInfoJson";

	public static GameInfoJson getInstance() {
		return instance;
	}
	
    @JavascriptInterface
    public String getGameInfoJSONString() {
    	LogUtil.i(TAG, "getGameInfoJSONString is called");
        return jsonObject == null ? "" : jsonObject.toString();
    }
    
    @JavascriptInterface
    public void show(String hello) {
    	LogUtil.i(TAG, "show is called:" + hello);
    }
	
	public void createJsonObject(String gameTitle, String title, String desc, String coverUrl, String videoVid) {
		try {
			// The new object is assigned before any put, so a failure part-way through leaves a
			// partly filled object rather than the previous one.
			jsonObject = new JSONObject();
			jsonObject.put(KEY_TITLE, gameTitle);
			jsonObject.put(KEY_VTITLE, title);
			jsonObject.put(KEY_DESC, desc);
			jsonObject.put(KEY_COVER, coverUrl + "608");
			String url = PathUtil.CommonUrl.createWXGH5PlayerUrl(videoVid);
			if (url != null) {
				jsonObject.put(KEY_VIDEO, url);
			}
			QMiLoginManager.MsdkLoginBean bean = QMiLoginManager.getInstance().reqMsdkLoginInfo();
			// Token, openid and appid are added only when a login bean exists and validates;
			// otherwise the page receives the JSON without them.
			if (bean != null && bean.validated()) {
				jsonObject.put(KEY_TOKEN, bean.msdkAcessToken);
				jsonObject.put(KEY_OPENID, bean.msdkOpenID);
				jsonObject.put(KEY_APPID, bean.msdkAppID);
			}
			// 不输出登录凭证
			LogUtil.i(TAG, "jsonObject is created, has login info: " + jsonObject.has(KEY_TOKEN));
		} catch (Exception e) {
			LogUtil.e(TAG, "", e);
		}
	}
	
	@JavascriptInterface
	public void closeWebBrowser(){
	       // JavaScript bridge calls arrive off the main thread, so the dialog work is posted to
	       // it.
	       QMiCommon.runOnMain(new Runnable() {

	            @Override
	            public void run() {
	            	SrpUIController.getInstance().dismissWxGameCircleDialog();
	            }
	        });
	}
	
	@JavascriptInterface
	public void sendToInvitation(String link){
		LogUtil.i(TAG, "sendToInvitation===========");
	    if (!VideoUtil.hasInstallWX(QMiCommon.getPluginContext())) {
	        //提示未安装微信
	    	SrpUIController.getInstance().showUISRPToast(R.string.toast_local_not_install_wechat);
	        return;
	    }
	    // A null or empty link is ignored without any toast.
	    if(!TextUtils.isEmpty(link)){
	    	try{
			    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			    intent.addCategory(Intent.CATEGORY_BROWSABLE);
		        intent.addCategory(Intent.CATEGORY_DEFAULT);
				SCRPlugin.getInstance().getPluginHelper().startActivity(QMiCommon.getPluginContext(), SCRPlugin.getInstance(), intent);
	    	} catch(Exception e){
				SrpUIController.getInstance().showUISRPToast(R.string.toast_cannot_call_wechat);
				e.printStackTrace();
	    	}
	    }
	}
}
