/*
 * Keeps recording preferences in a private SharedPreferences file and the screen size, behind one
 * eager singleton. The constructor calls init with the plugin context, and init runs at most once.
 * Every accessor checks the preferences handle first: with no handle, setters do nothing and
 * getters return their fixed defaults. Writes go through commit(), which blocks until the value is
 * saved. List values are stored as string sets, so duplicates and order do not survive a round
 * trip.
 */
package com.tencent.qqgamemi.srp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.srp.model.VideoQuality;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Class to store record settings.
 * For now is just used as the access to sp
 */
public class RecordSettings {
    private static final String TAG                          = "RecordSettings";
    public static final  String CONFIG_NAME                   = "qmi.srp.setting";
    public static final  String KEY_OPEN_RED_DOT              = "is_open_red_dot";
    public static final  String KEY_OPEN_VIDEO_DELETE         = "is_open_video_delete";
    public static final  String KEY_OPEN_MOMENT_NEW_LABEL     = "open_moment_new_label";
    public static final  String KEY_OPEN_MANUAL_NEW_LABEL     = "open_manual_new_label";
    public static final String KEY_OPEN_AUDIO = "is_open_audio";
    public static final String KEY_NEW_UPLOAD_VIDEO_ID = "new_upload_video_id";
    public static final String KEY_OPEN_UPLOAD_DONE_LABEL = "open_upload_done_label";
    public static final String KEY_COMMON_CONFIG_INFO = "common_config_info";
    private static final String KEY_QUALITY_TYPE = "video_quality_type";
    public static final String MOMENT_VIDEO_SHARE_CLOSE_KEY = "moment_video_share_close_key";
    private static final String KEY_VIDEO_STYLE = "video_style";
    private static final String KEY_RECORD_ICON_POSITION_X = "record_icon_position_x";
    private static final String KEY_RECORD_ICON_POSITION_Y = "record_icon_position_y";
    private static final String KEY_CLIP_GUIDE_SHOWN = "video_clip_guide_shown";

    /**
     * Created when the class loads, so init runs then with whatever plugin context QMiCommon holds
     * at that moment; if that context is null, a later init call with a real context is needed
     * before anything is stored.
     */
    private static RecordSettings sInstance = new RecordSettings();

    private int mScreenWidth;
    private int mScreenHeight;

    private SharedPreferences mSharedPreferences;

    /**
     * Stops a second init from replacing the screen size or the preferences handle. It is
     * package-private and not volatile.
     */
    boolean isInit = false;

    private RecordSettings() {
        init(QMiCommon.getPluginContext());
    }

    public static RecordSettings getInstance() {
        return sInstance;
    }

    /**
     * Returns at once for a null context or when already initialised. The width and height are the
     * default display's pixel metrics at the moment init runs.
     */
    public void init(Context context) {
        if (context == null || isInit) {
            return;
        }
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wMgr.getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        mSharedPreferences = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        // Set only after the metrics and the preferences handle have both been read, so a failure
        // above leaves init able to run again.
        isInit = true;
    }


    /**
     * Whether the recording is streamed live; the plug-in records to files only, so it starts off.
     */
    private boolean mVideoLive = false;

    public void setVideoLive(boolean videoLive) {
        mVideoLive = videoLive;
    }

    /**
     * Zero until init has succeeded; the same holds for the height.
     */
    public int getScreenWidth() {
        return mScreenWidth;
    }

    public int getScreenHeight() {
        return mScreenHeight;
    }

    /** True once the clip screen's guide has been gone through. */
    public boolean isFirstShowGuideTips() {
        // Returns false whenever the preferences are unavailable, because the first test
        // short-circuits the read.
        return !checkSharePref() && mSharedPreferences.getBoolean(KEY_CLIP_GUIDE_SHOWN, false);
    }

    public void setFirstShowGuideTips(boolean shown) {
        if (!checkSharePref()) {
            // commit() writes synchronously on the caller's thread, and its success flag is
            // ignored.
            mSharedPreferences.edit().putBoolean(KEY_CLIP_GUIDE_SHOWN, shown).commit();
        }
    }

