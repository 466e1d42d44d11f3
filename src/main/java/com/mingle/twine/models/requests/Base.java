package com.mingle.twine.models.requests;

import java.io.Serializable;

/**
 * Body of the make_primary, uploaded_photo and uploaded_video requests.
 */
public class Base implements Serializable {
}
