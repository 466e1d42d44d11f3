package com.mingle.twine.models;

import java.io.Serializable;

/**
 * A charm received from another user (PUT /v5/charmed_by/{id}/reward and /hide). On the phone its
 * status tells whether it has been received (stored) and viewed; a charm as pushed has none yet.
 */
public class Charm implements Serializable {
    public static final int STATUS_RECEIVED = 1;
    public static final int STATUS_VIEWED = 2;
    private int id;
    /**
     * Starts at 0, which matches neither constant, so a fresh charm reads as neither received nor
     * viewed.
     */
    private int status;

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
