/*
 * Stand-in for the native library libMMCodecSdk.so behind MMCodecSdk (not in this tree): a
 * Robolectric shadow, named in src/test/resources/robolectric.properties. It records from
 * StartRecord to StopRecord by the clock (no pixels: MiniMp4 writes a real mp4 box tree with the
 * recorded duration and size), cuts by writing each requested range (and, for an extra path, all
 * ranges joined) as new files, reads the duration and size back for GetMediaInfo, and reports
 * through the RecordCallback as the library does: 16 started, 1 recorded, 14 cut done, 15 cut
 * failed.
 */
package com.tencent.qqgamemi.srp.agent.sdk;

import android.content.res.AssetManager;
import android.os.SystemClock;

import com.tencent.qqgamemi.srp.agent.RecordCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

@Implements(className = "com.tencent.qqgamemi.srp.agent.sdk.MMCodecSdk")
public class ShadowMMCodecSdk {
    private static RecordCallback sCallback;
    private static String sOutputPath;
    private static long sStartMs = -1;
    private static int sWidth;
    private static int sHeight;
    /** Frames the engine has announced since the last start. */
    public static int frames;

    @Resetter
    public static void reset() {
        sCallback = null;
        sOutputPath = null;
        sStartMs = -1;
        frames = 0;
    }

    @Implementation
    protected void SetQmiVersion(int qmiVersion) {
    }

    @Implementation
    protected boolean ReadLogoFromAssets(AssetManager assetManager, String logoName) {
        try {
            InputStream in = assetManager.open(logoName);
            in.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Implementation
    protected void SetOrientMode(int mode) {
    }

    @Implementation
    protected void setManufacAndModel(String manufacturer, String model) {
    }

    @Implementation
    protected float[] GetMediaInfo(String filePath) {
        long[] info = MiniMp4.read(filePath);
        if (info == null) {
            return new float[0];
        }
        return new float[] { info[0] / 1000f, info[1], info[2], new File(filePath).length() };
    }

    @Implementation
    protected boolean StartRecord(int nSource, int nFpsViewport, int ngbitrate, int nwidth, int nheight,
                                  int nsvrwidth, int nsvrheight, int nOritentMode, String pOutPutPathAnsi,
                                  String ffmpegnative_StartPath, String recordSrvWhiteList, Class callclass,
                                  RecordCallback callback, long funcPtr, int gameEngineType, String waterConfig,
                                  int modeType, boolean bRecordSystemAudio) {
        if (pOutPutPathAnsi == null || sStartMs >= 0) {
            return false;
        }
        File dir = new File(pOutPutPathAnsi).getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        sCallback = callback;
        sOutputPath = pOutPutPathAnsi;
        sWidth = nsvrwidth;
        sHeight = nsvrheight;
        sStartMs = SystemClock.uptimeMillis();
        frames = 0;
        if (callback != null) {
            callback.onStatus(16, 0);
        }
        return true;
    }

    @Implementation
    protected void StopRecord() {
        if (sStartMs < 0) {
            return;
        }
        long duration = SystemClock.uptimeMillis() - sStartMs;
        sStartMs = -1;
        boolean ok = MiniMp4.write(sOutputPath, duration, sWidth, sHeight);
        if (sCallback != null) {
            sCallback.onStatus(ok ? 1 : 100, 0);
        }
    }

    @Implementation
    protected void OnRecordeFrame() {
        frames++;
    }

    @Implementation
    protected int BeginDraw() {
        return 0;
    }

    @Implementation
    protected int EndDraw() {
        return 0;
    }

    @Implementation
    protected int setTimeStamp(String inputPath, String[] outputPath, long[] beginTime, long[] endTime, int[] map) {
        long[] info = MiniMp4.read(inputPath);
        if (info == null || outputPath == null || beginTime == null || endTime == null) {
            return cutDone(false, -1);
        }
        // one file per range; a path past the ranges (the caller's last) gets all ranges joined
        int n = Math.min(beginTime.length, endTime.length);
        long total = 0;
        for (int i = 0; i < n; i++) {
            total += clip(beginTime[i], endTime[i], info[0]);
        }
        for (int i = 0; i < outputPath.length; i++) {
            long duration = i < n ? clip(beginTime[i], endTime[i], info[0]) : total;
            if (!MiniMp4.write(outputPath[i], duration, (int) info[1], (int) info[2])) {
                return cutDone(false, -2);
            }
        }
        return cutDone(n > 0, n > 0 ? 0 : -1);
    }

    @Implementation
    protected int setTimeStampAll(String inputPath, String outputPath, long[] startTime, long[] endTime) {
        long[] info = MiniMp4.read(inputPath);
        if (info == null || outputPath == null || startTime == null || endTime == null) {
            return cutDone(false, -1);
        }
        long total = 0;
        for (int i = 0; i < Math.min(startTime.length, endTime.length); i++) {
            total += clip(startTime[i], endTime[i], info[0]);
        }
        return cutDone(MiniMp4.write(outputPath, total, (int) info[1], (int) info[2]), -2);
    }

    @Implementation
    protected boolean AudioDecode(AssetManager assetManager, String str) {
        return true;
    }

    @Implementation
    protected void ReleaseCallback() {
        sCallback = null;
    }

    @Implementation
    protected boolean SetCallback(Class cls, RecordCallback callback) {
        sCallback = callback;
        return true;
    }

    @Implementation
    protected int CallMethod(int methodID, int param1, int param2, int param3, int param4, int param5) {
        return 0;
    }

    /** The part of [begin, end] (ms) that lies inside a video of the given length. */
    private static long clip(long begin, long end, long length) {
        long b = Math.max(0, begin);
        long e = Math.min(end, length);
        return Math.max(0, e - b);
    }

    private static int cutDone(boolean ok, int error) {
        if (sCallback != null) {
            sCallback.onStatus(ok ? 14 : 15, ok ? 0 : error);
        }
        return ok ? 0 : error;
    }
}
