package com.mingle.twine.models.requests;

import java.io.Serializable;

/**
 * Body of POST /v5/photos and /v5/videos.
 */
public class Media implements Serializable {
    /**
     * Set once in the constructor. There is no getter or setter.
     */
    private String file_name;

    public Media(String fileName) {
        file_name = fileName;
    }
}
