package com.mingle.twine.models;

import java.io.Serializable;

/**
 * GDPR texts to show the user (GET /v5/gdprs/configuration).
 */
public class GDPRInformation implements Serializable {
}
