package com.mingle.twine.models;

import java.io.Serializable;

/**
 * The user's photo settings (User.photo_setting).
 */
public class PhotoSetting implements Serializable {
}
