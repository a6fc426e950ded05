/*
 * Sends trace lines to logcat. trace filters each line against a shared bit mask that
 * setTraceLevel may change from any thread, then maps the level to a logcat priority.
 */
package com.tencent.component.tracer;

import android.util.Log;

import com.tencent.component.debug.TraceLevel;

/**
 * Writes trace lines to logcat, keeping the levels in its trace level mask.
 */
public class ConsoleTracer {

    public static final ConsoleTracer INSTANCE = new ConsoleTracer();

    /**
     * Starts with every level up to verbose enabled; volatile so a new mask is seen by all tracing
     * threads.
     */
    private volatile int traceLevel = TraceLevel.VERBOSE_AND_BELOW;

    public void setTraceLevel(int level) {
        traceLevel = level;
    }

    public void trace(int level, Thread thread, long time, String tag, String msg, Throwable tr) {
        // Levels are bit flags: a line is dropped unless its bit is set in the mask.
        if ((traceLevel & level) == 0) {
            return;
        }
        // A null msg prints as "null" in both branches; a throwable adds its stack trace on the
        // following lines.
        String text = tr == null ? String.valueOf(msg) : msg + '\n' + Log.getStackTraceString(tr);
        Log.println(priorityOf(level), tag, text);
    }

    /**
     * Matches single levels only; any other value, such as two flags combined, falls through to
     * ASSERT.
     */
    static int priorityOf(int level) {
        switch (level) {
            case TraceLevel.VERBOSE:
                return Log.VERBOSE;
            case TraceLevel.DEBUG:
                return Log.DEBUG;
            case TraceLevel.INFO:
                return Log.INFO;
            case TraceLevel.WARN:
                return Log.WARN;
            case TraceLevel.ERROR:
                return Log.ERROR;
            default:
                return Log.ASSERT;
        }
    }
}
