/*
 * Android host stand-in: Robolectric's Activity.getCurrentFocus() is null unless a test sets it;
 * a device returns the window's focused view (the layout's <requestFocus/>). This shadow does so.
 */
package stubs;

import android.app.Activity;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class FocusedViewShadow extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected View getCurrentFocus() {
        return activity.getWindow().getCurrentFocus();
    }
}
