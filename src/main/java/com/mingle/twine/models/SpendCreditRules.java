package com.mingle.twine.models;

import java.io.Serializable;

/**
 * What spending credits takes on the channel: paid actions such as saying hi need at least
 * min_credits.
 */
public class SpendCreditRules implements Serializable {
    /**
     * Reads 0 when absent, which is the no-minimum default ChannelSettings relies on.
     */
    private int min_credits;

    public int getMinCredits() {
        return min_credits;
    }
}
