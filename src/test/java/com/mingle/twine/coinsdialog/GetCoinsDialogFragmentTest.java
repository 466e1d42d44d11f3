/*
 * Signs in as user 1 against the StandIn server and opens GetCoinsDialogFragment for the say-hi
 * cause. It checks three paths. The first is the coin package rows, priced by the billing client,
 * where a tap launches a billing flow tied to the encoded account id. The second is a reported
 * purchase whose signature fails, which neither closes the popup nor adds server transactions. The
 * third is the watch-ad button, which uses up the loaded rewarded video and closes the dialog.
 */
package com.mingle.twine.coinsdialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.PlayBillingStandIn;
import com.android.billingclient.api.Purchase;
import com.innovate.BlackPeopleMingle.R;
import com.mingle.twine.StandIn;
import com.mingle.twine.activities.GetCoinsActivity;
import com.mingle.twine.activities.MainActivity;
import com.mingle.twine.models.FlurryEvent;
import com.mingle.twine.utils.TwineUtils;

import java.util.Collections;
import java.util.List;

import android.view.ViewGroup;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GetCoinsDialogFragmentTest {
    private StandInServer server;
    private GetCoinsDialogFragment dialog;

    /**
     * StandIn.server() is called once before the first test; setUp calls it again to keep the
     * returned reference for its assertions.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.server();
    }

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        // Signing in before the activity is built means MainActivity and the dialog are created
        // with user 1 already signed in.
        StandIn.signIn(1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the work MainActivity posted during setup finish before the dialog is shown.
        shadowOf(getMainLooper()).idle();
        dialog = GetCoinsDialogFragment.newInstance(FlurryEvent.CAUSE_SAY_HI);
        dialog.show(activity.getSupportFragmentManager(), "get_coins");
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The rows appear only after the package list has loaded, so this waits in StandIn.await until
     * there is at least one child, then returns the container.
     */
    private ViewGroup purchaseRows() throws InterruptedException {
        ViewGroup rows = dialog.getDialog().findViewById(R.id.layoutPurchase);
        StandIn.await(() -> rows.getChildCount() > 0);
        return rows;
    }

    /**
     * A missing id makes this throw NullPointerException, and a view that is not a TextView makes
     * it throw ClassCastException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheActiveCoinPackagesOfTheCountryPricedByPlayAndATapStartsThePurchase() throws Exception {
        ViewGroup rows = purchaseRows();

        // the seed user's country (US) has two active coin packages
        assertEquals(2, rows.getChildCount());
        assertEquals("100", text(rows.getChildAt(0), R.id.tvCoins));
        // The price text is the value PlayBillingStandIn reports, not a number held in the layout.
        assertEquals(PlayBillingStandIn.PRICE, text(rows.getChildAt(0), R.id.tvPrice));
        assertEquals("+10% bonus", text(rows.getChildAt(1), R.id.tvLabel));

        rows.getChildAt(1).performClick();
        shadowOf(getMainLooper()).idle();
        List<BillingFlowParams> flows = PlayBillingStandIn.launchedFlows();
        // launchedFlows keeps every flow launched so far, so the last entry is the one this tap
        // started.
        BillingFlowParams flow = flows.get(flows.size() - 1);
        assertEquals("com.innovate.blackpeoplemingle.coins_550", flow.getSkuDetails().getSku());
        assertEquals(TwineUtils.encodeAccountId("1"), flow.getObfuscatedAccountId());
        // the stand-in's flow ends unpaid: the popup stays, waiting for a purchase
        assertTrue(dialog.getDialog().isShowing());

        // Cancel closes the popup while no purchase has arrived, and the fragment is gone once the
        // looper has run.
        dialog.getDialog().findViewById(R.id.btnCancel).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void aPurchaseWhoseSignatureDoesNotVerifyIsNeitherSentForVerificationNorClosesThePopup() throws Exception {
        purchaseRows();
        // The JSON names user 1's encoded account id and a real coin product, so the signature is
        // the only field out of line.
        String json = "{\"orderId\":\"GPA.1234\",\"packageName\":\"com.innovate.BlackPeopleMingle\","
                + "\"productId\":\"com.innovate.blackpeoplemingle.coins_100\",\"purchaseToken\":\"token-abc\","
                + "\"obfuscatedAccountId\":\"" + TwineUtils.encodeAccountId("1") + "\"}";

        PlayBillingStandIn.reportPurchases(Collections.singletonList(new Purchase(json, "c2lnbmVkIGJ5IG5vYm9keQ==")));
        shadowOf(getMainLooper()).idle();

        assertTrue(dialog.isAdded());
        // The server state has no transactions key, so no verification request reached the server.
        assertFalse(server.state().has("transactions"));
    }

    @Test
    public void watchAdShowsTheLoadedRewardedVideoAndCloses() {
        View videoAd = dialog.getDialog().findViewById(R.id.layoutVideoAd);
        assertEquals(View.VISIBLE, videoAd.getVisibility());
        assertEquals("100", text(videoAd, R.id.tvCoins));

        dialog.getDialog().findViewById(R.id.btnWatchAd).performClick();

        // The rewarded video is used up at click time, before the looper runs, so it already
        // reports as unavailable here.
        assertFalse(GetCoinsActivity.isRewardedVideoAvailable());
        shadowOf(getMainLooper()).idle();
        // The dialog closes only after the looper runs.
        assertFalse(dialog.isAdded());
    }
}
