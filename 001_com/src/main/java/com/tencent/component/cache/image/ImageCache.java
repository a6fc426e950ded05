/*
 * Two-level image cache keyed by K: a strong LRU of ImageEntry holders and a second LRU of
 * soft-reference entries registered on a reference queue, both weighted by the image size recorded
 * when the entry was built. get and the single-key remove look in the strong level first and fall
 * back to the soft one. Every synchronized operation except clear first drains the reference
 * queue, so soft entries whose image the GC collected are dropped. Both capacities are clamped up
 * to 1, and put writes a level only when its max size is above 1.
 */
package com.tencent.component.cache.image;

import com.tencent.component.cache.common.ExtendLruCache;
import com.tencent.component.image.image.Image;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

class ImageCache<K> {

    /**
     * 缓存的最小容量，容量不大于该值时不缓存
     */
    private final static int EMPTY_CAPACITY = 1;
    
    private final ExtendLruCache<K, ImageEntry<K>> mLruCache;
    
    private final ExtendLruCache<K, SoftImageEntry<K>> mRefLruCache;
    
    /**
     * Each SoftImageEntry registers here; clear swaps in a fresh queue, so entries enqueued on the
     * old queue are never polled.
     */
    private ReferenceQueue<Image> mRefQueue = new ReferenceQueue<Image>();

    public interface Matcher<V> extends ExtendLruCache.Matcher<V> {
    }

    public ImageCache(int capacity) {
        // An emptyCount of 0 is clamped to 1, and put skips any level whose max size is not above
        // 1, so this constructor leaves the soft level unused.
        this(capacity, 0);
    }

    /**
     * @param capacity LRU缓存允许的最大容量
     * @param emptyCount 软引用缓存允许的最大容量
     */
    public ImageCache(int capacity, int emptyCount) {
        if (capacity < EMPTY_CAPACITY) {
            // 缓存不可为空
            capacity = EMPTY_CAPACITY;
        }

        if (emptyCount < EMPTY_CAPACITY) {
            // 缓存不可为空
            emptyCount = EMPTY_CAPACITY;
        }

        // Each entry is weighed by the size captured from Image.size() at construction, so
        // capacity is in those units rather than in entry count.
        mLruCache = new ExtendLruCache<K, ImageCache.ImageEntry<K>>(capacity) {
            @Override
            protected int sizeOf(K key, ImageEntry<K> value) {
                return value.mSize;
            }
        };

        mRefLruCache = new ExtendLruCache<K, ImageCache.SoftImageEntry<K>>(emptyCount) {
            @Override
            protected int sizeOf(K key, SoftImageEntry<K> value) {
                return value.mSize;
            }
        };
    }

    public synchronized Image get(K key) {
        clearUpRefMap();
        ImageEntry<K> lruEntry = mLruCache.get(key);
        // A soft entry's get() returns null once the GC has cleared its referent, so the fallback
        // can still give null even when the key is present.
        SoftImageEntry<K> refEntry = mRefLruCache.get(key);

        // 尝试从一级缓存中取图片
        Image res = lruEntry == null ? null : lruEntry.get();

        // 尝试从二级软引用缓存中取图片
        if (res == null) {
            res = refEntry == null ? null : refEntry.get();
        }
        return res;
    }

    public synchronized void put(K key, Image image) {
        clearUpRefMap();
        if (image != null && !image.isRecycled()) {
            // With capacity 1, for example from a clamped value, this level is never written.
            if (mLruCache.maxSize() > EMPTY_CAPACITY) {
                mLruCache.put(key, new ImageEntry<K>(key, image));
            }
            if (mRefLruCache.maxSize() > EMPTY_CAPACITY) {
                // Registering with mRefQueue is what lets clearUpRefMap find and evict this entry
                // after its image is collected.
                mRefLruCache.put(key, new SoftImageEntry<K>(key, image, mRefQueue));
            }
        }
    }
    
    public synchronized Image remove(K key) {
        clearUpRefMap();
        // Both levels lose the key; the strong image is returned in preference to the soft one.
        ImageEntry<K> lruEntry = mLruCache.remove(key);
        SoftImageEntry<K> refEntry = mRefLruCache.remove(key);

        // 尝试从一级缓存中取图片
        Image res = lruEntry == null ? null : lruEntry.get();

        // 尝试从二级软引用缓存中取图片
        if (res == null) {
            res = refEntry == null ? null : refEntry.get();
        }

        return res;
    }
    
    public synchronized void remove(K key, Matcher<K> matcher) {
        clearUpRefMap();
        mLruCache.remove(key, matcher);
        mRefLruCache.remove(key, matcher);
    }

    public synchronized void clear() {
        mLruCache.clear();
        mRefLruCache.clear();
        // Reset without draining, so references already enqueued on the old queue are discarded
        // with it.
        mRefQueue = new ReferenceQueue<Image>();
    }

    public int capacity() {
        return mLruCache.maxSize();
    }

    public int maxCapacity() {
        return Math.max(mLruCache.maxSize(), mRefLruCache.maxSize());
    }

    private void clearUpRefMap() {
        SoftImageEntry<K> imageRef = (SoftImageEntry<K>) mRefQueue.poll();

        while (imageRef != null) {
            // The key may have been re-put with a new entry since this one was cleared; only the
            // exact cleared reference is removed, so the fresh entry survives.
            if (mRefLruCache.get(imageRef.mKey) == imageRef) {
                mRefLruCache.remove(imageRef.mKey);
            }
            imageRef = (SoftImageEntry<K>) mRefQueue.poll();
        }
    }

    /**
     * Strong holder that fixes the weight at construction, so later size changes of the image do
     * not change its LRU weight.
     */
    final static class ImageEntry<K> {
        final K mKey;
        final Image mImage;
        final int mSize;

        public ImageEntry(K key, Image image) {
            mKey = key;
            mImage = image;
            mSize = image.size();
        }

        public Image get() {
            return mImage;
        }
    }

    /**
     * Is itself the SoftReference, so it can be enqueued; it keeps the key and size because the
     * referent may vanish.
     */
    final static class SoftImageEntry<K> extends SoftReference<Image> {
        final K mKey;
        final int mSize;

        public SoftImageEntry(K key, Image image) {
            this(key, image, null);
        }

        public SoftImageEntry(K key, Image image, ReferenceQueue<Image> q) {
            super(image, q);
            mKey = key;
            mSize = image.size();

        }
    }
}
