package com.mingle.twine.utils;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the dialogs that are showing, each with the flag its caller gives (a dialog restored after
 * its activity was recreated adds itself again, and every dialog removes itself when dismissed).
 */
public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();
    /**
     * Weak keys: an entry drops out on its own once its item is no longer referenced elsewhere,
     * even if remove is never called.
     */
    private final Map<Object, Boolean> entries = new WeakHashMap<>();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized because WeakHashMap isn't thread-safe; adding the same item again replaces its
     * flag.
     */
    public synchronized void add(Object item, boolean flag) {
        entries.put(item, flag);
    }

    public synchronized void remove(Object item) {
        entries.remove(item);
    }
}
