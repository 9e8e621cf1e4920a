package com.jalrorex.sdkadvanced;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows SDK messages in a single reused Toast with a custom two-line view: the application name on
 * top and the message below.
 */
class APIBToast {

	private static APIBToast instance = null;

	private APIBToast() {

	}

	static APIBToast getInstance() {
		if (instance == null) {
			instance = new APIBToast();
		}
		return instance;
	}

	/**
	 * Static and shared, so a new message cancels the one on screen rather than queuing behind it.
	 */
	private static Toast toast = null;

	void makeText(Context c, String message) {
		if (toast != null) {
			toast.cancel();
		}
		if (toast == null) {
			// 2000 is not Toast.LENGTH_SHORT or LENGTH_LONG. The view is built only once, on the
			// application context so that it outlives any screen, using its default toast's background.
			toast = Toast.makeText(c.getApplicationContext(), "", 2000);
			toast.setView(getCustomToastView(c, toast.getView().getBackground()));
		}
		// Masked card-number messages put the title in vertical-centre gravity. Every other
		// message centres it horizontally.
		if(message.contains("Card Number: XXXXXXXXXXXX"))
			((TextView) toast.getView().findViewById(APIBR.id.toast_title_bar_tv)).setGravity(Gravity.CENTER_VERTICAL);
		else
			((TextView) toast.getView().findViewById(APIBR.id.toast_title_bar_tv)).setGravity(Gravity.CENTER_HORIZONTAL);
		((TextView) toast.getView().findViewById(APIBR.id.toast_message_tv)).setText(message);
		((TextView) toast.getView().findViewById(APIBR.id.toast_title_bar_tv)).setText(CustomizeSDKAdvanced.getInstance(c)
				.getApplicationName());
		toast.show();
	}

	View getCustomToastView(Context c, Drawable drawable) {
		// Width is the screen's first resolution value minus 130 pixels. For example, 720 gives
		// 590.
		int w = SharedAppUtils.getInstance().getScreenResolution(c)[0] - 130;
		// The views themselves hold the application context, not the screen.
		c = c.getApplicationContext();
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(w, RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout rl = new RelativeLayout(c);
		rl.setBackgroundDrawable(drawable);
		rl.setLayoutParams(rllp);

		rllp = new RelativeLayout.LayoutParams(w, RelativeLayout.LayoutParams.WRAP_CONTENT);
		TextView tv = new TextView(c);
		tv.setId(APIBR.id.toast_title_bar_tv);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(14);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setLayoutParams(rllp);

		rllp = new RelativeLayout.LayoutParams(w, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// This rule needs tv's id to be set first, so tv.setId must come before it.
		rllp.addRule(RelativeLayout.BELOW, tv.getId());
		rllp.topMargin = 10;
		TextView tv1 = new TextView(c);
		tv1.setId(APIBR.id.toast_message_tv);
		tv1.setTextColor(Color.WHITE);
		tv1.setTextSize(14);
		tv1.setLayoutParams(rllp);

		rl.addView(tv);
		rl.addView(tv1);
		return rl;
	}

}
