/*
 * Holds the share endpoint URLs as static fields that are filled from a JSON config string. The
 * raw JSON is also persisted through RecordSettings. Each getter re-parses that cached JSON when
 * its field is empty, then falls back to a built-in default that, for several getters, depends on
 * AccessHostChecker. The build methods combine these URLs with the game id from PluginConfig,
 * video ids and login info into share links, deep-link templates and mini-program paths.
 * parseConfigJson does not have to run before the getters, because the cache reload covers a cold
 * start.
 */
package com.tencent.qqgamemi.srp.invite;

import android.text.TextUtils;
import android.util.Base64;

import com.tencent.component.utils.logging.Logger;
import com.tencent.qqgamemi.plugin.PluginCommon;
import com.tencent.qqgamemi.plugin.PluginConfig;
import com.tencent.qqgamemi.srp.cache.RecordSettings;
import com.tencent.qqgamemi.srp.config.AccessHostChecker;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareConfig {
    //游戏ID
    public static String gameId; 
    //图床URL
    public static String picUploadUrl;

    // 录制的视频分享后的下载链接
    public static String shareRootUrl;

    /**
     * Base for buildWxgH5PlayerUrl, which appends "?game_id=…&vid=…", so a configured value should
     * carry no query string.
     */
    public static String wxgH5PlayerUrl;

    public static String wxgUrl;
    // 通过QQ关联直播间跳转URL
    public static String qqgcUrl;

    /**
     * Template that buildQqApiShareUrl fills by replacing {Base64URL}; a configured value without
     * that placeholder is returned unchanged.
     */
    public static String qqapiUrl;

    /**
     * Template with {Base64URL} and {APPID} placeholders, both filled by buildQqShowUrl.
     */
    public static String qqshowUrl;

    public static String shareWxShortVideoUrl;
    
    private static String TAG = "ShareInfo";
    
    /**
     * JSON key for gameId; it is public and non-final, so reassigning it changes which key
     * parseConfigJson reads.
     */
    public static String GAME_ID_KEY = "GAME_ID";
    
    /**
     * Reads the id live from PluginConfig on each call, so links always use the plugin's current
     * game rather than the parsed gameId field.
     */
    private static String currentGameId() {
    	return PluginConfig.getInstance().getGameId();
    }

    /**
     * Each key that is present overwrites its field, and absent keys keep the previous value.
     * Malformed JSON throws before any field changes. A value that is not a String fails the cast,
     * and the catch only logs it, so fields assigned before that key keep their new values while
     * the JSON is not cached. Null input does nothing.
     */
    public static void parseConfigJson(String jsonStr) {
        if (jsonStr != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                if (jsonObj.has(GAME_ID_KEY)) {
                    gameId = (String) jsonObj.get(GAME_ID_KEY);
                }
                if (jsonObj.has("PIC_UPLOAD_URL")) {
                    picUploadUrl = (String) jsonObj.get("PIC_UPLOAD_URL");
                }
                if (jsonObj.has("SHARE_ROOT_URL")) {
                    shareRootUrl = (String) jsonObj.get("SHARE_ROOT_URL");
                }
                if (jsonObj.has("WXG_H5_PLAYER_URL")) {
                    wxgH5PlayerUrl = (String) jsonObj.get("WXG_H5_PLAYER_URL");
                }
                if (jsonObj.has("WXG_URL")) {
                    wxgUrl = (String) jsonObj.get("WXG_URL");
                }
                if (jsonObj.has("QQGC_URL")) {
                    qqgcUrl = (String) jsonObj.get("QQGC_URL");
                }
                
                if (jsonObj.has("QQAPI_URL")) {
                    qqapiUrl = (String) jsonObj.get("QQAPI_URL");
                }
                if (jsonObj.has("QQSHOW_URL")) {
                    qqshowUrl = (String) jsonObj.get("QQSHOW_URL");
                }
                
                if (jsonObj.has("SHARE_WX_SHORT_VIDEO_URL")) {
                    shareWxShortVideoUrl = (String) jsonObj.get("SHARE_WX_SHORT_VIDEO_URL");
                }

                if (jsonStr != null) {
                    // Reached only after every cast succeeds, so only JSON that parsed fully is
                    // persisted; the equals check skips rewriting an identical config.
                    String config = RecordSettings.getInstance().getCommonConfigInfo();
                    if (config == null || !config.equals(jsonStr)) {
                        RecordSettings.getInstance().setCommonConfigInfo(jsonStr);
                    }
                }
            } catch (Exception e) {
            	Logger.e(TAG, "parseConfigJson fail : " + e.getMessage());
            }
        }
    }
    
    /**
     * Takes the field's current value. Null or "" triggers a re-parse of the whole cached JSON,
     * which refreshes every field and not just the one asked about. With no cache, parseConfigJson
     * receives null and nothing changes.
     */
    private static void loadCachedConfig(String url) {
        if (TextUtils.isEmpty(url)) {
            String configJson = RecordSettings.getInstance().getCommonConfigInfo();
            parseConfigJson(configJson);
        }
    }

    /**
     * 获取上传图床的URL地址，如果config中没有配置，就给出一个默认地址
     * 
     * 
     * @return
     */
    public static String getPicUploadUrl() {
        loadCachedConfig(picUploadUrl);
        // The fallback checks only for null, so a configured empty string is returned as is.
        // Between the two defaults, AccessHostChecker.hasAccessHost on the plugin context decides.
        return picUploadUrl != null ? picUploadUrl :
                AccessHostChecker.hasAccessHost(PluginCommon.getPluginContext()) ? "http://203.0.113.13:10086/cgi-bin/pic_upload" : "http://picupload.video.example/cgi-bin/pic_upload";
    }

    /**
     * 获取微信小视频分享的后端URL
     * 
     * @return
     */
    
    public static String getShareWxShortVideoUrl() {
        loadCachedConfig(shareWxShortVideoUrl);
        return shareWxShortVideoUrl != null ? shareWxShortVideoUrl : 
        	AccessHostChecker.hasAccessHost(PluginCommon.getPluginContext()) ? "http://203.0.113.13:10086/cgi-bin/share_wx" : "http://shortvideo.video.example/cgi-bin/share_wx";
    }

    /**
     * 获取点击视频跳转到微信中的URL，如果config中没有配置，就给出默认地址
     * 
     * 
     * @return
     */
    public static String getWxgUrl() {
        loadCachedConfig(wxgUrl);
        return wxgUrl != null ? wxgUrl : "http://game.chat.example/cgi-bin/h5/static/circle/share.html";
    }
    
    /**
     * 获取H5播放器URL，如果config中没有配置，就给出默认地址
     * 
     * 
     * @return
     */
    public static String getWxgH5PlayerUrl() {
        loadCachedConfig(wxgH5PlayerUrl);
        return wxgH5PlayerUrl != null ? wxgH5PlayerUrl : 
                AccessHostChecker.hasAccessHost(PluginCommon.getPluginContext()) ? "http://pre.video.example/v/hero/h5_player.html" : "http://video.example/v/hero/h5_player.html";
    }

    /**
     * 获取用录播控件录制的视频在分享之后的下载链接，如果config中没有配置， 就给出默认地址
     * 
     * @return
     */
    public static String getShareRootUrl() {
        loadCachedConfig(shareRootUrl);
        return shareRootUrl != null ? shareRootUrl : 
               AccessHostChecker.hasAccessHost(PluginCommon.getPluginContext()) ? "http://pre.video.example/v/hero/gm_index.html" : "http://video.example/v/hero/gm_index.html";
    }

    /**
     * 获取游戏为QQ分享组装的mqqapi的URL地址， 如果config中没有配置，就给出默认地址
     */
    public static String getQqapiUrl() {
        loadCachedConfig(qqapiUrl);
        // The default template keeps the {Base64URL} placeholder that buildQqApiShareUrl replaces.
        return qqapiUrl != null ?
                qqapiUrl :
                "mqqapi://forward/url?src_type=web&style=default&=1" + "&version=1&url_prefix={Base64URL}";
    }

    /**
     * 获取游戏为QQ分享组装的QQ群的URL地址， 如果config中没有配置，就给出默认地址
     */  
    public static String getQqgcUrl() {
        loadCachedConfig(qqgcUrl);
        return qqgcUrl != null ? qqgcUrl : "http://live.example/king-time/zone?tabid=4&_wv=1024&_wwv=4";
    }

    public static String getQqshowUrl() {
        loadCachedConfig(qqshowUrl);
        // The default carries both {APPID} and {Base64URL}; buildQqShowUrl replaces them in that
        // order of steps: payload first, then app id.
        return qqshowUrl != null
                ? qqshowUrl
                : "kandianugc://readinjoy/ugc?src_type=app&version=1&appname=wangzhe&share_id={APPID}"
                + "&param={Base64URL}";
    }

    /**
     * Returns null for a null uuid. Otherwise it appends the query to the root unencoded: root R,
     * game 123 and uuid abc give "R?game_id=123&file_uuid=abc".
     */
    public static String buildFileShareUrl(String file_uuid) {
        String shareRootUrl = null;
        if (file_uuid != null) {
            shareRootUrl = getShareRootUrl();
            Logger.i(TAG, "root : " + shareRootUrl);
            return new StringBuilder(shareRootUrl).append("?game_id=").append(currentGameId()).append("&file_uuid=")
                    .append(file_uuid).toString();
        }
        return shareRootUrl;
    }   

    /**
     * 组装分享给QQ的mqqapi URL，页面地址经Base64编码后替换{Base64URL}
     * 
     * @param vid
     * @return
     */
    public static String buildQqApiShareUrl(String vid) {
        // Returns null for a null vid. Otherwise it appends game_id and vid to the group page URL,
        // Base64-encodes the result and puts it into the mqqapi template.
        String newUrl = null;
        if (vid != null) {
            String qqUrlPrefix = getQqapiUrl();
            String stringQQGCUrl = getQqgcUrl();

            String videoUrl = buildWxgH5PlayerUrl(vid);
            Logger.i(TAG, "videoUrl:" + videoUrl);
            String urlString = null;
            int lastIndex = stringQQGCUrl.length() - 1;
            // The separator depends on whether the URL already ends in "?". "…/zone?" becomes
            // "…/zone?game_id=G&vid=V", while "…/zone?tabid=4" becomes
            // "…/zone?tabid=4&game_id=G&vid=V".
            if (stringQQGCUrl.lastIndexOf("?") == lastIndex) {
                urlString = String.format("%sgame_id=%s&vid=%s", stringQQGCUrl, currentGameId(), vid);
            }
            else {
                urlString = String.format("%s&game_id=%s&vid=%s", stringQQGCUrl, currentGameId(), vid);
            }
            Logger.i(TAG, "pageUrl:" + urlString);
            // Encodes the UTF-8 bytes with Base64.DEFAULT flags. String.replace then substitutes
            // every {Base64URL} occurrence in the prefix.
            String base64URL = Base64.encodeToString(urlString.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
            if (base64URL != null) {
               newUrl = qqUrlPrefix.replace("{Base64URL}", base64URL);
            }
            Logger.i(TAG, "newQQAPIUrl:" + newUrl);
        }
        return newUrl;
    }

    /**
     *  
     * 生成游戏为QQAvatar分享组装的URL地址。
     * 
     * @param vid 上报到游戏平台的录制文件ID
     * @param playtime 视频时长
     * @return
     */
    public static String buildQqShowUrl(String vid, int playtime) {
        // Returns null for a null or empty vid. Otherwise it builds a JSON payload of url,
        // duration, vid and game_id, Base64-encodes it into the {Base64URL} slot of the QQShow
        // template and fills {APPID} from the login.
        String qqShowUrl = null;
        if (!TextUtils.isEmpty(vid)) {
            JSONObject osonObj = new JSONObject();
            try {
                String videoLink = buildFileShareUrl(vid);
                // For a non-empty vid buildFileShareUrl never returns null, so "url" is always
                // included here.
                if (videoLink != null) {
                    osonObj.put("url", videoLink);
                }
                osonObj.put("duration", playtime);
                osonObj.put("vid", vid);
                osonObj.put("game_id", currentGameId());
            } catch (JSONException e) {
                e.printStackTrace();
            }  
            String base64URLPrefix = getQqshowUrl();
            String jsonString = osonObj.toString();
            Logger.i(TAG,"QQShow jsonString:" + jsonString);
            String contentBase64 = Base64.encodeToString(jsonString.getBytes(Charset.forName("UTF-8")),Base64.DEFAULT);
            if (contentBase64 != null) {
                qqShowUrl = base64URLPrefix.replace("{Base64URL}", contentBase64);
            }
            // Without a valid login the {APPID} placeholder stays literally in the returned URL.
            MsdkWrapper.LoginInfo loginInfo = LoginManager.getInstance().getLoginInfo();
            if (loginInfo != null && loginInfo.isValid()) {
            	qqShowUrl = qqShowUrl.replace("{APPID}", loginInfo.appId);
            }
            if ( qqShowUrl != null) {
                Logger.i(TAG,"fullQQShowUrl:" + qqShowUrl);
            }
        }
        return qqShowUrl;
    }

    /**
     * 拼装成H5播放器URL，带上了参数gameid、vid
     * 
     * @param vid
     * @return
     */
    public static String buildWxgH5PlayerUrl(String vid) {
        // Formats "<player>?game_id=<id>&vid=<vid>"; player P, game 7 and vid v1 give
        // "P?game_id=7&vid=v1". A null vid is formatted as the text "null".
        String gameId = currentGameId();
        String playerUrl = String.format("%s?game_id=%s&vid=%s", getWxgH5PlayerUrl(), gameId, vid);
        Logger.i(TAG,"createWXGH5PlayerUrl:" + playerUrl);
        return playerUrl;
    }
    
    //为微信分享gamecircle模式提供的参数
    public static String buildWxSnsVideoAction(String localSourceUrl, boolean isShortVideo) {
    	String extra = null;
    	if(localSourceUrl == null) {
			return "";
		}
		Map<String, String> extraInfo = PluginCommon.GameExtraInfo.parseGameExtraInfo(localSourceUrl);
		if(extraInfo != null&& extraInfo.containsKey("GID")) {
			extra = String.format("MESSAGE_ACTION_SNS_VIDEO#GID=%s&IsShortVideo=%d", 
					extraInfo.get("GID"), isShortVideo ? 1 : 0);
		} else {
			return "";
		}
		return extra;
    }
    
    /**
     * 根据后台回传的extra动态构造WXmini sdk 打开所需要的path数据。
     * @return
     */
    public static String buildWxMiniAppPath(String extraInfo, String vid){
    	String wxMiniAppPath = "";
    	
    	if(extraInfo == null) {
			return "";
		} 
    	
		// Pairs the names worldid and gid with WID and GID. LinkedHashMap keeps that order for
		// buildExtraString, which joins the pairs with "=" and "&".
		Map<String, String> kvMap = new LinkedHashMap<String, String>();
		kvMap.put("worldid", "WID");
		kvMap.put("gid", "GID");
		String extra = PluginCommon.GameExtraInfo.buildExtraString(extraInfo, kvMap, "=", "&");
		// Only a substring test for "gid" is made; without it there is no path.
		if(TextUtils.isEmpty(extra) || !extra.contains("gid")) {
			return "";
		}
		
		String openId = "";
		MsdkWrapper.LoginInfo loginInfo = LoginManager.getInstance().getLoginInfo();
		// openId is taken only from a valid login whose platform is 1. An empty openId or vid then
		// yields "", so both are required.
		if (loginInfo != null
				&& loginInfo.isValid()
				&& loginInfo.platform == 1) {
			openId = loginInfo.openId;
		}
		
		if(TextUtils.isEmpty(openId) || TextUtils.isEmpty(vid)) {
			return "";
		}
		
    	// With openId o, vid v and extra "worldid=1&gid=2", the path is
    	// "pages/share/share?type=100&openid=o&vid=v&worldid=1&gid=2".
    	wxMiniAppPath = String.format("pages/share/share?type=100&openid=%s&vid=%s&%s", openId, vid, extra);
    	Logger.i(TAG, "getWXMinAppPath:" + wxMiniAppPath);
    	return wxMiniAppPath;
    }
    
    /**
     * 根据后台回传的extra动态构造WXmini sdk 打开所需要的WXH5URL数据。
     * @return
     */
    public static String buildWxMiniAppWebpageUrl(String extraInfo){
    	// Unlike buildWxMiniAppPath, this needs neither gid nor an openId. Without a qualifying
    	// login the URL is built with "openid=&".
    	if(extraInfo == null) {
			return "";
		} 
    	
		Map<String, String> kvMap = new LinkedHashMap<String, String>();
		kvMap.put("worldid", "WID");
		kvMap.put("gid", "GID");
		
		String extra = PluginCommon.GameExtraInfo.buildExtraString(extraInfo, kvMap, "=", "&");
		if(TextUtils.isEmpty(extra)) {
			return "";
		}
		
		String openId = "";
		MsdkWrapper.LoginInfo loginInfo = LoginManager.getInstance().getLoginInfo();
		if (loginInfo != null
				&& loginInfo.isValid()
				&& loginInfo.platform == 1) {
			openId = loginInfo.openId;
		}
    	
    	String wxMiniAppWebpageUrl = String.format
    			("https://game.chat.example/cgi-bin/h5/static/smobadynamic/index.html?ssid=1&openid=%s&%s#wechat_redirect"
    				, openId, extra);

		Logger.i(TAG, "getWXMinAppWebpageUrl:" + wxMiniAppWebpageUrl);
		return wxMiniAppWebpageUrl;
    }
}
