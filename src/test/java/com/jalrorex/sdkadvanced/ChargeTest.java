package com.jalrorex.sdkadvanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.jalrorex.sdkadvanced.PaymentHost.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.CardReaderSignal;
import stubs.ReceiptsStandIn;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChargeTest {
    private PaymentHost host;

    @BeforeClass
    public static void startServers() throws Exception {
        // Runs once for the whole class, so a test that stops the server must start it again
        // before it ends.
        StandInServer.start();
    }

    @After
    public void releaseLibrary() {
        host.sdk.releaseInstance();
    }

    private List<HashMap<String, String>> saved() {
        // Rows that getDatabaseDataForRecent returns for kind 1, which these tests read as sales;
        // index 0 is the row the latest charge produced.
        return DatabaseTransactions.getInstance().getDatabaseDataForRecent(host.app, 1);
    }

    @Test
    public void manualChargeIsApprovedAndItsSignedReceiptSent() throws Exception {
        host = new PaymentHost();
        // With the plain background colour switched off, the portrait drawable set next is what
        // the signature screen's view with id 1 must show.
        host.sdk.setBackgroundColorEnabled(false);
        host.sdk.setPortraitBackgroundDrawable(new ColorDrawable(0xff224466));
        // signedCharge runs card entry, signing and the e-mailed receipt, and returns the
        // signature screen after it has finished, so its views can still be read.
        ActivitySignatureScreen signature = host.signedCharge("12.50", "4111111111111111", "john@example.com");
        assertEquals(0xff224466, ((ColorDrawable) signature.findViewById(1).getBackground()).getColor());

        HashMap<String, String> row = saved().get(0);
        // The pnref in the callback is taken from the saved row, so the callback and the database
        // must carry the same reference.
        assertEquals("[approved Approved Sale Visa pnref=" + row.get("pn_ref") + "]", host.callbacks.toString());
        assertEquals("$12.50", row.get("amount"));
        assertEquals("john@example.com", row.get("customer_email"));
        int id = Integer.parseInt(row.get("transaction_unique_id"));
        assertEquals("john@example.com", ReceiptsStandIn.sentTo(DatabaseTransactions.getInstance().getReceiptId(host.app, id)));
        byte[] signed = DatabaseTransactions.getInstance().getSignature(host.app, id);
        // Decoding the stored bytes shows they hold an image, and the asserted width ties it to
        // the signature captured on the pad.
        assertEquals(450, BitmapFactory.decodeByteArray(signed, 0, signed.length).getWidth());
    }

    @Test
    public void declinedCardEndsInDeclinedWithTheGatewaysReason() throws Exception {
        host = new PaymentHost();
        ActivityProcessing processing = host.charge(false, "20.00", "4111111111111112");
        host.finish(processing);
        // A decline reports the gateway's reason, and the empty kind 1 list shows that nothing is
        // saved for it.
        assertEquals("[declined Declined: Declined]", host.callbacks.toString());
        assertTrue(saved().isEmpty());
    }

    @Test
    public void wrongCredentialsAreShownAndReported() throws Exception {
        host = new PaymentHost();
        // With an empty password the gateway refuses the login, and that refusal text becomes the
        // decline reason.
        host.sdk.setPassword("");
        host.finish(host.charge(false, "20.00", "4111111111111111"));
        assertEquals("[declined Declined: Invalid Login Information]", host.callbacks.toString());
    }

    @Test
    public void unreachableGatewayEndsInDeclined() throws Exception {
        host = new PaymentHost();
        // The server is stopped only after the host is built, so the failure appears when the card
        // is sent; the finally block restarts it for later tests.
        StandInServer.stop();
        try {
            host.sdk.setAmount("5.00");
            host.sdk.showChargeScreen();
            ActivityCharge charge = host.next(host.app, ActivityCharge.class);
            // The connection error appears as a dialog on the processing screen; three backs then
            // pass the result through card entry and the charge screen to the host activity.
            ActivityProcessing processing = host.next(host.enterCard(charge, "4111111111111111", "1230"), ActivityProcessing.class);
            click(dialog("Unable to connect to server"), DialogInterface.BUTTON_POSITIVE);
            host.back(host.back(host.back(processing)));
        } finally {
            StandInServer.start();
        }
        assertEquals("[declined Declined: Unable to connect to server or Network not available]", host.callbacks.toString());
    }

    @Test
    public void zeroAmountIsRefusedAndCancelled() throws Exception {
        host = new PaymentHost();
        // A zero amount is refused on the charge screen itself, before any card entry; pressing OK
        // finishes the screen and the host hears a cancel.
        host.sdk.setAmount("0.00");
        host.sdk.showChargeScreen();
        ActivityCharge charge = host.next(host.app, ActivityCharge.class);
        click(dialog("Please enter a valid amount"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(charge.isFinishing());
        assertEquals("[cancelled]", host.callbacks.toString());
    }

    @Test
    public void newPreauthIsApprovedAsAuth() throws Exception {
        host = new PaymentHost();
        host.finish(host.charge(true, "40.00", "4111111111111111"));
        // A preauth is saved under kind 4 rather than kind 1, and its callback type is Auth.
        List<HashMap<String, String>> auths = DatabaseTransactions.getInstance().getDatabaseDataForRecent(host.app, 4);
        assertEquals("[approved Approved Auth Visa pnref=" + auths.get(0).get("pn_ref") + "]", host.callbacks.toString());
        assertEquals("$40.00", auths.get(0).get("amount"));
    }

    @Test
    public void swipedCardIsChargedThroughTheReader() throws Exception {
        // Storage state and the audio source are set before the host is built, so they are in
        // place when startedService builds the reader service.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CardReaderSignal reader = new CardReaderSignal();
        ShadowAudioRecord.setSource(reader);
        host = new PaymentHost();
        // Builds the service that getInstance asked to start; the finally block destroys it even
        // when an assertion fails.
        ServiceController<HeadsetService> service = host.startedService();
        try {
            host.sdk.setAmount("9.99");
            // Signature and receipt screens are off, so one OK and one back end the flow.
            host.sdk.setSignatureScreenEnabled(false);
            host.sdk.setSignatureScreenEnabledForTransactionGreaterThan25(false);
            host.sdk.setEmailReceiptEnabled(false);
            host.sdk.showChargeScreen();
            ActivityCharge charge = host.next(host.app, ActivityCharge.class);

            // The swipe is queued on the audio source first, then a plugged headset with a
            // microphone is announced. waitFor polls until the charge screen starts processing,
            // because that start happens asynchronously.
            reader.swipe("5454545454545454", "3012", "ROE/JANE^");
            host.app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
            waitFor(() -> shadowOf(charge).peekNextStartedActivity() != null);
            ActivityProcessing processing = host.next(charge, ActivityProcessing.class);
            // The number passed to processing keeps the first six and last four digits and masks
            // the middle six.
            assertEquals("545454XXXXXX5454", processing.getIntent().getStringExtra("card_number"));
            waitFor(() -> processing.getWindow().getDecorView().findViewWithTag("approved") != null);
            click(processing, View.NO_ID);
            host.back(processing);
        } finally {
            // The unplug broadcast is delivered by idle before the service is destroyed, so the
            // service sees the headset removed while it still exists.
            host.app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0).putExtra("microphone", 0));
            idle();
            service.destroy();
        }
        HashMap<String, String> row = saved().get(0);
        assertEquals("[approved Approved Sale MasterCard pnref=" + row.get("pn_ref") + "]", host.callbacks.toString());
        assertEquals("5454", row.get("last4digits"));
    }

    @Test
    public void settersShapeTheChargeScreen() throws Exception {
        host = new PaymentHost();
        // The screen shows 12.50 for the input 0012.5x: the leading zeros and the stray letter are
        // dropped, and two decimals are kept.
        host.sdk.setAmount("0012.5x");
        host.sdk.setInvoice("INV-42");
        host.sdk.setBackgroundColor(0xff123456);
        // Orientation 1 leads to a portrait request, which the assertion below checks.
        host.sdk.setScreenOrientation(1);
        host.sdk.showChargeScreen();
        ActivityCharge charge = host.next(host.app, ActivityCharge.class);
        assertEquals("12.50", ((TextView) charge.findViewById(6)).getText().toString());
        assertEquals(0xff123456, ((ColorDrawable) charge.findViewById(1).getBackground()).getColor());
        assertNotNull(find(charge.findViewById(4), TextView.class));
        assertEquals("Invoice: #INV-42", ((TextView) find(charge.findViewById(4), TextView.class)).getText().toString());
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, charge.getRequestedOrientation());
        host.rotate(charge);
        // After a turn the container with id 4 still holds a single text view, so the invoice line
        // is not added a second time.
        assertEquals(1, findAll(charge.findViewById(4), TextView.class).size());

        // The same instance can open the charge screen again, and a large amount is shown whole.
        host.sdk.setAmount("12345678.90");
        host.sdk.showChargeScreen();
        assertEquals("12345678.90", ((TextView) host.next(host.app, ActivityCharge.class).findViewById(6)).getText().toString());
    }

    @Test
    public void backCancelsAndTheLibraryIsReleased() throws Exception {
        host = new PaymentHost();
        host.sdk.setAmount("3.00");
        host.sdk.showChargeScreen();
        ActivityCharge charge = host.next(host.app, ActivityCharge.class);
        click(charge, 3);
        assertTrue(charge.isFinishing());
        assertEquals("[cancelled]", host.callbacks.toString());

        // The service start that getInstance made is compared with the stop that
        // stopHeadSetService makes, so both must name the same intent.
        Intent started = shadowOf(host.app).getNextStartedService();
        host.sdk.stopHeadSetService();
        assertEquals(started, shadowOf(host.app).getNextStoppedService());
        // Once released, showChargeScreen must throw NullPointerException; any other outcome fails
        // the test.
        host.sdk.releaseInstance();
        try {
            host.sdk.showChargeScreen();
            throw new AssertionError("a released instance showed a screen");
        } catch (NullPointerException expected) {
        }

        // A new getInstance on the application context starts the charge screen from that context,
        // which is why the started activity is read from the application.
        CustomizeSDKAdvanced.getInstance(host.app.getApplicationContext(), host).showChargeScreen();
        assertEquals(ActivityCharge.class.getName(), shadowOf(host.app.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void getInstancePrunesOldAuthsAndTransactions() throws Exception {
        host = new PaymentHost();
        host.finish(host.charge(true, "30.00", "4111111111111111"));
        host.finish(host.charge(false, "31.00", "5454545454545454"));
        // Opens the same database file and version directly, so the dates can be moved back.
        SQLiteDatabase db = new Database(host.app, "transactionsdata.db", null, 1).getWritableDatabase();
        // Eight days back, getInstance removes the preauth rows but keeps the sale.
        db.execSQL("UPDATE transactionsdata SET search_date = date('now', '-8 days')");
        CustomizeSDKAdvanced.getInstance(host.app, host);
        assertEquals(0, DatabaseTransactions.getInstance().getDatabaseDataForRecent(host.app, 4).size());
        assertEquals(1, saved().size());

        // Sixty-one days back, the sale is removed as well.
        db.execSQL("UPDATE transactionsdata SET search_date = date('now', '-61 days')");
        CustomizeSDKAdvanced.getInstance(host.app, host);
        assertEquals(0, saved().size());
        db.close();
    }
}
