/*
 * Sends each trace record to a file writer and to the console tracer, gated by volatile flags that
 * any logging thread can read. The constructor builds the file writer from a TracerConfig and
 * subscribes to TraceSettings changes, so later edits to the file trace level are pushed to the
 * writer. getLogDir picks the directory that callers put into that config.
 */
package com.tencent.component.utils.logging;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.component.ComponentContext;
import com.tencent.component.debug.TraceLevel;
import com.tencent.component.tracer.ConsoleTracer;
import com.tencent.component.tracer.HybridImageCache;
import com.tencent.component.tracer.TracerConfig;
import com.tencent.component.utils.AssetUtil;

import java.io.File;

public class FileTraceLogger implements SharedPreferences.OnSharedPreferenceChangeListener {

    private volatile boolean enabled = true;

    private volatile boolean fileEnabled = true;

    private volatile boolean consoleEnabled = true;

    private HybridImageCache writer;

    public FileTraceLogger(TracerConfig config) {
        writer = new HybridImageCache(config);
        // writer is assigned before registering, so a change callback that arrives immediately
        // finds it non-null.
        TraceSettings.getInstance().registerListener(this);
    }

    public void log(int level, String tag, String msg, Throwable tr) {
        if (isEnabled()) {
            // Thread and time are read separately for each output, so the file and console records
            // can differ by a few milliseconds.
            if (isFileEnabled() && writer != null) {
                writer.trace(level, Thread.currentThread(), System.currentTimeMillis(), tag, msg, tr);
            }

            if (isConsoleEnabled()) {
                ConsoleTracer.INSTANCE.trace(level, Thread.currentThread(), System.currentTimeMillis(), tag, msg, tr);
            }
        }
    }

    public static File getLogDir() {
        File dir = null;
        if (ComponentContext.getContext() != null) {
            // Prefers a "plugin-logs" directory under the AssetUtil storage path, falls back to
            // the same name under the app's internal files directory, and returns null without a
            // context.
            if (AssetUtil.isStorageAvailable()) {
                String assetDir = AssetUtil.getStoragePath(ComponentContext.getContext(), "plugin-logs");
                if (!TextUtils.isEmpty(assetDir)) {
                    try {
                        dir = new File(assetDir);
                    } catch (Exception e) {
                    }
                }
            }
            try {
                if (dir == null) {
                    File path = ComponentContext.getContext().getFilesDir();
                    dir = new File(path, "plugin-logs");
                }
            } catch (Exception e) {
            }
        }
        return dir;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setTraceLevel(int level) {
        writer.setTraceLevel(level);
    }

    public final boolean isFileEnabled() {
        return fileEnabled;
    }

    public final void setConsoleEnabled(boolean enabled) {
        consoleEnabled = enabled;
    }

    public final boolean isConsoleEnabled() {
        return consoleEnabled;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A null key is treated as a possible change to any setting, so the level is reread; the
        // change is logged at ERROR before it is applied.
        if ("debug.file.tracelevel".equals(key) || key == null) {
            int level = TraceSettings.getInstance().getFileTraceLevel();
            log(TraceLevel.ERROR, "WnsTracer", "File Trace Level Changed = " + level, null);
            writer.setTraceLevel(level);
        }
    }

}
