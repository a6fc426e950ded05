/*
 * Records the screen on rooted devices by installing a helper binary into /system/bin and driving
 * the native codec through MMCodec. initRecordAgent must run first: it checks root, copies the
 * binary from the app assets, verifies it with CheckPermission and loads the logo, and it sets
 * mInit so that later calls only repeat the root check. startRecord passes the screen geometry to
 * Start and, on success, launches the binary as root on a background thread with the codec's
 * working port. Stopping calls the codec's Stop, and cutting goes through MMCodecSdk. All root
 * commands go through RootUtil.
 */
package com.tencent.qqgamemi.srp.agent.root;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.component.utils.DebugUtil;
import com.tencent.component.utils.FileUtil;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.RecordSettings;
import com.tencent.qqgamemi.srp.SCRPlugin;
import com.tencent.qqgamemi.srp.agent.RecordAgent;
import com.tencent.qqgamemi.srp.agent.RecordCallback;
import com.tencent.qqgamemi.srp.agent.RecordUtil;
import com.tencent.qqgamemi.srp.agent.sdk.MMCodecSdk;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RootRecordAgent extends RecordAgent {

    private static final String TAG = "RootRecordAgent";
    /**
     * Sets mode 755 (owner rwx, others rx) so the binary can be run after it is written.
     */
    private static final String S_CMD_CHMOD = "chmod 755 /system/bin/mmcodec-scp";
    private static final String S_CMD_SCP = "/system/bin/mmcodec-scp";
    private static final String S_CMD_MOUNT = "mount -o remount,rw /system";
    private static final String S_CMD_RM_SCP = "rm /system/bin/mmcodec-scp";
    private final static String MMCODEC_SCP = "mmcodec-scp";
    /**
     * Set only at the end of a fully successful init; any exception thrown earlier leaves it false
     * so the next call retries everything.
     */
    private volatile boolean mInit = false;

    @Override
    protected void initRecordAgent(Context context) throws RootPermissionDeniedException {
        // The root check comes before the mInit check, so it runs on every call, even after init
        // has succeeded.
        if (!RootUtil.haveRoot()) {
            throw new RootPermissionDeniedException("cannot get root permission!");
        }
        if (mInit) {
            return;
        }
        MMCodec.getInstance().CheckSdcard();
        // 检查一下是否需要更新Codec
        boolean isDiffVersion = MMCodec.getInstance().SetVersion(String.valueOf(SCRPlugin.getInstance().getVersion()));
        // In a debuggable build the binary is always recopied, even when the version check alone
        // would skip the copy.
        if (!isDiffVersion || DebugUtil.isDebuggable(context)) {
            batchCopyLibraries(context);
        }
        ensureLibrariesCopied(context);
        // From 5.0 on the root line records through the system screen capture, not this binary.
        if (!QMiCommon.Application.isLOLLIPOPAboveVersion() && !MMCodec.getInstance().CheckPermission()) {
            // Below 5.0, the binary must pass CheckPermission after all copy attempts, otherwise
            // init fails and mInit stays false.
            throw new RootPermissionDeniedException("cannot install " + MMCODEC_SCP + "!");
        }
        readGamejoyLogo(context);
        mInit = true;
    }

    @Override
    public void startRecord(int width, int height, int videoQualityType, long maxDuration, int orientation,
                            String filePath, StartRecordListener startRecordListener, RecordCallback recordCallback) {
        LogUtil.i(TAG, "startRecord[| width:" + width + "| height:" + height + "| orientation:" + orientation + "]");

        MMCodec.getInstance().setManufacAndModel(android.os.Build.MANUFACTURER, android.os.Build.MODEL);

        int lanscapeWidth;
        int landscapeHeight;

        // Puts the shorter screen side first: settings of 1920 by 1080 give 1080 and 1920, and so
        // do settings of 1080 by 1920.
        if(RecordSettings.getInstance().getScreenWidth() < RecordSettings.getInstance().getScreenHeight()) {
            lanscapeWidth = RecordSettings.getInstance().getScreenWidth();
            landscapeHeight = RecordSettings.getInstance().getScreenHeight();
        }else {
            lanscapeWidth = RecordSettings.getInstance().getScreenHeight();
            landscapeHeight = RecordSettings.getInstance().getScreenWidth();
        }

        // The capture region is passed as 0,0 to width,height, the second file name is empty, the
        // bit rate type is 0 and audio comes from the settings.
        boolean start_bitrate_adjust_ok = MMCodec.getInstance().Start(MMCodec.getInstance().TYPE_RECORDE, lanscapeWidth, landscapeHeight,0, 0,
                width, height, orientation, filePath, "",
                RecordCallback.class, recordCallback, 0, RecordSettings.getInstance().isAudioOpen());

        if(!start_bitrate_adjust_ok){
            LogUtil.i(TAG, "start record failed!");
            // Stop is still called after a failed Start, so the codec can release whatever the
            // failed start left behind.
            MMCodec.getInstance().Stop();
        }else{
            LogUtil.i(TAG, "start record success!");
            // Runs on its own thread because executeRootCmds waits for the su process to exit, and
            // the binary keeps running while recording.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    LogUtil.d(TAG, "start scp cmd");
                    // Line breaks are removed and double quotes become single quotes so the value
                    // stays inside one quoted shell argument.
                    String whiteList = "";
                    if (!TextUtils.isEmpty(whiteList)) {
                        whiteList = whiteList.replace("\n", "").replace("\r", "").replace("\"", "'");
                    }
                    StringBuilder sbScpCmd = new StringBuilder();
                    // Builds a command of the form: /system/bin/mmcodec-scp <port>
                    // "<nativeLibraryDir>/" "<whiteList>".
                    sbScpCmd.append(S_CMD_SCP).append(" ").append( MMCodec.getInstance().GetWorkingPort());
                    sbScpCmd.append(" ").append("\"").append(SCRPlugin.getInstance().getScrPluginInfo().nativeLibraryDir).append("/\"");
                    sbScpCmd.append(" ").append("\"").append(whiteList).append("\"");
                    String cmd = sbScpCmd.toString();
                    LogUtil.d(TAG, "execute cmd:" + cmd);
                    RootUtil.executeRootCmds(cmd);
                    LogUtil.d(TAG, "end scp cmd");
                }
            }).start();
        }

        if(startRecordListener != null) {
            LogUtil.i(TAG, "invoke onstart finish!");
            // Runs right after Start returns, not after the background command; the code is 0 when
            // Start succeeded and -10014 when it failed.
            startRecordListener.onStartFinish(videoQualityType, RecordUtil.getBitRate(videoQualityType), start_bitrate_adjust_ok ? 0 : -10014);
        }
    }

    @Override
    public int setTimeStamp(String orignFilePath, String finalFilePath, long[] startCountDown, long[] endCountDown) {
        // Cutting goes through the codec SDK, as for the other agents.
        return MMCodecSdk.getInstance().setTimeStampAll(orignFilePath, finalFilePath, startCountDown, endCountDown);
    }

    @Override
    public int setTimeStamp(String orignFilePath, String[] finalFilePaths, long[] startCountDown, long[] endCountDown, int[] priority) {
        return MMCodecSdk.getInstance().setTimeStamp(orignFilePath, finalFilePaths, startCountDown, endCountDown, priority);
    }

    @Override
    public boolean stopRecrod() {
        LogUtil.i(TAG, "stopRecord");
        // Only reports what the codec's Stop returns; the background mmcodec-scp process is not
        // touched here.
        boolean isStopSuccess = MMCodec.getInstance().Stop();
        LogUtil.i(TAG, "stopRecord OK (success:" + isStopSuccess + ")");
        return isStopSuccess;
    }

    @Override
    public void releaseRecordCallback() {
    }

    private void ensureLibrariesCopied(Context context) {
        // Each step is tried only if CheckPermission still fails: first the batch copy in one su
        // session, then copyLibraries with one session per command.
        boolean bPermission = MMCodec.getInstance().CheckPermission();
        if (!bPermission) {
            batchCopyLibraries(context);
            bPermission = MMCodec.getInstance().CheckPermission();
            if (!bPermission) {
                copyLibraries(context);
                bPermission = MMCodec.getInstance().CheckPermission();
                if (!bPermission) {
                }
            }
        }
    }

    // The root cat reads the app's own copy of the asset, which other apps cannot replace.
    private static String buildCat2BinCommand(Context context, final String lib) {
        // For mmcodec-scp this yields "cat <cacheDir>/mmcodec-scp > /system/bin/mmcodec-scp", so
        // the file must first be copied into the cache directory.
        return "cat " + new File(context.getCacheDir(), lib).getAbsolutePath() + " > /system/bin/" + lib;
    }

    private boolean batchCopyLibraries(Context context) {
        // Both the native asset read and the asset copy into the cache directory must succeed
        // before any root command runs.
        boolean bReadOK = MMCodec.getInstance().ReadFilesFromAssets(context.getAssets())
                && FileUtil.copyAssets(context, MMCODEC_SCP, new File(context.getCacheDir(), MMCODEC_SCP).getAbsolutePath());
        if (!bReadOK) {
            return false;
        }

        // The order matters: /system is remounted writable before the old binary is removed, the
        // new one is written and chmod runs last.
        List<String> list = new ArrayList<String>();
        list.add(S_CMD_MOUNT);
        list.add(S_CMD_RM_SCP);
        list.add(buildCat2BinCommand(context, MMCODEC_SCP));
        list.add(S_CMD_CHMOD);
        // Every caller in this class ignores this result and checks CheckPermission instead.
        return RootUtil.executeRootCmds(list.toArray(new String[0]));

    }

    private void copyLibraries(Context context) {
        // Unlike the batch path, this does not remount /system and runs each command in its own su
        // session; the returned output is discarded.
        RootUtil.executeRootCmdWithResult(S_CMD_RM_SCP);
        RootUtil.executeRootCmdWithResult(buildCat2BinCommand(context, MMCODEC_SCP));
        RootUtil.executeRootCmdWithResult(S_CMD_CHMOD);
    }

    @Override
    protected boolean readGamejoyLogo(Context context) {
        String filepath = context.getResources().getString(R.string.logo_gamejoy);
        return MMCodec.getInstance().ReadLogoFromAssets(context.getAssets(), filepath);
    }

}
