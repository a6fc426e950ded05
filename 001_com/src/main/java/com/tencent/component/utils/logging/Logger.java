/*
 * Routes static log calls by level to a sink, which by default is a deferred logger that builds a
 * file-and-console trace logger on a background thread. Every call goes through getDelegate, which
 * keeps asking the deferred logger to start until setup succeeds. While setup is pending, messages
 * are buffered by level. Once the trace logger exists, the buffer is replayed and later calls
 * write straight through. A level chosen through setLevel before setup is kept statically and
 * applied when the trace logger is built.
 */
package com.tencent.component.utils.logging;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.component.ComponentContext;
import com.tencent.component.debug.TraceLevel;
import com.tencent.component.tracer.TracerConfig;
import com.tencent.component.utils.ProcessUtils;
import com.tencent.component.utils.collections.MultiConcurrentHashMap;
import com.tencent.component.utils.thread.ThreadPool;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Logger {

    public interface LogSink {

        void init();

        void v(String tag, String msg);

        void d(String tag, String msg);

        void i(String tag, String msg);

        void w(String tag, String msg);

        void e(String tag, String msg);

        void setLevel(int level);

        void setEnabled(boolean enable);
    }

    /**
     * The level codes are distinct powers of two; dispatch maps them back to the sink's five
     * methods when buffered messages are replayed.
     */
    private static final int VERBOSE = 1;

    private static final int DEBUG = 2;

    private static final int INFO = 4;

    private static final int WARN = 8;

    private static final int ERROR = 16;

    private static final LogSink defaultDelegate = new DeferredLogger();

    private static volatile boolean enabled = true;

    private static volatile int level = TraceLevel.VERBOSE_AND_BELOW;

    /**
     * Records whether setLevel was called, so the file logger built later adopts that level
     * instead of the one read from TraceSettings.
     */
    private static volatile boolean levelSet = false;

    private static volatile LogSink delegate;

    public static void v(String tag, String msg) {
        getDelegate().v(tag, msg);
    }

    public static void v(String tag, String msg, Throwable tr) {
        // The Throwable variants append a newline and Android's stack-trace text to the message,
        // so the sink receives a single string.
        getDelegate().v(tag, msg + '\n' + stackTraceOf(tr));
    }

    public static void d(String tag, String msg) {
        getDelegate().d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        getDelegate().d(tag, msg + '\n' + stackTraceOf(tr));
    }

    public static void i(String tag, String msg) {
        getDelegate().i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        getDelegate().i(tag, msg + '\n' + stackTraceOf(tr));
    }

    public static void w(String tag, String msg) {
        getDelegate().w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        getDelegate().w(tag, msg + '\n' + stackTraceOf(tr));
    }

    public static void e(String tag, String msg) {
        getDelegate().e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        getDelegate().e(tag, msg + '\n' + stackTraceOf(tr));
    }

    /**
     * Before the file logger exists the deferred sink ignores the level, so the stored value and
     * levelSet carry it until initialization.
     */
    public static void setLevel(int lev) {
        level = lev;
        levelSet = true;
        getDelegate().setLevel(level);
    }

    /**
     * With the default sink this switches only the console output of the file trace logger, and
     * only once that logger exists.
     */
    public static void setEnabled(boolean e) {
        getDelegate().setEnabled(e);
        enabled = e;
    }

    /**
     * Lazily installs the deferred logger as the sink on first use.
     */
    private static LogSink getDelegate() {
        if (delegate == null) {
            delegate = defaultDelegate;
        }
        // init runs on every call while the sink is the deferred logger; once ready is true it
        // does nothing, so after setup the cost is one volatile read.
        if (delegate instanceof DeferredLogger) {
            delegate.init();
        }
        return delegate;
    }

    private static String stackTraceOf(Throwable tr) {
        return Log.getStackTraceString(tr);
    }

    /**
     * Sink that buffers messages until a FileTraceLogger can be built, then forwards every call to
     * it.
     */
    private static class DeferredLogger implements LogSink {

        private volatile FileTraceLogger fileLogger;

        private volatile boolean ready = false;

        private volatile MultiConcurrentHashMap<Integer, String[]> pending = new MultiConcurrentHashMap<Integer, String[]>();

        private volatile int pendingCount;

        DeferredLogger() {
            pending.clear();
            pendingCount = 0;
        }

        @Override
        public void init() {
            // Several calls can post tasks before setup finishes; initFileLogger is synchronized
            // and rechecks ready, so only the first successful run builds the logger.
            if (!ready) {
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        initFileLogger();
                    }
                });
            }
        }

        private synchronized void initFileLogger() {
            if (!ready) {
                try {
                    File logDir = FileTraceLogger.getLogDir();
                    // Without a log directory, for example before a context is set, nothing is
                    // built and ready stays false, so a later log call triggers another attempt.
                    if (logDir != null) {
                        int level = TraceSettings.getInstance().getTraceLevel();
                        long duration = TraceSettings.getInstance().getLogDuration();
                        Context context = ComponentContext.getContext();
                        String processName = null;
                        if (context != null) {
                            processName = ProcessUtils.getProcessName(context);
                            if (processName != null) {
                                // Process names are lowercased and colons become dots, e.g.
                                // "app:push" gives prefix "app.push" and file "app.push.log".
                                processName = processName.toLowerCase().replace(':', '.');
                            }
                        }
                        if (TextUtils.isEmpty(processName)) {
                            processName = "main";
                        }
                        String logPrefix = processName;
                        String logFileName = processName + ".log";
                        TracerConfig config = new TracerConfig(logDir, level, 262144, 8192, logPrefix, 10000L, 10, logFileName, duration);
                        fileLogger = new FileTraceLogger(config);
                        // A level set through Logger.setLevel before setup overrides the
                        // TraceSettings level used in the config.
                        if (levelSet) {
                            fileLogger.setTraceLevel(Logger.level);
                        }
                        // fileLogger is assigned before ready is set and before the flush, so
                        // calls arriving during the replay already write directly instead of
                        // buffering.
                        ready = true;
                        flushPending();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        private void flushPending() {
            synchronized (this) {
                // Buffered messages are replayed grouped by level, first-in first-out within each
                // level, through dispatch to this sink's own methods, which now reach the file
                // logger.
                for (Map.Entry<Integer, ConcurrentLinkedQueue<String[]>> entry : pending.entrySet()) {
                    ConcurrentLinkedQueue<String[]> stringQueue = entry.getValue();
                    while (!stringQueue.isEmpty()) {
                        int level = entry.getKey();
                        String[] strings = stringQueue.poll();
                        // Each buffered array holds the tag and then the message; arrays shorter
                        // than two are skipped.
                        if (strings.length > 1) {
                            dispatch(level, strings[0], strings[1]);
                        }
                    }
                }
                pending.clear();
                // Setting -1 makes queue refuse any further messages, so nothing is added to a
                // buffer that will not be flushed again.
                pendingCount = -1;
            }
        }

        // Buffers a limited number of messages until the file logger is ready; -1 marks the buffer as flushed.
        private void queue(int level, String tag, String msg) {
            synchronized (this) {
                // Because the check is <= 50, counts 0 through 50 each admit a message, so at most
                // 51 are held and later ones are dropped.
                if (pendingCount <= 50 && pendingCount != -1) {
                    pending.add(level, new String[] {
                        tag, msg
                    });
                    ++pendingCount;
                }
            }
        }

        /**
         * Unknown level codes match no case and are dropped.
         */
        private void dispatch(int level, String tag, String msg) {
            switch (level) {
                case VERBOSE:
                    v(tag, msg);
                    break;
                case DEBUG:
                    d(tag, msg);
                    break;
                case INFO:
                    i(tag, msg);
                    break;
                case WARN:
                    w(tag, msg);
                    break;
                case ERROR:
                    e(tag, msg);
                    break;
            }
        }

        @Override
        public void v(String tag, String msg) {
            // Each level method writes directly once the file logger exists and buffers otherwise;
            // the other four follow the same pattern.
            if (fileLogger != null) {
                fileLogger.log(VERBOSE, tag, msg, null);
            } else {
                queue(VERBOSE, tag, msg);
            }
        }

        @Override
        public void d(String tag, String msg) {
            if (fileLogger != null) {
                fileLogger.log(DEBUG, tag, msg, null);
            } else {
                queue(DEBUG, tag, msg);
            }
        }

        @Override
        public void i(String tag, String msg) {
            if (fileLogger != null) {
                fileLogger.log(INFO, tag, msg, null);
            } else {
                queue(INFO, tag, msg);
            }
        }

        @Override
        public void w(String tag, String msg) {
            if (fileLogger != null) {
                fileLogger.log(WARN, tag, msg, null);
            } else {
                queue(WARN, tag, msg);
            }
        }

        @Override
        public void e(String tag, String msg) {
            if (fileLogger != null) {
                fileLogger.log(ERROR, tag, msg, null);
            } else {
                queue(ERROR, tag, msg);
            }
        }

        @Override
        public void setLevel(int level) {
            // Before setup this does nothing; the level stored by Logger.setLevel covers that
            // window.
            if (fileLogger != null) {
                fileLogger.setTraceLevel(level);
            }
        }

        @Override
        public void setEnabled(boolean enabled) {
            // The enable flag maps onto console output only; file tracing is unaffected.
            if (fileLogger != null) {
                fileLogger.setConsoleEnabled(enabled);
            }
        }

    }

}
