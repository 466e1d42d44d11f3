package com.mingle.twine.models.response;

import java.io.Serializable;

/**
 * Answer of GET /v5/whos_online.
 */
public class WhoOnlineResponse implements Serializable {
}
