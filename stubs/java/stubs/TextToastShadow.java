/*
 * Android host stand-in: Robolectric's Toast.makeText makes a toast with no view, while a device
 * (below target SDK 30) gives it a LinearLayout whose child 0 is the message TextView, which the
 * code enlarges. This shadow adds that view.
 */
package stubs;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@Implements(Toast.class)
public class TextToastShadow extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        LinearLayout layout = new LinearLayout(context);
        // The TextView gets no id here, unlike a device's, whose message view has an id.
        TextView message = new TextView(context);
        message.setText(text);
        layout.addView(message);
        toast.setView(layout);
        return toast;
    }
}
