package com.mingle.twine.utils;

/**
 * Where the dialogs register themselves (a dialog restored after its activity was recreated adds
 * itself again, and every dialog removes itself when dismissed). Nothing in this project reads the
 * register, so it keeps nothing.
 */
public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public void add(Object item, boolean flag) {
    }

    public void remove(Object item) {
    }
}
