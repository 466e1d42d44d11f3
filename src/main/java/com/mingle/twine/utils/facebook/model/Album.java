package com.mingle.twine.utils.facebook.model;

import java.io.Serializable;

/**
 * A Facebook photo album.
 */
public class Album implements Serializable {
}
