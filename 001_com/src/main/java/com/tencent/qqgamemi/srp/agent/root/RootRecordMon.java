/*
 * Installs a native executable from the plugin's assets as /system/bin/record-monitor and starts
 * or stops it through root shell commands. The constructor first copies the asset into the plugin
 * cache directory, then uses root to replace the system copy. start runs the installed binary if
 * it exists, and stop finds its PID in ps output and kills it.
 */
package com.tencent.qqgamemi.srp.agent.root;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.plugin.support.v6.utils.SupportUtil;
import com.tencent.qqgamemi.root.RootHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class RootRecordMon {

    private static final String TAG = "RootRecordMon";

    private static final String NAME = "record-monitor";
    private static final String RUN_PATH = "/system/bin/" + NAME;

    RootRecordMon() {
        String saveDir = SupportUtil.pluginContext.getCacheDir().getAbsolutePath();
        LogUtil.i(TAG, "saveDir: " + saveDir);

        String fileName = NAME;
        String filePath = new File(saveDir, fileName).getAbsolutePath();
        // The cache copy must exist before the root commands below, because cat reads from this
        // path.
        readRecordProcessFromAsset(fileName, filePath);

        // The old binary is removed, the cache copy is written over the system path, and chmod 755
        // makes the new file executable.
        RootHelper.executeRootCmds(
                "rm " + RUN_PATH,
                "cat " + filePath + " > " + RUN_PATH,
                "chmod 755 " + RUN_PATH);
    }

    public void start() {
        // Checks the installed system path rather than the cache copy, so start does nothing if
        // installation did not succeed.
        if (!isFileExist()) {
            LogUtil.w(TAG, "file not exist");
            return;
        }

        String result = RootHelper.executeRootCmds(RUN_PATH);
        LogUtil.i(TAG, "start#result:" + result);
    }

    public void stop() {
        String result = RootHelper.executeRootCmds("ps | grep " + RUN_PATH);
        if (TextUtils.isEmpty(result)) {
            return;
        }

        LogUtil.i(TAG, "stop#result:" + result);
        // The output is split on runs of spaces and must yield exactly nine fields, as in one line
        // of Android toolbox ps (USER, PID, PPID, VSIZE, RSS, WCHAN, PC, state, NAME); any other
        // shape is ignored and nothing is killed.
        final String[] texts = result.split(" +");
        if (texts.length != 9) {
            return;
        }

        for (int i = 0; i < texts.length; i++) {
            LogUtil.d(TAG, "Text:*" + texts[i] + "*");
        }

        // With a line like "root 1234 1 ...", texts[1] is "1234".
        String pid = texts[1];

        RootHelper.executeRootCmds("kill " + pid);
    }

    private boolean isFileExist() {
        File file = new File(RUN_PATH);
        return file.exists();
    }

    public static void readRecordProcessFromAsset(String strName, String savePath) {

        LogUtil.i(TAG, "savePath:" + savePath);

        AssetManager assetManager = SupportUtil.pluginContext.getAssets();
        InputStream istr = null;
        try {
            // If the asset cannot be opened, istr stays null. inputStreamToFile then still creates
            // an empty target file before its read fails and is logged.
            istr = assetManager.open(strName);
        } catch (IOException e) {
            LogUtil.e(TAG, e.toString());
        }
        File file = new File(savePath);
        inputStreamToFile(istr, file);
    }

    /**
     * Copies in 8 KB chunks until read returns -1. Any exception is logged and leaves a partial
     * file, and both streams are closed in finally with close errors ignored.
     */
    private static void inputStreamToFile(InputStream ins, File file) {
        OutputStream os = null;

        try {
            os = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count = 0;
            while ((count = ins.read(buffer, 0, buffer.length)) != -1) {
                os.write(buffer, 0, count);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (ins != null) {
                    ins.close();
                }
            } catch (IOException e) {
            }
        }
    }

}
