/*
 * Robolectric tests drive Home, Payment and RenewalPay through their real views while a fresh
 * BISkinStub runs on a local port. The JVM's HTTP proxy points at that stub, so the app's network
 * calls reach it. Tests check what each screen shows, which activity starts next, and the account
 * balances the stub keeps. Responses come back off the main thread, so the helpers poll. They idle
 * the main looper until the expected number of loading dialogs have closed or an expected dialog
 * appears.
 */
package com.elronor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import biskin.BISkinStub;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elronor.activity.Home;
import com.elronor.activity.Payment;
import com.elronor.activity.RenewalPay;
import com.elronor.common.LoadingDialog;
import com.elronor.data.Session;

import java.math.BigDecimal;
import java.nio.file.Paths;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private BISkinStub stub;

    @Before
    public void startStub() throws Exception {
        // A new stub per test reloads balances from the file, so a debit booked by one test never
        // carries into the next.
        stub = new BISkinStub(Paths.get("stubs/biskin.txt"));
        // With the proxy set, plain HTTP requests go to the stub whatever host the app names. The
        // proxy must be set before the screen under test sends anything.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.port()));
    }

    @After
    public void stopStub() {
        stub.stop();
    }

    @Test
    public void homeHandsMemberCodeToSessionAndOpensPayment() {
        Home home = Robolectric.setupActivity(Home.class);
        ((TextView) home.findViewById(R.id.et_member_code)).setText("M100");
        home.findViewById(R.id.btn_next).performClick();
        assertEquals("M100", Session.getInstance().userId);
        assertEquals(Payment.class.getName(), next(home).getComponent().getClassName());
    }

    @Test
    public void paymentOpensRenewalPayWithPolicyNo() {
        Payment payment = Robolectric.setupActivity(Payment.class);
        ((TextView) payment.findViewById(R.id.et_policyNo)).setText("P1001");
        payment.findViewById(R.id.btn_next).performClick();
        Intent started = next(payment);
        assertEquals(RenewalPay.class.getName(), started.getComponent().getClassName());
        assertEquals("P1001", started.getStringExtra("Policyno"));
    }

    @Test
    public void datePickerFillsDateAndImageOpensPayment() {
        // The last argument is how many loading dialogs must finish before the screen counts as
        // loaded.
        RenewalPay screen = open("M100", "P1001", 2);
        screen.dateText.performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months start at zero, so 11 is December and the field should read 05/12/2026.
        picker.updateDate(2026, 11, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("05/12/2026", screen.dateText.getText().toString());
        screen.renewalImage.performClick();
        assertEquals(Payment.class.getName(), next(screen).getComponent().getClassName());
    }

    @Test
    public void openingPolicyFillsScreenAndAccounts() {
        RenewalPay screen = open("M100", "P1001", 2);
        assertEquals("B01 Main Branch M100 P1001 Life Secure 1250.0", screen.branchCodeText.getText() + " "
                + screen.branchNameText.getText() + " " + screen.memberCodeText.getText() + " "
                + screen.policyNoText.getText() + " " + screen.appNameText.getText() + " " + screen.amountText.getText());
        assertEquals(2, screen.sbAccountSpinner.getCount());
        screen.sbAccountSpinner.setSelection(screen.accountNos.indexOf("SB1002"));
        idle();
        assertEquals("800.00", screen.sbBalanceText.getText().toString());
        assertEquals(2, open("M100", "P3001", 4).sbAccountSpinner.getCount());
    }

    @Test
    public void payingBooksRenewalAndOkOpensHome() {
        RenewalPay screen = open("M100", "P1001", 2);
        String account = screen.sbAccountSpinner.getSelectedItem().toString();
        // The balance is read before paying so that the later assertion measures exactly the
        // 1250.00 debit.
        BigDecimal before = stub.balance(account);
        screen.dateText.setText("05/12/2026");
        screen.payButton.performClick();
        // The result alert appears only after the asynchronous insert call returns, so the test
        // polls for it rather than idling once.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        SweetAlertDialog alert = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Renewal Successful", alert.getContentText());
        assertEquals(before.subtract(new BigDecimal("1250.00")), stub.balance(account));
        alert.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        assertEquals(Home.class.getName(), next(screen).getComponent().getClassName());
    }

    @Test
    public void payingWithoutDateIsRefused() {
        RenewalPay screen = open("M100", "P1001", 2);
        screen.payButton.performClick();
        // Two loaders come from opening the screen; a third must finish after the pay press before
        // the alert is checked.
        waitFor(() -> loadersDone(3));
        assertEquals("Renewal Failed", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        // SB1001 keeps its full balance, showing the refused renewal booked nothing.
        assertEquals(new BigDecimal("5000.00"), stub.balance("SB1001"));
    }

    @Test
    public void memberWithNoAccountsGetsNone() {
        RenewalPay screen = open("M200", "P2001", 2);
        // A member with no accounts leaves the spinner with no adapter at all, not an empty one.
        assertNull(screen.sbAccountSpinner.getAdapter());
    }

    @Test
    public void unreachableServiceDismissesLoader() {
        // Stopping the stub first makes every request fail; the screen must close its one loader,
        // stay open and start nothing.
        stub.stop();
        RenewalPay screen = open("M100", "P1001", 1);
        assertFalse(screen.isFinishing());
        assertNull(next(screen));
    }

    /** Opens RenewalPay as Payment does, for the member Home signed in, and waits for its loads. */
    private static RenewalPay open(String memberCode, String policyNo, int loads) {
        // Sets the member as Home would before building the screen with the extra that Payment
        // sends.
        Session.getInstance().userId = memberCode;
        RenewalPay screen = Robolectric.buildActivity(RenewalPay.class,
                new Intent().putExtra("Policyno", policyNo)).setup().get();
        waitFor(() -> loadersDone(loads));
        return screen;
    }

    /** True once n loading dialogs were shown and none still shows. */
    private static boolean loadersDone(int n) {
        // Counts only LoadingDialogs that were shown and are hidden again. The count must equal n
        // exactly, so extra loaders also keep this false.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof LoadingDialog)
                .filter(d -> !d.isShowing()).count() == n;
    }

    private static void waitFor(BooleanSupplier done) {
        // Up to 1000 rounds with a 20 ms pause each, about 20 seconds in all. Each round first
        // runs the tasks queued on the main looper.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle();
            LockSupport.parkNanos(20_000_000);
        }
        // This fails the test if the condition is still false when the rounds run out.
        assertTrue(done.getAsBoolean());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(Activity activity) {
        // This takes the next recorded start intent off the queue, or gives null if nothing was
        // started.
        return shadowOf(activity).getNextStartedActivity();
    }
}
