package com.mingle.twine.utils.facebook.model;

import java.io.Serializable;

/**
 * A photo in a Facebook album.
 */
public class Photo implements Serializable {
}
