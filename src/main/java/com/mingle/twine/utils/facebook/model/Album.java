/*
 * Holds the id and name that fetchAlbums asks the Graph API for, with getters only.
 */
package com.mingle.twine.utils.facebook.model;

/**
 * A Facebook photo album.
 */
public class Album {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
