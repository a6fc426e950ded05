/*
 * Sends each log call to a buffered file writer and to logcat, each behind its own switch, and
 * keeps the file writer's level in step with LogConfig. The constructor builds the file writer
 * from a config and subscribes to LogConfig preference changes, so a change to the file trace
 * level key reapplies the level while the app runs. getPluginLogDir picks the directory for the
 * log files and prefers external storage.
 */
package com.tencent.component.utils.log;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.component.ComponentContext;
import com.tencent.component.debug.TraceLevel;
import com.tencent.component.utils.StorageUtils;

import java.io.File;

public class FileTracer implements SharedPreferences.OnSharedPreferenceChangeListener {

    private volatile boolean enabled = true;

    private volatile boolean fileEnabled = true;

    private volatile boolean logcatEnabled = true;

    private com.tencent.component.trace.FileTraceWriter fileWriter;

    ///////////////////////////////////////////////////////////////////////////////////
    // 配置日志路径

    public FileTracer(com.tencent.component.trace.FileTraceConfig config) {
        fileWriter = new com.tencent.component.trace.FileTraceWriter(config);
        // From here on, onSharedPreferenceChanged may replace a level that was set through
        // setLevel.
        LogConfig.getInstance().registerListener(this);
    }

    public void log(int source, String tag, String content, Throwable tr) {
        if (!isEnabled())
            return;

        // Each writer reads the clock on its own, so the file entry and the logcat entry from one
        // call can carry slightly different times.
        if (isFileEnabled() && fileWriter != null)
            fileWriter.trace(source, Thread.currentThread(), System.currentTimeMillis(), tag, content, tr);

        if (isLogcatEnabled())
            com.tencent.component.trace.LogcatTraceWriter.instance.trace(source, Thread.currentThread(), System.currentTimeMillis(), tag, content, tr);
    }

    public static File getPluginLogDir() {
        File pluginLogDir = null;
        // External storage is tried first. An empty path, or a failure while building the File,
        // leaves pluginLogDir null so the internal fallback below runs.
        if (StorageUtils.isExternalAvailable()) {
            String str = StorageUtils.getExternalDir(ComponentContext.getContext(), "plugin-logs", true);
            if (!TextUtils.isEmpty(str)) {
                try {
                    pluginLogDir = new File(str);
                } catch (Exception e) {
                }
            }
        }

        try {
            // Falls back to filesDir/plugin-logs. The File only names the path and creates no
            // directory, and if the context call throws, null is returned.
            if (pluginLogDir == null)
                pluginLogDir = new File(ComponentContext.getContext().getFilesDir(), "plugin-logs");
        } catch (Exception e) {
        }
        return pluginLogDir;
    }

    public void flush() {
        fileWriter.flush();
    }

    ///////////////////////////////////////////////////////////////////////////////////
    // 日志开关

    public final boolean isEnabled() {
        return enabled;
    }

    ///////////////////////////////////////////////////////////////////////////////////
    // 日志级别

    public final void setLevel(int level) {
        fileWriter.setTraceLevel(level);
    }

    ///////////////////////////////////////////////////////////////////////////////////
    // 文件日志开关

    public final void setFileEnabled(boolean fileEnabled) {
        // Flushes before the switch changes, so lines already buffered reach the file even when
        // file output is being turned off.
        fileWriter.flush();
        this.fileEnabled = fileEnabled;
    }

    public final boolean isFileEnabled() {
        return fileEnabled;
    }

    ///////////////////////////////////////////////////////////////////////////////////
    // LogCat输出开关

    public final void setLogcatEnabled(boolean logcatEnabled) {
        this.logcatEnabled = logcatEnabled;
    }

    public final boolean isLogcatEnabled() {
        return logcatEnabled;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A null key also triggers the reload, so a callback without a specific key still
        // reapplies the level from LogConfig.
        if ("debug.file.tracelevel".equals(key) || key == null) {
            int level = LogConfig.getInstance().getFileTraceLevel();
            // The notice goes through log, so the enabled, file and logcat switches apply to it as
            // to any other line.
            log(TraceLevel.ERROR, "WnsTracer", "File Trace Level Changed = " + level, null);
            fileWriter.setTraceLevel(level);
        }
    }
}
