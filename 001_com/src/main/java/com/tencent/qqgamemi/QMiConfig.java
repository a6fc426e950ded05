/*
 * Holds the game's plug-in settings, read from the manifest's application meta-data whose names
 * start with "qmi.". The static init fills the one shared instance: the package name, the app
 * label and the meta-data bundle. The getters then look up each key with its own default, so any
 * call made before init, or after a failed init, gets those defaults. The private helpers string,
 * integer, decimal and ints turn the raw bundle values into the types the getters return.
 */
package com.tencent.qqgamemi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.component.utils.log.LogUtil;

/**
 * The game's settings for the plug-in. init reads them from the game's manifest, as
 * {@code <meta-data android:name="qmi.KEY" android:value="..."/>} under {@code <application>};
 * a key that is not there keeps its default. Keys: embedSDK (true), gameId, clientType (0),
 * appName (the app's label), manualTitle, momentsTitle, defaultVideoTitle,
 * momentCompoundVideoTitle, momentCutVideoTitle, momentDefaultVideoTitle (all "": callers then use
 * their own strings), orientation (-1: as the display is; 0 landscape, 1 portrait),
 * momentShareViewOrientation (0), typeWXWithLink / typeQQWithLink (share channels, comma
 * separated; none: the built-in order), showForceStopRecordWarn (true), recorderX / recorderY
 * (0 / 0.5: left edge, half way down; 0..1 is a share of the screen, more is pixels).
 */
public class QMiConfig {

    private static final String TAG = "QMiConfig";
    private static final String PREFIX = "qmi.";

    /**
     * Created eagerly, so getInstance never returns null, even before init has run.
     */
    private static final QMiConfig sInstance = new QMiConfig();

    /**
     * Starts empty, and only init replaces it, so every getter answers with its default until the
     * manifest bundle is in place.
     */
    private Bundle meta = new Bundle();
    private String gamePkgName = "";
    private String appName = "";

    public static QMiConfig getInstance() {
        return sInstance;
    }

    public static void init(Context context) {
        if (context == null) {
            return;
        }
        // Falls back to the given context when there is no application context, so the package
        // lookup below still has a context to use.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Set before the lookup, so the package name is known even when getApplicationInfo throws.
        sInstance.gamePkgName = app.getPackageName();
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                    PackageManager.GET_META_DATA);
            sInstance.appName = String.valueOf(info.loadLabel(app.getPackageManager()));
            if (info.metaData != null) {
                // With no meta-data in the manifest, the empty bundle stays and every key keeps
                // its default.
                sInstance.meta = info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On failure appName stays "" and meta keeps whatever it held before.
            LogUtil.e(TAG, "init failed: " + e.getMessage());
        }
    }

    /**
     * Static and read from the shared instance, so it gives true when the key is absent, including
     * before init.
     */
    public static boolean isEmbedSDK() {
        return sInstance.meta.getBoolean(PREFIX + "embedSDK", true);
    }

    /**
     * Takes any value type, so a gameId that the manifest parsed as the number 12345 still comes
     * back as "12345"; a missing key gives "".
     */
    private String string(String key) {
        Object value = meta.get(PREFIX + key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Bundle.getInt returns the default when the value is missing or is not an Integer, for
     * example a value written as "0.5".
     */
    private int integer(String key, int defaultValue) {
        return meta.getInt(PREFIX + key, defaultValue);
    }

    /**
     * Takes an Integer as well as a Float, so recorderX = 1 reads as 1.0f, one pixel past the 0..1
     * share range; any other type gives the default.
     */
    private float decimal(String key, float defaultValue) {
        Object value = meta.get(PREFIX + key);
        return value instanceof Number ? ((Number) value).floatValue() : defaultValue;
    }

    private int[] ints(String key) {
        String value = string(key);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        // "1, 3" gives [1, 3]; a part that is not an integer, such as the empty one in "1,,3",
        // makes parseInt throw NumberFormatException to the caller.
        String[] parts = value.split(",");
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = Integer.parseInt(parts[i].trim());
        }
        return result;
    }

    public String getGameID() {
        return string("gameId");
    }

    public String getGamePkgName() {
        return gamePkgName;
    }

    public int getClientType() {
        return integer("clientType", 0);
    }

    /**
     * A qmi.appName entry wins over the app's label; the label is used only when that entry is
     * absent or empty.
     */
    public String getAppliactionName() {
        String name = string("appName");
        return TextUtils.isEmpty(name) ? appName : name;
    }

    public String getManualTile() {
        return string("manualTitle");
    }

    /**
     * The context is not used; the result is the same as the no-argument form.
     */
    public String getManualTile(Context context) {
        return getManualTile();
    }

    public String getMomentsTile() {
        return string("momentsTitle");
    }

    public String getMomentsTile(Context context) {
        return getMomentsTile();
    }

    public String getDefaultVideoTitle() {
        return string("defaultVideoTitle");
    }

    public String getMomentCompoundVideoTitle() {
        return string("momentCompoundVideoTitle");
    }

    public String getMomentCutVideoTitle() {
        return string("momentCutVideoTitle");
    }

    public String getMomentDefaultVideoTitle() {
        return string("momentDefaultVideoTitle");
    }

    public int getSupportedOrientation() {
        return integer("orientation", -1);
    }

    public int getMomentShareViewOrientation() {
        return integer("momentShareViewOrientation", 0);
    }

    public int[] getTypeWXWithLink() {
        return ints("typeWXWithLink");
    }

    public int[] getTypeQQWithLink() {
        return ints("typeQQWithLink");
    }

    public boolean isShowForceStopRecordWarn() {
        return meta.getBoolean(PREFIX + "showForceStopRecordWarn", true);
    }

    /**
     * Builds a new PointF on each call, so a caller may change it without affecting later results.
     */
    public PointF getDefaultManualRecorderPosition() {
        return new PointF(decimal("recorderX", 0f), decimal("recorderY", 0.5f));
    }
}
