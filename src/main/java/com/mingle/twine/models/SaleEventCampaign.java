package com.mingle.twine.models;

import java.io.Serializable;

/**
 * A running sale event campaign (User.campaign).
 */
public class SaleEventCampaign implements Serializable {
}
