package com.mingle.twine.models.response;

import java.io.Serializable;

/**
 * Answer of GET /v5/lucky_spin_settings.
 */
public class LuckySpinSettings implements Serializable {
}
