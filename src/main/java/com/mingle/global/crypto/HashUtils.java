package com.mingle.global.crypto;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hashes for the media storage.
 */
public class HashUtils {

    /** The upload signature: HMAC-SHA256 of the access key under the secret key, as lowercase hex. */
    public static String hash(String accessKey, String secretKey) {
        // Any failure becomes an unchecked IllegalStateException, so callers need no checked
        // handling. This covers a missing HmacSHA256 provider and null keys.
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(accessKey.getBytes(StandardCharsets.UTF_8))) {
                // %02x keeps the leading zero and prints the byte unsigned: -1 gives "ff" and 10
                // gives "0a". The 32-byte MAC always gives 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
