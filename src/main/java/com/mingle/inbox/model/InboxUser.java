package com.mingle.inbox.model;

import java.io.Serializable;

/**
 * A user of the chat inbox.
 */
public class InboxUser implements Serializable {
}
