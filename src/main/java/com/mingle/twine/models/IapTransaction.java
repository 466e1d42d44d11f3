/*
 * A mutable purchase-verification body that a caller fills field by field through setters. Field
 * names keep the request's snake_case form, while the accessors use camelCase. Any field never set
 * stays null.
 */
package com.mingle.twine.models;

/**
 * A Play purchase sent for verification (POST /v5/transactions/verify).
 */
public class IapTransaction {
    private String package_name;
    private String product_id;
    private String product_token;
    private String transaction_id;
    /**
     * A free-form string; nothing here limits it to known values.
     */
    private String type;
    private String country_code;

    public String getPackageName() {
        return package_name;
    }

    /**
     * Each setter stores the value as given, null included, with no validation or trimming.
     */
    public void setPackageName(String packageName) {
        this.package_name = packageName;
    }

    public String getProductId() {
        return product_id;
    }

    public void setProductId(String productId) {
        this.product_id = productId;
    }

    public String getProductToken() {
        return product_token;
    }

    public void setProductToken(String productToken) {
        this.product_token = productToken;
    }

    public String getTransactionId() {
        return transaction_id;
    }

    public void setTransactionId(String transactionId) {
        this.transaction_id = transactionId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCountryCode() {
        return country_code;
    }

    public void setCountryCode(String countryCode) {
        this.country_code = countryCode;
    }
}
