/*
 * Stand-in for the app store's billing service, which can't be had here. It answers unpaid: no
 * purchase goes through. Only a test's own call to setPaidForTest makes it answer paid.
 */
package com.android.vending.billing;

import android.content.Context;

public final class BillingService {

    private static boolean paid;

    private BillingService() {
    }

    /**
     * Asks for the subscription; true when it is paid.
     */
    public static boolean purchase(Context context) {
        // Returns the static flag and asks no store, unlike real billing.
        return paid;
    }

    public static void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
    }
}
