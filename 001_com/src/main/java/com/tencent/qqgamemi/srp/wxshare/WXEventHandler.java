/*
 * Builds share requests for the WX SDK and handles its replies through one shared instance. A
 * caller gets the instance and calls a registerApp overload to create and register the api object.
 * Every later send and capability check uses that object. Web page, text and video messages can
 * then be sent to a chosen scene. Sends that take an image location run on a non-UI thread,
 * because the thumbnail may be downloaded and scaled to 150 by 150 before the request goes out.
 * onResp turns the SDK's reply codes into short toasts.
 */
package com.tencent.qqgamemi.srp.wxshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.component.utils.thread.ThreadPool;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXVideoObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.qqgamemi.srp.SCRPlugin;
import com.tencent.qqgamemi.srp.ui.component.SRPToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class WXEventHandler implements IWXAPIEventHandler{

	private static final String TAG = "WXEventHandler";
	
	private static final int THUMB_SIZE = 150;
	public static final String wxShareTitle = "分享了一款很好玩的游戏";
	/**
	 * Stays null until a registerApp overload runs; the send and check methods dereference it with
	 * no null test, so registration must come first.
	 */
	private IWXAPI api = null;
	private static WXEventHandler instance = null;
	public long game_id;
	
	/**
	 * Set by setShareType and read only by the log lines of the text and app share methods; the
	 * scene those methods send to is fixed.
	 */
	private byte type = -1;
	
	/**
	 * Creates the instance on the first call; later calls return the same object, together with
	 * whatever api it has registered.
	 */
	public static WXEventHandler getInstance(){
		if(instance == null){
			instance = new WXEventHandler();
		}
		return instance;
	}
	
	public void registerApp(Context ct, String appID){
		
		api = WXAPIFactory.createWXAPI(ct, appID, false);
		api.registerApp(appID);
	}
	
	public void registerApp(Context ct, long gameId, String APP_ID){
		api = WXAPIFactory.createWXAPI(ct, APP_ID, false);
		api.registerApp(APP_ID);
		this.game_id = gameId;
	}
	
	/**
	 * Does nothing when no registerApp call has run yet.
	 */
	public void unRegisterApp(){
		if(api != null){
			api.unregisterApp();
		}
	}

	public void setShareType(byte type){
		this.type = type;
	}
	
	/**
	 * A null url returns false without sending; otherwise scene 0 is passed to shareWebPageToWX
	 * and its result is returned.
	 */
	public boolean shareWXSceneSession(String url, String title,
			String description, Bitmap bmp) {
		boolean ret = false;
		if(url != null)
		{
			ret = shareWebPageToWX(0, url, title,
					description, bmp);
		}
		return ret;
	}
	
	public boolean shareWXSceneSession(String url, String title,
			String description, String bmpUrl) {
		boolean ret = false;
		if(url != null)
		{
			ret = shareWebPageToWX(0, url, title,
					description, bmpUrl);
		}
		return ret;
	}
	
	/**
	 * Returns false unless canShareToWXSceneTimeline holds and url is non-null; a request that
	 * passes both goes out with scene 1.
	 */
	public boolean shareWXSceneTimeline(String url, String title,
			String description, Bitmap bmp) {
		boolean ret = false;
		if(canShareToWXSceneTimeline())
		{
			if(url != null)
			{
				ret = shareWebPageToWX(1, url, title,
						description, bmp);
			}
		}
		return ret;
	}
	
	public boolean shareWXSceneTimeline(String url, String title,
			String description, String bmpUrl) {
		boolean ret = false;
		if(canShareToWXSceneTimeline())
		{
			if(url != null)
			{
				ret = shareWebPageToWX(1, url, title,
						description, bmpUrl);
			}
		}
		return ret;
	}
	public boolean shareWebPageToWX(int type, String url, String title,
			String description, Bitmap bmp) {
		LogUtil.d(TAG, "---shareWebPageToWX---url=" + url + ",type=" + type + ",title=" + title + ",description="+description);
		boolean ret;
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
	
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		if (bmp != null)
		{
			byte[] thumb = null;
			thumb = Util.bmpToByteArray(bmp, false);
	
			// The thumbnail is attached only if its encoded size is under 32 KiB; for example, a
			// 40,000-byte result exceeds 32,768, so the message is sent with no thumbnail.
			if (thumb.length < 32 * 1024) {
				msg.thumbData = thumb;
			}
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("msdkwebpage");
		req.message = msg;
		req.scene = type;
	
		// Returns the result of sendReq directly, on the caller's thread.
		ret = api.sendReq(req);
		return ret;
	}

	public boolean shareWebPageToWX(final int type, final String url, final String title,
			final String description, final String imgUrl) {
		boolean ret = false;
		if(url != null && title != null && description != null && imgUrl != null)
			LogUtil.d(TAG, "---shareWebPageToWX---url=" + url + ",type=" + type + ",title=" + title + ",description="+description + ",imgUrl="+imgUrl);
		
			// The request is built and sent off the UI thread because getByteDataFromPath may open
			// network streams.
			ThreadPool.runOnNonUIThread(new Runnable(){

				@Override
				public void run() {
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = url;
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title = title;
					msg.description = description;
					msg.thumbData = getByteDataFromPath(imgUrl);
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = "msdkwebpage";
					req.message = msg;
					req.scene = type;
	
					api.sendReq(req);
				}
				
			});
			// true only means the task was queued; the result of sendReq inside the task is
			// discarded.
			ret =true;
		return ret;
	}
	
	/**
	 * Sends plain text to the session scene, reusing the title as the description; the transaction
	 * tag is "webpage" plus a timestamp.
	 */
	public boolean shareTextToWX(String title,String  text) {
		LogUtil.d(TAG, "---shareTextToWX--title:" + title + ", type=" + type +",text="+text);
		
		boolean ret;
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;
		
		WXMediaMessage msg = new WXMediaMessage(textObj);
		msg.title = title;
		msg.description = title;
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		
		ret = api.sendReq(req);
		return ret;
	}
	
	/**
	 * Builds the same request as shareTextToWX and logs with the same tag.
	 */
	public boolean shareAppToWX(String title,String  text) {
		LogUtil.d(TAG, "---shareTextToWX--title:" + title + ", type=" + type +",text="+text);
		
		boolean ret;
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;
		
		WXMediaMessage msg = new WXMediaMessage(textObj);
		msg.title = title;
		msg.description = title;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		
		ret = api.sendReq(req);
		return ret;
	}

	public boolean shareVideoToWX(final int type, final String url, final String title, final String description, final String imgurl) {
		LogUtil.d(TAG, "---shareVideoToWX--title:" + title + ", type=" + type +",description="+description);
		boolean ret = true;
		// A timeline request is rejected up front when canShareToWXSceneTimeline fails; any other
		// request is queued and reported as true.
		if(SendMessageToWX.Req.WXSceneTimeline == type && (!canShareToWXSceneTimeline()))
		{
			return false;
		}
		
		ThreadPool.runOnNonUIThread(new Runnable() {
			
			@Override
			public void run() {
				WXVideoObject  videoObject = new WXVideoObject();
				videoObject.videoUrl = url;

				WXMediaMessage msg = new WXMediaMessage(videoObject);
				msg.title = title;
				msg.description = description;
				msg.thumbData = getByteDataFromPath(imgurl);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = "msdkwebpage";
				req.message = msg;
				req.scene = type;

				api.sendReq(req);
				LogUtil.d(TAG, String.format("target(url,title,message,imgUrl)to(%s,%s,%s,%s)", url, title, msg, imgurl));
				
			}
		});
	
		return ret;
	}
	
	/**
	 * Appends the current millisecond clock to the tag, so "msdkwebpage" becomes "msdkwebpage"
	 * followed by digits such as 12345; a null tag yields the digits alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	public boolean canShareToWXSceneTimeline()
	{
		
	  // Needs the app to be installed and its reported API level to reach the fixed threshold.
	  return isWXInstalled() && api.getWXAppSupportAPI() >= 553779201;
	}

	public boolean isWXInstalled()
	{
		return api.isWXAppInstalled();
	}
		
	public boolean canShare(){
		// Besides installation, needs an Android API level above DONUT.
		return isWXInstalled() && android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.DONUT;
	}
	
	public static String getWXShareTitle(String gameName)
	{
		return "分享一个好游戏给你："+gameName;
	}
	
	public static String getWXShareInfo(String gameName)
	{
		return "下载QQ游戏无线平台即可体验最新版"+gameName;
	}
	
	public IWXAPI getWXapi() {
		return api;
	}
	
	@Override
	public void onReq(BaseReq req) {
	}
	
	@Override
	public void onResp(BaseResp resp) {
		String result = null;
		if (resp instanceof SendAuth.Resp) {
			// For login responses only denial and cancel get their own text, success shows
			// nothing, and every other code takes the default.
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				result = "用户取消登录";
				break;
			default:
				result = "未知错误";
				break;
			}
			if(!TextUtils.isEmpty(result)){
				SRPToast.makeToast(SCRPlugin.getInstance().getContext(), result, 1000).show();
			}
		} else if (resp instanceof SendMessageToWX.Resp) {
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				result = "发送成功";
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				result = "发送取消";
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				result = "发送被拒绝";
				break;
			default:
				result = "未知错误";
				break;
			}
			// Every send-message response shows a toast, success included.
			SRPToast.makeToast(SCRPlugin.getInstance().getContext(), result, 1000).show();
		}
	}
	
	/**
	 * Decodes a file, scales it to a THUMB_SIZE square regardless of aspect ratio, and encodes it;
	 * an empty path or any exception, including a failed decode, leaves the result null.
	 */
	private byte[] getByteDateFromLocal(String imgPath)
	{
		byte[] thumb = null;
		if(!TextUtils.isEmpty(imgPath))
		{
			LogUtil.i(TAG, "getByteDateFromLocal =" + imgPath);
			try
			{
				Bitmap bmp = BitmapFactory.decodeFile(imgPath);
			    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
			    // createScaledBitmap may return the source itself, so the original is recycled
			    // only when a new bitmap was made.
			    if (thumbBmp != bmp) {
			    	bmp.recycle();
			    }
			    thumb = Util.bmpToByteArray(thumbBmp, true);
			} catch (Exception e) {
			}
		}
		return thumb;
	}
	
	/**
	 * Probes the string as a URL to choose a loader. A plain path such as /sdcard/a.png has no
	 * protocol, so new URL throws and the file decoder is used. A reachable URL is opened once to
	 * test it and again by getByteDataFromUrl. If a URL can't be opened, the path goes to the file
	 * decoder.
	 */
	private byte[] getByteDataFromPath(String imgPath)
	{
		byte[] thumb = null;
		try {
			URL url = new URL(imgPath);
			 url.openStream().close();
			thumb = getByteDataFromUrl(imgPath);
			
		} catch (Exception e) {
			 thumb = getByteDateFromLocal(imgPath);
			
		}
		return thumb;
	}
	
	
	/**
	 * Downloads the image and scales it like the local loader; the stream is closed in finally
	 * even if decoding throws, and malformed URLs or I/O errors are printed and give null.
	 */
	private byte[] getByteDataFromUrl(String imgUrl)
	{
		byte[] thumb = null;
		if(!TextUtils.isEmpty(imgUrl))
		{
			LogUtil.i(TAG, "getByteDataFromUrl =" + imgUrl);
			try {
				URL url = new URL(imgUrl);
				InputStream input = url.openStream();
			    Bitmap bmp;
			    try {
			    	bmp = BitmapFactory.decodeStream(input);
			    } finally {
			    	input.close();
			    }
			    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
			    if (thumbBmp != bmp) {
			    	bmp.recycle();
			    }
			    thumb = Util.bmpToByteArray(thumbBmp, true);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return thumb;
	}
}
