package com.tencent.component.trace;

import com.tencent.component.tracer.TracerConfig;

import java.io.File;

/**
 * The settings of {@link FileTraceWriter}: those of {@link TracerConfig}, under this package's name.
 */
public class FileTraceConfig extends TracerConfig {

    public FileTraceConfig(File rootDir, int traceLevel, int maxBlockSize, int maxBufferSize, String namePrefix,
                           long flushInterval, int priority, String fileExt, long keepPeriod) {
        super(rootDir, traceLevel, maxBlockSize, maxBufferSize, namePrefix, flushInterval, priority, fileExt, keepPeriod);
    }
}
