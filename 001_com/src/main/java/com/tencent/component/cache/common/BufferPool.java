package com.tencent.component.cache.common;

import java.util.ArrayList;

/**
 * A few reusable byte buffers for reading cached image data. A released buffer goes back to the
 * pool while there is room for it.
 */
public class BufferPool {

    public static class Entry {
        public byte[] data;
        public int offset;
        public int length;

        Entry(int size) {
            data = new byte[size];
        }
    }

    private final int mPoolSize;
    private final int mBufferSize;
    private final ArrayList<Entry> mFree;

    public BufferPool(int poolSize, int bufferSize) {
        mPoolSize = poolSize;
        mBufferSize = bufferSize;
        mFree = new ArrayList<Entry>(poolSize);
    }

    public synchronized Entry acquire() {
        int n = mFree.size();
        return n > 0 ? mFree.remove(n - 1) : new Entry(mBufferSize);
    }

    public synchronized void release(Entry entry) {
        if (entry == null || entry.data == null || entry.data.length != mBufferSize) {
            return;
        }
        if (mFree.size() < mPoolSize) {
            entry.offset = 0;
            entry.length = 0;
            mFree.add(entry);
        }
    }
}
