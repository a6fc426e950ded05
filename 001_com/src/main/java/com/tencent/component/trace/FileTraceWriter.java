package com.tencent.component.trace;

import com.tencent.component.tracer.HybridImageCache;

/**
 * The file trace writer under this package's name; see {@link HybridImageCache}.
 */
public class FileTraceWriter extends HybridImageCache {

    public FileTraceWriter(FileTraceConfig config) {
        super(config);
    }
}
