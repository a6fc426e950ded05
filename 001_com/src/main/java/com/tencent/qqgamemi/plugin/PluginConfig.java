/*
 * Keeps process-wide plugin state in static fields: the plugin Context, the record panel's
 * position and visibility, the game id, service URLs read from a JSON config, and the user's
 * avatar URL and nickname. Getters read the in-memory field first. They fall back to
 * SharedPreferences, which are fetched lazily from the plugin Context, or to DeviceInfoProvider
 * for the client type, game id and record position. Panel changes reach SrpUIManager through
 * runOnMainThread, so the dialog work always runs on the Android main thread. Until
 * setPluginContext has run, nothing can be persisted or restored, because the preferences lookup
 * returns null. The nested GameEngineConfig turns a record's stored extra info into key-value
 * messages and keeps the video business id and the game engine type.
 */
package com.tencent.qqgamemi.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.qt.qq.herotimesvr.GameTagInfo;
import com.tencent.component.cache.preference.PreferenceHelper;
import com.tencent.component.utils.log.Logger;
import com.tencent.qqgamemi.srp.cache.RecordSettings;
import com.tencent.qqgamemi.srp.cache.VideoFileCache;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.cleanup.ByteStringUtil;
import com.tencent.qqgamemi.srp.ui.dialog.SrpUIManager;
import com.tencent.qqgamemi.srp.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginConfig {
    /**
     * getSharedPreferences depends on this field, so storage stays unavailable while it is null.
     */
    public static Context context;
    
    /**
     * Stays -1 until setRecordPosition runs; getRecordPosition does not read these fields and asks
     * DeviceInfoProvider instead.
     */
    public static float recordX = -1;
    public static float recordY = -1;
    
    public static String gameId;
    public static boolean recordPanelShown = false;
    /**
     * 0 means not yet resolved; getClientType fills it on first use.
     */
    public static int clientType = 0;
    
    public static String picUploadUrl;
    public static String shareRootUrl;
    public static String wxgH5PlayerUrl;
    public static String wxgUrl;
    public static String qqgcUrl;
    public static String qqApiUrl;
    public static String shareWxShortVideoUrl;
    
    /**
     * These in-memory copies take priority over the stored values in the getters below.
     */
    public static String cachedPicUrl = null;
    public static String cachedUuid = null;
    public static String cachedNickName = null;
    
    private static String picUrlKey = "pic_url";
    private static String uuidKey = "uuid";
    private static String nickNameKey = "nick_name";
    
    /**
     * Created at class load and bound to the main looper; runOnMainThread posts to it from other
     * threads.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Cached on first successful lookup and never reset, so a later setPluginContext with another
     * Context keeps the first preferences.
     */
    private static SharedPreferences preferences;

    public static String gameIdKey = "GAME_ID";

    public static void setPluginContext(Context context) {
        Logger.info("QMiCommon", "setPluginContext:" + context.getClass().getName());
        PluginConfig.context = context;
    }

    public static Context getPluginContext() {
        if (context == null) {
            Logger.info("QMiCommon", "getPluginContext: is called");
        }

        return context;
    }

    /**
     * If the provider itself returns 0, the lookup is repeated on every call.
     */
    public static int getClientType() {
        if (clientType == 0) {
            clientType = DeviceInfoProvider.getInstance().getClientType();
        }

        Logger.info("QMiCommon", "clientType:" + clientType);

        return clientType;
    }
    
    public static PointF getRecordPosition() {
      
        return DeviceInfoProvider.getInstance().getRecordPosition();
    }
    
    public static void showRecordPanel() {
        // The flag is set before the Runnable is posted, so readers see the new state at once even
        // if pauseDialogs runs later.
        recordPanelShown = true;
        
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SrpUIManager.getInstance().pauseDialogs();
            }
        });
    }
    
    public static void hideRecordPanel() {
        recordPanelShown = false;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SrpUIManager.getInstance().resumeDialogs();
            }
        });
    }
    

    /**
     * The Runnable reads recordX/recordY when it runs, not the captured x and y, so if two calls
     * are posted from a background thread, both move the dialogs to the latest position.
     */
    public static void setRecordPosition(final float x, final float y) {
        recordX = x;
        recordY = y;
        Logger.info("QMiCommon", "setRecordPosition:" + recordX + ":" + recordY);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SrpUIManager.getInstance().moveDialogs(recordX, recordY);
            }
        });
    }
    
    /**
     * Returns null while no Context has been set; callers check for that before writing or
     * reading.
     */
    private static SharedPreferences getSharedPreferences(){
        if(preferences != null){
            return preferences;
        }
        
        Context context = getPluginContext();
        
        if(context != null){
            preferences = PreferenceHelper.getPreferences(context);
            return preferences;
        }
        
        return null;
    }
    
    /**
     * The in-memory fields take the arguments even when they are null or empty, but only non-empty
     * values are written, so this never clears a stored value. For example, picUrl "" and nickName
     * null still commit, but the commit has no changes.
     */
    public static void saveUserInfo(String picUrl, String nickName) {
        cachedPicUrl = picUrl;
        cachedNickName = nickName;
        if (getSharedPreferences() != null) {
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            if (!TextUtils.isEmpty(cachedNickName)) {
                editor.putString(nickNameKey, cachedNickName);
            }
            if (!TextUtils.isEmpty(cachedPicUrl)) {
                editor.putString(picUrlKey, cachedPicUrl);
            }
            
            if (cachedPicUrl != null || cachedNickName != null) {
                editor.commit();
            }
        }
    }
    
    /**
     * Memory wins when it is non-null; otherwise the stored value is returned. So after
     * saveUserInfo(null, ...), an older stored URL still comes back.
     */
    public static String getCachedPicUrl() {
        if (cachedPicUrl != null) {
            return cachedPicUrl;
        }

        if (getSharedPreferences() != null) {
            return getSharedPreferences().getString(picUrlKey, null);
        }

        return null;
    }
    
    /**
     * Same lookup order as getCachedPicUrl: the memory field first, then preferences, then null.
     */
    public static String getCachedNickName() {
        if (cachedNickName != null) {
            return cachedNickName;
        }

        if (getSharedPreferences() != null) {
            return getSharedPreferences().getString(nickNameKey, null);
        }

        return null;
    }

    /**
     * A null runnable is ignored. On the main thread it runs synchronously; otherwise it is
     * queued, so callers cannot assume it has finished when this returns.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (runnable != null) {
            if (Looper.getMainLooper() != Looper.myLooper()) {
                mainHandler.post(runnable);
            } else {
                runnable.run();
            }
        }
    }
    
    /**
     * A game id from parseConfigJson takes priority; otherwise the provider is asked on every
     * call, and its answer is not cached here.
     */
    public static String getGameId() {
        if(gameId == null){
            return DeviceInfoProvider.getInstance().getGameId();
        }
        return gameId;
    }
    
    /**
     * Each known key overwrites its field only when present, so absent keys keep their earlier
     * values. A non-string value makes the cast throw, and the exception is caught below. Fields
     * assigned before that point keep their new values, and the config is not saved.
     */
    public static void parseConfigJson(String jsonStr){
        if(jsonStr != null) 
        {
            try {           
                
                JSONObject jsonObject = new JSONObject(jsonStr);
                
                if (jsonObject.has(gameIdKey)) {
                    gameId = (String) jsonObject.get(gameIdKey);
                }
                
                if (jsonObject.has("PIC_UPLOAD_URL")) {
                    picUploadUrl = (String) jsonObject.get("PIC_UPLOAD_URL");
                }
                
                if (jsonObject.has("SHARE_ROOT_URL")) {
                    shareRootUrl = (String) jsonObject.get("SHARE_ROOT_URL");
                }
                
                if (jsonObject.has("WXG_H5_PLAYER_URL")) {
                    wxgH5PlayerUrl = (String) jsonObject.get("WXG_H5_PLAYER_URL");
                }
                
                if (jsonObject.has("WXG_URL")) {
                    wxgUrl = (String) jsonObject.get("WXG_URL");
                }
                
                if (jsonObject.has("QQGC_URL")) {
                    qqgcUrl = (String) jsonObject.get("QQGC_URL");
                }
                
                if (jsonObject.has("QQAPI_URL")) {
                    qqApiUrl = (String) jsonObject.get("QQAPI_URL");
                }
                
                if (jsonObject.has("SHARE_WX_SHORT_VIDEO_URL")) {
                    shareWxShortVideoUrl = (String) jsonObject.get("SHARE_WX_SHORT_VIDEO_URL");
                }
                
                if(jsonStr != null){
                    //如果配置发生了变化，保存新的配置；否则不做处理
                    String commonInfo = RecordSettings.getInstance().getCommonConfigInfo();
                    // The raw string is stored only when it differs from the saved one, so
                    // repeated identical configs cause no write.
                    if(commonInfo == null || !commonInfo.equals(jsonStr)){
                        RecordSettings.getInstance().setCommonConfigInfo(jsonStr);
                    }
                }
            } catch (Exception e) {
               Logger.error("QMiCommon", "parseConfigJson fail : " + e.getMessage());
            }
        }
    }
    
    /**
     * videoInfo must be non-null, since only JSONException is caught. Fields that are null are
     * left out of the output, because putting a null value removes the key.
     */
    public static final String createShareVideoNotifyInfo(VideoInfo videoInfo, String extraInfo, int shareSource) {
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("LOCAL_VIDEO_URL", videoInfo.localSourceUrl);
            jsonObject.put("SERVER_VIDEO_URL", videoInfo.cloudSourceUrl);
            jsonObject.put("VIDEO_THUMBNAIL_URL", videoInfo.cloudPicUrl);
            jsonObject.put("VIDEO_TITLE",videoInfo.fileDesc);
            jsonObject.put("EXTRA_INFO",extraInfo);
            jsonObject.put("SHARE_SOURCE",shareSource);
            jsonObject.put("VIDEO_DURATION", videoInfo.playTime);
            jsonObject.put("VIDEO_TYPE", videoInfo.videoSourceType);
        }catch(JSONException e){
            e.printStackTrace();
            Logger.error("QMiCommon", "createShareVideoNotifyInfo fail: " + e.getLocalizedMessage());
        }
        return jsonObject.toString();
    }

    public static class GameEngineConfig {
        /**
         * 0 means unset; getVideoBusId then reads preferences or falls back to a default.
         */
        public static int videoBusId = 0;
        private static String gameEngineType;

        /**
         * Each map entry with a non-null key and value becomes one KVInfo, and other entries are
         * skipped. The result is an empty list, never null, when no extra info is stored for the
         * record.
         */
        public static List<GameTagInfo.KVInfo> buildKVInfoList(String recodrdId) {
            List<GameTagInfo.KVInfo> list = new ArrayList<GameTagInfo.KVInfo>();
            Map<String, String> kvMap = parseGameExtraInfo(recodrdId);
            if (kvMap != null) {
                for(Map.Entry<String, String> entry : kvMap.entrySet()){
                    GameTagInfo.KVInfo.Builder builder = new GameTagInfo.KVInfo.Builder();
                    String key = null;
                    if(entry.getKey() != null){
                        key = entry.getKey().toString();
                    }
                    String value = null;
                    if(entry.getValue() != null){
                        value = entry.getValue().toString();
                    }
                    if(key != null && value != null){
                        builder.key = ByteStringUtil.toByteString(key);
                        builder.value = ByteStringUtil.toByteString(value);
                        Logger.info("QMiCommon", "key-value:" + key + "," + value);
                        list.add(builder.build());
                    }
                }
            }
            return list;
        }

        /**
         * Returns null when the stored extra info is empty or missing; otherwise it returns
         * whatever JsonUtil.toMap produces.
         */
        private static Map<String, String> parseGameExtraInfo(String recodrdId){
            String gameExtraInfo = VideoFileCache.getExtraInfo(recodrdId);
            Map<String,String> infoList = null;
            if(!TextUtils.isEmpty(gameExtraInfo)){
                Logger.info("QMiCommon", "getGameExtraInfoList gameExtraInfo:" + gameExtraInfo);
                infoList = JsonUtil.toMap(gameExtraInfo);
            }
            return infoList;
            
        }
        
        /**
         * Zero is ignored, so the id cannot be reset to unset; non-zero ids are persisted under
         * "videoBusId".
         */
        public static void setVideoBusId(int busID) {
            Logger.info("QMiCommon", "setVideoBusID : " + busID);
            if (busID != 0) {
                videoBusId = busID;
                if (getSharedPreferences() != null) {
                    getSharedPreferences().edit().putInt("videoBusId", videoBusId).commit();
                }
            }
        }

        /**
         * For example, with nothing stored, 1051 is returned but the field stays 0, so preferences
         * are read again on the next call.
         */
        public static int getVideoBusId() {
            if (videoBusId != 0) return videoBusId;
            
            if (getSharedPreferences() != null) {
                videoBusId = getSharedPreferences().getInt("videoBusId", videoBusId);
            }
            
            return videoBusId == 0 ? 1051 : videoBusId;
        }

        /**
         * Null contexts and empty types are ignored, so a stored type is never erased here.
         */
        public static void saveGameEngineType(Context context, String gameEngineType) {
            if (context != null && !TextUtils.isEmpty(gameEngineType)) {
                SharedPreferences sp = PreferenceHelper.getPreferences(context);
                if (sp != null) {
                    sp.edit().putString("key_game_engine_type", gameEngineType).commit();
                }
            }
        }

        public static String loadGameEngineType(Context context) {
            if (context != null) {
                SharedPreferences sp = PreferenceHelper.getPreferences(context);
                if (sp != null) {
                    return sp.getString("key_game_engine_type", null);
                }
            }
            return null;
        }

        /**
         * A null or empty argument restores the last stored type, and any non-null result is
         * written back. For example, "" with "X" stored leaves the field as "X". With no Context,
         * the field keeps the argument as given and nothing is persisted.
         */
        public static void setGameEngineType(String gameEngineType) {
            Logger.info("QMiCommon", "setGameEngineType:" + gameEngineType);
            GameEngineConfig.gameEngineType = gameEngineType;
            Context context = getPluginContext();
            if (context == null) {
                Log.i("QMiCommon", "invoke onQueryGameEngineTypeResult failed (context is null).");
            } else {
                if (TextUtils.isEmpty(GameEngineConfig.gameEngineType)) {
                    GameEngineConfig.gameEngineType = loadGameEngineType(context);
                }
                if (GameEngineConfig.gameEngineType != null) {
                    saveGameEngineType(context, GameEngineConfig.gameEngineType);
                }
            }
        }

        /**
         * Returns only the in-memory field; preferences are not consulted unless setGameEngineType
         * has run.
         */
        public static String getGameEngineType() {
            return gameEngineType;
        }
    }
}
