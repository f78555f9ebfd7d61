/*
 * Runs a purchase through BillingService as soon as the activity is created, then closes at once
 * and hands the caller the outcome in its result, without ever setting a layout of its own.
 */
package br.com.obvavio.grip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.BillingService;

/**
 * Asks the billing service for the subscription and returns whether it failed in the "error"
 * extra. The callers send "checkSub" false: a purchase, not only a check.
 */
public class BillingActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean paid = BillingService.purchase(this);
        // The result code is always RESULT_OK whatever the outcome, so callers must read the
        // boolean "error" extra, which is true exactly when purchase returned false.
        setResult(RESULT_OK, new Intent().putExtra("error", !paid));
        finish();
    }
}
