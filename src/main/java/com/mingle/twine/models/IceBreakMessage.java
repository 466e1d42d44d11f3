package com.mingle.twine.models;

import java.io.Serializable;

/**
 * A prewritten first message (GET /v5/prewritten_messages).
 */
public class IceBreakMessage implements Serializable {
}
