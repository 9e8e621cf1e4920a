package com.jalrorex.sdkadvanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.jalrorex.sdkadvanced.PaymentHost.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import stubs.StandInServer;

/** Recent transactions, void, refund, completing a preauth and search, over charges made first. */
@RunWith(RobolectricTestRunner.class)
public class TransactionsTest {
    /**
     * Replaced before every test, so callbacks and invoice numbers start fresh each time.
     */
    private PaymentHost host;

    @BeforeClass
    public static void startServers() throws Exception {
        // Runs once for the class; tests that stop the server restart it in a finally block.
        StandInServer.start();
    }

    @Before
    public void newHost() {
        host = new PaymentHost();
    }

    @After
    public void releaseLibrary() {
        // Releases the library instance that this test's host obtained.
        host.sdk.releaseInstance();
    }

    private void charge(String amount, String card) throws InterruptedException {
        // A hand-entered sale with no signature or receipt screens, carried all the way back to
        // the host, so its callback is already recorded on return.
        host.finish(host.charge(false, amount, card));
    }

    /** Every saved transaction, newest first, as "type amount last4". */
    private List<String> saved() {
        // Kind 1 rows are listed first and kind 4 rows after them; a completed preauth therefore
        // shows up among the kind 1 rows and leaves kind 4.
        List<String> all = new ArrayList<>();
        for (HashMap<String, String> row : DatabaseTransactions.getInstance().getDatabaseDataForRecent(host.app, 1)) {
            all.add(row.get("for_most_recent") + " " + row.get("amount") + " " + row.get("last4digits"));
        }
        for (HashMap<String, String> row : DatabaseTransactions.getInstance().getDatabaseDataForRecent(host.app, 4)) {
            all.add(row.get("for_most_recent") + " " + row.get("amount") + " " + row.get("last4digits"));
        }
        return all;
    }

