/*
 * Maps keys to values that are held only weakly, so a value can be garbage-collected while its key
 * is still in the map. Each stored value is wrapped in a KeyedWeakReference that remembers its key
 * and is registered with one ReferenceQueue. containsKey, put and entry iteration drain that queue
 * and remove the keys whose values were collected. Reads unwrap the reference and yield null once
 * the value is gone. entrySet and values are lazily built views over the raw HashMap entries, and
 * expose each entry with a strong snapshot of its value.
 */
package com.tencent.component.utils.collections;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

public class WeakValueHashMap extends HashMap {

    /**
     * Receives each value reference after its referent is collected; only expungeStaleEntries
     * polls it.
     */
    private ReferenceQueue queue = new ReferenceQueue();

    /**
     * The superclass entry set, captured on the first entrySet call and read by KeyEntrySet; this
     * holds because only entrySet creates a KeyEntrySet.
     */
    private Set hashEntrySet = null;

    private Set entrySet = null;

    private transient Collection values = null;

    @Override
    public int size() {
        // Counts by iterating the entry view, so it costs O(n) and first expunges queued entries;
        // keys whose value is cleared but not yet enqueued still count.
        return entrySet().size();
    }

    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    @Override
    public boolean containsKey(Object o) {
        expungeStaleEntries();
        return super.containsKey(o);
    }

    @Override
    public boolean containsValue(Object o) {
        // Wrapping the argument without a queue lets the superclass compare stored references by
        // referent equality; null wraps to null and matches keys stored with a null value.
        return super.containsValue(KeyedWeakReference.wrap(o));
    }

    @Override
    public Object get(Object o) {
        // Returns null for an absent key, a key put with null, or a value already collected;
        // containsKey is needed to tell these apart.
        return unwrap((WeakReference)super.get(o));
    }

    @Override
    public Object put(Object key, Object value) {
        // Drains collected entries before storing; a null value is stored as a null reference
        // under the key, and the previous referent is returned if it is still alive.
        expungeStaleEntries();
        KeyedWeakReference result = (KeyedWeakReference)super.put(key, KeyedWeakReference.wrap(key, value, queue));
        return unwrap(result);
    }

    @Override
    public Object remove(Object o) {
        // Does not drain the queue; returns null when the key was absent or its value was
        // collected.
        WeakReference result = (WeakReference)super.remove(o);
        return unwrap(result);
    }

    private final Object unwrap(WeakReference weakRef) {
        return (weakRef == null) ? null : weakRef.get();
    }

    /**
     * Removes by the key carried in each dequeued reference, since the reference alone cannot
     * locate its map slot.
     */
    private void expungeStaleEntries() {
        KeyedWeakReference ref;
        while ((ref = (KeyedWeakReference)queue.poll()) != null) {
            super.remove(ref.key);
        }
    }

    @Override
    public Set entrySet() {
        // Both fields are set together on the first call; later calls reuse the same view.
        if (entrySet == null) {
            hashEntrySet = super.entrySet();
            entrySet = new KeyEntrySet();
        }
        return entrySet;
    }

    @Override
    public Collection values() {
        if (values == null) {
            // Built once; its iterator pulls values from entrySet, and its remove deletes the
            // backing entry.
            values = new AbstractCollection() {

                @Override
                public Iterator iterator() {
                    return new Iterator() {

                        private Iterator entries = entrySet().iterator();

                        @Override
                        public boolean hasNext() {
                            return entries.hasNext();
                        }

                        @Override
                        public Object next() {
                            return ((WeakEntry)entries.next()).getValue();
                        }

                        @Override
                        public void remove() {
                            entries.remove();
                        }

                    };
                }

                @Override
                public int size() {
                    return WeakValueHashMap.this.size();
                }

                @Override
                public boolean contains(Object o) {
                    return containsValue(o);
                }

            };
        }

        return values;
    }

    /**
     * Entry-set view over hashEntrySet that turns raw entries into WeakEntry objects.
     */
    private class KeyEntrySet extends AbstractSet {

        @Override
        public Iterator iterator() {
            // Draining happens once, when the iterator is created, not during iteration, so values
            // can turn null while iterating.
            expungeStaleEntries();
            return new Iterator() {

                Iterator hashEntries = hashEntrySet.iterator();

                WeakEntry nextEntry = null;

                @Override
                public boolean hasNext() {
                    // hasNext pre-fetches one raw entry and snapshots its referent into nextEntry,
                    // so that value stays strongly held from then on; a collected value appears as
                    // null.
                    boolean hasNext = nextEntry != null;
                    if (!hasNext && hashEntries.hasNext()) {
                        Map.Entry e = (Map.Entry)hashEntries.next();
                        KeyedWeakReference ref = (KeyedWeakReference)e.getValue();
                        Object value = (ref == null) ? null : ref.get();
                        nextEntry = new WeakEntry(e, value);
                        hasNext = true;
                    }

                    return hasNext;
                }

                @Override
                public Object next() {
                    // next fetches through hasNext when no entry is waiting, and throws once the
                    // backing iterator is exhausted.
                    if (nextEntry != null || hasNext()) {
                        WeakEntry current = nextEntry;
                        nextEntry = null;
                        return current;
                    }

                    throw new NoSuchElementException();
                }

                @Override
                public void remove() {
                    // Removes the raw entry last fetched by hasNext, which is the one next
                    // returned when the calls alternate normally.
                    hashEntries.remove();
                }

            };
        }