    public VideoQuality getVideoQuality() {

        // Builds a new VideoQuality on each call from the stored type, which defaults to 1.
        return new VideoQuality(getSavedVideoQualityType());
    }

    /**
     * @return true when the shared preferences are not available
     */
    private boolean checkSharePref(){
        // Reads inverted from its name: true means there is no handle, so callers proceed only on
        // !checkSharePref().
        return mSharedPreferences == null;
    }

    public void setVideoQualityType(int currentQualityType) {

        LogUtil.i(TAG, "setVideoQualityType:" + currentQualityType);

        if(!checkSharePref()){
            mSharedPreferences.edit().putInt(KEY_QUALITY_TYPE, currentQualityType).commit();
        }
    }

    public int getSavedVideoQualityType() {
        // The same default of 1 covers both a missing handle and a type that was never saved.
        int savedQualityType = 1;
        if(!checkSharePref()){
            savedQualityType = mSharedPreferences.getInt(KEY_QUALITY_TYPE,1);
        }
        return savedQualityType;
    }

    public void setOpenRedDot(boolean show) {
        if(!checkSharePref()){
            mSharedPreferences.edit().putBoolean(KEY_OPEN_RED_DOT, show).commit();
        }

    }

    public boolean isRedDotShow() {
        // False when the preferences are missing or the flag was never written.
        boolean isShow = false;
        if(!checkSharePref()){
            isShow = mSharedPreferences.getBoolean(KEY_OPEN_RED_DOT, false);
        }
        return isShow;
    }


    public void setMomentOpenNewLabelList(List<String> labelList) {
        if(!checkSharePref() && null != labelList)
        {
            // Copying into a HashSet drops duplicates and order. For example, ["a","b","a"] is
            // stored as {"a","b"} and read back in set order.
            Set<String> labels = new HashSet<String>(labelList);
            mSharedPreferences.edit().putStringSet(KEY_OPEN_MOMENT_NEW_LABEL, labels).commit();
        }
    }


    public List<String> getMomentNewVideoLabelList() {
        List<String> result = null;
        if(!checkSharePref()){
            // The null default makes an absent key yield null rather than an empty list, so
            // callers of this getter and its three siblings must handle null.
            Set<String> labels = mSharedPreferences.getStringSet(KEY_OPEN_MOMENT_NEW_LABEL, null);

            if(labels != null){
                // Copied into a new ArrayList so that callers never hold or change the set
                // returned by SharedPreferences.
                result = new ArrayList<String>(labels);
            }
        }
        return result;
    }


    public void setManualOpenNewLabelList(List<String> labelList) {
        if(!checkSharePref() && null != labelList)
        {
            Set<String> labels = new HashSet<String>(labelList);
            mSharedPreferences.edit().putStringSet(KEY_OPEN_MANUAL_NEW_LABEL, labels).commit();
        }
    }


    public List<String> getManualNewVideoLabelList() {
        List<String> result = null;
        if(!checkSharePref()){
            Set<String> labels = mSharedPreferences.getStringSet(KEY_OPEN_MANUAL_NEW_LABEL, null);

            if(labels != null){
                result = new ArrayList<String>(labels);
            }
        }
        return result;
    }

    public void setAudioOpen(boolean isOpen) {
        if(!checkSharePref()){
            // Audio is stored as an int (1 on, 0 off) rather than a boolean. isAudioOpen reads it
            // back with a default of 1.
            int type = 0;
            if(isOpen) {
                type = 1;
            }
            mSharedPreferences.edit().putInt(KEY_OPEN_AUDIO, type).commit();
        }
    }

    public void setNewUploadVideoIDList(List<String> labelList) {
        // A null list is ignored rather than clearing the stored set; the same holds for every
        // list setter here.
        if(!checkSharePref() && null != labelList)
        {
            Set<String> labels = new HashSet<String>(labelList);
            mSharedPreferences.edit().putStringSet(KEY_NEW_UPLOAD_VIDEO_ID, labels).commit();
        }
    }


    public List<String> getNewUploadVideoIDList() {
        List<String> result = null;
        if(!checkSharePref()){
            Set<String> labels = mSharedPreferences.getStringSet(KEY_NEW_UPLOAD_VIDEO_ID, null);

            if(labels != null){
                result = new ArrayList<String>(labels);
            }
        }
        return result;
    }


