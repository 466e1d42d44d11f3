package com.mingle.twine.models.response;

import java.io.Serializable;

/**
 * Answer of the buy_unlock_fan and buy_unlock_viewed_me requests.
 */
public class UnlockExpired implements Serializable {
}
