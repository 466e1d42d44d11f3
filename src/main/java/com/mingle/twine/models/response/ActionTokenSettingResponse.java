/*
 * Wraps the list of action token settings. The getter returns the held list as is, or null if it
 * was never set.
 */
package com.mingle.twine.models.response;

import com.mingle.global.model.ActionTokenSetting;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of GET action_token_settings.
 */
public class ActionTokenSettingResponse implements Serializable {
    private List<ActionTokenSetting> actionTokenSettings;

    public List<ActionTokenSetting> getActionTokenSettings() {
        return actionTokenSettings;
    }
}
