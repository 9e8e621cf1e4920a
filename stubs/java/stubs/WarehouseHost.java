/*
 * Host stand-in: starts the warehouse app (MainActivity, its launcher) in Robolectric, the Android
 * host on this machine, against StandInServer, and prints what the screen shows: the load message
 * and, given -Dbarcode=..., the cart after that barcode is tapped into the field. README: "Start".
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.example.warehouse.MainActivity;
import com.example.warehouse.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WarehouseHost {

    @Test
    public void run() throws Exception {
        StandInServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        long end = System.currentTimeMillis() + 60000;
        // Unlike on a device, the main looper runs posted tasks only when idle() is called, so
        // this loop drives it.
        while (!String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Data Download Complete")
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

        String barcode = System.getProperty("barcode");
        if (barcode != null) {
            EditText field = activity.findViewById(R.id.barcode_field);
            field.setText(barcode);
            field.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            System.out.println("cart:" + ((TextView) activity.findViewById(R.id.shopping_cart_display_area)).getText());
        }
    }
}
