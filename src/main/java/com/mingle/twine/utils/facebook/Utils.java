package com.mingle.twine.utils.facebook;

import java.util.List;

/**
 * Facebook Graph API helpers.
 */
public class Utils {
    /**
     * One page of a Graph API list of T.
     */
    public static class DataResult<T> {
        /**
         * The field names match the Graph API's "data" and "paging" keys.
         */
        public List<T> data;
        public Paging paging;
    }

    /**
     * The paging of a Graph API list page; the last page has no next link.
     */
    public static class Paging {
        /**
         * The next page's full URL, handed back unchanged as the cursor.
         */
        private String next;

        /** The next page's full URL, or null on the last page. */
        public String getNextCursor() {
            return next;
        }
    }
}
