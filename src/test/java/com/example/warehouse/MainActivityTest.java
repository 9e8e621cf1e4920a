/*
 * Exercises the warehouse screens under Robolectric against StandInServer, started once for the
 * class. Each test launches MainActivity as a first start, waits for the download toast and then
 * drives the barcode field, the scanner result, the price and data buttons, and the SalesData
 * screen, checking the cart, the field, toasts, tones and static flags. Tests that stop the server
 * or swap its inventory file restore it in a finally block so later tests still see the usual
 * data.
 */
package com.example.warehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.ToneGenerator;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Before
    public void newProcess() {
        // MainActivity keeps this flag in a static field, which building a new activity does not
        // reset, so each test sets it back to run as a first start.
        MainActivity.firstTimeOpenFlag = true;
    }

    /**
     * The condition is checked before each wait. Each round sleeps 20 ms and idles the main looper
     * so background results posted to it get delivered, and the wait fails with "timed out" after
     * 30 s.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static MainActivity startLoaded(String firstTitle) throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // String.valueOf turns a missing toast into "null", so the condition is simply false until
        // a toast appears.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Data Download Complete"));
        // The toast continues with "--" and the title of the first inventory record, which shows
        // which source the data came from.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Data Download Complete--" + firstTitle));
        return activity;
    }

    private static EditText field(Activity activity) {
        return activity.findViewById(R.id.barcode_field);
    }

    private static String cart(Activity activity) {
        return ((TextView) activity.findViewById(R.id.shopping_cart_display_area)).getText().toString();
    }

    private static void tapField(Activity activity, String text) {
        field(activity).setText(text);
        field(activity).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent scan(MainActivity activity, int resultCode, String barcode) {
        // Clicking OK must start the pic2shop scan intent for a result. The reply is built by
        // hand, with a BARCODE extra only when a barcode is given, delivered, and the looper
        // idled.
        activity.findViewById(R.id.ok).performClick();
        Intent scanIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.visionsmarts.pic2shop.SCAN", scanIntent.getAction());
        Intent data = new Intent();
        if (barcode != null) {
            data.putExtra("BARCODE", barcode);
        }
        shadowOf(activity).receiveResult(scanIntent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
        return scanIntent;
    }

    @Test
    public void firstStartLoadsInventoryFromServer() throws Exception {
        // The first title from the server ends with a space, as the comparison in startLoaded
        // requires.
        MainActivity activity = startLoaded("Database Warehouse ");
        tapField(activity, "9782222222228");
        assertTrue(cart(activity), cart(activity).contains("The Paper Boat"));
        assertTrue(cart(activity).startsWith(" 9782222222228"));
    }

    @Test
    public void serverReplyWithOneRecordIsUsed() throws Exception {
        Path one = Files.createTempFile("inventory", ".txt");
        // A reply with a single record of nine "|"-separated fields must still count as a
        // completed download.
        Files.write(one, List.of("9782222222235|Oak Street|Clockwork Garden|D2|NEW|$9.99|Sam Ode|---|4.1"));
        StandInServer.inventoryFile = one.toString();
        try {
            startLoaded("Database Warehouse ");
        } finally {
            // Restored even if the test fails, so every later test gets the usual inventory again.
            StandInServer.inventoryFile = "stubs/data/inventory.txt";
            Files.delete(one);
        }
    }

    @Test
    public void firstStartFallsBackToAssetWhenServerUnreachable() throws Exception {
        StandInServer.stop();
        try {
            // With the server stopped, the data comes from the bundled asset, whose first title is
            // Counting Stars.
            MainActivity activity = startLoaded("Counting Stars");
            tapField(activity, "9781111111113");
            assertTrue(cart(activity), cart(activity).contains("Counting Stars"));
        } finally {
            StandInServer.start();
        }
    }

    @Test
    public void tapOnFieldLooksUpAndReplacesCart() throws Exception {
        MainActivity activity = startLoaded("Database Warehouse ");
        tapField(activity, "9782222222228");
        // A second lookup replaces the cart and does not add to it, and a found code clears the
        // field.
        tapField(activity, "9782222222235");
        assertTrue(cart(activity), cart(activity).contains("Clockwork Garden") && cart(activity).contains("$ 9.99"));
        assertFalse(cart(activity).contains("The Paper Boat"));
        assertEquals("", field(activity).getText().toString());

        // The longer code beginning "011" is shown as the same item, sold as a case of 24.
        tapField(activity, "0119782222222228");
        assertTrue(cart(activity), cart(activity).contains("The Paper Boat (case of 24)"));

        // An unknown code raises a "not found" toast and also clears the field.
        tapField(activity, "9789999999999");
        assertEquals("**** 9789999999999 was not found ****", ShadowToast.getTextOfLatestToast());
        assertEquals("", field(activity).getText().toString());

        ShadowToast.reset();
        // Text as short as "123" is left in the field with no toast and no change to the cart.
        tapField(activity, "123");
        assertEquals("123", field(activity).getText().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(cart(activity).contains("The Paper Boat (case of 24)"));
    }

    @Test
    public void typedDataButtonShowsItemInField() throws Exception {
        MainActivity activity = startLoaded("Database Warehouse ");
        field(activity).setText("9782222222228");
        activity.findViewById(R.id.typed_data).performClick();
        // The item's code, title and price appear in the field, joined by four spaces each.
        assertEquals("9782222222228    The Paper Boat    7.25", field(activity).getText().toString());
    }

    @Test
    public void scanTrimsLeadingZeroAndRewritesCaseCodes() throws Exception {
        MainActivity activity = startLoaded("Database Warehouse ");
        // A 13-digit scan with a leading zero still finds its item, and a successful scan plays
        // exactly one acknowledge tone.
        scan(activity, Activity.RESULT_OK, "0012345678905");
        assertTrue(cart(activity), cart(activity).contains("Globe Puzzle"));
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(ToneGenerator.TONE_PROP_ACK, ShadowToneGenerator.getPlayedTones().get(0).type());

        scan(activity, Activity.RESULT_OK, "0119782222222228");
        assertTrue(cart(activity), cart(activity).contains("The Paper Boat (case of 24)"));
    }

    @Test
    public void cancelledScanLeavesFieldAndCart() throws Exception {
        MainActivity activity = startLoaded("Database Warehouse ");
        tapField(activity, "9782222222228");
        field(activity).setText("97822");
        // A canceled scan leaves the partly typed field untouched and newData at 0.
        scan(activity, Activity.RESULT_CANCELED, null);
        assertEquals("97822", field(activity).getText().toString());
        assertEquals(0, MainActivity.newData);
    }

    @Test
    public void typedPriceClearsFieldAndShowsKeyboard() throws Exception {
        MainActivity activity = startLoaded("Database Warehouse ");
        field(activity).setText("9782222222228");
        activity.findViewById(R.id.typed_price).performClick();
        assertEquals("", field(activity).getText().toString());
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        // The typed-price button clears the field, opens the soft keyboard and sets the static
        // flags to 1 and 2.
        assertEquals(1, MainActivity.typedPriceItemsFlag);
        assertEquals(2, MainActivity.newData);
    }

    private static SalesData openSalesData(MainActivity activity) throws InterruptedException {
        activity.findViewById(R.id.sales_data).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // SalesData is built from the very intent MainActivity started, and the test waits until
        // the loading text has been replaced by records or by the unavailable message.
        SalesData sales = Robolectric.buildActivity(SalesData.class, intent).setup().get();
        TextView records = sales.findViewById(R.id.sales_records);
        waitFor(() -> !records.getText().toString().equals(sales.getString(R.string.sales_loading)));
        return sales;
    }

    @Test
    public void salesDataShowsRecordsAndReturnsOk() throws Exception {
        MainActivity activity = startLoaded("Database Warehouse ");
        SalesData sales = openSalesData(activity);
        String shown = ((TextView) sales.findViewById(R.id.sales_records)).getText().toString();
        // Three records give three lines, one per record.
        assertEquals(3, shown.split("\n").length);
        assertTrue(shown, shown.contains("Clockwork Garden"));
        sales.finish();
        // The result code is read after finish, since SalesData sets it only when the records have
        // been shown.
        assertEquals(Activity.RESULT_OK, shadowOf(sales).getResultCode());
    }

    @Test
    public void salesDataUnreachableSaysSoAndReturnsCanceled() throws Exception {
        MainActivity activity = startLoaded("Database Warehouse ");
        // Stopping the server makes the request fail, so the screen keeps the RESULT_CANCELED set
        // in onCreate.
        StandInServer.stop();
        try {
            SalesData sales = openSalesData(activity);
            assertEquals(sales.getString(R.string.sales_unavailable),
                    ((TextView) sales.findViewById(R.id.sales_records)).getText().toString());
            sales.finish();
            assertEquals(Activity.RESULT_CANCELED, shadowOf(sales).getResultCode());
        } finally {
            StandInServer.start();
        }
    }

    @Test
    public void reopenedScreenShowsCartAgain() throws Exception {
        MainActivity first = startLoaded("Database Warehouse ");
        tapField(first, "9782222222235");
        first.finish();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The cart from the finished activity is shown again by a fresh one, so it outlives a
        // single activity instance.
        assertTrue(cart(again), cart(again).contains("Clockwork Garden"));
    }
}
