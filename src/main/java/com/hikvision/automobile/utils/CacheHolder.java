package com.hikvision.automobile.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A concurrent map lets download threads update it. Null keys and values are rejected.
 */
public class CacheHolder {
    /** File name to download state (-1 queued, 1 downloading). */
    public static Map<String, Integer> cache = new ConcurrentHashMap<String, Integer>();
}
