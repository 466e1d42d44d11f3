package com.mingle.twine.models.response.charm;

import java.io.Serializable;

/**
 * Answer of GET /v5/charmed_by/charm_unviewed_count.
 */
public class CharmUnViewedCount implements Serializable {
}
