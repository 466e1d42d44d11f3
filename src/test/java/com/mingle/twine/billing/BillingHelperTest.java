/*
 * Builds a BillingHelper whose listener records every purchase list it reports, then pushes two
 * purchases through PlayBillingStandIn. The test expects one report and expects it to be empty.
 * Both purchases carry the same JSON. The first has an empty signature, and the second has a real
 * SHA1withRSA signature made with a freshly generated key, so both must be left out for the report
 * to be empty.
 */
package com.mingle.twine.billing;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PlayBillingStandIn;
import com.android.billingclient.api.Purchase;
import com.mingle.twine.TwineApplication;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {

    @Test
    public void leavesOutPurchasesThatAreUnsignedOrSignedByAnotherKey() throws Exception {
        // Each list is copied, so later changes to the list the helper passed in cannot alter what
        // was recorded.
        List<List<Purchase>> reported = new ArrayList<>();
        new BillingHelper(TwineApplication.getInstance(), new BillingHelper.BillingListener() {
            @Override
            public void onPurchasesChanged(int responseCode, List<Purchase> purchases) {
                reported.add(new ArrayList<>(purchases));
            }

            @Override
            public void onTokenResult(String token, BillingResult result) {
            }

            @Override
            public void onSetupFinished() {
            }

            @Override
            public void onPurchaseError(String errorMsg, BillingResult result) {
            }
        });
        // Drains the main looper, so anything the constructor posted has run before any purchase
        // arrives.
        shadowOf(getMainLooper()).idle();
        String json = "{\"orderId\":\"GPA.1\",\"productId\":\"coins_100\",\"purchaseToken\":\"token-1\"}";
        // The new 2048-bit key pair makes a signature that is well formed but comes from a key the
        // app does not hold.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(generator.generateKeyPair().getPrivate());
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        String otherKeysSignature = Base64.getEncoder().encodeToString(signer.sign());

        PlayBillingStandIn.reportPurchases(Arrays.asList(new Purchase(json, ""), new Purchase(json, otherKeysSignature)));
        // Idling again lets any callback posted to the main looper reach the listener before the
        // checks run.
        shadowOf(getMainLooper()).idle();

        // Exactly one callback arrives, and its list is empty: the purchases update still reaches
        // the listener, but both purchases were filtered out.
        assertEquals(1, reported.size());
        assertTrue(reported.get(0).isEmpty());
    }
}
