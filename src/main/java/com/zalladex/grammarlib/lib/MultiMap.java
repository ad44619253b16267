package com.zalladex.grammarlib.lib;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Map from a key to all values put under it, in the order they were put.
 */
public class MultiMap<K, V> {

    private final Map<K, Collection<V>> map = new HashMap<>();

    public void put(K key, V value) {
        Collection<V> values = map.get(key);
        if (values == null) {
            values = new ArrayList<>();
            map.put(key, values);
        }
        values.add(value);
    }

    /**
     * Null for a key nothing was put under.
     */
    public Collection<V> get(K key) {
        return map.get(key);
    }
}
