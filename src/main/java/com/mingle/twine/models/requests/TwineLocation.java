/*
 * A mutable location body that a caller fills through setters. The constructor keeps nothing from
 * the Context it takes, so every field starts at its default and only set fields hold values.
 */
package com.mingle.twine.models.requests;

import android.content.Context;

import java.io.Serializable;

/**
 * The user's location (body of PUT /v5/users/{user_id}/update_location).
 */
public class TwineLocation implements Serializable {
    /**
     * city, state and zip_code have setters but no getters in this class.
     */
    private String city;
    private String state;
    private String zip_code;
    private String country_code;
    /**
     * Latitude and longitude default to 0.0, so an unset pair reads as the point 0,0 and not as
     * missing.
     */
    private double latitude;
    private double longitude;
    private String location_name;

    public TwineLocation(Context context) {
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZipCode(String zip_code) {
        this.zip_code = zip_code;
    }

    public String getCountryCode() {
        return country_code;
    }

    public void setCountryCode(String country_code) {
        this.country_code = country_code;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getLocationName() {
        return location_name;
    }

    public void setLocationName(String location_name) {
        this.location_name = location_name;
    }
}
