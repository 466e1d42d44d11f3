/*
 * Signs a purchase JSON with a fresh RSA key, then calls PurchaseVerifier.verifyPurchase with
 * different inputs. It accepts only the matching Base64 public key together with the unchanged
 * data and the real signature. It refuses changed data, another key, empty data and an empty
 * signature.
 */
package com.mingle.twine.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseVerifierTest {

    /**
     * Each call generates a new 2048-bit pair, so two calls give keys that cannot verify each
     * other's signatures.
     */
    private static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    @Test
    public void acceptsOnlyTheKeysSignatureOfTheData() throws Exception {
        KeyPair keys = keyPair();
        String data = "{\"orderId\":\"GPA.1\",\"productId\":\"coins_100\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.getEncoder().encodeToString(signer.sign());
        // getEncoded gives the encoded public key bytes, and verifyPurchase is shown to accept
        // them once they are Base64 encoded.
        String publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        String otherKey = Base64.getEncoder().encodeToString(keyPair().getPublic().getEncoded());

        assertTrue(PurchaseVerifier.verifyPurchase(publicKey, data, signature));
        // Replacing 100 with 900 changes the signed bytes, so the same signature must no longer
        // verify.
        assertFalse(PurchaseVerifier.verifyPurchase(publicKey, data.replace("100", "900"), signature));
        assertFalse(PurchaseVerifier.verifyPurchase(otherKey, data, signature));
        assertFalse(PurchaseVerifier.verifyPurchase(publicKey, "", signature));
        assertFalse(PurchaseVerifier.verifyPurchase(publicKey, data, ""));
    }
}
