package com.mingle.twine.models;

import java.io.Serializable;

/**
 * A charm received from another user (PUT /v5/charmed_by/{id}/reward and /hide).
 */
public class Charm implements Serializable {
}
