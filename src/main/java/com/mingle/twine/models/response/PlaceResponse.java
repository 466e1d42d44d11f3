package com.mingle.twine.models.response;

import java.io.Serializable;

/**
 * Answer of GET /v5/cities.
 */
public class PlaceResponse implements Serializable {
}
