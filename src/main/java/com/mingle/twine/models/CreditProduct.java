/*
 * Holds one purchasable package in read-only fields whose getters return them unchanged. A field
 * never set keeps Java's default: null strings, 0 coins and false for is_active.
 */
package com.mingle.twine.models;

import java.io.Serializable;

/**
 * A purchasable package of coins or power account (GET /v5/channels/{app_name}/rich_packages).
 */
public class CreditProduct implements Serializable {
    private String product_id;
    private String secondary_product_id;
    /**
     * A missing flag reads as false, so the package counts as inactive.
     */
    private boolean is_active;
    private String price;
    private int coins;
    private String label;

    public String getProductId() {
        return product_id;
    }

    public String getSecondaryProductId() {
        return secondary_product_id;
    }

    public boolean isActive() {
        return is_active;
    }

    public String getPrice() {
        return price;
    }

    public int getCoins() {
        return coins;
    }

    public String getLabel() {
        return label;
    }
}