        @Override
        public boolean isEmpty() {
            return !iterator().hasNext();
        }

        @Override
        public int size() {
            int size = 0;
            Iterator it = iterator();
            while (it.hasNext()) {
                it.next();
                ++size;
            }

            return size;
        }

        @Override
        public boolean remove(Object o) {
            if (o instanceof Map.Entry) {
                Map.Entry e = (Map.Entry)o;
                Object key = e.getKey();
                Object v = e.getValue();

                // Matches on the current value: a null current value matches only a null entry
                // value for a key that is present, e.g. a key put with null.
                Object value = WeakValueHashMap.this.get(key);
                if (value == null) {
                    if (v == null && containsKey(key)) {
                        WeakValueHashMap.this.remove(key);
                        return true;
                    }

                    return false;
                } else if (value.equals(v)) {
                    WeakValueHashMap.this.remove(key);
                    return true;
                }
            }

            return false;
        }

        @Override
        public int hashCode() {
            int ret = 0;
            // Sums key hash XOR referent hash per entry and skips null references, which matches
            // WeakEntry.hashCode for entries whose values are alive.
            for (Map.Entry n : (Set<Map.Entry>)hashEntrySet) {
                KeyedWeakReference ref = (KeyedWeakReference)n.getValue();
                if (ref != null) {
                    Object k = n.getKey();
                    ret += ((k == null) ? 0 : k.hashCode()) ^ ref.hashCode();
                }
            }

            return ret;
        }

    }

    /**
     * Entry handed out by the entry view; it keeps a strong copy of the value and reads or writes
     * the raw entry for the key and the stored reference.
     */
    private class WeakEntry implements Map.Entry {

        private Map.Entry entry;

        private Object value;

        WeakEntry(Map.Entry entry, Object value) {
            this.entry = entry;
            this.value = value;
        }

        @Override
        public Object getKey() {
            return entry.getKey();
        }

        @Override
        public Object getValue() {
            return value;
        }

        @Override
        public Object setValue(Object newValue) {
            Object oldValue = value;
            value = newValue;
            // The backing map gets a fresh weak reference registered with the queue; a null value
            // stores null.
            entry.setValue(KeyedWeakReference.wrap(getKey(), newValue, queue));
            return oldValue;
        }

        private boolean objectsEqual(Object a, Object b) {
            return (a == null) ? b == null : a.equals(b);
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof Map.Entry) {
                Map.Entry e = (Map.Entry)o;
                return objectsEqual(entry.getKey(), e.getKey())
                        && objectsEqual(value, e.getValue());
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            Object k = getKey();
            return (((k == null) ? 0 : k.hashCode())
                    ^ ((value == null) ? 0 : value.hashCode()));
        }

    }

    /**
     * WeakReference whose equality and hash follow the referent, letting the superclass compare
     * stored values by content.
     */
    private static class KeyedWeakReference extends WeakReference {

        private Object key;

        /**
         * Key-less form used only to build probes for containsValue; it has no queue.
         */
        private KeyedWeakReference(Object referent) {
            super(referent);
        }

        private static KeyedWeakReference wrap(Object o) {
            return (o == null) ? null : new KeyedWeakReference(o);
        }

        /**
         * Storage form: the key lets expungeStaleEntries find the map slot once the referent is
         * collected.
         */
        private KeyedWeakReference(Object key, Object value, ReferenceQueue q) {
            super(value, q);
            this.key = key;
        }

        private static KeyedWeakReference wrap(Object key, Object value, ReferenceQueue q) {
            return (value == null) ? null : new KeyedWeakReference(key, value, q);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (o instanceof KeyedWeakReference) {
                Object r1 = get();
                Object r2 = ((KeyedWeakReference)o).get();
                // Two cleared references compare equal because both referents are null; one
                // cleared and one live reference are unequal.
                if (r1 == r2) {
                    return true;
                } else if (r1 == null || r2 == null) {
                    return false;
                } else {
                    return r1.equals(r2);
                }
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // A cleared reference hashes to 0, so a reference's hash changes once its value is
            // collected.
            Object r = get();
            return (r == null) ? 0 : r.hashCode();
        }

    }

}
