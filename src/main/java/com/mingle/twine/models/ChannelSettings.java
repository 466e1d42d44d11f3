package com.mingle.twine.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Settings of the app's channel; filter says who may use it ("all_users", "power_account_only").
 */
public class ChannelSettings implements Serializable {
    private String filter;
    /** The genders the match filters offer. */
    private ArrayList<String> genders;
    /** The distances (km) the match filters offer. */
    private ArrayList<Integer> distances;
    /** The countries the match filters offer. */
    private ArrayList<Country> countries;

    public String getFilter() {
        return filter;
    }

    public ArrayList<String> getGenders() {
        return genders;
    }

    public ArrayList<Integer> getDistances() {
        return distances;
    }

    public ArrayList<Country> getCountries() {
        return countries;
    }
}
