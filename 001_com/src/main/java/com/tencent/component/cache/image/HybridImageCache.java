/*
 * Caches bitmaps in two byte-bounded LRU tiers: a strong tier that keeps values reachable and a
 * soft tier whose values the GC may reclaim. Each put writes to both tiers, so a value evicted
 * from the smaller strong tier can still be found through the soft tier. The get, put and remove
 * methods first drain the reference queue, so soft entries whose bitmap was collected are dropped
 * before the caches are used.
 */
package com.tencent.component.cache.image;

import com.tencent.component.imageloader.image.CacheableBitmap;
import com.tencent.component.cache.common.LruCache;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

/**
 ** 图片缓存,融合强引用和弱引用
 * 强引用有缓存大小限制，当超出强引用大小时，就会放入弱引用中
 * 弱引用的Bitmap 在GC的时候可能会被回收
 */
class HybridImageCache<K> {

    private final LruCache<K, StrongEntry<K>> strongCache;
    private final LruCache<K, SoftEntry<K>> softCache; //实际是个软引用

    //弱引用消息
    private ReferenceQueue<CacheableBitmap> queue = new ReferenceQueue<CacheableBitmap>();

    static final class StrongEntry<K> {
        final K key;
        final CacheableBitmap value;
        final int size;

        public StrongEntry(K key, CacheableBitmap value) {
            this.key = key;
            this.value = value;
            // Size is captured once, so sizeOf reports the same figure when the LRU adds the entry
            // and when it evicts it.
            this.size = value.size();
        }

        public CacheableBitmap getValue() {
            return value;
        }
    }

    /**
     * 弱引用的Bitmap 在GC的时候 会被回收
     */
    static final class SoftEntry<K> extends SoftReference<CacheableBitmap> {
        final K key;
        final int size;

        public SoftEntry(K key, CacheableBitmap value, ReferenceQueue<CacheableBitmap> queue) {
            super(value, queue);
            this.key = key;
            this.size = value.size();
        }
    }

    public interface Holder<V> {

    }

    //strongByteSize 强引用的缓存大小 softByteSize 弱引用的缓存大小
    public HybridImageCache(int strongByteSize, int softByteSize) {
        // Values below 1 are raised to 1, and put treats a capacity of 1 as disabled, so
        // HybridImageCache(0, 4096) stores into the soft tier only.
        int strongSize = strongByteSize < 1 ? 1 : strongByteSize;
        int softSize = softByteSize < 1 ? 1 : softByteSize;
        strongCache = new LruCache<K, StrongEntry<K>>(strongSize) {
            @Override
            protected int sizeOf(K key, StrongEntry<K> value) {
                return value.size;
            }
        };
        softCache = new LruCache<K, SoftEntry<K>>(softSize) {
            @Override
            protected int sizeOf(K key, SoftEntry<K> entry) {
                return entry.size;
            }
        };
    }


    //通过KEY 获取Value
    public synchronized CacheableBitmap get(K key) {
        //将所有GC掉的对象从弱引用缓存中删除
        drainQueue();
        StrongEntry<K> strongValue = strongCache.get(key);
        // Both tiers are read even on a strong hit, which also refreshes the key's recency in the
        // soft tier.
        SoftEntry<K> softValue = softCache.get(key);
        // 先取强引用，强引用没有时再取弱引用
        CacheableBitmap value = strongValue == null ? null : strongValue.getValue();
        if (value == null ) {
            // The soft entry may still be present with a null referent if the GC has cleared it
            // but the queue has not delivered it yet.
            value = softValue == null ? null : softValue.get();
        }
        return value;
    }

    public synchronized void put(K key, CacheableBitmap value) {
        drainQueue();
        // 不支持null值或不能缓存的值
        if (value == null || value.isRecycled()) {
            return;
        }
        // 只有容量大于1时才放入对应的缓存
        if (strongCache.maxSize() > 1) {
            strongCache.put(key, new StrongEntry<K>(key, value));
        }
        if (softCache.maxSize() > 1) {
            softCache.put(key, new SoftEntry<K>(key, value, queue));
        }
    }

    public interface KeyFilter<K> {
        boolean accept(K key);
    }

    /**
     * Drops, from both tiers, the entry of every key the filter accepts.
     */
    public synchronized void remove(KeyFilter<K> filter) {
        drainQueue();
        for (K key : strongCache.snapshot().keySet()) {
            if (filter.accept(key)) {
                // Keys come from snapshots, so removing entries while iterating leaves the loop
                // unaffected.
                strongCache.remove(key);
            }
        }
        for (K key : softCache.snapshot().keySet()) {
            if (filter.accept(key)) {
                softCache.remove(key);
            }
        }
    }

    public synchronized void clear() {
        strongCache.clear();
        softCache.clear();
        // Entries cleared later from the old tiers land in the discarded queue and are never
        // polled, which is harmless since the caches no longer hold them.
        queue = new ReferenceQueue<CacheableBitmap>();
    }

    public int size() {
        // Returns the larger configured capacity of the two tiers, not the bytes in use.
        return Math.max(strongCache.maxSize(), softCache.maxSize());
    }

    /**
     * 清除所有已经被GC的value在弱引用中相对应的key
     */
    @SuppressWarnings("unchecked")
    private void drainQueue() {
        SoftEntry<K> entry;
        while ((entry = (SoftEntry<K>) queue.poll()) != null) {
            // The identity check stops a stale entry from evicting a newer SoftEntry that a later
            // put stored under the same key.
            if (softCache.get(entry.key) == entry) {
                softCache.remove(entry.key);
            }
        }
    }
}
