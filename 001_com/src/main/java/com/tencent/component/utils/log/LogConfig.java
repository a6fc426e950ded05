package com.tencent.component.utils.log;

import com.tencent.component.utils.logging.TraceSettings;

/**
 * The log settings under the names {@link Logger} reads: the level mask the file trace starts
 * with and how long its files are kept (see {@link TraceSettings}).
 */
public class LogConfig extends TraceSettings {

    private static final LogConfig INSTANCE = new LogConfig();

    public static LogConfig getInstance() {
        return INSTANCE;
    }

    public int getUseSd() {
        return getFileTraceLevel();
    }

    public long getSdSize() {
        return getLogDuration();
    }
}
