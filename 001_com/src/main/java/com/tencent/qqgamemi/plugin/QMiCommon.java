/*
 * Holds process-wide static state for a screen-recording plugin: the plugin Context, the recorder
 * control bar position and lock flag, titles, the game ID, service URLs read from a JSON config,
 * user profile fields and per-video extra info. Many getters fill a static field lazily from
 * QMiConfig or from SharedPreferences reached through the plugin Context. setPluginContext must
 * therefore run before any preference-backed read or write can persist anything; until then those
 * calls return null or a default. Lock, unlock and position calls update the static fields first,
 * then pass a job to runOnMain so the SrpUIController call happens on the main thread.
 * createShareVideoNotifyInfo packs a VideoInfo into a JSON string for sharing.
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
import com.tencent.component.cache.sp.PreferenceUtil;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.srp.cache.RecordSettings;
import com.tencent.qqgamemi.srp.cache.VideoMapListCache;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.protocol.BaseProxy;
import com.tencent.qqgamemi.srp.ui.dialog.SrpUIController;
import com.tencent.qqgamemi.srp.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QMiCommon {

    private static final String TAG = "QMiCommon";

    // 插件环境上下文
    public static Context pluginContext = null;

    // 录屏控制条的位置,横向值
    public static float recordPosX = -1f;

    // 录屏控制条的位置,纵向值
    public static float recordPosY = -1f;

    // 录屏控制条位置是否锁定
    public static boolean isLockPosition;

    // 手动录制的标题
    public static String manualTitle;

    // 朋友圈功能名称
    public static String momentTitle;

    // 缺省的app名称
    public static String defaultApplicationName;

    // 默认视频标题
    public static String defaultVideoTitle;

    // 主线程handler
    public static Handler handler = new Handler(Looper.getMainLooper());

    // 录屏方式
    public static int clientType;

    /**
     * Filled by handlerConfig from the GAME_ID_KEY entry; while it is null, getGameID falls back
     * to QMiConfig.
     */
    public static String GAME_ID;

    public static String GAME_ID_KEY = "GAME_ID";

    private static final String VIDEO_THUMBNAIL_URL = "VIDEO_THUMBNAIL_URL";

    private static final String VIDEO_TITLE = "VIDEO_TITLE";

    private static final String EXTRA_INFO = "EXTRA_INFO";

    private static final String VIDEO_TYPE = "VIDEO_TYPE";

    private static final String VIDEO_DURATION = "VIDEO_DURATION";

    private static final String LOCAL_VIDEO_URL = "LOCAL_VIDEO_URL";

    private static final String SERVER_VIDEO_URL = "SERVER_VIDEO_URL";

    private static final String SHARE_SOURCE = "SHARE_SOURCE";

    /**
     * Cached by getSharePreference on first success and never refreshed after that, even if
     * pluginContext later changes.
     */
    private static SharedPreferences sp;

    private static String KEY_PIC_URL = "pic_url";

    private static String KEY_NICK_NAME = "nick_name";

    private static String KEY_UUID = "uuid";

    public static String curPicUrl;

    public static String curNickName;

    public static String UUID;

    /**
     * Each URL field stays null until handlerConfig receives a config containing the key of the
     * same name.
     */
    public static String WXG_URL = null;

    public static String WXG_H5_PLAYER_URL = null;

    public static String QQGC_URL = null;

    public static String QQAPI_URL = null;

    public static String PIC_UPLOAD_URL = null;

    public static String SHARE_ROOT_URL = null;

    public static String SHARE_WX_SHORT_VIDEO_URL = null;

    public static class GameInfo {

        /**
         * Returned by getVideoBusId only when both the in-memory value and the stored preference
         * are 0.
         */
        public static final int VIDEO_BUS_ID_DEFAULT = 1051;

        public static String gameExtraInfo;

        public static final String KEY_GID = "GID";

        public static final String KEY_VIDEOBUSID = "videoBusId";

        public static int videoBusId;

        private static final String KEY_GAMEENGINE_TYPE = "key_game_engine_type";

        private static String mGameEngineType;

        public static void setGameExtraInfoString(String extraInfo) {
            GameInfo.gameExtraInfo = extraInfo;
            LogUtil.i(TAG, "setGameExtraInfoString gameExtraInfo:" + GameInfo.gameExtraInfo);
        }

        /**
         * Turns the stored extra-info string for a video into KVInfo entries, with each key and
         * value passed through BaseProxy.safeEncodeUtf8. Entries with a null key or value are
         * skipped, and an empty list, never null, is returned when nothing is stored.
         */
        public static List<GameTagInfo.KVInfo> getGameExtraInfoList(String videoFilePath) {
            List<GameTagInfo.KVInfo> extraInfoList = new ArrayList<GameTagInfo.KVInfo>();
            Map<String, String> getGameExtraInfoToMap = getGameExtraInfoToMap(videoFilePath);
            if (getGameExtraInfoToMap != null) {
                for (Map.Entry<String, String> entry : getGameExtraInfoToMap.entrySet()) {
                    GameTagInfo.KVInfo.Builder builder = new GameTagInfo.KVInfo.Builder();
                    String k = null;
                    String v = null;
                    if (entry.getKey() != null) {
                        k = entry.getKey().toString();
                    }
                    if (entry.getValue() != null) {
                        v = entry.getValue().toString();
                    }
                    if (k != null && v != null) {
                        builder.key = BaseProxy.safeEncodeUtf8(k);
                        builder.value = BaseProxy.safeEncodeUtf8(v);
                        LogUtil.i(TAG, "key-value:" + k + "," + v);
                        extraInfoList.add(builder.build());
                    }
                }
            }

            return extraInfoList;
        }

        // 获取额外信息
        private static Map<String, String> getGameExtraInfoToMap(String videoFilePath) {
            // Reads the extra-info string cached for this file path; an empty or missing string
            // yields null, so every caller must null-check the map.
            String gameExtraInfo = VideoMapListCache.getVideoExtraInfoByFilePath(videoFilePath);
            if (!TextUtils.isEmpty(gameExtraInfo)) {
                LogUtil.i(TAG, "getGameExtraInfoList gameExtraInfo:" + gameExtraInfo);
                return StringUtils.transStringToMap(gameExtraInfo);
            } else {
                return null;
            }
        }

        // 游戏id信息
        public static String getGameIDExtraInfo(String videoFilePath, boolean isShortVideo) {
            // For a map holding GID=123 with isShortVideo true, the result is
            // "MESSAGE_ACTION_SNS_VIDEO#GID=123&IsShortVideo=1"; a null path or a missing GID key
            // gives "".
            if (videoFilePath == null) {
                return "";
            }
            Map<String, String> getGameExtraInfoToMap = getGameExtraInfoToMap(videoFilePath);
            if (getGameExtraInfoToMap == null || !getGameExtraInfoToMap.containsKey(KEY_GID)) {
                return "";
            } else {
                return String.format("MESSAGE_ACTION_SNS_VIDEO#" + KEY_GID + "=%s&IsShortVideo=%d", getGameExtraInfoToMap
                        .get(KEY_GID), isShortVideo ? 1 : 0);
            }
        }

        public static String getGameExtraInfoToString(String videoFilePath) {
            Map<String, String> getGameExtraInfoToMap = getGameExtraInfoToMap(videoFilePath);
            // The map can be null when no extra info is stored for the path; it is passed on to
            // transMapToString unchanged.
            return StringUtils.transMapToString(getGameExtraInfoToMap, ":", ",");
        }

        // 设置录像业务码
        public static void setVideoBusID(int eVideoBusID) {
            LogUtil.i(TAG, "setVideoBusID : " + eVideoBusID);
            // A zero id is ignored, so it can never overwrite a stored id; persisting also needs
            // preferences, which means the plugin context must already be set.
            if (eVideoBusID != 0) {
                videoBusId = eVideoBusID;
                if (getSharePreference() != null) {
                    getSharePreference().edit().putInt(KEY_VIDEOBUSID, videoBusId).commit();
                }
            }
        }

        /**
         * Looks in memory first, then in preferences (using the current 0 as the default), and
         * caches what it finds. With neither source set, the result is 1051.
         */
        public static int getVideoBusId() {
            if (videoBusId != 0) {
                return videoBusId;
            }
            if (getSharePreference() != null) {
                videoBusId = getSharePreference().getInt(KEY_VIDEOBUSID, videoBusId);
            }
            if (videoBusId != 0) {
                return videoBusId;
            } else {
                // 缺省录像业务码
                return VIDEO_BUS_ID_DEFAULT;
            }
        }

        /**
         * Ignores a null context or an empty engine type, so an empty value never replaces the one
         * already saved.
         */
        public static void saveGameEngineType(final Context context, final String engineType) {
            if (context != null && !TextUtils.isEmpty(engineType)) {
                SharedPreferences sp = PreferenceUtil.getGlobalCachePreference(context);
                if (sp != null) {
                    sp.edit().putString(KEY_GAMEENGINE_TYPE, engineType).commit();
                }
            }
        }

        /***
         * 返回NULL 表示游戏从来没有设置过引擎类型
         */
        public static String getLastGameEngineType(final Context context) {
            if (context != null) {
                SharedPreferences sp = PreferenceUtil.getGlobalCachePreference(context);
                if (sp != null) {
                    return sp.getString(KEY_GAMEENGINE_TYPE, null);
                }
            }
            return null;
        }

        /**
         * An empty argument is replaced by the last saved type, and any non-null result is saved
         * again. With no plugin context, the raw argument is kept in memory and nothing is saved.
         * An empty argument with no saved type leaves mGameEngineType null.
         */
        public static void setGameEngineType(final String gameEngineType) {
            LogUtil.i("QMiCommon", "setGameEngineType:" + gameEngineType);
            mGameEngineType = gameEngineType;
            Context context = QMiCommon.getPluginContext();
            if (context == null) {
                Log.i(TAG, "invoke onQueryGameEngineTypeResult failed (context is null).");
            } else {
                if (TextUtils.isEmpty(mGameEngineType)) {
                    mGameEngineType = getLastGameEngineType(context);
                }
                {
                    if (mGameEngineType != null) {
                        saveGameEngineType(context, mGameEngineType);
                    }
                }
            }
        }

        public static String getGameEngineType() {
            return mGameEngineType;
        }
    }

    public static void setPluginContext(Context context) {
        // The argument must be non-null, because calling getClass on null throws
        // NullPointerException.
        LogUtil.i(TAG, "setPluginContext:" + context.getClass().getName());
        pluginContext = context;
    }

    /**
     * Returns null until setPluginContext has run; in that case it only logs.
     */
    public static Context getPluginContext() {
        if (pluginContext == null) {
            LogUtil.i(TAG, "getPluginContext: is called");
        }
        return pluginContext;
    }

    public static String getMomentTitle() {
        // An empty cached title is reloaded from QMiConfig on every call until one is found; a
        // null result is turned into "".
        if (TextUtils.isEmpty(momentTitle)) {
            momentTitle = QMiConfig.getInstance().getMomentsTile();
        }
        return momentTitle != null ? momentTitle : "";
    }

    public static String getManualTitle() {
        if (TextUtils.isEmpty(manualTitle)) {
            manualTitle = QMiConfig.getInstance().getManualTile();
        }
        return manualTitle != null ? manualTitle : "";
    }

    /**
     * Unlike the two title getters, this one can return null if QMiConfig supplies none.
     */
    public static String getDefaultApplicationName() {
        if (TextUtils.isEmpty(defaultApplicationName)) {
            defaultApplicationName = QMiConfig.getInstance().getAppliactionName();
        }
        return defaultApplicationName;
    }

    public static int getClientType() {
        // If QMiConfig also returns 0, the lookup is repeated on the next call.
        if (clientType == 0) {
            clientType = QMiConfig.getInstance().getClientType();
        }

        LogUtil.i(TAG, "clientType:" + clientType);
        return clientType;
    }

    public static PointF getRecordInitPos() {
        return QMiConfig.getInstance().getDefaultManualRecorderPosition();
    }

    /**
     * The flag is set before the job is posted, so readers see the new state at once while the
     * dialog update follows on the main thread.
     */
    public static void setLockPosition() {
        isLockPosition = true;
        Runnable job = new Runnable() {
            public void run() {
                SrpUIController.getInstance().lockManualRecorderDialog();
            }
        };
        QMiCommon.runOnMain(job);
    }

    public static void unLockPosition() {
        isLockPosition = false;
        Runnable job = new Runnable() {
            public void run() {
                SrpUIController.getInstance().unLockManualRecorderDialog();
            }
        };
        QMiCommon.runOnMain(job);
    }

    /**
     * The job reads the static fields when it runs, not the arguments. If a second call comes
     * before a posted job runs, both jobs apply the latest position.
     */
    public static void setRecordPosition(float newPosX, float newPosY) {
        recordPosX = newPosX;
        recordPosY = newPosY;
        LogUtil.i(TAG, "setRecordPosition:" + newPosX + ":" + newPosY);
        Runnable job = new Runnable() {
            public void run() {
                SrpUIController.getInstance().setRecorderPosition(recordPosX, recordPosY);
            }
        };
        QMiCommon.runOnMain(job);
    }

    /**
     * Returns null while no plugin context exists and tries again on each call until one appears.
     */
    private static SharedPreferences getSharePreference() {
        if (sp != null) {
            return sp;
        }
        Context context = getPluginContext();
        if (context != null) {
            sp = PreferenceUtil.getGlobalCachePreference(context);
        } else {
            return null;
        }
        return sp;
    }

    /**
     * The in-memory fields are overwritten even with null or empty values, but only non-empty
     * values are written to preferences. The commit runs when either value is non-null, so picUrl
     * "" with nickName null commits an editor that holds no changes.
     */
    public static void savePersonInfo(String picUrl, String nickName) {
        curPicUrl = picUrl;
        curNickName = nickName;
        if (getSharePreference() != null) {
            SharedPreferences.Editor editor = getSharePreference().edit();
            if (!TextUtils.isEmpty(curNickName)) {
                editor.putString(KEY_NICK_NAME, curNickName);
            }
            if (!TextUtils.isEmpty(curPicUrl)) {
                editor.putString(KEY_PIC_URL, curPicUrl);
            }
            if (curPicUrl != null || curNickName != null) {
                editor.commit();
            }

        }

    }

    /**
     * A value read from preferences is not cached back into curPicUrl, so every call reads
     * preferences while the field is null; getCurNickName works the same way.
     */
    public static String getCurPicUrl() {
        if (curPicUrl != null) {
            return curPicUrl;
        } else if (getSharePreference() != null) {
            return getSharePreference().getString(KEY_PIC_URL, null);
        } else {
            return null;
        }
    }

    public static String getCurNickName() {
        if (curNickName != null) {
            return curNickName;
        } else if (getSharePreference() != null) {
            return getSharePreference().getString(KEY_NICK_NAME, null);
        } else {
            return null;
        }
    }

    /**
     * A null job is ignored. On the main thread the job runs at once and synchronously; from any
     * other thread it is posted and runs later.
     */
    public static void runOnMain(Runnable job) {
        if (job == null) {
            return;
        }
        if (Looper.getMainLooper() != Looper.myLooper()) {
            handler.post(job);
        } else {
            job.run();
        }
    }

    public static String getGameID() {
        return GAME_ID != null ? GAME_ID : QMiConfig.getInstance().getGameID();
    }

    /**
     * Only keys present in the JSON overwrite fields; absent keys keep their old values. A
     * non-string value makes the cast throw ClassCastException, which the catch below logs, and
     * the remaining keys and the save step are then skipped; malformed JSON is handled the same
     * way.
     */
    public static void handlerConfig(String config) {
        if (config == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(config);

            if (jsonObject.has(GAME_ID_KEY)) {
                GAME_ID = (String) jsonObject.get(GAME_ID_KEY);
            }

            if (jsonObject.has("PIC_UPLOAD_URL")) {
                PIC_UPLOAD_URL = (String) jsonObject.get("PIC_UPLOAD_URL");
            }

            if (jsonObject.has("SHARE_ROOT_URL")) {
                SHARE_ROOT_URL = (String) jsonObject.get("SHARE_ROOT_URL");
            }
            if (jsonObject.has("WXG_H5_PLAYER_URL")) {
                WXG_H5_PLAYER_URL = (String) jsonObject.get("WXG_H5_PLAYER_URL");
            }
            if (jsonObject.has("WXG_URL")) {
                WXG_URL = (String) jsonObject.get("WXG_URL");
            }
            if (jsonObject.has("QQGC_URL")) {
                QQGC_URL = (String) jsonObject.get("QQGC_URL");
            }
            if (jsonObject.has("QQAPI_URL")) {
                QQAPI_URL = (String) jsonObject.get("QQAPI_URL");
            }

            if (jsonObject.has("SHARE_WX_SHORT_VIDEO_URL")) {
                SHARE_WX_SHORT_VIDEO_URL = (String) jsonObject.get("SHARE_WX_SHORT_VIDEO_URL");
            }

            if (config != null) {
                // The raw text is compared with the stored copy and written only when it differs
                // or nothing is stored yet, which avoids needless writes.
                String jsonStr = RecordSettings.getInstance().getCommonConfigInfoJson();
                boolean modified = false;
                if (jsonStr != null) {
                    if (!jsonStr.equals(config)) {
                        modified = true;
                    }
                } else {
                    modified = true;
                }
                if (modified) {
                    RecordSettings.getInstance().saveCommonConfigInfo(config);
                }
            }

        } catch (Exception e) {
            LogUtil.e(TAG, "parseConfigJson fail : " + e.getMessage());
        }
    }

    /**
     * 创建QQGame视频分享信息json字符串
     *
     * @param shareSource
     *            分享来源
     */
    public static final String createShareVideoNotifyInfo(VideoInfo videoInfo, String extraInfo,
                                                          int shareSource) {
        // videoInfo must be non-null because its fields are read directly. Null fields are left
        // out of the JSON, since org.json's put removes the key for a null value. On a
        // JSONException the partly filled object is still returned as a string.
        JSONObject o = new JSONObject();
        try {
            o.put(LOCAL_VIDEO_URL, videoInfo.localSourceUrl);
            o.put(SERVER_VIDEO_URL, videoInfo.cloudSourceUrl);
            o.put(VIDEO_THUMBNAIL_URL, videoInfo.cloudPicUrl);
            o.put(VIDEO_TITLE, videoInfo.fileDesc);
            o.put(EXTRA_INFO, extraInfo);
            o.put(SHARE_SOURCE, shareSource);
            o.put(VIDEO_DURATION, videoInfo.playTime);
            o.put(VIDEO_TYPE, videoInfo.videoSourceType);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "createShareVideoNotifyInfo fail: " + e.getLocalizedMessage());
        }
        return o.toString();
    }
}
