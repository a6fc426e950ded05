package com.tencent.component.cache.file;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.component.utils.StorageUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Files kept by name in a directory of the app's cache, on external storage when there is one
 * (the default) and in internal storage otherwise. putFile marks a file as used and drops the
 * least recently used files past the capacity.
 */
public class FileCacheService {

    private final Context mContext;
    private final String mDirName;
    private final int mCapacity;

    public FileCacheService(Context context, String dirName, int capacity) {
        mContext = context;
        mDirName = dirName;
        mCapacity = capacity;
    }

    private File root(boolean internal) {
        File base = internal ? mContext.getCacheDir()
                : (StorageUtils.isExternal(mContext) ? mContext.getExternalCacheDir() : null);
        return base == null ? null : new File(base, mDirName);
    }

    /** The path a file of this name goes to by default. */
    public String getPath(String name) {
        return getPath(name, !StorageUtils.isExternal(mContext));
    }

    /** The path of the name in internal (true) or external (false) storage; null if there is none. */
    public String getPath(String name, boolean internal) {
        File dir = root(internal);
        if (dir == null || TextUtils.isEmpty(name)) {
            return null;
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, name).getAbsolutePath();
    }

    /** The cached file of the name, from either storage; null if neither holds it. */
    public File getFile(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        for (boolean internal : new boolean[] { !StorageUtils.isExternal(mContext), StorageUtils.isExternal(mContext) }) {
            File dir = root(internal);
            File file = dir == null ? null : new File(dir, name);
            if (file != null && file.isFile()) {
                return file;
            }
        }
        return null;
    }

    public void putFile(String name) {
        File file = getFile(name);
        if (file == null) {
            return;
        }
        file.setLastModified(System.currentTimeMillis());
        File[] files = file.getParentFile().listFiles();
        if (files == null || files.length <= mCapacity) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length - mCapacity; i++) {
            if (!files[i].equals(file)) {
                files[i].delete();
            }
        }
    }

    public void deleteFile(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        for (boolean internal : new boolean[] { true, false }) {
            File dir = root(internal);
            if (dir != null) {
                new File(dir, name).delete();
            }
        }
    }
}
