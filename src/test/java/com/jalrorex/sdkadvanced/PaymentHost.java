package com.jalrorex.sdkadvanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays the host's part for the payment library: an app's Activity that calls the library and
 * records its callbacks, and the Android host that builds each screen the library starts and hands
 * results back to the screen that asked for them.
 */
class PaymentHost implements SDKAdvancedCallbacks {
    /**
     * One entry per callback, so a test compares the whole sequence through toString, e.g.
     * "[cancelled]".
     */
    final List<String> callbacks = new CopyOnWriteArrayList<>();
    /**
     * A real, set-up Activity for the library to start its screens from; next() reads the intents
     * it starts.
     */
    final Activity app = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Field initializers run before the constructor body, so getInstance runs before any
     * credentials are set. It also starts the reader service that startedService() picks up.
     */
    final CustomizeSDKAdvanced sdk = CustomizeSDKAdvanced.getInstance(app, this);
    private final Map<Activity, Activity> parents = new HashMap<>();
    private final Map<Activity, Intent> startIntents = new HashMap<>();
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    /**
     * Shared by every host in the JVM, so each checkout gets a new invoice: the first host is T1,
     * the next T2.
     */
    private static int checkouts;

    /** A checkout of its own: the gateway takes the same card and amount again on a new invoice. */
    PaymentHost() {
        sdk.setUsername("merchant");
        sdk.setPassword("secret");
        sdk.setInvoice("T" + ++checkouts);
    }

    @Override
    public void approvedTransaction(String message, String pnRef, String type, String invoice, String cardType) {
        callbacks.add("approved " + message + " " + type + " " + cardType + " pnref=" + pnRef);
    }

    @Override
    public void declinedTransaction(String message, String reason) {
        callbacks.add("declined " + message + ": " + reason);
    }

    @Override
    public void cancelledTransaction() {
        callbacks.add("cancelled");
    }

    @Override
    public void mostRecentEmailTransaction(String emailAddress) {
        callbacks.add("recent " + emailAddress);
    }

    /** Builds the screen that parent started last, from the intent it started it with. */
    <T extends Activity> T next(Activity parent, Class<T> type) {
        // Lets any pending startActivity run before the started intent is read.
        idle();
        // This consumes the intent, so each started screen can be built only once; if parent
        // started nothing, this fails with a NullPointerException.
        Intent intent = shadowOf(parent).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from the same intent so its extras reach the screen, and so back() can pair the
        // result with that intent.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        T child = controller.get();
        controllers.put(child, controller);
        parents.put(child, parent);
        startIntents.put(child, intent);
        // Runs the work the new screen posted while it was being created.
        idle();
        return child;
    }

