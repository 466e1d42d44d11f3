package com.mingle.twine.models;

import java.io.Serializable;
import java.util.List;

/**
 * Settings of the app's channel; filter says who may use it ("all_users", "power_account_only").
 * The lists are the values a user may pick for each profile and search setting.
 */
public class ChannelSettings implements Serializable {
    private String filter;
    /**
     * Unlike getSpendCreditRules, the list getters add no default. They can return null and hand
     * out the held list itself.
     */
    private List<String> genders;
    private List<AvailableItem> religions;
    private List<AvailableItem> religion_seriousness;
    private List<String> looking_for_genders;
    private List<Integer> distances;
    private List<String> countries;
    private List<AvailableItem> ethnicities;
    private SpendCreditRules spend_credit_rules;

    public String getFilter() {
        return filter;
    }

    public List<String> getGenders() {
        return genders;
    }

    public List<AvailableItem> getReligions() {
        return religions;
    }

    public List<AvailableItem> getReligionSeriousness() {
        return religion_seriousness;
    }

    public List<String> getLookingForGenders() {
        return looking_for_genders;
    }

    public List<Integer> getDistances() {
        return distances;
    }

    public List<String> getCountries() {
        return countries;
    }

    public List<AvailableItem> getEthnicities() {
        return ethnicities;
    }

    /** The channel's spending rules; none given means no minimum. */
    public SpendCreditRules getSpendCreditRules() {
        // A fresh SpendCreditRules has min_credits 0, so callers need no null check. Each call
        // without rules builds a new object.
        return spend_credit_rules != null ? spend_credit_rules : new SpendCreditRules();
    }
}
