/*
 * Runs shell commands as root, either by writing them to the standard input of an su process or,
 * when the host plugin version is 9 or higher, by handing them to RootHelper. The version is read
 * on each call, so haveRoot, executeRootCmdWithResult and executeRootCmds choose their path
 * independently, while executeRootCmdsLocal always uses the su process. isRootSystem only looks
 * for an su file and caches the answer in a static field for the life of the process. Every su
 * session ends with an exit command so the shell terminates and waitFor or the output read can
 * return.
 */
package com.tencent.qqgamemi.srp.agent.root;

import android.text.TextUtils;

import com.tencent.component.utils.IoUtils;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.root.RootHelper;
import com.tencent.qqgamemi.srp.SCRPlugin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

public class RootUtil {

    private static String TAG = "RootUtil";
    /**
     * The three states of the cached su lookup in systemRootState.
     */
    private static final int kSystemRootStateUnknow = -1;
    private static final int kSystemRootStateDisable = 0;
    private static final int kSystemRootStateEnable = 1;
    private static int systemRootState = kSystemRootStateUnknow;

    /**
     * Only checks that an su file exists; it never runs it, so permission may still be refused
     * later.
     */
    public static boolean isRootSystem() {
      if(systemRootState == kSystemRootStateEnable) {
        return true;
      }
      else if(systemRootState == kSystemRootStateDisable) {
        return false;
      }

      // Checked in this order; the first directory that holds a file named su sets the cache to
      // enabled.
      String kSuSearchPaths[] = { "/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/" };
      try {
        for (int i = 0; i < kSuSearchPaths.length; i++) {
          File su = new File(kSuSearchPaths[i] + "su");
          if(su != null && su.exists()) {
            systemRootState = kSystemRootStateEnable;
            return true;
          }
        }
      } catch (Exception e) {
      }
      // Reached when no directory has su, and also when the lookup throws, since the exception is
      // swallowed.
      systemRootState = kSystemRootStateDisable;
      return false;
    }

    public static boolean haveRoot() {
        if (SCRPlugin.getInstance().getPluginHelper().currentVersion() >= 9) {
            return RootHelper.isRoot();
        }

        // The echo test runs only if the id check fails, and it counts as root when su exits with
        // status 0.
        return requestRootPermission() || executeRootCmds("echo test");
    }

    public static String executeRootCmdWithResult(String cmd) {
        if (SCRPlugin.getInstance().getPluginHelper().currentVersion() >= 9) {
            return RootHelper.executeRootCmds(cmd);
        }
        return executeRootCmdWithResultInner(cmd);
    }

    /**
     * Returns the command's standard output with all lines joined without separators, so output
     * lines "a" and "b" give "ab"; it returns "" on failure and whatever was read before an
     * exception.
     */
    private static String executeRootCmdWithResultInner(String cmd) {
        String result = "";

        DataOutputStream os = null;
        DataInputStream is = null;

        try {
            Process process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            is = new DataInputStream(process.getInputStream());

            // 执行命令
            os.writeBytes(cmd + "\n");
            os.flush();
            // Without exit the shell would wait for more input and the read loop below would never
            // reach end of stream.
            os.writeBytes("exit\n");
            os.flush();

            String line = null;
            // Output is read before waitFor, so the process cannot block on a full output pipe
            // while this thread waits for it.
            while ((line = is.readLine()) != null) {
                result += line;
            }

            process.waitFor(); // 结束标志
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                }
            }
        }
        LogUtil.i(TAG, "execute root command[cmd:" + cmd + " | result:" + result + "]");
        return result;
    }

    /**
     * Counts as root only when the first line printed by id contains uid=0.
     */
    public static boolean requestRootPermission() {
        boolean isAllow = false;
        DataOutputStream outStream = null;
        DataInputStream inStream = null;
        Process p = null;
        try {
            // Standard error stays separate, so any su error text never appears in the line read
            // below.
            ProcessBuilder builder = new ProcessBuilder("su");
            builder.redirectErrorStream(false);
            p = builder.start();
            outStream = new DataOutputStream(p.getOutputStream());
            inStream = new DataInputStream(p.getInputStream());
            if (inStream == null || outStream == null) {
                isAllow = false;
            } else {
                outStream.flush();
                outStream.writeBytes("id\n");
                outStream.flush();

                outStream.writeBytes("exit\n");
                outStream.flush();
                p.waitFor();

                String line = inStream.readLine();
                if (TextUtils.isEmpty(line) || !line.contains("uid=0")) {
                    isAllow = false;
                } else {
                    isAllow = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.close(outStream);
            IoUtils.close(inStream);
            if (p != null) {
                // destroy ends the su process even when an exception skipped waitFor.
                p.destroy();
            }
        }
        return isAllow;

    }

    /**
     * Returns false for null or empty input; in the RootHelper path it returns true without
     * looking at RootHelper's result.
     */
    public static boolean executeRootCmds(String... cmds) {
        boolean success = false;
        if (cmds == null || cmds.length == 0) {
            success = false;
        } else if (SCRPlugin.getInstance().getPluginHelper().currentVersion() >= 9) {
            RootHelper.executeRootCmds(cmds);
            success = true;
        } else {
            success = executeRootCmdsInner(cmds);
        }
        return success;
    }

    public static boolean executeRootCmdsLocal(String... cmds) {
        if (cmds == null || cmds.length == 0) {
            return false;
        }
        return executeRootCmdsInner(cmds);
    }

    /**
     * Writes all commands as one script to a single su session, so the last exit status decides
     * success.
     */
    private static boolean executeRootCmdsInner(String... cmds) {
        boolean success = false;
        StringBuilder sb = new StringBuilder();
        // Each command ends with a newline, so ["mount ...", "rm ..."] becomes two script lines.
        for (int i = 0; i < cmds.length; i++) {
            sb.append(cmds[i]).append("\n");
        }
        Process process = null;
        DataOutputStream os = null;
        try {
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(sb.toString());
            os.flush();
            os.writeBytes("exit\n");
            os.flush();
            // With a bare exit, the shell ends with the status of the last command run, so for the
            // batch copy only the chmod status counts.
            int exitValue = process.waitFor();
            if (exitValue == 0) {
                success = true;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "Unexpected error - Here is what I know: " + e.getMessage(), e);
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                process.destroy();
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
        return success;
    }

}
