/*
 * Reads the log settings from the private preferences file "trace_settings" of the component
 * context on each call, so a new value takes effect without a restart. When no context is set yet,
 * the getters fall back to their defaults and registerListener does nothing. The constructor is
 * protected so that LogConfig can extend it under other getter names.
 */
package com.tencent.component.utils.logging;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.component.ComponentContext;
import com.tencent.component.debug.TraceLevel;

/**
 * The log settings, kept in shared preferences so a change reaches the registered tracers: the
 * level mask of the file trace and how long log files are kept.
 */
public class TraceSettings {

    static final String PREFS_NAME = "trace_settings";

    static final String KEY_FILE_TRACE_LEVEL = "debug.file.tracelevel";

    static final String KEY_LOG_DURATION = "debug.log.duration";

    /**
     * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
     */
    static final long DEFAULT_LOG_DURATION = 7L * 24 * 60 * 60 * 1000;

    private static final TraceSettings INSTANCE = new TraceSettings();

    protected TraceSettings() {
    }

    public static TraceSettings getInstance() {
        return INSTANCE;
    }

    public int getTraceLevel() {
        return getFileTraceLevel();
    }

    public int getFileTraceLevel() {
        SharedPreferences prefs = prefs();
        return prefs != null ? prefs.getInt(KEY_FILE_TRACE_LEVEL, TraceLevel.VERBOSE_AND_BELOW) : TraceLevel.VERBOSE_AND_BELOW;
    }

    public long getLogDuration() {
        SharedPreferences prefs = prefs();
        return prefs != null ? prefs.getLong(KEY_LOG_DURATION, DEFAULT_LOG_DURATION) : DEFAULT_LOG_DURATION;
    }

    /**
     * SharedPreferences holds change listeners only weakly, so the caller must keep its own
     * reference or the listener may stop firing.
     */
    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.registerOnSharedPreferenceChangeListener(listener);
        }
    }

    private static SharedPreferences prefs() {
        Context context = ComponentContext.getContext();
        return context != null ? context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) : null;
    }
}
