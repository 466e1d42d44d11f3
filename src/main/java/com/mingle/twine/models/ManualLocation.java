/*
 * Holds a location as text, country code, coordinates, zip code and city, with getters only. It is
 * built in code through its Builder and passed between Android components as a Parcelable. The
 * Parcel constructor must read fields in exactly the order writeToParcel writes them, and CREATOR
 * links the two for the platform.
 */
package com.mingle.twine.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ManualLocation implements Parcelable {
    private String location;
    private String country_code;
    private double longitude;
    private double latitude;
    private String zip_code;
    private String city;

    /**
     * Reads two strings, two doubles and two strings in writeToParcel's order. Changing the order
     * on one side only would shift every later field into the wrong slot.
     */
    protected ManualLocation(Parcel in) {
        location = in.readString();
        country_code = in.readString();
        longitude = in.readDouble();
        latitude = in.readDouble();
        zip_code = in.readString();
        city = in.readString();
    }

    /**
     * Parcelable requires this so the platform can rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Creator<ManualLocation> CREATOR = new Creator<ManualLocation>() {
        @Override
        public ManualLocation createFromParcel(Parcel in) {
            return new ManualLocation(in);
        }

        @Override
        public ManualLocation[] newArray(int size) {
            return new ManualLocation[size];
        }
    };

    public String getCity() {
        return city;
    }

    public String getCountryCode() {
        return country_code;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLocation() {
        return location;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getZipCode() {
        return zip_code;
    }

    /**
     * Copies each builder field as it stands when build is called.
     */
    private ManualLocation(Builder builder) {
        this.location = builder.location;
        this.country_code = builder.country_code;
        this.longitude = builder.longitude;
        this.latitude = builder.latitude;
        this.zip_code = builder.zip_code;
        this.city = builder.city;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(location);
        dest.writeString(country_code);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeString(zip_code);
        dest.writeString(city);
    }

    /**
     * The country code is required through the constructor. Other fields are optional and set with
     * chained with calls; unset doubles stay 0.0 and unset strings stay null.
     */
    public static final class Builder {
        private String location;
        private String country_code;
        private double longitude;
        private double latitude;
        private String zip_code;
        private String city;

        public Builder(String countryCode) {
            this.country_code = countryCode;
        }

        /**
         * Each call makes a new ManualLocation, so one builder can produce several.
         */
        public ManualLocation build() {
            return new ManualLocation(this);
        }

        public Builder withCity(String aCity) {
            this.city = aCity;
            return this;
        }

        public Builder withLatitude(double lat) {
            this.latitude = lat;
            return this;
        }

        public Builder withLocation(String aLocation) {
            this.location = aLocation;
            return this;
        }

        public Builder withLongitude(double longitude) {
            this.longitude = longitude;
            return this;
        }
    }
}
