package com.mingle.twine.models;

import java.io.Serializable;

/**
 * The A/B test groups the user is in (User.ab_test).
 */
public class ABTest implements Serializable {
}
