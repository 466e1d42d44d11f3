/*
 * Wraps a Play Billing client that connects on construction and reports everything through one
 * BillingListener. Most public operations go through runWhenConnected, which runs the work at once
 * while serviceConnected is true or else starts a new connection and runs it after a successful
 * setup. Purchases from purchase flows and from inventory queries are checked against an embedded
 * public key, and only those that pass are added to the shared purchases list given to the
 * listener. Consumption and acknowledgement results come back to the listener as token results.
 */
package com.mingle.twine.billing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingHelper implements PurchasesUpdatedListener {

	/**
	 * The same list object is handed to the listener, so later changes to it show through there; a
	 * full query clears it first, while flow updates only append.
	 */
	private final List<Purchase> purchases = new ArrayList<>();
	private BillingClient billingClient;
	/**
	 * Becomes true only on an OK setup result and false on disconnect; it decides whether
	 * runWhenConnected reconnects.
	 */
	private boolean serviceConnected;
	/**
	 * Created on first use; tokens are never removed, so each token is sent for consumption at
	 * most once per helper.
	 */
	private Set<String> consumingTokens;
	private BillingListener listener;

	public BillingHelper(Application application, BillingListener listener) {
		Log.d("BillingManager", "Creating Billing client.");
		this.listener = listener;
		billingClient = BillingClient.newBuilder(application.getApplicationContext())
				.enablePendingPurchases()
				.setListener(this)
				.build();

		Log.d("BillingManager", "Starting setup.");
		// Start setup. This is asynchronous and the specified listener will be called
		// once setup completes.
		// It also starts to report all the new purchases through onPurchasesUpdated() callback.
		startConnection(this::notifySetupFinished);
	}

	public void setListener(BillingListener listener) {
		this.listener = listener;
	}

	/**
	 * Handle a callback that purchases were updated from the Billing library
	 */
	@Override
	public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
		// Every non-null purchase goes through the signature check, and the listener then gets the
		// whole accumulated list, not only the new purchases.
		if (result != null && result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			if (purchases != null) {
				for (Purchase purchase : purchases) {
					if (purchase != null) {
						addVerifiedPurchase(purchase);
					}
				}
			}
			if (listener != null) {
				listener.onPurchasesChanged(result.getResponseCode(), this.purchases);
			}
		} else if (result != null && result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
			Log.i("BillingManager", "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
			notifyPurchaseError(result);
		} else if (result != null) {
			Log.w("BillingManager", "onPurchasesUpdated() got unknown resultCode: " + result.getResponseCode());
			notifyPurchaseError(result);
		}
	}

	/**
	 * Query purchases across various use cases and deliver the result in a formalized way through
	 * a listener
	 */
	public void queryPurchasesAsync() {
		// When already connected, the query runs within this call; otherwise it runs after a new
		// connection succeeds.
		runWhenConnected(this::queryPurchases2);
	}

	public void loadSkuDetails(final String skuType, final List<String> skuList, final SkuDetailsResponseListener listener) {
		// querySkuDetails takes the list before the type, which is the reverse of this method's
		// order.
		runWhenConnected(() -> querySkuDetails(skuList, skuType, listener));
	}

	public interface BillingListener {
		/**
		 * @param responseCode response code from Google Play Billing
		 * @param purchases    list of verified purchases
		 */
		void onPurchasesChanged(int responseCode, List<Purchase> purchases);

		void onTokenResult(String token, BillingResult result);

		void onSetupFinished();

		/** A purchase flow that ended without a purchase (cancelled or failed). */
		void onPurchaseError(String errorMsg, BillingResult result);
	}

	/**
	 * Start a connection to Play Billing and call the listener when the setup is completed.
	 */
	public void startConnection(final Runnable onConnected) {
		// Each call registers a new state listener and connection attempt; on any response other
		// than OK the runnable is not run and nothing is reported.
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			@SuppressLint("WrongConstant")
			public void onBillingSetupFinished(BillingResult result) {
				if (result == null) {
					return;
				}
				Log.d("BillingManager", "Setup finished. Response code: " + result.getResponseCode());
				if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					serviceConnected = true;
					if (onConnected != null) {
						onConnected.run();
					}
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
				// After a disconnect, the next operation that goes through runWhenConnected starts
				// a new connection.
				serviceConnected = false;
			}
		});
	}

	public boolean isConnected() {
		return serviceConnected;
	}

	public void launchBillingFlow(Activity activity, SkuDetails skuDetails, String obfuscatedProfileId) {
		// The purchase result does not come back here; it comes later through onPurchasesUpdated,
		// since this object is the client's purchases listener.
		runWhenConnected(() -> launchPurchaseFlow(skuDetails, obfuscatedProfileId, activity));
	}

	public void consumePurchase(String token) {
		// The first call only creates the set and so skips the duplicate check, which is harmless
		// because the set is empty.
		if (consumingTokens == null) {
			consumingTokens = new HashSet<>();
		} else if (consumingTokens.contains(token)) {
			Log.i("BillingManager", "Token was already scheduled to be consumed - skipping...");
			return;
		}
		// The token is marked before the connection is known to work, so if the connection fails,
		// later calls with it are still skipped.
		consumingTokens.add(token);

		// The consume result goes to onTokenResult together with its BillingResult.
		ConsumeResponseListener listener = (result, purchaseToken) -> BillingHelper.this.notifyConsumed(result, purchaseToken);

		runWhenConnected(() -> consumeAsync(token, listener));
	}

	public void acknowledgePurchase(String token) {
		// The call is made directly, not through runWhenConnected, and is skipped for a null token
		// or after destroy has cleared the client.
		if (token != null && billingClient != null) {
			// notifyAck reports the token with a null result whatever the acknowledgement
			// returned.
			billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build(), result -> notifyAck(token, result));
		}
	}

	public void destroy() {
		Log.d("BillingManager", "Destroying the manager.");

		// The client is ended and cleared only when it is ready; once it is null, the private
		// helpers that check for null do nothing.
		if (billingClient != null && billingClient.isReady()) {
			billingClient.endConnection();
			billingClient = null;
		}
	}

	public boolean areSubscriptionsSupported2() {
		BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
		if (billingResult != null && billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
			Log.w("BillingManager", "areSubscriptionsSupported() got an error response: " + billingResult.getResponseCode());
		}
		// A null result counts as not supported.
		return billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
	}

	/**
	 * Query purchases across various use cases and deliver the result in a formalized way through
	 * a listener
	 */
	private void queryPurchases2() {
		if (billingClient == null) {
			return;
		}

		// Start time for the elapsed-time logs of both queries.
		long time = System.currentTimeMillis();
		// This is the in-app purchase type, queried synchronously on the calling thread.
		Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("inapp");
		Log.i("BillingManager", "Querying purchases elapsed time: " + (System.currentTimeMillis() - time) + "ms");

		// If there are subscriptions supported, we add subscription rows as well
		if (purchasesResult == null) {
			// With no in-app result, subscriptions are not queried and the listener is not told
			// anything.
			return;
		}

		Purchase.PurchasesResult subscriptionResult = null;
		if (areSubscriptionsSupported2()) {
			subscriptionResult = billingClient.queryPurchases("subs");
			if (subscriptionResult != null && subscriptionResult.getPurchasesList() != null) {
				Log.i("BillingManager", "Querying purchases and subscriptions elapsed time: " + (System.currentTimeMillis() - time) + "ms");

				// Subscriptions are appended to the in-app list, so one processing call covers
				// both; e.g. 2 in-app and 1 subscription purchase give a list of 3.
				if (subscriptionResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchasesResult.getPurchasesList() != null) {
					((List) purchasesResult.getPurchasesList()).addAll(subscriptionResult.getPurchasesList());
				} else {
					Log.e("BillingManager", "Got an error response trying to query subscription purchases");
				}
			}
		} else if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			Log.i("BillingManager", "Skipped subscription purchases query since they are not supported");
		} else {
			Log.w("BillingManager", "queryPurchases() got an error response code: " + purchasesResult.getResponseCode());
		}
		// The in-app result, which may now hold subscriptions too, is preferred; the subscription
		// result is used only when the in-app list is null. processPurchasesResult still needs the
		// chosen result's own code to be OK.
		if (purchasesResult.getPurchasesList() != null) {
			processPurchasesResult(purchasesResult);
		} else if (subscriptionResult != null && subscriptionResult.getPurchasesList() != null) {
			processPurchasesResult(subscriptionResult);
		}
	}

	/**
	 * Queries the details of the given SKUs of the given type.
	 */
	private void querySkuDetails(List skuList, String skuType, SkuDetailsResponseListener listener) {
		if (billingClient != null) {
			SkuDetailsParams params = SkuDetailsParams.newBuilder()
					.setSkusList(skuList)
					.setType(skuType)
					.build();
			billingClient.querySkuDetailsAsync(params, listener);
		}
	}

	private void processPurchasesResult(Purchase.PurchasesResult result) {
		if (billingClient != null && result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			Log.d("BillingManager", "Query inventory was successful.");

			// Cleared so the list mirrors this query instead of adding to earlier results; the
			// purchases are then sent through onPurchasesUpdated with a made-up OK result, so they
			// get the same check and listener path.
			purchases.clear();

			onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), result.getPurchasesList());
		} else {
			Log.w("BillingManager", "Billing client was null or result code (" + result.getResponseCode() + ") was bad - quitting");
		}
	}

	public void clearPurchases() {
		purchases.clear();
	}

	/**
	 * Reached only from the constructor's connection callback, after an OK setup.
	 */
	private void notifySetupFinished() {
		if (listener != null) {
			listener.onSetupFinished();
		}
		Log.d("BillingManager", "Setup successful. Querying inventory.");
	}

	private void launchPurchaseFlow(SkuDetails skuDetails, String profileId, Activity activity) {
		if (billingClient != null) {
			// Launch the billing flow
			BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
					.setSkuDetails(skuDetails)
					.setObfuscatedAccountId(profileId)
					.build();

			billingClient.launchBillingFlow(activity, billingFlowParams);
		}
	}

	private void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
		if (billingClient != null) {
			ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
			billingClient.consumeAsync(consumeParams, listener);
		}
	}

	private void notifyConsumed(BillingResult result, final String token) {
		if (listener != null) {
			listener.onTokenResult(token, result);
		}
	}

	private void notifyPurchaseError(BillingResult result) {
		if (listener != null) {
			listener.onPurchaseError(result.getDebugMessage(), result);
		}
	}

	private void notifyAck(final String token, BillingResult result) {
		if (listener != null) {
			listener.onTokenResult(token, null);
		}
	}

	/**
	 * Each call made while disconnected starts its own connection attempt, so several early calls
	 * mean several attempts.
	 */
	private void runWhenConnected(Runnable runnable) {
		if (serviceConnected) {
			runnable.run();
		} else {
			startConnection(runnable);
		}
	}

	/**
	 * A key that cannot be decoded raises IOException, which is logged and counted as a failed
	 * check, so the purchase is dropped.
	 */
	private boolean verifySignature(String signedData, String signature) {
		try {
			return PurchaseVerifier.verifyPurchase(
					"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjH2W0z+Zi+mzOcJTJAFdzL3AbbjqkmKKbHl+relc5GsYlibKeccKP7sS4nT6j7QOF0trqz9Zm/d8XaMaEIaX8D92MU/x+Y/Al6ML0HI5jV4UAGVAlIp2TbEky0d8bzfvRqs/P74F29aw8l6HN5fq7XaZw2lz4VDor1ZUPixHDbvyufT2GnO66HAAnsTxl7NfkBxNWmMVie8OBl02LtKT8uF9YzaDlXSaJ79cdYLP2DVij1zOF6ocyizimpq9EEhSwo7OOTxHv/Slio5MUbJyiH26LtzS3VmnUoCIO79qqw03Smwx73kkn+x07toKQodw9aLwW2rydUcJghIhosjo0wIDAQAB",
					signedData,
					signature);
		} catch (IOException e) {
			Log.e("BillingManager", "Got an exception trying to validate a purchase: " + e);
			return false;
		}
	}

	private void addVerifiedPurchase(Purchase purchase) {
		// The signature must match the purchase's original JSON; purchases that fail are logged
		// and never reach the listener.
		if (!verifySignature(purchase.getOriginalJson(), purchase.getSignature())) {
			Log.i("BillingManager", "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
			return;
		}

		Log.d("BillingManager", "Got a verified purchase: " + purchase);

		purchases.add(purchase);
	}
}
