package com.mingle.twine.models.response.charm;

import java.io.Serializable;

/**
 * Answer of GET /v5/charmed_by/history.
 */
public class CharmsResponse implements Serializable {
}
