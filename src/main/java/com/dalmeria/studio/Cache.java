package com.dalmeria.studio;

import java.util.HashMap;

public class Cache {
    private static Cache instance = null;

    private final HashMap<String, CacheEntry> cache = new HashMap<>();

    private class CacheEntry {
        private final Long mExpires;
        private final Object mObject;
        private final long mCreated;

        public CacheEntry(Object object, Long ttl) {
            mObject = object;
            mCreated = System.currentTimeMillis();
            mExpires = ttl != null ? mCreated + 1000L * ttl : null;
        }

        public Object get() {
            return mExpires == null || System.currentTimeMillis() <= mExpires ? mObject : null;
        }
    }

    public static Cache getInstance() {
        if (instance == null) {
            instance = new Cache();
        }
        return instance;
    }

    /**
     * Store the object in cache.
     *
     * @param key String identifying object.
     * @param obj The object to store.
     * @param ttl Time-to-live of the cache in seconds. Use null for unlimited.
     */
    public static void put(String key, Object obj, Long ttl) {
        Cache c = getInstance();
        c.cache.put(key, c.new CacheEntry(obj, ttl));
    }

    /**
     * Retrieves object from the cache.
     *
     * @param key String identifying the object.
     * @return Object corresponding to the key or null if the object is not cached.
     */
    public static Object get(String key) {
        try {
            return getInstance().cache.get(key).get();
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Deletes object from the cache.
     *
     * @param key String identifying the object.
     */
    public static void del(String key) {
        getInstance().cache.remove(key);
    }
}
