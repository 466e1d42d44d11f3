package com.mingle.twine.models.requests;

import java.io.Serializable;

/**
 * Body of PUT /v5/users/{user_id}/update_user_setting.
 */
public class UpdateUserSetting implements Serializable {
}
