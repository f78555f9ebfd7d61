/*
 * Drives LoginActivity.checkFlow into its dialogs and, through buy, runs the BillingActivity it
 * starts and hands that result back by hand, since Robolectric doesn't pass results between
 * activities by itself. Whether a purchase succeeds depends only on BillingService's static paid
 * flag. The dialog checks read whatever dialog was shown last, so each one must come straight
 * after the call that shows it.
 */
package br.com.obvavio.grip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.android.vending.billing.BillingService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * LoginActivity.checkFlow() and the purchase through BillingActivity.
 */
public class PurchaseTest extends AppTest {

    /**
     * The paid flag is static, so without this reset a test that sets it would leave the next test
     * paid.
     */
    @After
    public void unpaid() {
        BillingService.setPaidForTest(false);
    }

    private static String positiveButton() {
        return ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString();
    }

    /**
     * Buys through the offer's button and hands BillingActivity's result back; returns the text
     * of the dialog that LoginActivity shows.
     */
    private static String buy(LoginActivity login) {
        // The click on an AlertDialog button is posted to the main looper, so the idle call is
        // needed before the started activity is recorded.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult billing = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(BillingActivity.class.getName(), billing.intent.getComponent().getClassName());
        assertEquals(1002, billing.requestCode);
        // The default of true means a missing checkSub extra fails this check, just as an extra
        // set to true would.
        assertFalse(billing.intent.getBooleanExtra("checkSub", true));

        // Only create is run, and BillingActivity is expected to have finished within it. Its
        // result code and intent are then read from the shadow.
        Activity billingActivity = Robolectric.buildActivity(BillingActivity.class, billing.intent).create().get();
        ShadowActivity result = shadowOf(billingActivity);
        assertTrue(billingActivity.isFinishing());
        // This delivers the result to LoginActivity as its onActivityResult would receive it, and
        // the dialog it shows in answer is the one read next.
        shadowOf(login).receiveResult(billing.intent, result.getResultCode(), result.getResultIntent());
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void withoutPromocodeCheckFlowOffersToBuyAndTheStandInAnswersUnpaid() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.checkFlow();
        assertEquals(login.getString(R.string.billing_dialog_positive), positiveButton());
        // With the flag false, the purchase answers unpaid and the error message is shown.
        assertEquals(login.getString(R.string.subscription_error), buy(login));

        // The same activity is reused; only the flag changes, which turns the answer into
        // subscription_ok.
        BillingService.setPaidForTest(true);
        login.checkFlow();
        assertEquals(login.getString(R.string.subscription_ok), buy(login));
    }

    @Test
    public void checkFlowOffersToRenewAnExpiredPromocodeAndClosesWithAValidOne() throws Exception {
        newUser("EXPIRADO01");
        // Only create is run here, and the test then checks that checkFlow keeps the activity open
        // for an expired code but finishes it once the code is valid.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).create().get();
        login.checkFlow();
        assertEquals(login.getString(R.string.billing_dialog_renew), positiveButton());
        assertFalse(login.isFinishing());

        newUser("VALIDO2026");
        login.checkFlow();
        assertTrue(login.isFinishing());
    }
}
