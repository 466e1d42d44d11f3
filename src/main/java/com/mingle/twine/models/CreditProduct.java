package com.mingle.twine.models;

import java.io.Serializable;

/**
 * A purchasable package of coins or power account (GET /v5/channels/{app_name}/rich_packages).
 */
public class CreditProduct implements Serializable {
}
