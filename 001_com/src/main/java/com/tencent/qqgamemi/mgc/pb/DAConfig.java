/*
 * Holds the log tag shared by the protobuf classes and resolves the "pbcache" directory under the
 * application cache directory, creating it when it is absent.
 */
package com.tencent.qqgamemi.mgc.pb;

import com.tencent.component.ComponentContext;

import java.io.File;

public class DAConfig
{
    public static final String LOG_TAG = "DataAccess";
    
    public static File getPbCacheDir()
    {
        File appCacheDir = ComponentContext.getContext().getCacheDir();
        File cacheDir = new File(appCacheDir, "pbcache");
        if (!cacheDir.exists()) cacheDir.mkdir();
        return cacheDir;
    }
}
