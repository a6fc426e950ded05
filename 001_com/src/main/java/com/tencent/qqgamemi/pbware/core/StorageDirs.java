/*
 * Resolves named directories for app data, preferring a path on external storage and falling back
 * to the internal files directory.
 */
package com.tencent.qqgamemi.pbware.core;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.component.ComponentContext;
import com.tencent.component.utils.AssetUtil;

import java.io.File;

public class StorageDirs {

    private static final String RECORD_PLUGIN_DIR = "configs" + File.separator + "recordplugin";

    public static File getMgcDir(Context context) {
        return getDir(context, "mgc");
    }

    public static File getRecordPluginDir(Context context) {
        return getDir(context, RECORD_PLUGIN_DIR);
    }

    public static File getDir(Context context, String dirName) {
        // Returns null only when the context is null and dirName is empty at once.
        if (context == null && TextUtils.isEmpty(dirName)) {
            return null;
        }

        File dir = null;
        if (AssetUtil.isExternalStorageAvailable()) {
            // Paths come from ComponentContext's context, not the context argument, which takes
            // part only in the null check above.
            String path = AssetUtil.getExternalPath(ComponentContext.getContext(), dirName);
            if (!TextUtils.isEmpty(path)) {
                try {
                    dir = new File(path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached when external storage is unavailable or gave an empty path; the File is only a
        // path, and no directory is created here.
        if (dir == null) {
            try {
                dir = new File(ComponentContext.getContext().getFilesDir(), dirName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dir;
    }

}
