package com.mingle.twine.utils.facebook;

import java.io.Serializable;

/**
 * Facebook Graph API helpers.
 */
public class Utils {
    /**
     * One page of a Graph API list of T.
     */
    public static class DataResult<T> implements Serializable {
    }
}
