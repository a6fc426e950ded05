/*
 * Holds process-wide static state for a recording-and-sharing plug-in: the plug-in Context,
 * server-supplied URLs and game ID, the user's profile details, the current record mode, a feature
 * bitmask, and the clip timestamps chosen for cutting a video. Most getters fill themselves
 * lazily, either from QMiConfig when a field is empty or from a SharedPreferences cache that only
 * works once setPluginContext has been called. Changes to the manual recorder's UI are sent to the
 * main thread through runOnMain and a Handler bound to the main Looper. Nested classes group
 * helpers for foreground-app detection, game-info persistence, and filtering and ranking clip
 * segments.
 */
package com.tencent.qqgamemi;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.qt.qq.herotimesvr.GameTagInfo;
import com.tencent.component.cache.sp.PreferenceUtil;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.pbware.core.DebugConfig;
import com.tencent.qqgamemi.plugin.api.QMiApi;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.RecordSettings;
import com.tencent.qqgamemi.srp.cache.VideoMapListCache;
import com.tencent.qqgamemi.srp.protocol.pbproxy.BaseProxy;
import com.tencent.qqgamemi.srp.ui.SrpUIController;
import com.tencent.qqgamemi.srp.util.LongList;
import com.tencent.qqgamemi.srp.util.StringUtils;
import com.tencent.qqgamemi.srp.util.Utility;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QMiCommon {

    private static final String TAG = "QMiCommon";
    /**
     * When non-null, this overrides the game ID from QMiConfig in getGameID. It is set only by
     * handlerConfig.
     */
    public static String GAME_ID;

    /**
     * How the plug-in records, for the log only: 0 through the game engine, 1 root.
     */
    public static int recordType;
    /**
     * These URLs are filled only by handlerConfig from the JSON keys of the same names, and stay
     * null until a config containing them arrives.
     */
    public static String WXG_H5_PLAYER_URL;
    public static String QQGC_URL;
    public static String PIC_UPLOAD_URL;
    public static String WXG_URL;
    public static String QQAPI_URL;
    public static String SHARE_ROOT_URL;

    /**
     * Like the URLs above, this is set only when the config JSON has a key of the same name.
     */
    public static String SHARE_WX_SHORT_VIDEO_URL;

    /**
     * sdk 插件加载时设置
     */
    public static Context pluginContext;

    /**
     * 默认手动录制位置的坐标
     */
    public static float recordPosX = -1;
    /**
     * Both coordinates start at -1 and are replaced by setRecordPosition. getRecordInitPos does
     * not read them; it asks QMiConfig instead.
     */
    public static float recordPosY = -1;

    /**
     * 手动录制lock状态位置
     */
    public static boolean isLockPosition = false;

    /**
     * 手动录制的clientType
     */
    public static int clientType = 0;

    /**
     * 存储头像地址
     */
    public static String curPicUrl = null;

    /**
     * 存储uuid
     */
    public static String UUID = null;

    /**
     * 存储昵称
     */
    public static String curNickName = null;


    /**
     * Lazily built by getSharePreference once a plug-in context exists. It stays null before that,
     * so every reader must null-check the getter's result.
     */
    private static SharedPreferences sp;
    /**
     * Keys under which savePersonInfo stores the profile values, and from which the getters read
     * them back.
     */
    private static String KEY_PIC_URL = "pic_url";
    private static String KEY_UUID = "uuid";
    private static String KEY_NICK_NAME = "nick_name";

    /**
     * Created at class load and bound to the main Looper, so anything posted to it runs on the UI
     * thread whatever thread posts it.
     */
    public static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Starts as NULL and changes only through setRecordMode, which also updates
     * isRepeatSetRecordMode.
     */
    public static RecordMode curRecordMode = RecordMode.NULL;

    /**
     * True when the most recent setRecordMode call passed the mode that was already current.
     */
    private static boolean isRepeatSetRecordMode = false;

    /**
     * The initial -1 has every bit set in two's complement, so each SDKFeauture.isEnable returns
     * true until setSDKFeature stores a real mask.
     */
    public static int curSDKFeature = -1;

    /**
     * JSON key that handlerConfig reads into GAME_ID.
     */
    public static String GAME_ID_KEY = "GAME_ID";

    /**
     * Both are filled lazily from QMiConfig by their getters the first time they are found empty.
     */
    public static String defaultVideoTitle;
    public static String defaultApplicationName;


    /**
     * Logs the context's class name, so the context passed in must be non-null or this call throws
     * NullPointerException.
     */
    public static void setPluginContext(Context context) {
        Log.i(TAG, "setPluginContext:" + context.getClass().getName());
        QMiCommon.pluginContext = context;
    }

    /**
     * @return null if pluginContext has not been set
     */
    public static Context getPluginContext() {
        // Every preference-backed helper below goes through this getter, so before
        // setPluginContext they all see null and fall back to in-memory values.
        Log.i(TAG, "getPluginContext: is called");
        return QMiCommon.pluginContext;
    }

    public static String manualTitle;
    public static String momentTitle;


    /**
     * Asks QMiConfig whenever the cached title is null or empty, so an empty config value is
     * requested again on every call. A null result is turned into "" so callers never get null.
     */
    public static String getMomentTitle() {
        if(TextUtils.isEmpty(momentTitle)){
            momentTitle = QMiConfig.getInstance().getMomentsTile();
        }
        return momentTitle == null ? "" : momentTitle;
    }

    /**
     * Same lazy pattern as getMomentTitle, and it also never returns null.
     */
    public static String getManualTitle() {
        if(TextUtils.isEmpty(manualTitle)){
            manualTitle = QMiConfig.getInstance().getManualTile();
        }
        return manualTitle == null ? "" : manualTitle;
    }

    /**
     * Unlike the title getters, this returns the config value as it is, so it may return null.
     */
    public static String getDefaultApplicationName() {
        if(TextUtils.isEmpty(defaultApplicationName)){
            defaultApplicationName = QMiConfig.getInstance().getAppliactionName();
        }
        return defaultApplicationName;
    }

    public static String getDefaultVideoTitle() {
        if(TextUtils.isEmpty(defaultVideoTitle)){
            defaultVideoTitle = QMiConfig.getInstance().getDefaultVideoTitle();
        }
        return defaultVideoTitle == null ? "" : defaultVideoTitle;
    }


    public static String getGameID() {
        // Reads the config on every call while GAME_ID is null; nothing stores the config value
        // here.
        return GAME_ID != null ? GAME_ID : QMiConfig.getInstance().getGameID();
    }

    public static int getClientType() {
        // Zero means "not loaded yet", so a config that itself returns 0 is asked again on every
        // call.
        if (clientType == 0) {
            clientType = QMiConfig.getInstance().getClientType();
        }
        LogUtil.i(TAG, "clientType:" + clientType);
        return clientType;
    }

    /**
     * 获得手动录制位置的坐标
     */
    public static PointF getRecordInitPos() {
        return QMiConfig.getInstance().getDefaultManualRecorderPosition();
    }

    /**
     * The flag changes at once on the caller's thread, while the dialog is locked later if the
     * caller is not on the main thread.
     */
    public static void setLockPosition() {
        isLockPosition = true;
        QMiCommon.runOnMain(new Runnable() {
            @Override
            public void run() {
                SrpUIController.getInstance().lockManualRecorderDialog();
            }
        });
    }

    /**
     * Mirror of setLockPosition: the flag is cleared at once and the dialog is unlocked on the
     * main thread.
     */
    public static void unLockPosition() {
        isLockPosition = false;
        QMiCommon.runOnMain(new Runnable() {
            @Override
            public void run() {
                SrpUIController.getInstance().unLockManualRecorderDialog();
            }
        });
    }

    /**
     * 设置手动录制的坐标
     */
    public static void setRecordPosition(float x, float y) {
        // The fields are written before posting, and the runnable reads the static fields when it
        // runs. So if two calls happen before a posted runnable runs, both runnables apply the
        // newest coordinates.
        QMiCommon.recordPosX = x;
        QMiCommon.recordPosY = y;
        LogUtil.i(TAG, "setRecordPosition:" + x + ":" + y);
        QMiCommon.runOnMain(new Runnable() {
            @Override
            public void run() {
                SrpUIController.getInstance().setRecorderPosition(recordPosX, recordPosY);
            }
        });
    }

    /**
     * Returns null until a plug-in context exists. After that the first preference object is
     * cached and reused for the life of the process.
     */
    private static SharedPreferences getSharePreference() {
        if (sp != null) {
            return sp;
        }
        Context context = getPluginContext();
        if (context != null) {
            sp = PreferenceUtil.getGlobalCachePreference(context);
            return sp;
        }
        return null;
    }

    public static void savePersonInfo(final String pic_url, final String uuid, final String nickName) {
        // The in-memory fields are always overwritten, even with null. Only non-empty nickname and
        // picture values are written to storage, so a null argument does not erase a stored value.
        curPicUrl = pic_url;
        UUID = uuid;
        curNickName = nickName;

        if (getSharePreference() != null) {
            SharedPreferences.Editor editor = getSharePreference().edit();
            if (!TextUtils.isEmpty(curNickName)) {
                editor.putString(KEY_NICK_NAME, curNickName);
            }
            if (!TextUtils.isEmpty(curPicUrl)) {
                editor.putString(KEY_PIC_URL, curPicUrl);
            }

            if (!TextUtils.isEmpty(KEY_UUID)) {
                editor.putString(KEY_UUID, UUID);
            }
            // commit() writes synchronously. It is skipped only when all three values are null, in
            // which case the edits above are dropped.
            if (curPicUrl != null || UUID != null || curNickName != null) {
                editor.commit();
            }
        }
    }

    /**
     * The in-memory value comes first, then the stored one. The result is null when neither exists
     * or the plug-in context is unset.
     */
    public static String getCurPicUrl() {
        String picUrl = null;
        if (curPicUrl != null) {
            picUrl = curPicUrl;
        } else {
            if (getSharePreference() != null) {
                picUrl = getSharePreference().getString(KEY_PIC_URL, null);
            }
        }
        return picUrl;
    }

    /**
     * Same lookup order as getCurPicUrl: memory first, then preferences, otherwise null.
     */
    public static String getCurNickName() {
        String nickName = null;
        if (curNickName != null) {
            nickName = curNickName;
        } else {
            if (getSharePreference() != null) {
                nickName = getSharePreference().getString(KEY_NICK_NAME, null);
            }
        }
        return nickName;
    }

    /**
     * 在主线程执行runnable，当前已在主线程时直接执行
     */
    public static void runOnMain(Runnable runnable) {
        // A null runnable is ignored rather than posted.
        if (runnable == null) {
            return;
        }
        // When the caller is already on the main thread, the runnable runs inline, so it has
        // finished before this method returns. Otherwise it runs later, in order with other posts.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * 在主线程延迟执行runnable
     */
    public static void runOnMainDelayed(Runnable runnable, long delayMillis) {
        // This always posts, even from the main thread, so the runnable never runs inline, even
        // with a zero delay.
        if (runnable != null) {
            handler.postDelayed(runnable, delayMillis);
        }
    }

    public static boolean isRepeatSetRecordMode() {
        return isRepeatSetRecordMode;
    }


    /**
     * Enum constants are singletons, so reference equality is enough here.
     */
    public static boolean isCurRecordMode(RecordMode recordMode) {
        if (QMiCommon.curRecordMode == recordMode) {
            return true;
        }
        return false;
    }

    /**
     * 保存当前状态
     */
    public static void setRecordMode(RecordMode recordMode) {
        // This is computed before curRecordMode is overwritten, so it compares against the
        // previous mode. For example, Manual then Manual gives true, and Manual then Moment gives
        // false.
        QMiCommon.isRepeatSetRecordMode = QMiCommon.curRecordMode == recordMode ? true : false;
        QMiCommon.curRecordMode = recordMode;
    }


    public static void setRecordModeNull() {
        setRecordMode(QMiCommon.RecordMode.NULL);
    }

    /**
     * Clears the mode only when r is the current one. A call naming any other mode leaves the
     * state, including isRepeatSetRecordMode, unchanged.
     */
    public static void setRecordModeNull(RecordMode r) {
        if (curRecordMode == r) {
            setRecordModeNull();
        }
    }


    /**
     * 录制方式
     */
    public enum RecordMode {

        NULL(-1),                                                                               //录制未初始化
        Moment(0),                                                                              //朋友圈录制
        Manual(1),                                                                              //手动录制
        Judgement(2);                                                                           //道聚城录制

        private int mode;

        /**
         * Each constant carries the int that getMode returns. NULL uses -1 and the others use 0 to
         * 2.
         */
        RecordMode(int m) {
            mode = m;
        }

        public int getMode() {
            return mode;
        }

    }

    /**
     * sdk功能特性
     */
    public enum SDKFeauture {

        /**
         * Each constant is a distinct single bit, so any combination fits in one int passed to
         * setSDKFeature.
         */
        Moment(0x01),                                                                              //朋友圈录制
        Manual(0x02),                                                                              //手动录制
        InGameAudio(0x04),                                                                         //游戏内录制
        Maintaining(0x08),                                                                         //灰度状态
        Report(0x10);                                                                              //数据上报

        private int mode;

        SDKFeauture(int m) {
            mode = m;
        }

        public boolean isEnable() {
            // Every bit of this feature must be set in the current mask. For example, with a mask
            // of 0x03, Moment and Manual are enabled and InGameAudio (0x04) is not.
            if (((QMiCommon.curSDKFeature) & mode) == mode) {
                return true;
            } else {
                return false;
            }
        }

    }

    public static void setSDKFeature(int value) {
        LogUtil.i(TAG, "setSDKFeature:" + Integer.toBinaryString(value));
        // Only the raw mask is stored. No check is made on which bits are set.
        if (QMiCommon.curSDKFeature != value) {
            QMiCommon.curSDKFeature = value;
        }
    }

    /**
     * 分享视频类型
     */
    public static class ShareVideoType {

        /**
         * Plain int tags for the kind of video being shared.
         */
        public static final int NORMAL = 1;
        public static final int SMALL_VIDEO = 2;
    }


    public static class DebugConfigUtil {

        private static DebugConfig debugConfig;

        /**
         * The DebugConfig is created from the first non-null context and then reused, even if a
         * different context is passed later. Any value for access_host, including an empty one,
         * counts as debug. A null context always gives false.
         */
        public static boolean isDebugEnv(Context context) {
            if (context != null) {
                if (debugConfig == null) {
                    debugConfig = new DebugConfig(context);
                }
                String debugHost = debugConfig.getProperty("access_host");
                if (debugHost != null) {
                    return true;
                }
                return false;
            }
            return false;
        }
    }


    public static class Application {

        public static String getCurGameName() {
            // Needs the plug-in context to be set. It returns the host app's label only in embed
            // mode and null otherwise.
            Context context = QMiCommon.getPluginContext().getApplicationContext();
            if (QMiApi.getInstance(context).isEmbedSDK()) {
                return context.getApplicationInfo().loadLabel(context.getPackageManager())
                        .toString();
            }
            return null;
        }

        public static String getCurGamePkgName() {
            return getCurAppPkgName();
        }

        public static String getCurAppPkgName() {
            // Returns "" rather than null when no plug-in context has been set.
            return QMiCommon.getPluginContext() == null ? "" : QMiCommon.getPluginContext()
                    .getApplicationContext().getPackageName();
        }

        public static ComponentName getTopActivity(Context context) {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            try {
                // Asks only for the single most recent task. Any exception from the system call is
                // logged and turns into a null result.
                List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
                if (taskInfo == null || taskInfo.size() <= 0) {
                    return null;
                }
                ActivityManager.RunningTaskInfo task = taskInfo.get(0);
                if (task != null) {
                    return task.topActivity;
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
            return null;
        }

        public static int getVersionCode(Context mContext, String pkgName) {
            // Stays -1 when the package is not installed, because that exception is caught here.
            int versionCode = -1;
            try {
                PackageInfo packInfo = mContext.getPackageManager().getPackageInfo(
                        pkgName, 0);
                versionCode = packInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }
            return versionCode;
        }


        /**
         * Reads the processState field by reflection and returns a process name, not an activity
         * name. It returns null when the field cannot be found, when the process list is null or
         * empty, when reading the field fails, or when no foreground process matches.
         */
        public static String getTopActivityNameByNew(Context context) {

            ActivityManager mActivityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            Field field = null;
            try {
                field = ActivityManager.RunningAppProcessInfo.class
                        .getDeclaredField("processState");
            } catch (Exception e) {
                return null;
            }
            List<ActivityManager.RunningAppProcessInfo> appList = mActivityManager
                    .getRunningAppProcesses();
            if (appList == null || appList.isEmpty()) {
                return null;
            }
            ActivityManager.RunningAppProcessInfo currentInfo = null;
            for (ActivityManager.RunningAppProcessInfo app : appList) {
                // Only foreground processes are checked. The first match ends the loop, so list
                // order decides between several matches.
                if (app != null && app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Integer state = null;
                    try {
                        // getInt returns a primitive that is boxed here, so state is never null
                        // once this succeeds.
                        state = field.getInt(app);
                    } catch (Exception e) {
                        return null;
                    }
                    // 2: processState of the process holding the top activity
                    if (state != null
                            && state.intValue() == 2) {
                        currentInfo = app;
                        break;
                    }
                }
            }
            return currentInfo != null ? currentInfo.processName
                    : null;
        }

        public static String getTopActivityName(Context context) {
            String activityName = "";
            // Before Lollipop this returns the top task's package name, or "" when none is found.
            // From Lollipop on, it returns a process name or null.
            if (!isLOLLIPOPAboveVersion()) {
                ComponentName component = getTopActivity(context);
                if (component != null) {
                    activityName = component.getPackageName();
                }
            } else {
                activityName = getTopActivityNameByNew(context);
            }
            return activityName;
        }


        public static boolean isLOLLIPOPAboveVersion() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        }

        /**
         * The match is case-insensitive. A process named exactly like the package matches, but a
         * process whose name has a suffix after the package name does not.
         */
        public static boolean isOurGame(Context context) {
            String topActivityName = getTopActivityName(context);
            String curAppPkgName = getCurGamePkgName();
            if (curAppPkgName != null &&
                    topActivityName != null
                    && topActivityName.equalsIgnoreCase(curAppPkgName)) {
                return true;
            }
            return false;
        }
    }

    /**
     * 本次分享类型
     */
    public static class ShareType {

        /**
         * Int tags for the share destination chosen for this share.
         */
        public static final int TYPE_SHAREQQ = 1;                                //QQ好友分享
        public static final int TYPE_SHAREQZONE = 2;                             //QQ空间分享
        public static final int TYPE_WXFRIEND = 3;                               //微信好友分享
        public static final int TYPE_WXCIRCLE = 4;                               //微信朋友圈分享
        public static final int TYPE_WXG = 5;                                    //微信游戏分享
        public static final int TYPE_SHAREQQGC = 6;                              //道聚城主页分享
        public static final int TYPE_COPY_LINK = 7;                               //复制链接

        public static final int TYPE_WXCIRCLE_VIDEO = 8;                        //微信朋友圈短视频分享

    }


    /**
     * 游戏信息
     */
    public static class GameInfo {

        /**
         * Preference key under which setVideoBusID persists the ID.
         */
        public static final String KEY_VIDEOBUSID = "videoBusId";

        /**
         * 扩展信息
         */
        public static String gameExtraInfo;

        /**
         * 判官 用户名
         */
        public static String judgementUserName;


        /**
         * Preference key for the last known engine type, read back by getLastGameEngineType.
         */
        private static final String KEY_GAMEENGINE_TYPE = "key_game_engine_type";

        private static String mGameEngineType;

        /**
         * Zero means "unset", both here and in getVideoBusId.
         */
        public static int videoBusId = 0;


        public static void setGameExtraInfoString(String gameExtraInfoStr) {
            gameExtraInfo = gameExtraInfoStr;
            LogUtil.i(TAG, "setGameExtraInfoString gameExtraInfo:" + gameExtraInfo);
        }


        /**
         * Never returns null; when no extra info is stored for the path the list is empty. Entries
         * with a null key or value are skipped, and the order follows the map's iteration order.
         */
        public static List<GameTagInfo.KVInfo> getGameExtraInfoList(String filePath) {
            List<GameTagInfo.KVInfo> kvInfoList = new ArrayList<GameTagInfo.KVInfo>();
            Map<String, String> gameExtraInfoMap = getGameExtraInfoToMap(filePath);
            if (gameExtraInfoMap != null) {
                Iterator<Map.Entry<String, String>> iterator = gameExtraInfoMap
                        .entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = iterator.next();
                    GameTagInfo.KVInfo.Builder kvInfoBuilder = new GameTagInfo.KVInfo.Builder();
                    String key = entry.getKey() != null ? entry.getKey().toString() : null;
                    String value = entry.getValue() != null ? entry.getValue().toString() : null;
                    if (key != null && value != null) {
                        kvInfoBuilder.key = BaseProxy.safeEncodeUtf8(key);
                        kvInfoBuilder.value = BaseProxy.safeEncodeUtf8(value);
                        LogUtil.i(TAG, "key-value:" + key + "," + value);
                        kvInfoList.add(kvInfoBuilder.build());
                    }
                }
            }
            return kvInfoList;
        }

        /**
         * Returns null when nothing is stored for the path or the stored string is empty.
         */
        private static Map<String, String> getGameExtraInfoToMap(String filePath) {
            Map<String, String> gameExtraInfoMap = null;
            String gameExtraInfo = VideoMapListCache.getVideoExtraInfoByFilePath(filePath);
            if (!TextUtils.isEmpty(gameExtraInfo)) {
                LogUtil.i(TAG, "getGameExtraInfoList gameExtraInfo:" + gameExtraInfo);
                gameExtraInfoMap = StringUtils.transStringToMap(gameExtraInfo);
            }
            return gameExtraInfoMap;
        }


        /**
         * Serialises the same map with ":" between key and value and "," between pairs.
         */
        public static String getGameExtraInfoToString(String filePath) {
            return StringUtils.transMapToString(getGameExtraInfoToMap(filePath), ":", ",");
        }

        public static void setJudgementUserName(String judgementUserName) {
            GameInfo.judgementUserName = judgementUserName;
        }


        public static void setVideoBusID(int id) {
            LogUtil.i(TAG, "setVideoBusID : " + id);
            // An ID of 0 is ignored, so this call can never reset the ID back to unset. A non-zero
            // ID is kept in memory and also persisted when preferences are available.
            if (id != 0) {
                videoBusId = id;
                if (getSharePreference() != null) {
                    getSharePreference().edit().putInt(GameInfo.KEY_VIDEOBUSID, videoBusId).commit();
                }
            }
        }

        /**
         * The in-memory value comes first. Otherwise the stored value is used, defaulting to 0
         * when none was saved or preferences are unavailable.
         */
        public static int getVideoBusId() {
            if (videoBusId != 0) {
                return videoBusId;
            } else {
                return getSharePreference() != null ? getSharePreference().getInt(GameInfo.KEY_VIDEOBUSID, videoBusId) : videoBusId;
            }
        }


        public static void saveGameEngineType(Context context, String engineType) {
            // A null context or an empty type is ignored, so an empty value never overwrites a
            // stored one.
            if (context != null && !TextUtils.isEmpty(engineType)) {
                SharedPreferences sharedPreferences = PreferenceUtil.getGlobalCachePreference(context);
                if (sharedPreferences != null) {
                    sharedPreferences.edit().putString(KEY_GAMEENGINE_TYPE, engineType).commit();
                }
            }
        }


        /**
         * Reads straight from preferences through the given context, not through the cached sp.
         */
        public static String getLastGameEngineType(Context context) {
            if (context != null) {
                SharedPreferences sharedPreferences = PreferenceUtil.getGlobalCachePreference(context);
                if (sharedPreferences != null) {
                    return sharedPreferences.getString(KEY_GAMEENGINE_TYPE, null);
                }
            }
            return null;
        }

        /**
         * An empty type is replaced by the last stored type, and the result is written back. For
         * example, with "A" stored, a call with "" leaves mGameEngineType as "A". When the plug-in
         * context is null, the given value is kept as it is, even if empty.
         */
        public static void setGameEngineType(String curEngineType) {
            LogUtil.i(TAG, "setGameEngineType:" + curEngineType);
            GameInfo.mGameEngineType = curEngineType;
            Context context = QMiCommon.getPluginContext();
            if (context == null) {
                Log.i(TAG, "invoke onQueryGameEngineTypeResult failed (context is null).");
            } else {
                if (TextUtils.isEmpty(mGameEngineType)) {
                    mGameEngineType = getLastGameEngineType(context);
                }
                if (mGameEngineType != null) {
                    saveGameEngineType(context, mGameEngineType);
                }
            }
        }

        public static String getGameEngineType() {
            return mGameEngineType;
        }
    }


    /**
     * 录制相关时间戳信息
     */
    public static class RecordTimeStamp {

        /**
         * 最小文件时长
         */
        public static final long MIN_TIME = 3000;

        /**
         * 最多小视频数量
         */
        public static final int MAX_LITTEVIDEO_NUM = 3;

        /**
         * 开始时间戳数组
         */
        public static long[] startTimeStampArray;

        /**
         * 结束时间戳数组
         */
        public static long[] endTimeStampArray;

        /**
         * 有效的小视频信息列表
         */
        public static List<SmallVideoInfo> smallVideoInfoResultArray = new ArrayList<SmallVideoInfo>();

        /**
         * 赋值，只保留时长不小于MIN_TIME的片段
         */
        public static void setTimeStampArray(String[] titleArray, int[] priorityArray, long[] startTimeArray, long[] endTimeArray) {

            // Logging runs before the null check, so the print helpers receive the raw, possibly
            // null arrays.
            Utility.printStringArray(titleArray, "titleArray");
            Utility.printLongArray(startTimeArray, "startTimeArray");
            Utility.printLongArray(endTimeArray, "endTimeArray");
            Utility.printIntArray(priorityArray, "priorityArray");

            // A null input returns before anything is cleared, so the previous result stays in
            // place.
            if (titleArray == null ||
                    startTimeArray == null || endTimeArray == null || priorityArray == null) {
                LogUtil.e(TAG, "setTimeStampArray array is null!");
                return;
            }

            // Reset before the length check, so inputs of unequal lengths leave both arrays null
            // and the list empty.
            startTimeStampArray = null;
            endTimeStampArray = null;
            smallVideoInfoResultArray.clear();

            int titleLength = titleArray.length;
            int startLength = startTimeArray.length;
            int endLength = endTimeArray.length;
            int priorityLength = priorityArray.length;

            // All four input arrays must have the same length, because index i in each describes
            // the same segment.
            if (startLength != endLength || priorityLength != titleLength || startLength != priorityLength) {
                return;
            }
            int length = startLength;

            // With zero segments both arrays stay null, so isCut() returns false.
            if (length > 0) {
                LongList startTimeList = new LongList();
                LongList endTimeList = new LongList();

                for (int i = 0; i < length; i++) {

                    long startTime = startTimeArray[i];
                    long endTime = endTimeArray[i];

                    long timeDiff = endTime - startTime;

                    // Example with MIN_TIME 3000: start 1000 and end 3500 give 2500 and the
                    // segment is dropped; start 1000 and end 4000 give 3000 and it is kept. A
                    // segment whose end is before its start gives a negative difference and is
                    // dropped.
                    if (timeDiff >= MIN_TIME) {

                        startTimeList.add(startTime);
                        endTimeList.add(endTime);

                        smallVideoInfoResultArray.add(new SmallVideoInfo(priorityArray[i], titleArray[i]));
                    }
                }

                // When every segment was dropped, a failure report is sent, but empty arrays are
                // still assigned below, so isCut() then returns false.
                if (startTimeList.size() < 1 || endTimeList.size() < 1) {
                    //上报数据不合法
                    ReportManager.getInstance().reportData("video_generate",
                            "fail_generate",
                            301,
                            11);
                }

                startTimeStampArray = startTimeList.toArray();
                endTimeStampArray = endTimeList.toArray();
            }
            Utility.printLongArray(startTimeStampArray, "startTimeStampArray");
            Utility.printLongArray(endTimeStampArray, "endTimeStampArray");
        }


        /**
         * Works on a copy, so the shared result list keeps its zero-priority entries for
         * getMultiCutVideoSourcePrority.
         */
        private static List<SmallVideoInfo> getSmallVideoInfoFilterZeroArray(List<SmallVideoInfo> smallVideoInfoArrayList) {
            List<SmallVideoInfo> smallVideoInfoArrayResultList = new ArrayList<SmallVideoInfo>(smallVideoInfoArrayList);
            Iterator<SmallVideoInfo> iterator = smallVideoInfoArrayResultList.iterator();
            while (iterator.hasNext()) {
                SmallVideoInfo smallVideoInfo = iterator.next();
                int priority = smallVideoInfo.priority;
                if (priority == 0) {
                    iterator.remove();
                }
            }
            return smallVideoInfoArrayResultList;
        }

        /**
         * 获得按优先级排序的小视频信息，最多MAX_LITTEVIDEO_NUM个
         */
        public static List<SmallVideoInfo> getSmallVideoInfoSortArray() {

            // Example: priorities [0,5,2,9,7] become [5,2,9,7] after filtering, [9,7,5,2] after
            // sorting, and [9,7,5] after the cap of 3.
            List<SmallVideoInfo> smallVideoInfos = getSmallVideoInfoFilterZeroArray(smallVideoInfoResultArray);

            if (smallVideoInfos.size() == 0) {
                return smallVideoInfos;
            }

            // Collections.sort is stable, so entries with equal priority keep their input order.
            Collections.sort(smallVideoInfos, new Comparator<SmallVideoInfo>() {
                @Override
                public int compare(SmallVideoInfo o1,
                                   SmallVideoInfo o2) {
                    return o2.priority - o1.priority; // 优先级从大到小
                }
            });

            int toIndex = Math.min(smallVideoInfos.size(), MAX_LITTEVIDEO_NUM);

            // Returns a subList view backed by the fresh copy made above, not by the shared result
            // list.
            smallVideoInfos = smallVideoInfos.subList(0, toIndex);

            return smallVideoInfos;

        }

        public static int[] getMultiCutVideoSourcePrority() {
            // Uses the unfiltered list, zeros included, so index i lines up with
            // startTimeStampArray and endTimeStampArray.
            List<SmallVideoInfo> smallVideoInfos = smallVideoInfoResultArray;
            return transToArrayPriority(smallVideoInfos);
        }

        public static int[] transToArrayPriority(List<SmallVideoInfo> smallVideoInfos) {
            // An empty list gives a zero-length array, never null.
            int len = smallVideoInfos.size();
            int[] priority = new int[len];

            for (int i = 0; i < len; i++) {
                priority[i] = smallVideoInfos.get(i).priority;
            }

            return priority;
        }

        /**
         * 当前是否为截取
         */
        public static boolean isCut() {
            return isCut(startTimeStampArray, endTimeStampArray);
        }

        /**
         * True only when both arrays are non-null, non-empty and the same length.
         */
        public static boolean isCut(long[] startTimeStampArray, long[] endTimeStampArray) {

            if (startTimeStampArray == null ||
                    endTimeStampArray == null) {
                return false;
            }
            int startLength = startTimeStampArray.length;
            int endLegth = endTimeStampArray.length;

            if (startLength != 0 && endLegth != 0 && startLength == endLegth) {
                return true;
            } else {
                return false;
            }

        }

        public static boolean isMultiCut() {
            return false;
        }

    }

    public static class SmallVideoInfo {
        public int priority;
        public String title;

        /**
         * The first argument is stored as priority. Zero-priority entries are filtered out of the
         * sorted view.
         */
        public SmallVideoInfo(int index, String title) {
            this.priority = index;
            this.title = title;
        }
    }

    /**
     * Each known key that is present overwrites its field, and absent keys leave earlier values
     * alone. A malformed document or a non-string value throws, which is logged below. A throw
     * part way through keeps the fields already set but skips the remaining keys and the save.
     */
    public static void handlerConfig(String result) {
        if (result != null) {
            try {
                JSONObject obj = new JSONObject(result);
                if (obj.has(GAME_ID_KEY)) {
                    QMiCommon.GAME_ID = (String) obj.get(GAME_ID_KEY);
                }
                if (obj.has("PIC_UPLOAD_URL")) {
                    QMiCommon.PIC_UPLOAD_URL = (String) obj.get("PIC_UPLOAD_URL");
                }
                if (obj.has("SHARE_ROOT_URL")) {
                    QMiCommon.SHARE_ROOT_URL = (String) obj.get("SHARE_ROOT_URL");
                }
                if (obj.has("WXG_H5_PLAYER_URL")) {
                    QMiCommon.WXG_H5_PLAYER_URL = (String) obj.get("WXG_H5_PLAYER_URL");
                }
                if (obj.has("WXG_URL")) {
                    QMiCommon.WXG_URL = (String) obj.get("WXG_URL");
                }
                if (obj.has("QQGC_URL")) {
                    QMiCommon.QQGC_URL = (String) obj.get("QQGC_URL");
                }
                if (obj.has("QQAPI_URL")) {
                    QMiCommon.QQAPI_URL = (String) obj.get("QQAPI_URL");
                }

                if (obj.has("SHARE_WX_SHORT_VIDEO_URL")) {
                    QMiCommon.SHARE_WX_SHORT_VIDEO_URL = (String) obj.get("SHARE_WX_SHORT_VIDEO_URL");
                }


                if (result != null) {
                    // The raw JSON is persisted only when no copy exists or the stored copy
                    // differs, so an identical config is not written again.
                    String tmp = RecordSettings.getInstance().getCommonConfigInfoJson();
                    if (tmp == null) {
                        RecordSettings.getInstance().saveCommonConfigInfo(result);
                    } else {
                        if (!tmp.equals(result)) {
                            RecordSettings.getInstance().saveCommonConfigInfo(result);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "parseConfigJson fail : " + e.getMessage());
            }
        }
    }



}
