package com.tencent.component.tracer;

import java.io.File;

/**
 * Settings of a file tracer: where the files go, which levels it writes, how large a file and
 * the memory buffer may grow, how often the buffer is flushed and how long files are kept.
 */
public class TracerConfig {

    final File rootDir;

    final int traceLevel;

    final int maxBlockSize;

    final int maxBufferSize;

    final String namePrefix;

    final long flushInterval;

    final int priority;

    final String fileExt;

    final long keepPeriod;

    public TracerConfig(File rootDir, int traceLevel, int maxBlockSize, int maxBufferSize, String namePrefix,
                        long flushInterval, int priority, String fileExt, long keepPeriod) {
        this.rootDir = rootDir;
        this.traceLevel = traceLevel;
        this.maxBlockSize = maxBlockSize;
        this.maxBufferSize = maxBufferSize;
        this.namePrefix = namePrefix;
        this.flushInterval = flushInterval;
        this.priority = priority;
        this.fileExt = fileExt;
        this.keepPeriod = keepPeriod;
    }
}
