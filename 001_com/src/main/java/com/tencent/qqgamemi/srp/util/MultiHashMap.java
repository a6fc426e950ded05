/*
 * Maps each key to a HashSet of values; it adds nothing to HashMap.
 */
package com.tencent.qqgamemi.srp.util;

import java.util.HashMap;
import java.util.HashSet;

public class MultiHashMap<K, V> extends HashMap<K, HashSet<V>> {
}
