/*
 * Holds recording preferences and the screen size in one process-wide instance, backed by the
 * private SharedPreferences file "qmi.srp.setting". The instance is built eagerly and initialises
 * itself from the plugin context. If that context is null, init can be called later with another
 * context, and the isInit flag makes only the first successful call count. Getters and setters
 * that touch preferences first ask checkSharePref whether preferences are missing, and then return
 * a fixed default or do nothing. String lists are stored as string sets, and writes use commit(),
 * so each setter has written to storage before it returns.
 */
package com.tencent.qqgamemi.srp.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.srp.media.info.AudioSource;
import com.tencent.qqgamemi.srp.model.VideoQuality;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecordSettings {
    private final static String TAG = "RecordSettings";
    /**
     * Name of the preferences file; changing it leaves every previously saved value in the old
     * file, where this class no longer reads it.
     */
    public final static String CONFIG_NAME = "qmi.srp.setting";

    // 保存录制的设置
    public static final String KEY_VIDEO_UPLOAD_MAP = "video_upload_map";
    public static final String KEY_COMMON_CONFIG_INFO = "common_config_info";

    public static final String KEY_OPEN_MOMENT_NEW_LABEL = "open_moment_new_label";
    public static final String KEY_OPEN_MANUAL_NEW_LABEL = "open_manual_new_label";

    public static final String KEY_NEW_UPLOAD_VIDEO_ID = "new_upload_video_id";
    public static final String KEY_OPEN_UPLOAD_DONE_LABEL = "open_upload_done_label";
    public static final String KEY_OPEN_AUDIO = "is_open_audio";
    public static final String KEY_OPEN_VIDEO_DELETE = "is_open_video_delete";
    public static final String KEY_OPEN_RED_DOT = "is_open_red_dot";
    public static final String MOMENT_VIDEO_SHARE_CLOSE_KEY = "moment_video_share_close_key";
    private static final String KEY_QUALITY_TYPE = "video_quality_type";
    private static final String KEY_AUDIO_SOURCE_TYPE = "audio_source_type";

    /**
     * Created during class initialisation, so the constructor's init runs the first time
     * RecordSettings is used; if the plugin context is still null then, preferences stay missing
     * until init is called with a context.
     */
    private static RecordSettings sInstance = new RecordSettings();

    private int mScreenWidth;
    private int mScreenHeight;
    private SharedPreferences mSharedPreferences;
    /**
     * Becomes true only after both the screen size and the preferences are captured; once it is
     * true, later init calls return immediately.
     */
    boolean isInit = false;

    public static RecordSettings getInstance() {
        return sInstance;
    }

    private RecordSettings() {
        init(QMiCommon.getPluginContext());
    }

    public void init(Context context) {
        // A null context leaves the instance uninitialised instead of failing, and any context
        // passed after a successful init is ignored.
        if (context == null || isInit) {
            return;
        }

        DisplayMetrics metric = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        // The size is read once here; getScreenWidth and getScreenHeight return 0 until init
        // succeeds, and they are never refreshed afterwards.
        wm.getDefaultDisplay().getMetrics(metric);
        mScreenWidth = metric.widthPixels;
        mScreenHeight = metric.heightPixels;
        mSharedPreferences = context.getSharedPreferences(CONFIG_NAME,
                Context.MODE_PRIVATE);

        isInit = true;
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    public int getScreenHeight() {
        return mScreenHeight;
    }

    public VideoQuality getVideoQuality() {
        return new VideoQuality(getSavedVideoQualityType());
    }

    /**
     * Returns true when preferences are unavailable, so true means the caller must bail out or use
     * its default.
     */
    private boolean checkSharePref() {
        if (mSharedPreferences == null) {
            return true;
        }
        return false;
    }

    public void setVideoQualityType(int type) {
        LogUtil.i(TAG, "setVideoQualityType:" + type);
        if (checkSharePref()) {
            return;
        }
        mSharedPreferences.edit().putInt(KEY_QUALITY_TYPE, type).commit();
    }

    public int getSavedVideoQualityType() {
        // The default quality type is 1 when nothing is stored or preferences are missing;
        // getVideoQuality wraps this int in a VideoQuality.
        final int Medium = 1;

        int defaultType = Medium;
        if (checkSharePref()) {
            return defaultType;
        }
        return mSharedPreferences.getInt(KEY_QUALITY_TYPE, defaultType);
    }

    public void setAudioSourceType(int type) {
        LogUtil.i(TAG, "setAudioSourceType:" + type);
        if (checkSharePref()) {
            return;
        }
        mSharedPreferences.edit().putInt(KEY_AUDIO_SOURCE_TYPE, type).commit();
    }

    public int getSavedAudioSourceType() {
        // The default audio source type is 0, used the same way; getAudioSource wraps the result.
        final int Mic_And_Game = 0;

        int defaultType = Mic_And_Game;
        if (checkSharePref()) {
            return defaultType;
        }
        return mSharedPreferences.getInt(KEY_AUDIO_SOURCE_TYPE, defaultType);
    }

    public AudioSource getAudioSource() {
        return new AudioSource(getSavedAudioSourceType());
    }

    public void setOpenRedDot(boolean isOpen) {
        if (checkSharePref()) {
            return;
        }
        mSharedPreferences.edit().putBoolean(KEY_OPEN_RED_DOT, isOpen)
                .commit();
    }

    public boolean isRedDotShow() {
        if (checkSharePref()) {
            return false;
        }
        return mSharedPreferences.getBoolean(KEY_OPEN_RED_DOT, false);
    }

    /**
     * Copying into a HashSet drops duplicates and order: ["a","b","a"] is stored as {a,b} and may
     * read back as [b,a]. A null list is ignored and leaves the stored set unchanged.
     */
    public void setMomentOpenNewLabelList(List<String> list) {
        if (checkSharePref()) {
            return;
        }
        if (list != null) {
            Set<String> labelSet = new HashSet<String>(list);
            mSharedPreferences.edit()
                    .putStringSet(KEY_OPEN_MOMENT_NEW_LABEL, labelSet)
                    .commit();
        }
    }

    /**
     * Returns null both when preferences are missing and when nothing was saved; otherwise it
     * returns a new ArrayList copy that the caller may modify.
     */
    public List<String> getMomentNewVideoLabelList() {
        if (checkSharePref()) {
            return null;
        }
        List<String> result = null;
        Set<String> labelSet = mSharedPreferences.getStringSet(
                KEY_OPEN_MOMENT_NEW_LABEL, null);
        if (labelSet != null) {
            result = new ArrayList<String>(labelSet);
        }
        return result;
    }

    public void setManualOpenNewLabelList(List<String> list) {
        if (checkSharePref()) {
            return;
        }
        if (list != null) {
            Set<String> labelSet = new HashSet<String>(list);
            mSharedPreferences.edit()
                    .putStringSet(KEY_OPEN_MANUAL_NEW_LABEL, labelSet)
                    .commit();
        }
    }

    public List<String> getManualNewVideoLabelList() {
        if (checkSharePref()) {
            return null;
        }
        List<String> result = null;
        Set<String> labelSet = mSharedPreferences.getStringSet(
                KEY_OPEN_MANUAL_NEW_LABEL, null);
        if (labelSet != null) {
            result = new ArrayList<String>(labelSet);
        }
        return result;
    }

    public void setAudioOpen(boolean isOpen) {
        if (checkSharePref()) {
            return;
        }
        // Stored as int 1 or 0 under KEY_OPEN_AUDIO; isAudioOpen reads it back as an int, not as a
        // boolean.
        mSharedPreferences.edit()
                .putInt(KEY_OPEN_AUDIO, isOpen == true ? 1 : 0).commit();
    }

    /**
     * Takes a Set, unlike the other list setters, but copies it the same way;
     * getNewUploadVideoIDList returns it as a List.
     */
    public void setNewUploadVideoIDList(Set<String> set) {
        if (checkSharePref()) {
            return;
        }
        if (set != null) {
            Set<String> labelSet = new HashSet<String>(set);
            mSharedPreferences.edit()
                    .putStringSet(KEY_NEW_UPLOAD_VIDEO_ID, labelSet).commit();
        }
    }

    public List<String> getNewUploadVideoIDList() {
        if (checkSharePref()) {
            return null;
        }
        List<String> result = null;
        Set<String> labelSet = mSharedPreferences.getStringSet(
                KEY_NEW_UPLOAD_VIDEO_ID, null);
        if (labelSet != null) {
            result = new ArrayList<String>(labelSet);
        }
        return result;
    }

    public void setUploadDoneLabel(List<String> list) {
        if (checkSharePref()) {
            return;
        }
        if (list != null) {
            Set<String> labelSet = new HashSet<String>(list);
            mSharedPreferences.edit()
                    .putStringSet(KEY_OPEN_UPLOAD_DONE_LABEL, labelSet)
                    .commit();
        }
    }

    public List<String> getUploadDoneLabel() {
        if (checkSharePref()) {
            return null;
        }
        List<String> result = null;
        Set<String> labelSet = mSharedPreferences.getStringSet(
                KEY_OPEN_UPLOAD_DONE_LABEL, null);
        if (labelSet != null) {
            result = new ArrayList<String>(labelSet);
        }
        return result;
    }

    public void setVideoDelete(boolean isOpen) {
        if (checkSharePref()) {
            return;
        }
        mSharedPreferences.edit().putBoolean(KEY_OPEN_VIDEO_DELETE, isOpen)
                .commit();
    }

    public boolean isVideoDelete() {
        if (checkSharePref()) {
            return false;
        }
        return mSharedPreferences.getBoolean(KEY_OPEN_VIDEO_DELETE, false);
    }

    /**
     * Returns 1 both when preferences are missing and when the key was never written, so audio
     * counts as open until setAudioOpen(false) stores 0.
     */
    public int isAudioOpen() {
        if (checkSharePref()) {
            return 1;
        }
        int val = mSharedPreferences.getInt(KEY_OPEN_AUDIO, 1);
        LogUtil.d(TAG, "KEY_OPEN_AUDIO=" + val);
        return val;
    }

    public void saveCommonConfigInfo(String json) {
        if (checkSharePref()) {
            return;
        }
        mSharedPreferences.edit().putString(KEY_COMMON_CONFIG_INFO, json)
                .commit();
    }

    /**
     * Returns raw JSON text and leaves parsing to the caller; null means nothing was saved or
     * preferences are missing.
     */
    public String getCommonConfigInfoJson() {
        if (checkSharePref()) {
            return null;
        }
        return mSharedPreferences.getString(KEY_COMMON_CONFIG_INFO, null);
    }

    // Upload map is not persisted: saving does nothing, loading returns an empty map
    public void saveVideoUploadMap(Map<String, Integer> map) {
    }

    public Map<String, Integer> loadVideoUploadMap() {
        return new HashMap<String, Integer>();
    }

    /**
     * Only ever writes true; nothing in this class clears the flag, so once it is set,
     * getDoNotShow keeps returning true for this preferences file.
     */
    public void setDoNotShow() {
        if (checkSharePref()) {
            return;
        }
        mSharedPreferences.edit().putBoolean(MOMENT_VIDEO_SHARE_CLOSE_KEY, true)
                .commit();
    }

    public boolean getDoNotShow() {
        if (checkSharePref()) {
            return false;
        }
        return mSharedPreferences.getBoolean(MOMENT_VIDEO_SHARE_CLOSE_KEY, false);
    }
}
