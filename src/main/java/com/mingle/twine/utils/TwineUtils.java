package com.mingle.twine.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Currency;
import java.util.Locale;

/**
 * Small app-wide helpers.
 */
public class TwineUtils {

    /**
     * The account id given to Play with a purchase: the SHA-256 of the app user id in hex (64
     * characters, as Play allows, and no personal data).
     */
    public static String encodeAccountId(String userId) {
        try {
            // UTF-8 is fixed, so the hash doesn't depend on the phone's default charset. A null
            // userId throws.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(userId.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Two lowercase, zero-padded hex digits per byte: 32 bytes make 64 characters.
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The country of a national currency (ISO 4217 codes start with the ISO 3166 country code,
     * e.g. USD for US); null for other currencies such as EUR.
     */
    public static String getCountryCodeFromCurrency(String currencyCode) {
        if (currencyCode == null || currencyCode.length() != 3) {
            return null;
        }
        // e.g. "usd" gives "US", which is then checked against that country's currency.
        String country = currencyCode.substring(0, 2).toUpperCase(Locale.US);
        try {
            // getInstance throws for a country code it doesn't know, and returns null for a region
            // without a currency.
            Currency currency = Currency.getInstance(new Locale("", country));
            // The round trip must return the same code, e.g. GBP gives GB, whose currency is GBP.
            // A code whose first letters are not its own country's gives null.
            return currency != null && currency.getCurrencyCode().equalsIgnoreCase(currencyCode) ? country : null;
        } catch (IllegalArgumentException notACountry) {
            return null;
        }
    }

    /** The SIM's country, else the network's, in upper case; null when neither is known. */
    public static String getCountryCodeFromTelephony(Context context) {
        if (context == null) {
            return null;
        }
        // This can be null on devices without telephony.
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null) {
            return null;
        }
        String country = telephony.getSimCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = telephony.getNetworkCountryIso();
        }
        // Telephony reports lowercase codes such as "us"; upper-casing matches them to the
        // currency-derived codes.
        return TextUtils.isEmpty(country) ? null : country.toUpperCase(Locale.US);
    }
}
