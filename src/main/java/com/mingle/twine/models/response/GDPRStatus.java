package com.mingle.twine.models.response;

import java.io.Serializable;

/**
 * Answer of GET /v5/gdprs/status.
 */
public class GDPRStatus implements Serializable {
}
