package com.mingle.twine.models.response;

import java.util.List;

/**
 * Answer of GET /v5/lucky_spin_settings.
 */
public class LuckySpinSettings {
    /**
     * Null when the answer lacks image_url.
     */
    private String image_url;
    /** The wheel's slot labels, in the server's reward-index order. */
    private List<String> result_strings;

    public String getImageUrl() {
        return image_url;
    }

    /**
     * Null when the answer lacks result_strings; callers get the parsed list itself, not a copy.
     */
    public List<String> getResultStrings() {
        return result_strings;
    }
}
