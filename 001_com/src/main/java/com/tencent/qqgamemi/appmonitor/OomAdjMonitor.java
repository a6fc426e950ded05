/*
 * Decides foreground state by reading the oom_adj score of the target app's process through
 * AndroidProcess, and a score of 0 counts as foreground. The process found for a package is cached
 * in mProcess and reused until the package changes or a read fails. It is then looked up again
 * among running processes, preferring those that share this process's parent pid. The first
 * conclusive read outcome is reported once through ScreenRecordClient, and isShouldStopMonitor
 * turns true once no process is cached.
 */
package com.tencent.qqgamemi.appmonitor;

import android.text.TextUtils;

import com.jaredrummler.android.processes.ProcessManager;
import com.jaredrummler.android.processes.models.AndroidProcess;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.wetalk.screen.ScreenRecordClient;

import java.io.IOException;
import java.util.List;

public class OomAdjMonitor implements IAppMonitor {

    private static final String TAG          = "OomAdjMonitor|Qmi";

    /**
     * Compared in setAppPkgName; a name that differs from this drops the cached process.
     */
    private String              mAppPkgName  = ":";
    private AndroidProcess      mProcess;
    /**
     * Parent pid of this process, or -1 if it could not be read, in which case every candidate
     * passes the parent check.
     */
    private int                 mPPId        = -1;
    private boolean             mHasReportOomAdj = false;

    public OomAdjMonitor() {
        try {
            // Reads this process's stat; on IOException mPPId stays at -1.
            AndroidProcess masterProcess = new AndroidProcess(android.os.Process.myPid());
            mPPId = masterProcess.stat().ppid();
        } catch (IOException e) {
            LogUtil.e(TAG, e.toString());
        }
        LogUtil.i(TAG, "mPPId:" + mPPId);
    }

    @Override
    public boolean isForegroundApp(String foregroundPkgName) {
        if (TextUtils.isEmpty(foregroundPkgName)) {
            return false;
        }
        return isInForeground(foregroundPkgName);
    }

    @Override
    public boolean isShouldStopMonitor() {
        return !isProcessExist();
    }

    /**
     * Check current device is support get oom_adj
     *
     * @return true, if can read /proc/pid/oom_adj of other process
     */
    public static boolean checkCanAccessOomAdj() {

        // Scans the running processes. The first process whose name contains either of the two
        // fixed package prefixes decides the result on its own. Names containing the third prefix
        // are skipped, and any other process whose score can be read returns true. An empty list,
        // or no readable process, gives false.
        LogUtil.d(TAG, "checkCanAccessOomAdj");
        List<AndroidProcess> processes = ProcessManager.getRunningProcesses();

        for (AndroidProcess process : processes) {
            if (process == null || TextUtils.isEmpty(process.name)) {
                continue;
            }
            final String processName = process.name;

            if (processName.contains("com.tencent.mobileqq")) {
                LogUtil.i(TAG, "find qq process");
                return canReadOomAdj(process);
            } else if (processName.contains("com.tencent.mm")) {
                LogUtil.i(TAG, "find wx process");
                return canReadOomAdj(process);
            } else if (processName.contains("com.tencent.wetalk")) {
                continue;
            } else if (canReadOomAdj(process)) {
                LogUtil.i(TAG, "find process, id:" + process.pid);
                return true;
            }
        }

        return false;
    }

    private static boolean canReadOomAdj(AndroidProcess process) {

        int oom_adj = -1;
        try {
            oom_adj = process.oom_adj();
        } catch (IOException e) {
            LogUtil.e(TAG, e.toString());
        }

        // -1 is the value left when oom_adj throws, so a process whose real score is -1 is also
        // treated as unreadable.
        return oom_adj != -1;
    }

    private boolean isHaveSamePPId(AndroidProcess process) {

        // When either parent pid is unknown (-1), the check passes, so the lookup then matches on
        // the name alone.
        if (mPPId == -1) {
            return true;
        }

        int ppId = -1;
        try {
            ppId = process.stat().ppid();
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
        }

        if (ppId == -1) {
            return true;
        }

        return mPPId == ppId;
    }

    private void setAppPkgName(String pkgName) {
        if (!mAppPkgName.equals(pkgName)) {
            mAppPkgName = pkgName;
            mProcess = null;
        }
    }

    private void getAppProcess(String pkgName) {

        List<AndroidProcess> processes = ProcessManager.getRunningProcesses();

        for (AndroidProcess process : processes) {

            // Takes the first process whose name equals the package exactly and whose parent
            // matches. If none matches, mProcess stays null, because this is only called after a
            // reset.
            if (pkgName.equals(process.name) && isHaveSamePPId(process)) {
                LogUtil.i(TAG, "Found App process, Pid:" + process.pid);
                mProcess = process;
                break;
            }
        }
    }

    public boolean isInForeground(String appPkgName) {

        // Switching to another package drops the cached process, which forces a fresh lookup
        // below.
        setAppPkgName(appPkgName);

        if (mProcess == null) {
            getAppProcess(mAppPkgName);
        }

        int oom_adj = getAppOOMAdj();

        // getAppOOMAdj returns the score, -1 when the read failed, or -2 when no process is
        // cached; any other score means background.
        if (oom_adj == 0) {
            reportOomAdjAccessResult(0);
            // mProcess is non-null here, since 0 can only come from an actual read.
            LogUtil.v(TAG, "oom_adj == 0, pid:" + mProcess.pid + ", mPPId:" + mPPId);
            return true;
        } else if (oom_adj == -1) {
            //文件未找到说明上一次的拿到的pid已经挂掉了，需要做一次清理
            LogUtil.i(TAG, "Former process exit.");
            mProcess = null;
            this.getAppProcess(mAppPkgName);
            oom_adj = getAppOOMAdj();
            // Reports 0 if the retried read succeeded with any score, -1 if it failed again, and
            // nothing when no process was found (-2). For example, a retry that reads 8 reports 0
            // and returns false.
            if (oom_adj != -2) reportOomAdjAccessResult(oom_adj != -1 ? 0 : -1);
            return oom_adj == 0;
        }

        return false;
    }

    private int getAppOOMAdj() {
        int oom_adj = -1;

        // -2 keeps "no process" apart from -1, the value left when oom_adj throws IOException.
        if (mProcess == null) {
            LogUtil.e(TAG, "mProcess is null");
            return -2;
        }

        try {
            oom_adj = mProcess.oom_adj();
        } catch (IOException e) {
            LogUtil.e(TAG, e.toString());
        }

        return oom_adj;
    }

    private void reportOomAdjAccessResult(int result) {
        // Only the first result per instance is sent; later calls are ignored even if the outcome
        // changes.
        if (mHasReportOomAdj) {
            return;
        }
        mHasReportOomAdj = true;
        ScreenRecordClient.notifyOomAdjAccessResult(result);
    }

    public boolean isProcessExist() {
        // Reflects the last lookup rather than a live check; it turns false after a failed
        // re-lookup in isInForeground.
        return mProcess != null;
    }
}
