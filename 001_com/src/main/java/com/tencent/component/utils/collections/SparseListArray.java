/*
 * Groups non-null entries into per-int-key lists kept in an Android SparseArray, skipping any
 * entry already present in that key's list.
 */
package com.tencent.component.utils.collections;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class SparseListArray<E> {

    private SparseArray<ArrayList<E>> arrays = new SparseArray<ArrayList<E>>();

    public List<E> get(int key) {
        return arrays.get(key);
    }

    public void add(int key, E entry) {
        if (entry != null) {
            List<E> l = get(key);
            if (l == null) {
                l = new ArrayList<E>();
                arrays.put(key, (ArrayList<E>) l);
            }
            // The contains check scans the list, so each add costs time linear in that key's list
            // length.
            if (!l.contains(entry)) {
                l.add(entry);
            }
        }
    }

    public int size() {
        return arrays.size();
    }

    /**
     * index runs from 0 to size()-1 over the keys in ascending order.
     */
    public int keyAt(int index) {
        return arrays.keyAt(index);
    }

}
