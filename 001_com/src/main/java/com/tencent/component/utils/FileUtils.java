package com.tencent.component.utils;

/**
 * {@link FileUtil} under the name some callers use.
 */
public class FileUtils extends FileUtil {

    public static String getParentPath(String path) {
        return getParentFilePath(path);
    }
}