    /**
     * The host's part when the device is turned: the screen is told of the new orientation, or
     * rebuilt from its saved state where it does not handle the change; returns the screen now shown.
     */
    @SuppressWarnings("unchecked")
    <T extends Activity> T rotate(T screen) {
        // The maps are keyed by screen object and a rebuild yields a new one, so every entry moves
        // to the screen now shown.
        ActivityController<? extends Activity> controller = controllers.remove(screen);
        Configuration turned = new Configuration(screen.getResources().getConfiguration());
        // Portrait becomes landscape; any other orientation becomes portrait.
        turned.orientation = turned.orientation == Configuration.ORIENTATION_PORTRAIT
                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        T now = (T) controller.configurationChange(turned).get();
        controllers.put(now, controller);
        parents.put(now, parents.remove(screen));
        startIntents.put(now, startIntents.remove(screen));
        idle();
        return now;
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    Activity back(Activity child) {
        idle();
        // Only a finishing screen has a result to hand back.
        assertTrue(child + " is not finishing", child.isFinishing());
        Activity parent = parents.get(child);
        // Delivered with the intent that started the child, so the parent's onActivityResult
        // matches the request it made.
        shadowOf(parent).receiveResult(startIntents.get(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
        return parent;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 30 seconds, running the main looper each time so work posted
        // from background threads is delivered.
        long end = System.currentTimeMillis() + 30000;
        idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    /** The newest dialog, once it is showing with this message. */
    static AlertDialog dialog(String message) throws InterruptedException {
        // Matches part of the message. String.valueOf turns a missing message into "null", which
        // matches nothing asked for here.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()).contains(message));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    /** The view with this id under parent that reacts to clicks. */
    static View clickable(View parent, int id) {
        // A view that shares the id but has no click listener is passed over.
        if (parent.getId() == id && parent.hasOnClickListeners()) {
            return parent;
        }
        // Depth-first in child order; the first match wins.
        if (parent instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
                View found = clickable(((ViewGroup) parent).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void click(Activity activity, int id) {
        // Throws NullPointerException when no clickable view has the id.
        clickable(activity.getWindow().getDecorView(), id).performClick();
        idle();
    }

    /** Types on a screen's keypad: digits, and 'n' for the card entry's Next key. */
    static void type(Activity screen, String keys) {
        for (char key : keys.toCharArray()) {
            // Digit keys have ids 8 to 17 in digit order, so "4n" presses 12, then 21. Only digits
            // and 'n' are meant; any other character lands outside that range.
            click(screen, key == 'n' ? 21 : 8 + key - '0');
        }
    }

    /** Builds the card reader service that getInstance started, as the host does. */
    org.robolectric.android.controller.ServiceController<HeadsetService> startedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(HeadsetService.class.getName(), intent.getComponent().getClassName());
        // Flags 0, startId 1; the service intent was consumed above, so this works once per host.
        return Robolectric.buildService(HeadsetService.class, intent).create().startCommand(0, 1);
    }

    /**
     * A charge (showChargeScreen) or new preauth (showNewPreauthScreen) of this card, entered by
     * hand, with no signature or receipt screens; returns the processing screen once it shows
     * its outcome.
     */
    ActivityProcessing charge(boolean preauth, String amount, String card) throws InterruptedException {
        sdk.setAmount(amount);
        // Both signature switches and e-mail receipts are off, so processing is the last screen.
        // They stay off for later calls on this host.
        sdk.setSignatureScreenEnabled(false);
        sdk.setSignatureScreenEnabledForTransactionGreaterThan25(false);
        sdk.setEmailReceiptEnabled(false);
        if (preauth) {
            sdk.showNewPreauthScreen();
        } else {
            sdk.showChargeScreen();
        }
        ActivityCharge charge = next(app, ActivityCharge.class);
        ActivityProcessing processing = next(enterCard(charge, card, "1230"), ActivityProcessing.class);
        // Either outcome ends the wait; the caller checks which one it was.
        waitFor(() -> processing.getWindow().getDecorView().findViewWithTag("approved") != null
                || processing.getWindow().getDecorView().findViewWithTag("declined") != null);
        return processing;
    }

    /** Presses OK on the processing screen and hands the results back to the host app. */
    void finish(ActivityProcessing processing) {
        // The OK button has no id, so View.NO_ID finds it as the first clickable view without one.
        click(processing, View.NO_ID);
        // Three steps (processing, card entry, charge screen) each hand a result up, ending at
        // app.
        back(back(back(processing)));
    }

    /**
     * A charge signed on the signature screen, its receipt e-mailed from the receipt screen to
     * this address; the callbacks get the outcome. Returns the signature screen.
     */
    ActivitySignatureScreen signedCharge(String amount, String card, String email) throws InterruptedException {
        // Sets no switches, so it relies on the signature and receipt screens still being on; call
        // it before charge() on a host.
        sdk.setAmount(amount);
        sdk.showChargeScreen();
        ActivityCharge charge = next(app, ActivityCharge.class);
        ActivityProcessing processing = next(enterCard(charge, card, "1230"), ActivityProcessing.class);
        waitFor(() -> processing.getWindow().getDecorView().findViewWithTag("approved") != null);
        click(processing, View.NO_ID);

        ActivitySignatureScreen signature = next(processing, ActivitySignatureScreen.class);
        // Pressed once before anything is drawn; the screen must stay open.
        click(signature, 25);
        assertTrue("OK before signing", !signature.isFinishing());
        View pad = find(signature.getWindow().getDecorView(), SignatureView.class);
        // One stroke (down, move, up), so the pad holds a signature.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 300, 40, 0));
        click(signature, 25);

        ActivityEmailReceipt receipt = next(signature, ActivityEmailReceipt.class);
        ((EditText) receipt.findViewById(81)).setText("John Doe");
        ((EditText) receipt.findViewById(82)).setText(email);
        click(receipt, 22);
        click(dialog("Email sent successfully"), DialogInterface.BUTTON_POSITIVE);
        // Five steps (receipt, signature, processing, card entry, charge screen) up to app.
        back(back(back(back(back(receipt)))));
        return signature;
    }

    static View find(View view, Class<?> type) {
        List<View> found = findAll(view, type);
        // The first in pre-order, or null when there is none.
        return found.isEmpty() ? null : found.get(0);
    }

    /** The views of this type at or under view, in layout order. */
    static List<View> findAll(View view, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** What each row of a transactions list shows. */
    static List<String> rows(ActivityRecentVoidRefund screen) {
        ListView list = (ListView) find(screen.getWindow().getDecorView(), ListView.class);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no recycled view builds every row, including rows not on screen; the
            // texts are joined by spaces and trimmed.
            rows.add(texts(list.getAdapter().getView(i, null, list)).trim());
        }
        return rows;
    }

    static String texts(View view) {
        if (view instanceof TextView) {
            // A TextView ends the walk here, with one space after its text.
            return ((TextView) view).getText() + " ";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** Taps a row of a transactions list and builds the detail screen it opens. */
    ActivityDetail open(ActivityRecentVoidRefund screen, int row) {
        ListView list = (ListView) find(screen.getWindow().getDecorView(), ListView.class);
        // The row position also serves as the item id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return next(screen, ActivityDetail.class);
    }

    /** Charge screen, then manual entry of a card: number, expiry MMYY, CVV, zip, street. */
    ActivityEnterCardNumber enterCard(ActivityCharge charge, String card, String expiry) {
        click(charge, 5);
        ActivityEnterCardNumber entry = next(charge, ActivityEnterCardNumber.class);
        // Each field ends with the Next key: card number, expiry MMYY, CVV 123, zip 12345, street
        // 100.
        type(entry, card + "n" + expiry + "n123n12345n100");
        click(entry, 7);
        return entry;
    }
}
