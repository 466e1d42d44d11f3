/*
 * Copies the fields of a purchase into a request body and sends it to the server for verification.
 * The request runs on the IO scheduler, and its outcome is only logged: a success line naming the
 * transaction id, or the exception on failure.
 */
package com.mingle.twine.net.jobs;

import android.util.Log;

import com.mingle.global.tokenhash.ErrorLogger;
import com.mingle.twine.data.ApiRepository;
import com.mingle.twine.models.IapTransaction;
import com.mingle.twine.utils.rx.BackgroundScheduler;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a Play purchase to the server for verification, in the background.
 */
public class IapProcessJob {

    public static void schedule(IapTransaction transaction) {
        // The map keys become the JSON field names of the request, so renaming one changes what
        // the server receives.
        Map<String, Object> body = new HashMap<>();
        body.put("package_name", transaction.getPackageName());
        body.put("product_id", transaction.getProductId());
        body.put("product_token", transaction.getProductToken());
        body.put("transaction_id", transaction.getTransactionId());
        body.put("type", transaction.getType());
        body.put("country_code", transaction.getCountryCode());
        // A failed verification is logged and then dropped; there is no retry and nothing else is
        // told about it.
        ApiRepository.getInstance().verifyTransaction(body)
                .subscribeOn(BackgroundScheduler.io())
                .subscribe(() -> Log.i("IapProcessJob", "Transaction verified: " + transaction.getTransactionId()),
                        ErrorLogger::logException);
    }
}