    public void setUploadDoneLabel(List<String> labelList) {
        if(!checkSharePref() && null != labelList)
        {
            Set<String> labels = new HashSet<String>(labelList);
            mSharedPreferences.edit().putStringSet(KEY_OPEN_UPLOAD_DONE_LABEL, labels).commit();
        }
    }

    public List<String> getUploadDoneLabel() {
        List<String> result = null;
        if(!checkSharePref()){
            Set<String> labels = mSharedPreferences.getStringSet(KEY_OPEN_UPLOAD_DONE_LABEL, null);

            if(labels != null){
                result = new ArrayList<String>(labels);
            }
        }
        return result;
    }

    public void setVideoDelete(boolean delete) {
        if(!checkSharePref()){
            mSharedPreferences.edit().putBoolean(KEY_OPEN_VIDEO_DELETE, delete).commit();
        }
    }

    public boolean isVideoDelete() {
        // Defaults to false for a missing handle or a missing key.
        boolean isShow = false;
        if(!checkSharePref()){
            isShow = mSharedPreferences.getBoolean(KEY_OPEN_VIDEO_DELETE, false);
        }
        return isShow;
    }

    /** The video style picked in the settings panel: 0 (the default) or 1. */
    public int getVideoStyle() {
        int style = 0;
        if(!checkSharePref()){
            style = mSharedPreferences.getInt(KEY_VIDEO_STYLE, 0);
        }
        return style;
    }

    public void setVideoStyle(int style) {
        if(!checkSharePref()){
            mSharedPreferences.edit().putInt(KEY_VIDEO_STYLE, style).commit();
        }
    }

    /**
     * Returns an int despite its name: 1 means on, 0 means off. It returns 1 when nothing is saved
     * or the preferences are missing.
     */
    public int isAudioOpen() {
        int type = 1;
        if(!checkSharePref()){
            type = mSharedPreferences.getInt(KEY_OPEN_AUDIO, 1);
            LogUtil.d(TAG,"KEY_OPEN_AUDIO="+type);
        }
        return type;
    }

    public void saveCommonConfigInfo(String configInfoJson) {
        if(!checkSharePref()){
            // A null JSON string is stored as given; the getter returns null both for that case
            // and when nothing is saved.
            mSharedPreferences.edit().putString(KEY_COMMON_CONFIG_INFO, configInfoJson).commit();
        }
    }

    public String getCommonConfigInfoJson() {
        String jsonStr = null;
        if(!checkSharePref()){
            jsonStr = mSharedPreferences.getString(KEY_COMMON_CONFIG_INFO, null);
        }
        return jsonStr;
    }

    /**
     * Only ever writes true; nothing in this class sets the flag back to false.
     */
    public void setDoNotShow() {
        if(!checkSharePref()){
            mSharedPreferences.edit().putBoolean(MOMENT_VIDEO_SHARE_CLOSE_KEY, true).commit();
        }
    }

    public boolean getDoNotShow() {
        boolean isShow = false;
        if(!checkSharePref()){
            isShow = mSharedPreferences.getBoolean(MOMENT_VIDEO_SHARE_CLOSE_KEY,false);
        }
        return isShow;
    }

    /** The saved record icon window position; (-1, -1) when none is saved. */
    public Point getRecordIconPosition() {
        // Starts at (-1, -1) so a missing handle returns the same result as unsaved coordinates.
        Point point = new Point(-1, -1);
        if(!checkSharePref()){
            // Each coordinate is read with its own default of -1.
            point.set(mSharedPreferences.getInt(KEY_RECORD_ICON_POSITION_X, -1),
                    mSharedPreferences.getInt(KEY_RECORD_ICON_POSITION_Y, -1));
        }
        return point;
    }

    public void setRecordIconPosition(int x, int y) {
        if(!checkSharePref()){
            // Both coordinates go into one editor and one commit, so they are saved together.
            mSharedPreferences.edit().putInt(KEY_RECORD_ICON_POSITION_X, x)
                    .putInt(KEY_RECORD_ICON_POSITION_Y, y).commit();
        }
    }
}
