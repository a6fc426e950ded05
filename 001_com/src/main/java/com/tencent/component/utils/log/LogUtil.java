/*
 * Filters each message against a bit mask, then hands it to the matching Logger method. Every
 * public method, aliases included, ends in print, which checks the mask, appends any stack trace
 * and dispatches by level. setTraceLevel stores the mask here and also passes it to Logger, so
 * both filters agree.
 */
package com.tencent.component.utils.log;

import com.tencent.component.debug.TraceLevel;

/**
 * Static log front end used across the plug-in, over {@link Logger}: messages whose level is not in
 * the trace level mask are dropped, the rest go to the file trace and logcat.
 */
public class LogUtil {

    /**
     * Starts with every level up to verbose enabled; volatile so a change made on one thread is
     * seen by loggers on the others.
     */
    private static volatile int traceLevel = TraceLevel.VERBOSE_AND_BELOW;

    public static void v(String tag, String msg) {
        print(TraceLevel.VERBOSE, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        print(TraceLevel.DEBUG, tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        print(TraceLevel.DEBUG, tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        print(TraceLevel.INFO, tag, msg, null);
    }

    public static void i(String tag, String msg, Throwable tr) {
        print(TraceLevel.INFO, tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        print(TraceLevel.WARN, tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        print(TraceLevel.WARN, tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        print(TraceLevel.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        print(TraceLevel.ERROR, tag, msg, tr);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        w(tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    /**
     * log writes at info level, the same as i.
     */
    public static void log(String tag, String msg) {
        i(tag, msg);
    }

    public static void flush() {
        Logger.flush();
    }

    /**
     * @param level a mask of {@link TraceLevel} bits, e.g. {@link TraceLevel#INFO_AND_BELOW}
     */
    public static void setTraceLevel(int level) {
        traceLevel = level;
        Logger.setLevel(level);
    }

    public static void setLogcatEnable(boolean enable) {
        Logger.setEnabled(enable);
    }

    /**
     * A level passes when its bit is set in the mask, so a cleared bit drops the message before
     * any string work is done.
     */
    private static boolean isLoggable(int level) {
        return (traceLevel & level) != 0;
    }

    private static void print(int level, String tag, String msg, Throwable tr) {
        if (!isLoggable(level)) {
            return;
        }
        if (tr != null) {
            // The trace is folded into the message text so that the file trace and logcat both
            // receive it through the two-argument Logger calls.
            msg = msg + '\n' + android.util.Log.getStackTraceString(tr);
        }
        switch (level) {
            case TraceLevel.VERBOSE:
                Logger.verbose(tag, msg);
                break;
            case TraceLevel.DEBUG:
                Logger.debug(tag, msg);
                break;
            case TraceLevel.INFO:
                Logger.info(tag, msg);
                break;
            case TraceLevel.WARN:
                Logger.warn(tag, msg);
                break;
            // ERROR and any value not matched above go to error, so an unexpected level is still
            // written rather than lost.
            default:
                Logger.error(tag, msg);
                break;
        }
    }
}
