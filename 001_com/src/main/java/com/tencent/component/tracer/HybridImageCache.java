/*
 * Buffers trace lines in memory and appends them to files under the config's root dir. trace
 * formats a line, adds it to the buffer and calls flush when the buffer is large or old enough.
 * flush swaps the buffer out under its lock, then writes under the instance lock. That lock order
 * lets tracing go on while a file is being written. Building an instance first removes expired
 * files.
 */
package com.tencent.component.tracer;

import android.util.Log;

import com.tencent.component.debug.TraceLevel;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The file trace writer: keeps lines of the levels in its mask in a memory buffer and appends them
 * to a file per day in the root dir (a new block once a file reaches the block size) when the
 * buffer is full, the flush interval has passed, or on flush. Files older than the keep period go.
 */
public class HybridImageCache {

    private final TracerConfig config;

    /**
     * Volatile mask, starting from the config, replaceable at run time.
     */
    private volatile int traceLevel;

    private final StringBuilder buffer = new StringBuilder();

    /**
     * Time of the last flush. It is read and written only under the buffer lock.
     */
    private long lastFlush = System.currentTimeMillis();

    public HybridImageCache(TracerConfig config) {
        this.config = config;
        this.traceLevel = config.traceLevel;
        deleteExpired();
    }

    public void setTraceLevel(int level) {
        traceLevel = level;
    }

    public void trace(int level, Thread thread, long time, String tag, String msg, Throwable tr) {
        if ((traceLevel & level) == 0) {
            return;
        }
        // A new formatter per line, since SimpleDateFormat is not thread-safe.
        String line = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time))
                + " " + levelName(level) + "/" + tag + " [" + (thread != null ? thread.getName() : "") + "] " + msg
                + (tr != null ? "\n" + Log.getStackTraceString(tr) : "") + "\n";
        boolean full;
        synchronized (buffer) {
            buffer.append(line);
            // Example: with maxBufferSize 8192, a line that takes the buffer to 8200 chars
            // triggers a flush. So does a line whose timestamp is flushInterval or more past the
            // last flush.
            full = buffer.length() >= config.maxBufferSize || time - lastFlush >= config.flushInterval;
        }
        // Flushing outside the buffer lock keeps the file write from blocking other tracers.
        if (full) {
            flush();
        }
    }

    public void flush() {
        String text;
        synchronized (buffer) {
            // Takes the text and empties the buffer in one step, so each line is written once.
            text = buffer.toString();
            buffer.setLength(0);
            lastFlush = System.currentTimeMillis();
        }
        // An empty buffer or no root dir writes nothing, but the text is still gone from the
        // buffer.
        if (text.length() == 0 || config.rootDir == null) {
            return;
        }
        // Serialises writers so two flushes cannot pick and append to files at once.
        synchronized (this) {
            File file = currentFile();
            if (file == null) {
                return;
            }
            try {
                // Opens in append mode, adding to the day's current block.
                FileWriter writer = new FileWriter(file, true);
                try {
                    writer.write(text);
                } finally {
                    writer.close();
                }
            } catch (IOException e) {
                Log.w("Tracer", "cannot write " + file, e);
            }
        }
    }

    private File currentFile() {
        if (!config.rootDir.exists() && !config.rootDir.mkdirs()) {
            return null;
        }
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        File file;
        int block = 0;
        // Example: prefix "trace", ext ".log". It tries trace.<day>.log, then trace.<day>.1.log,
        // and so on, stopping at the first name that is missing or still under maxBlockSize.
        do {
            file = new File(config.rootDir, config.namePrefix + "." + day + (block == 0 ? "" : "." + block) + config.fileExt);
            block++;
        } while (file.exists() && file.length() >= config.maxBlockSize);
        return file;
    }

    private void deleteExpired() {
        File[] files = config.rootDir != null ? config.rootDir.listFiles() : null;
        // A keep period of zero or less keeps every file.
        if (files == null || config.keepPeriod <= 0) {
            return;
        }
        long oldest = System.currentTimeMillis() - config.keepPeriod;
        for (File f : files) {
            // Only files that start with the prefix are touched; other files in the dir stay.
            if (f.isFile() && f.getName().startsWith(config.namePrefix) && f.lastModified() < oldest) {
                f.delete();
            }
        }
    }

    private static String levelName(int level) {
        switch (level) {
            case TraceLevel.VERBOSE:
                return "V";
            case TraceLevel.DEBUG:
                return "D";
            case TraceLevel.INFO:
                return "I";
            case TraceLevel.WARN:
                return "W";
            case TraceLevel.ERROR:
                return "E";
            default:
                return "A";
        }
    }
}
