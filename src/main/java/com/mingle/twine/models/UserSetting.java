package com.mingle.twine.models;

import java.io.Serializable;

/**
 * A user's settings (user_setting).
 */
public class UserSetting implements Serializable {
}
