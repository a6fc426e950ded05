/*
 * Keeps a thread-safe map from each key to a queue of values, so one key can collect many values
 * in the order they were added.
 */
package com.tencent.component.utils.collections;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MultiConcurrentHashMap<K, V> extends ConcurrentHashMap<K, ConcurrentLinkedQueue<V>> {

    public boolean add(K key, V value) {
        boolean ret = false;
        if (value == null) {
            ret = false;
        } else {
            ConcurrentLinkedQueue<V> queue = get(key);
            if (queue == null) {
                queue = new ConcurrentLinkedQueue<V>();
                // Two threads may race to create the queue for the same key; putIfAbsent keeps
                // whichever queue landed first, so neither thread's value is lost.
                ConcurrentLinkedQueue<V> existing = putIfAbsent(key, queue);
                if (existing != null) {
                    queue = existing;
                }
            }
            ret = queue.add(value);
        }
        return ret;
    }

}
