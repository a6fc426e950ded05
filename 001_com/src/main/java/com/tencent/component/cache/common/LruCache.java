package com.tencent.component.cache.common;

/**
 * Android's LruCache, with clear() for emptying it.
 */
public class LruCache<K, V> extends android.util.LruCache<K, V> {

    public LruCache(int maxSize) {
        super(maxSize);
    }

    public void clear() {
        evictAll();
    }
}
