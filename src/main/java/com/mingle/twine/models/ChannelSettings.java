package com.mingle.twine.models;

import java.io.Serializable;

/**
 * Settings of the app's channel; filter says who may use it ("all_users", "power_account_only").
 */
public class ChannelSettings implements Serializable {
    private String filter;

    public String getFilter() {
        return filter;
    }
}