    private static String text(View screen, int id) {
        // The view with this id must be a TextView, or the cast throws.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The processing part of a void, refund or preauth completion, to its OK button. */
    private static void pressOkWhenDone(android.app.Activity screen) throws InterruptedException {
        // Waits for either outcome tag, because a void or refund can end approved or declined. The
        // view with no id that takes clicks is then pressed as the OK button.
        waitFor(() -> screen.getWindow().getDecorView().findViewWithTag("approved") != null
                || screen.getWindow().getDecorView().findViewWithTag("declined") != null);
        click(screen, View.NO_ID);
    }

    @Test
    public void recentTransactionShowsItsDetailAndEmailsItsReceipt() throws Exception {
        // The second sale is made without a receipt. Callbacks are cleared so only the recent
        // screen's callback is checked, and e-mail receipts are switched back on because
        // PaymentHost.charge turned them off.
        host.signedCharge("12.50", "4111111111111111", "john@example.com");
        charge("7.00", "5454545454545454");
        host.callbacks.clear();
        host.sdk.setEmailReceiptEnabled(true);

        host.sdk.showRecentTransactionsScreen();
        ActivityRecentVoidRefund recent = host.next(host.app, ActivityRecentVoidRefund.class);
        List<String> rows = rows(recent);
        // Row 0 is the later sale. Each row ends with a number masked to its last four digits and
        // then the amount.
        assertEquals(2, rows.size());
        assertTrue(rows.toString(), rows.get(0).startsWith("MasterCard Sale") && rows.get(0).endsWith("xxxxxxxxxxxx5454 $7.00"));
        assertTrue(rows.toString(), rows.get(1).startsWith("Visa Sale") && rows.get(1).endsWith("xxxxxxxxxxxx1111 $12.50"));

        // Row 1 is the signed sale, so its detail shows the name typed on the receipt screen and
        // the signature image at the width it was saved with.
        ActivityDetail detail = host.open(recent, 1);
        View screen = detail.getWindow().getDecorView();
        assertEquals("John Doe", text(screen, 42));
        assertEquals("Visa", text(screen, 43));
        assertEquals("$12.50", text(screen, 44));
        assertEquals("xxxxxxxxxxxx1111", text(screen, 46));
        assertEquals(450, ((android.graphics.drawable.BitmapDrawable) ((ImageView) screen.findViewById(47)).getDrawable()).getBitmap().getWidth());

        // After the sent dialog, two backs reach the host, and the most-recent-email callback
        // records Approved as its argument.
        click(detail, 71);
        click(dialog("Email sent successfully"), DialogInterface.BUTTON_POSITIVE);
        host.back(host.back(detail));
        assertEquals("[recent Approved]", host.callbacks.toString());
    }

    @Test
    public void receiptThatWasNeverUploadedCannotBeEmailed() throws Exception {
        // The server is up while the charge is approved and is stopped before OK, so the receipt
        // upload that follows fails.
        ActivityProcessing processing = host.charge(false, "8.00", "4111111111111111");
        StandInServer.stop();
        try {
            host.finish(processing);
            CountDownLatch receiptTried = new CountDownLatch(1);
            // Tasks on the serial executor run one at a time in queue order, so this countdown
            // runs only after every task queued before it has finished.
            AsyncTask.SERIAL_EXECUTOR.execute(receiptTried::countDown);
            assertTrue(receiptTried.await(20, TimeUnit.SECONDS));
        } finally {
            StandInServer.start();
        }
        host.callbacks.clear();
        host.sdk.setEmailReceiptEnabled(true);

        host.sdk.showRecentTransactionsScreen();
        ActivityRecentVoidRefund recent = host.next(host.app, ActivityRecentVoidRefund.class);
        // Row 0 is the only transaction, the one whose receipt never reached the server.
        ActivityDetail detail = host.open(recent, 0);
        click(detail, 71);
        // the process ends with the e-mail dialog up; a detail screen opened later asks nothing
        int shown = ShadowDialog.getShownDialogs().size();
        host.open(recent, 0);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // The second press on the first detail screen opens the dialog that asks for a name and an
        // address.
        click(detail, 71);
        AlertDialog askEmail = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) findAll(askEmail.getWindow().getDecorView(), EditText.class).get(0)).setText("Jane Roe");
        // turned with the dialog up: it closes with the old screen and opens on the new one as typed
        detail = host.rotate(detail);
        // The old dialog is closed, and the newest dialog now holds the name typed before the
        // turn.
        assertTrue(!askEmail.isShowing());
        askEmail = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = (EditText) findAll(askEmail.getWindow().getDecorView(), EditText.class).get(0);
        EditText email = (EditText) findAll(askEmail.getWindow().getDecorView(), EditText.class).get(1);
        assertEquals("Jane Roe", name.getText().toString());
        email.setText("jane@example.com");
        click(askEmail, DialogInterface.BUTTON_NEGATIVE);
        // Because the receipt was never uploaded, the send ends in the failure message, and that
        // message becomes the decline reason below.
        click(dialog("E-mail was unable to send. Try again."), DialogInterface.BUTTON_POSITIVE);
        host.back(host.back(detail));
        assertEquals("[declined Declined: E-mail was unable to send. Try again.]", host.callbacks.toString());
    }

    @Test
    public void voidTurnsTheSaleIntoAVoid() throws Exception {
        charge("15.00", "4111111111111111");
        host.callbacks.clear();

        // with no network the void page says so and ends declined, the sale kept
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after the offline attempt.
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        host.sdk.showVoidScreen();
        ActivityRecentVoidRefund voids = host.next(host.app, ActivityRecentVoidRefund.class);
        ActivityDetail detail = host.open(voids, 0);
        // The network is removed only after the detail screen is open, so only the void request
        // sees it missing.
        network.setActiveNetworkInfo(null);
        click(detail, 71);
        ActivityTransactionDetailPage offline = host.next(detail, ActivityTransactionDetailPage.class);
        // The network is restored before the dialog is dismissed, so the rest of the test runs
        // connected.
        network.setActiveNetworkInfo(connected);
        click(dialog("No Network Available."), DialogInterface.BUTTON_POSITIVE);
        // Three backs pass the result through detail and the list to the host activity.
        host.back(host.back(host.back(offline)));
        assertEquals("[declined Declined: No Network Available.]", host.callbacks.toString());
        // The declined void leaves the sale row unchanged.
        assertEquals("[Sale $15.00 1111]", saved().toString());
        host.callbacks.clear();

        host.sdk.showVoidScreen();
        voids = host.next(host.app, ActivityRecentVoidRefund.class);
        detail = host.open(voids, 0);
        click(detail, 71);
        ActivityTransactionDetailPage voiding = host.next(detail, ActivityTransactionDetailPage.class);
        pressOkWhenDone(voiding);
        host.back(host.back(host.back(voiding)));

        String pnRef = DatabaseTransactions.getInstance().getDatabaseDataForRecent(host.app, 1).get(0).get("pn_ref");
        assertEquals("[approved Approved Void Visa pnref=" + pnRef + "]", host.callbacks.toString());
        // The approved void turns the same row into a Void with the same amount and last four
        // digits.
        assertEquals("[Void $15.00 1111]", saved().toString());
    }

    private ActivityEditableAmount editAmount(ActivityDetail detail, String digits) {
        // Digits are entered in cents: typing 1250 gives $12.50, as fullAndPartialRefunds shows.
        click(detail, 52);
        ActivityEditableAmount editor = host.next(detail, ActivityEditableAmount.class);
        type(editor, digits);
        click(editor, 53);
        return editor;
    }

    private void refund(int row, String partialDigits) throws InterruptedException {
        host.sdk.showRefundScreen();
        ActivityRecentVoidRefund refunds = host.next(host.app, ActivityRecentVoidRefund.class);
        ActivityDetail detail = host.open(refunds, row);
        // A null partial amount refunds the whole sale. Otherwise the editor's result is passed
        // back to the detail screen before the button with id 71 is pressed.
        if (partialDigits != null) {
            host.back(editAmount(detail, partialDigits));
        }
        click(detail, 71);
        ActivityTransactionDetailPage refunding = host.next(detail, ActivityTransactionDetailPage.class);
        pressOkWhenDone(refunding);
        host.back(host.back(host.back(refunding)));
    }

    @Test
    public void fullAndPartialRefunds() throws Exception {
        charge("20.00", "4111111111111111");
        charge("30.00", "5454545454545454");
        host.callbacks.clear();

        // Row 1 is the $20.00 sale, refunded in full; row 0 is the $30.00 sale, refunded $12.50,
        // which leaves it showing $17.50 (30.00 − 12.50).
        refund(1, null);
        refund(0, "1250");
        assertEquals(2, host.callbacks.size());
        assertTrue(host.callbacks.toString(), host.callbacks.get(0).startsWith("approved Approved Refund Visa pnref="));
        assertTrue(host.callbacks.toString(), host.callbacks.get(1).startsWith("approved Approved Refund MasterCard pnref="));
        assertEquals("[Refund $12.50 5454, Refund $20.00 1111, Sale $17.50 5454]", saved().toString());
    }

    @Test
    public void refundAboveTheAmountIsRefusedOnScreen() throws Exception {
        charge("20.00", "4111111111111111");
        host.sdk.showRefundScreen();
        ActivityRecentVoidRefund refunds = host.next(host.app, ActivityRecentVoidRefund.class);
        ActivityDetail detail = host.open(refunds, 0);
        click(detail, 52);
        ActivityEditableAmount editor = host.next(detail, ActivityEditableAmount.class);
        // Typing 25, turning the screen, then typing 00 gives 2500, that is $25.00. This is above
        // the $20.00 sale, so the editor shows the refusal and stays open.
        type(editor, "25");
        editor = host.rotate(editor); // the digits typed so far stay through a turn
        type(editor, "00");
        click(editor, 53);
        assertNotNull(dialog("Cannot be greater than actual amount - $20.00"));
        assertTrue(!editor.isFinishing());
    }

    @Test
    public void voidAfterAPartialRefundIsDeclinedByTheGateway() throws Exception {
        // Refunding $5.00 leaves the $20.00 sale showing $15.00; the $9.00 sale added after it is
        // what the void list shows first.
        charge("20.00", "4111111111111111");
        refund(0, "500");
        charge("9.00", "5454545454545454");
        host.callbacks.clear();

        host.sdk.showVoidScreen();
        ActivityRecentVoidRefund voids = host.next(host.app, ActivityRecentVoidRefund.class);
        assertEquals(1, rows(voids).size());
        click(voids, 34);
        ActivitySearch search = host.next(voids, ActivitySearch.class);
        // Searching by last four 1111 reaches the partially refunded sale, the one the gateway
        // then refuses to void.
        ActivityRecentVoidRefund found = searchLast4(search, "1111");
        assertEquals(1, rows(found).size());
        ActivityDetail detail = host.open(found, 0);
        click(detail, 71);
        ActivityTransactionDetailPage voiding = host.next(detail, ActivityTransactionDetailPage.class);
        pressOkWhenDone(voiding);
        // Five backs pass the result through detail, the found list, search and the void list to
        // the host.
        host.back(host.back(host.back(host.back(host.back(voiding)))));
        assertEquals("[declined Declined: Declined : Returns Made Against Transaction]", host.callbacks.toString());
        // The refused void leaves all three rows as they were.
        assertEquals("[Sale $9.00 5454, Refund $5.00 1111, Sale $15.00 1111]", saved().toString());
    }

    private ActivityRecentVoidRefund searchLast4(ActivitySearch search, String last4) {
        // The button with id 58 opens the digit editor for the last four, and 65 runs the search
        // and opens a new list screen.
        click(search, 58);
        ActivityEditableAmount digits = host.next(search, ActivityEditableAmount.class);
        type(digits, last4);
        click(digits, 53);
        host.back(digits);
        click(search, 65);
        return host.next(search, ActivityRecentVoidRefund.class);
    }

    @Test
    public void completingAPreauthMakesItASale() throws Exception {
        host.finish(host.charge(true, "40.00", "4111111111111111"));
        String extraData = extraData();
        assertNotNull(extraData);
        host.callbacks.clear();

        // Completing the $40.00 preauth for 3500 gives $35.00. The row moves to kind 1 as a Sale,
        // its extra data is kept, and the callback type stays Auth.
        completePreauth("3500");

        String pnRef = DatabaseTransactions.getInstance().getDatabaseDataForRecent(host.app, 1).get(0).get("pn_ref");
        assertEquals("[approved Approved Auth Visa pnref=" + pnRef + "]", host.callbacks.toString());
        assertEquals("[Sale $35.00 1111]", saved().toString());
        assertEquals(extraData, extraData());
    }

    /** Completes the one current preauth for the amount typed as these digits. */
    private void completePreauth(String digits) throws InterruptedException {
        host.sdk.showCurrentPreauthScreen();
        ActivityRecentVoidRefund auths = host.next(host.app, ActivityRecentVoidRefund.class);
        assertEquals(1, rows(auths).size());
        ActivityDetail detail = host.open(auths, 0);
        host.back(editAmount(detail, digits));
        click(detail, 71);
        ActivityTransactionAuth completing = host.next(detail, ActivityTransactionAuth.class);
        pressOkWhenDone(completing);
        host.back(host.back(host.back(completing)));
    }

    /** The extra data stored with the newest transaction. */
    private String extraData() {
        // Opens the database file by name and version, reads rows in descending
        // transaction_unique_id order, and returns the first row's column, closing both cursor and
        // database.
        SQLiteDatabase db = new Database(host.app, "transactionsdata.db", null, 1).getReadableDatabase();
        try (Cursor row = db.rawQuery("SELECT extra_data FROM transactionsdata ORDER BY transaction_unique_id DESC", null)) {
            row.moveToFirst();
            return row.getString(0);
        } finally {
            db.close();
        }
    }

    @Test
    public void refundsAndCompletionKeepTheirAmountsWhereCommaIsTheDecimalMark() throws Exception {
        Locale usual = Locale.getDefault();
        // Under a German default locale, where the comma is the decimal mark, amounts must still
        // come out as $5.00, $15.00 and $35.00. The finally block restores the previous locale for
        // other tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            charge("20.00", "4111111111111111");
            refund(0, "500");
            host.finish(host.charge(true, "40.00", "5454545454545454"));
            completePreauth("3500");
        } finally {
            Locale.setDefault(usual);
        }
        assertEquals("[Sale $35.00 5454, Refund $5.00 1111, Sale $15.00 1111]", saved().toString());
    }

    @Test
    public void searchFindsJustTheMatchingTransactions() throws Exception {
        charge("10.00", "4111111111111111");
        charge("25.00", "5454545454545454");
        charge("40.00", "4012888888881881");
        // Index 2 is the oldest of the three, the $10.00 sale; its auth code drives the last
        // search.
        HashMap<String, String> first = DatabaseTransactions.getInstance().getDatabaseDataForRecent(host.app, 1).get(2);
        String authCode = DatabaseTransactions.getInstance().getAuthCode(host.app, Integer.parseInt(first.get("transaction_unique_id")));

        host.sdk.showVoidScreen();
        ActivityRecentVoidRefund voids = host.next(host.app, ActivityRecentVoidRefund.class);
        assertEquals(3, rows(voids).size());

        // date range from today, amount of at least $15.00, Visa
        click(voids, 34);
        ActivitySearch search = host.next(voids, ActivitySearch.class);
        // The date range is set through a range screen and a date picker set to today; each
        // screen's result is passed back before the next step.
        click(search, 54);
        ActivitySelectRange dates = host.next(search, ActivitySelectRange.class);
        click(dates, 66);
        ActivityDatePicker picker = host.next(dates, ActivityDatePicker.class);
        Calendar today = Calendar.getInstance();
        ((DatePicker) find(picker.getWindow().getDecorView(), DatePicker.class))
                .updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        click(picker, 53);
        host.back(picker);
        click(dates, 33);
        host.back(dates);
        click(search, 55);
        ActivitySelectRange amounts = host.next(search, ActivitySelectRange.class);
        click(amounts, 66);
        ActivityEditableAmount least = host.next(amounts, ActivityEditableAmount.class);
        // 1500 is read as cents, giving the $15.00 minimum shown later as at least $15.00.
        type(least, "1500");
        click(least, 53);
        host.back(least);
        click(amounts, 33);
        host.back(amounts);
        click(search, 57);
        ActivityCardTypePicker types = host.next(search, ActivityCardTypePicker.class);
        // The card type picked here is the one view 62 must show after the turn.
        click(types, 75);
        click(types, 33);
        host.back(types);
        // turned, the picker opens again with the card types chosen before
        search = host.rotate(search);
        click(search, 57);
        ActivityCardTypePicker again = host.next(search, ActivityCardTypePicker.class);
        click(again, 33);
        host.back(again);
        assertEquals("Visa", text(search.getWindow().getDecorView(), 62));
        assertEquals("at least $15.00", text(search.getWindow().getDecorView(), 60));
        click(search, 65);
        List<String> rows = rows(host.next(search, ActivityRecentVoidRefund.class));
        // Only the $40.00 sale on the card ending 1881 meets all three criteria: $10.00 is below
        // the minimum and the $25.00 sale has the other card type.
        assertEquals(1, rows.size());
        assertTrue(rows.toString(), rows.get(0).contains("1881") && rows.get(0).contains("$40.00"));

        // last 4 digits
        click(voids, 34);
        // A fresh search screen from the void list, where the last four 5454 match only the $25.00
        // sale.
        List<String> byCard = rows(searchLast4(host.next(voids, ActivitySearch.class), "5454"));
        assertEquals(1, byCard.size());
        assertTrue(byCard.toString(), byCard.get(0).contains("$25.00"));

        // authorization number
        click(voids, 34);
        ActivitySearch byAuth = host.next(voids, ActivitySearch.class);
        click(byAuth, 56);
        ActivityEditableAmount auth = host.next(byAuth, ActivityEditableAmount.class);
        ((EditText) auth.findViewById(70)).setText(authCode);
        click(auth, 53);
        host.back(auth);
        click(byAuth, 65);
        List<String> byAuthCode = rows(host.next(byAuth, ActivityRecentVoidRefund.class));
        assertEquals(1, byAuthCode.size());
        // Only the oldest sale, at $10.00, carries that auth code.
        assertTrue(byAuthCode.toString(), byAuthCode.get(0).contains("$10.00"));
    }
}
