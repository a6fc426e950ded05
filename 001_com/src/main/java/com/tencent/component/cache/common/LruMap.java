package com.tencent.component.cache.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A thread-safe map that drops its least recently used entry past the given number of entries.
 */
public class LruMap<K, V> {

    private final LinkedHashMap<K, V> mMap;

    public LruMap(final int maxEntries) {
        mMap = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > maxEntries;
            }
        };
    }

    public synchronized V get(K key) {
        return mMap.get(key);
    }

    public synchronized V put(K key, V value) {
        return mMap.put(key, value);
    }

    public synchronized V remove(K key) {
        return mMap.remove(key);
    }
}
