/*
 * Maps each key to a set of distinct non-null values, creating the set on the first add and
 * dropping the key once its set is emptied.
 */
package com.tencent.component.utils.collections;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class MultiHashMap<K, V> extends HashMap<K, HashSet<V>> {

    public boolean add(K key, V value) {
        boolean ret = false;
        if (value == null) {
            ret = false;
        } else {
            Set<V> set = get(key);
            if (set == null) {
                set = new HashSet<V>();
                put(key, (HashSet<V>) set);
            }

            // Returns false for a duplicate value, since the HashSet keeps a single copy.
            ret = set.add(value);
        }
        return ret;
    }

    @Override
    public boolean remove(Object key, Object value) {
        Collection<V> list = null;
        boolean ret = false;
        // A null value removes the key with all its values; otherwise only that one value goes.
        if (value == null) {
            ret = remove(key) != null;
        } else if ((list = get(key)) != null && list.remove(value)) {
            ret = true;
        }

        // Removing a key's last value also removes the key, so valueCount and get see the key as
        // absent rather than holding an empty set.
        if (list != null && list.isEmpty()) {
            remove(key);
        }

        return ret;
    }

    public int valueCount(K key) {
        Collection<V> list = get(key);
        return (list == null) ? 0 : list.size();
    }

}
