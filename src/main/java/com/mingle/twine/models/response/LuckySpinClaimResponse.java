/*
 * Holds the next spin time as a raw string; nothing here parses or checks it.
 */
package com.mingle.twine.models.response;

/**
 * Answer of POST /v5/lucky_spin_rewards/{id}/claim.
 */
public class LuckySpinClaimResponse {
    private String next_spin_time;

    public String getNextSpinTime() {
        return next_spin_time;
    }
}
