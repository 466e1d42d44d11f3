package com.mingle.twine.utils;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps track of the dialogs that are showing (a dialog restored after its activity was recreated
 * adds itself again, and every dialog removes itself when dismissed), each with a flag the caller
 * gives.
 */
public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();
    private final Map<Object, Boolean> entries = new WeakHashMap<>();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public synchronized void add(Object item, boolean flag) {
        entries.put(item, flag);
    }

    public synchronized void remove(Object item) {
        entries.remove(item);
    }
}
