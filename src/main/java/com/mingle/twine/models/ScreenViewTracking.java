package com.mingle.twine.models;

import java.io.Serializable;

/**
 * Which screen views the server wants tracked for the user (User.screen_view_tracking).
 */
public class ScreenViewTracking implements Serializable {
}
