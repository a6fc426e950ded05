package com.tencent.qqgamemi.mgc.pb;

import android.os.Environment;

import java.io.File;

public class DAConfig
{
    public static final String LOG_TAG = "DataAccess";
    
    public static File getPbCacheDir()
    {
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File cacheDir = new File(downloadDir, "pbcache");
        if (!cacheDir.exists()) cacheDir.mkdir();
        return cacheDir;
    }
}
