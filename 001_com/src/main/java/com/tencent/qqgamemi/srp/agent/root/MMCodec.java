/*
 * Declares the bridge to a native screen-recording library, reached only through the single
 * instance that getInstance returns. Loading the class first tries System.loadLibrary, and if that
 * fails, it asks the class loader where the library lives, copies that file under another name
 * into the same directory and loads the copy. The instance is created after that attempt whether
 * or not a library was loaded, so every later call goes straight to native code. Calling a native
 * method that never got linked throws UnsatisfiedLinkError at the call site, not here. The Java
 * side holds no state apart from TYPE_RECORDE.
 */
package com.tencent.qqgamemi.srp.agent.root;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.tencent.component.utils.FileUtil;
import com.tencent.component.utils.ProcessUtils;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.srp.SCRPlugin;
import com.tencent.qqgamemi.srp.agent.RecordCallback;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.nio.ByteBuffer;

class MMCodec {

    /**
     * Short name handed to System.loadLibrary and findLibrary; the platform maps it to a file name
     * such as libMMCodec.so.
     */
    private static final String LIB_NAME = "MMCodec";
    /**
     * Full file name, used with System.load, which needs an absolute path rather than a short
     * library name.
     */
    private static final String LIB_COPY_NAME = "libMMCodecCopy.so";
    private static final String TAG = "MMCodec";

    static {
        try {
            LogUtil.i(TAG, "start to load lib " + LIB_NAME + " in " +
                    ProcessUtils.myProcessName(SCRPlugin.getInstance().getContext()) + "(" + android.os.Process.myPid() + ")");
            System.loadLibrary(LIB_NAME);
        } catch (UnsatisfiedLinkError ulke) {
            LogUtil.e(TAG, ulke.getMessage(), ulke);
            // fall back to loading a copy of the library next to the original
            String libFindName = ((DexClassLoader) MMCodec.class.getClassLoader()).findLibrary(LIB_NAME);
            if (!TextUtils.isEmpty(libFindName)) {
                final File libFile = new File(libFindName);
                File fCopyLib = new File(libFile.getParent(), LIB_COPY_NAME);
                // The copy is loaded only if copyFiles reports success; otherwise the failure is
                // only logged.
                if (FileUtil.copyFiles(libFile, fCopyLib)) {
                    LogUtil.i(TAG, "load libary failed," + "trying load copy libary!");
                    System.load(fCopyLib.getAbsolutePath());
                } else {
                    LogUtil.i(TAG, "copy lib " + libFindName + " failed!");
                }
            } else {
                LogUtil.i(TAG, "findLibrary name failed!");
            }
        }
        // Runs after the load attempt even if it failed, so getInstance never returns null once
        // the class is initialized.
        sInstance = new MMCodec();
    }

    /**
     * Written once by the static initializer, so getInstance needs no locking.
     */
    private static volatile MMCodec sInstance;
    public static MMCodec getInstance() {
        return sInstance;
    }

    private MMCodec() {
        TYPE_RECORDE = 0;
    }

    /**
     * Always 0; RootRecordAgent passes it as the first argument of Start to select recording.
     */
    public final int TYPE_RECORDE;

    /**
     * 从assets读取logo文件
     * @return 是否读取成功
     */
    public native boolean ReadLogoFromAssets(AssetManager asset, String name);

    /**
     * 从assets读取文件
     * @return 是否读取成功
     */
    public native boolean ReadFilesFromAssets(AssetManager asset);

    /**
     * 判断/sdcard下是否有mm_codec/目录
     * @return
     */
    public native boolean CheckSdcard();

    /**
     * 检查是否有root权限
     * @return
     */
    public native boolean CheckPermission();

    /**
     * 检查系统目录是否有busybox
     * @return
     */
    public native boolean HaveBusyBox();

    /**
     * RootRecordAgent stores the result as isDiffVersion and copies the helper binary again when
     * it is false.
     */
    public native boolean SetVersion(String ver);

    /**
     * Not called by the agent in this package.
     */
    public native boolean CallMethod(int type, int width, int height);

    /**
     * 写日志到/sdcard/mm_codec目录下
     * @param log 日志内容
     * @return 是否写入成功
     */
    public native boolean Dolog(String log);

    /**
     * 传入录屏的数据
     * @param bb
     * @param width 录屏宽度
     * @param height 录屏高度
     * @param byteSize
     * @return 是否处理成功
     */
    public native boolean Screenshot(ByteBuffer bb, int width, int height, int byteSize);

    /**
     * 停止录屏
     * @return
     */
    public native boolean Stop();

    /**
     * 获取保存录屏文件路径
     * @return
     */
    public native String GetSavedFileName();

    /**
     * 获取录屏状态
     * @return
     */
    public native int GetStatus();

    public native void SetOrientMode(int orientation);

    public native void Exit();

    public native int GetValue();

    public native void setManufacAndModel(String manufac, String model);

    /**
     * 启动录屏
     */
    public native boolean Start(int startFrom, int screenWidth, int screenHeight,
                                int sx, int sy, int ex, int ey, int orientation,
                                String fileName, String fileName2,
                                Class obser, RecordCallback callback, int bitRateType, int openAudio);

    /**
     * Its result becomes the first argument of the mmcodec-scp command that RootRecordAgent starts
     * after a successful Start.
     */
    public native int GetWorkingPort();

    public native void getLiveInfo(String push, int Frame, int Bitrate, byte at[], long timestamp);
}
