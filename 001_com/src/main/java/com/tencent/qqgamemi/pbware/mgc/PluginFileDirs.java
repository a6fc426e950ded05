/*
 * Resolves the plugin's working directories as File objects. A path from StorageUtils under
 * external storage is preferred when that storage is ready, and a subdirectory of the app's
 * internal files directory is the fallback.
 */
package com.tencent.qqgamemi.pbware.mgc;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.component.AppContext;
import com.tencent.component.utils.StorageUtils;

import java.io.File;

/**
 * 插件所使用目录管理
 */
public class PluginFileDirs {
    private static final String mgcDirPath = "tencent" + File.separator + "recordplugin" + File.separator + "mgc";
    private static final String configDirPath = "configs" + File.separator + "recordplugin";

    /**
     * 插件MGC目录
     */
    public static File getMgcDir(Context ctx) {
        // Passes the literal "mgc" as the subpath, not mgcDirPath.
        return getDir(ctx, "mgc");
    }

    /**
     * 插件配置文件目录
     */
    public static File getConfigDir(Context ctx) {
        return getDir(ctx, configDirPath);
    }

    /**
     * 相对/SDCard/或/DATA/目录子目录
     */
    public static File getDir(Context ctx, String subPath) {
        // Returns null only when ctx is null and subPath is empty. ctx is otherwise unused, since
        // AppContext supplies the context.
        if (ctx == null && TextUtils.isEmpty(subPath)) {
            return null;
        }

        File destDir = null;
        // An empty path from StorageUtils leaves destDir null, so the internal fallback below
        // runs.
        if (StorageUtils.isExternalStorageReady()) {
            String iDir = StorageUtils.getDirPath(AppContext.getContext(), subPath);
            if (!TextUtils.isEmpty(iDir)) {
                try {
                    destDir = new File(iDir);
                } catch (Exception e) {
                    e.printStackTrace();
                    destDir = null;
                }
            }
        }
        if (destDir == null) {
            try {
                // Also covers external storage that is not ready. The result is null only if this
                // constructor throws.
                destDir = new File(AppContext.getContext().getFilesDir(), subPath);
            } catch (Exception e) {
                destDir = null;
                e.printStackTrace();
            }
        }
        return destDir;
    }

}
