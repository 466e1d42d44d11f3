/*
 * Serializable ad reward model; only its amount has a getter.
 */
package com.mingle.twine.models;

import java.io.Serializable;

public class RewardAd implements Serializable {
    public int getAmount() {
        return amount;
    }

    private int period_in_hours;

    private int amount;
}
