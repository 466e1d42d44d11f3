package com.mingle.twine.models;

import java.io.Serializable;

/**
 * Onboarding content (GET /v5/onboarding).
 */
public class OnBoarding implements Serializable {
}
