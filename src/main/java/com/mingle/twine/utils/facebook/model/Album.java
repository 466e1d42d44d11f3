package com.mingle.twine.utils.facebook.model;

import java.io.Serializable;

/**
 * A Facebook photo album.
 */
public class Album implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
