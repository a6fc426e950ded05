/*
 * Holds the plugin's process-wide static state: the host context, account credentials, client
 * type, the recording-dialog position, the float-window flag, and game extra info. The credential
 * getters fill their static fields from PluginConfig when they read an empty value and keep the
 * result for later calls. Every change that touches SrpUIManager dialogs goes through
 * runOnMainThread, so callers may set the flag or position from any thread while the dialog work
 * runs on the main looper. GameExtraInfo turns a string into a map through
 * VideoCache.getDescription and ByteUtil.parseMap; that map feeds the KVInfo list, the CS lookup
 * and the extra-string builder, while the video bus id and engine type are stored in default
 * SharedPreferences.
 */
package com.tencent.qqgamemi.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.qt.qq.herotimesvr.GameTagInfo.KVInfo;
import com.tencent.component.cache.preference.PreferenceUtil;
import com.tencent.component.utils.logging.Logger;
import com.tencent.qqgamemi.srp.cache.VideoCache;
import com.tencent.qqgamemi.srp.proxy.BaseProxy;
import com.tencent.qqgamemi.srp.ui.SrpUIManager;
import com.tencent.qqgamemi.srp.util.ByteUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class PluginCommon {

    /**
     * Both coordinates start at -1 until setRecordPosition runs; getRecordPosition reads
     * PluginConfig rather than these fields.
     */
    public static float recordPositionX = -1;
    public static float recordPositionY = -1;
    public static boolean floatWindowShown = false;
    public static String openId;
    public static String token;
    public static String channelId;
    public static String userAccount;
    /**
     * Zero means not yet fetched, so getClientType asks PluginConfig again for as long as the
     * field stays 0.
     */
    public static int clientType = 0;
    /**
     * Cached by getPreferences once a plugin context exists.
     */
    private static SharedPreferences preferences;

    public static void setPluginContext(Context context) {
        Logger.i("QMiCommon", "setPluginContext:" + context.getClass().getName());
        pluginContext = context;
    }

    public static Context getPluginContext() {
        if (pluginContext == null) {
            Logger.i("QMiCommon", "getPluginContext: is called");
        }
        return pluginContext;
    }

    public static String getOpenId() {
        // isEmpty is true for both null and "", so a fetched empty value is fetched again on the
        // next call; the return value is never null.
        if (TextUtils.isEmpty(openId)) {
            openId = PluginConfig.getInstance().fetchOpenId();
        }
        return openId == null ? "" : openId;
    }

    public static String getToken() {
        if (TextUtils.isEmpty(token)) {
            token = PluginConfig.getInstance().fetchToken();
        }
        return token == null ? "" : token;
    }

    public static String getChannelId() {
        if (TextUtils.isEmpty(channelId)) {
            channelId = PluginConfig.getInstance().fetchChannelId();
        }
        // Unlike the other credential getters, this one returns null when the fetch yields null.
        return channelId;
    }

    public static String getUserAccount() {
        if (TextUtils.isEmpty(userAccount)) {
            userAccount = PluginConfig.getInstance().fetchUserAccount();
        }
        return userAccount == null ? "" : userAccount;
    }


    public static int getClientType() {
        // If fetchClientType returns 0, the next call fetches again and logs 0.
        if (clientType == 0) {
            clientType = PluginConfig.getInstance().fetchClientType();
        }
        Logger.i("QMiCommon", "clientType:" + clientType);
        return clientType;
    }

    public static PointF getRecordPosition() {
        return PluginConfig.getInstance().fetchRecordPosition();
    }

    public static void enableFloatWindow() {
        floatWindowShown = true;
        // Setting the flag happens at once on the calling thread, while pausing the dialogs may be
        // posted and run later.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SrpUIManager.getInstance().pauseRecordDialogs();
            }
        });
    }

    public static void disableFloatWindow() {
        floatWindowShown = false;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SrpUIManager.getInstance().resumeRecordDialogs();
            }
        });
    }

    public static void setRecordPosition(float x, float y) {
        recordPositionX = x;
        recordPositionY = y;
        Logger.i("QMiCommon", "setRecordPosition:" + x + ":" + y);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The runnable reads the static fields when it runs, not x and y, so two quick
                // calls from a background thread both move the dialogs to the latest position.
                SrpUIManager.getInstance().moveDialogs(recordPositionX, recordPositionY);
            }
        });
    }

    public static SharedPreferences getPreferences() {
        // With no context yet this returns null and caches nothing, so a call made after
        // setPluginContext tries again.
        if (preferences != null) {
            return preferences;
        }

        Context ctx = getPluginContext();
        if (ctx != null) {
            preferences = PreferenceUtil.getDefaultPreferences(ctx);
            return preferences;
        }

        return null;
    }

    public static Context pluginContext;
    /**
     * Bound to the main looper when the class is initialised, so posted runnables always run on
     * the UI thread.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runOnMainThread(Runnable r) {
        if (r == null) {
            return;
        }
        // On the main thread r runs synchronously before this returns; elsewhere it is queued and
        // this returns at once.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            mainHandler.post(r);
        } else {
            r.run();
        }
    }

    // 游戏额外信息 --------------------------------------------------
    public static class GameExtraInfo {
        /**
         * Set by setGameExtraInfo; the parsing methods below take their input as an argument and
         * don't read this field.
         */
        public static String gameExtraInfo;
        public static String extraData;
        private static String gameEngineType;


        // 记录游戏额外信息
        public static void setGameExtraInfo(String str) {
            gameExtraInfo = str;
            Logger.i("QMiCommon", "setGameExtraInfoString gameExtraInfo:" + gameExtraInfo);
        }

        // 将游戏额外信息转换为KVInfo列表
        public static List<KVInfo> buildKvInfoList(String s) {
            // The result is never null: an empty description leaves this list empty.
            List<KVInfo> kvInfos = new ArrayList<KVInfo>();
            Map<String, String> map = parseGameExtraInfo(s);
            if (map != null) {
                Set<Entry<String, String>> entries = map.entrySet();
                for (Entry<String, String> entry : entries) {
                    KVInfo.Builder kvinfoBuilder = new KVInfo.Builder();
                    // Entries with a null key or value are skipped, not turned into empty KVInfo
                    // items.
                    String key = entry.getKey() != null ? entry.getKey().toString() : null;
                    String value = entry.getValue() != null ? entry.getValue().toString() : null;
                    if (key != null && value != null) {
                        kvinfoBuilder.key = BaseProxy.stringToByteString(key);
                        kvinfoBuilder.value = BaseProxy.stringToByteString(value);
                        Logger.i("QMiCommon", "key-value:" + key + "," + value);
                        kvInfos.add(kvinfoBuilder.build());
                    }
                }
            }
            return kvInfos;
        }

        /**
         * Returns null when the description is null or empty; otherwise returns whatever parseMap
         * produces.
         */
        public static Map<String, String> parseGameExtraInfo(String s) {
            String description = VideoCache.getDescription(s);
            if (!TextUtils.isEmpty(description)) {
                Logger.i("QMiCommon", "getGameExtraInfoList gameExtraInfo:" + description);
                Map<String, String> map = ByteUtil.parseMap(description);
                return map;
            }
            return null;
        }

        public static String buildExtraString(String s, Map<String, String> extraInfo, String keySeparator, String itemSeparator) {
            String extraStr = null;
            Map<String, String> recordExtraInfo = parseGameExtraInfo(s);
            // Returns null when the parsed map is null or empty, or extraInfo is null; if no entry
            // matches, the result is an empty string.
            if (recordExtraInfo != null && !recordExtraInfo.isEmpty() && recordExtraInfo.size() != 0
                    && extraInfo != null) {
                StringBuilder sb = new StringBuilder();
                Iterator<?> i = extraInfo.entrySet().iterator();
                while (i.hasNext()) {
                    Entry<?, ?> entry = (Entry<?, ?>) i.next();
                    String key = entry.getKey() != null ? entry.getKey().toString() : null;
                    String value = entry.getValue() != null ? entry.getValue().toString() : null;
                    // Each extraInfo value names a key in the parsed map, and the extraInfo key
                    // becomes the output key; with extraInfo {"a":"CS"}, parsed {"CS":"x"}, and
                    // separators "=" and "&", the builder holds "a=x&".
                    if (key != null && value != null && recordExtraInfo.containsKey(value)) {
                        String crypt = recordExtraInfo.get(value);
                        sb.append(key).append(keySeparator).append(crypt).append(itemSeparator);
                    }
                }
                // Dropping the last character removes the trailing item separator when it is one
                // character long, so "a=x&" becomes "a=x".
                int end = sb.length();
                if (end > 1)
                    extraStr = sb.substring(0, end - 1);
                else
                    extraStr = sb.toString();
            }
            return extraStr;
        }

        public static String getCsValue(String s) {
            // A null input or a map without "CS" yields "" rather than null.
            String cs = "";
            if (s == null) {
                return cs;
            }
            Map<String, String> map = GameExtraInfo.parseGameExtraInfo(s);
            if (map != null && map.containsKey("CS")) {
                cs = map.get("CS");
            }

            return cs;
        }

        public static void setExtraData(String extraData) {
            GameExtraInfo.extraData = extraData;
        }

        // 设置业务方的视频bus
        public static int videoBusId = 0;

        public static void setVideoBusId(int busIdFromGame) {
            Logger.i("QMiCommon", "setVideoBusID : " + busIdFromGame);
            // A 0 argument is ignored, so it never overwrites a stored id; commit writes
            // synchronously.
            if (busIdFromGame != 0) {
                videoBusId = busIdFromGame;
                if (getPreferences() != null)
                    getPreferences().edit().putInt("videoBusId", videoBusId).commit();
            }
        }

        public static int getVideoBusId() {
            // The in-memory id wins; otherwise the stored id is read on every call, since it is
            // not copied back into the field, with 0 as the fallback.
            if (videoBusId != 0) {
                return videoBusId;
            }

            if (getPreferences() != null)
                return getPreferences().getInt("videoBusId", videoBusId);

            return videoBusId;
        }

        public static void saveGameEngineType(Context context, String type) {
            if (context != null && !TextUtils.isEmpty(type)) {
                // Uses the given context, not pluginContext, so it works before setPluginContext
                // is called.
                final SharedPreferences sp = PreferenceUtil.getDefaultPreferences(context);
                if (sp != null) {
                    sp.edit().putString("key_game_engine_type", type).commit();
                }
            }
        }

        public static String loadGameEngineType(Context context) {
            String type = null;
            // Returns null for a null context or when nothing has been saved under the key.
            if (context != null) {
                final SharedPreferences sp = PreferenceUtil.getDefaultPreferences(context);
                if (sp != null) {
                    type = sp.getString("key_game_engine_type", null);
                }
            }

            return type;
        }

        // 记录游戏的引擎类型
        public static void setGameEngineType(String type) {
            Logger.i("QMiCommon", "setGameEngineType:" + type);
            // The field is set even when there is no context, so getGameEngineType still returns
            // the passed value in that case.
            gameEngineType = type;
            Context ctx = getPluginContext();
            if (ctx == null) {
                Log.i("QMiCommon", "invoke onQueryGameEngineTypeResult failed (context is null).");
            } else {
                // An empty type falls back to the saved one; a non-null result is saved again,
                // which only stores something when it is non-empty.
                if (TextUtils.isEmpty(gameEngineType)) {
                    gameEngineType = loadGameEngineType(ctx);
                }

                if (null != gameEngineType) {
                    saveGameEngineType(ctx, gameEngineType);
                }
            }
        }

        public static String getGameEngineType() {
            // Returns only the in-memory value: null until setGameEngineType runs, even if a type
            // was saved earlier.
            return gameEngineType;
        }
    }

    public static class VideoBus {
        public static int flag;
    }

}
