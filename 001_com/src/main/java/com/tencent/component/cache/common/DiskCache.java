/*
 * Stores each entry as a file named by its key in hex, so the directory listing is the whole state
 * and no index is needed. put writes through a temporary file, renames it over the entry, then
 * trims; lookup reads the whole file and touches its modification time, which trim uses as the
 * recency order. The count and byte limits are checked only in put.
 */
package com.tencent.component.cache.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Byte entries kept under a 64-bit key, one file per entry in a directory. When the entries pass
 * the count or byte limit, the least recently written or read go first.
 */
public class DiskCache {

    public static class Lookup {
        public long key;
        /** In: a buffer the data may go into. Out: the buffer holding the data. */
        public byte[] data;
        /** Out: the number of bytes read. */
        public int size;
    }

    private final File mDir;
    private final int mMaxEntries;
    private final long mMaxBytes;

    public DiskCache(File dir, int maxEntries, long maxBytes) {
        mDir = dir;
        mMaxEntries = maxEntries;
        mMaxBytes = maxBytes;
        mDir.mkdirs();
    }

    private File fileOf(long key) {
        // e.g. key 255 gives file "ff"; a negative key gives 16 hex digits, such as -1 giving
        // "ffffffffffffffff".
        return new File(mDir, Long.toHexString(key));
    }

    public boolean lookup(Lookup lookup) throws IOException {
        File file = fileOf(lookup.key);
        if (!file.isFile()) {
            return false;
        }
        int size = (int) file.length();
        // The caller's buffer is reused only if it can hold the whole file; otherwise a new one of
        // exact size is allocated and handed back through lookup.data.
        byte[] data = lookup.data != null && lookup.data.length >= size ? lookup.data : new byte[size];
        FileInputStream in = new FileInputStream(file);
        try {
            int read = 0;
            while (read < size) {
                int n = in.read(data, read, size - read);
                if (n < 0) {
                    throw new IOException("short read of " + file);
                }
                read += n;
            }
        } finally {
            in.close();
        }
        // Marks the entry as recently used, so trim deletes it later than older ones.
        file.setLastModified(System.currentTimeMillis());
        lookup.data = data;
        lookup.size = size;
        return true;
    }

    public void put(long key, byte[] data) throws IOException {
        File tmp = new File(mDir, Long.toHexString(key) + ".tmp");
        FileOutputStream out = new FileOutputStream(tmp);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        File file = fileOf(key);
        file.delete();
        // On failure the temporary file is removed, and the old entry has already been deleted.
        if (!tmp.renameTo(file)) {
            tmp.delete();
            throw new IOException("cannot write " + file);
        }
        trim();
    }

    private void trim() {
        File[] files = mDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        if (files.length <= mMaxEntries && total <= mMaxBytes) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        int count = files.length;
        for (File f : files) {
            // Deletes oldest first until both limits hold; e.g. 5 files with mMaxEntries 3 and
            // bytes under the limit lose the two oldest.
            if (count <= mMaxEntries && total <= mMaxBytes) {
                break;
            }
            total -= f.length();
            if (f.delete()) {
                count--;
            }
        }
    }
}
