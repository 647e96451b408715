/*
 * An ArrayMap held to at most maxSize (10) entries: put overwrites an existing key as usual, or
 * removes one entry before adding a new key to a full map.
 */
package com.hikvision.automobile.utils.geo;

import java.util.Map;

public class LimitedMap<K,V> extends android.support.v4.util.ArrayMap<K, V> {
    private int maxSize = 10;
    private V putLimited(K key, V value){
        // ArrayMap keeps its entries ordered by key hash, so index 0 holds the lowest-hash entry,
        // which is not necessarily the oldest one.
        if (containsKey(key)){
            return super.put(key, value);
        } else if (size() < maxSize){
            return super.put(key, value);
        } else {
            // map is full: drop the entry at index 0 before adding the new one
            removeAt(0);
            return super.put(key, value);
        }
    }
    @Override
    public V put(K key, V value) {
        return putLimited(key, value);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map){
        super.putAll(map);
    }

}
