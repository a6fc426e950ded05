package com.tencent.component.trace;

import com.tencent.component.tracer.ConsoleTracer;

/**
 * The logcat trace writer under this package's name; see {@link ConsoleTracer}.
 */
public class LogcatTraceWriter {

    public static final ConsoleTracer instance = ConsoleTracer.INSTANCE;
}
