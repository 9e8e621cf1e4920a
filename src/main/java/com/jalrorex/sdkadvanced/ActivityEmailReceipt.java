/*
 * Collects a customer name and e-mail address after a sale, then asks for the receipt to be sent.
 * The screen is built entirely in code, with a left or top panel of labels and two input fields,
 * and two image buttons whose placement depends on the orientation. When the e-mail receipt button
 * is clicked, the input is checked and an EmailReceiptRequest task is started, whose reply reaches
 * mResponseHandler. A "Successful" reply then starts EmailUsingReceiptId. Alert state is kept in
 * preferences so that an open alert can be shown again after the activity is recreated.
 */
package com.jalrorex.sdkadvanced;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public final class ActivityEmailReceipt extends Activity {

	private RelativeLayout mParentLayoutRl = null;
	private SharedViewsUtils mViewsUtilInstance = null;
	private CustomizeSDKAdvanced mCustomizeInstance = null;
	private APIBSharedPreferences mPreferenceInstance = null;
	private SharedAppUtils mAppUtilsInstance = null;
	/**
	 * Parsed from the "savedposition" extra and passed to both receipt tasks.
	 */
	private int mDataSavedPosition = 0;

	private EditText mNameEt = null, mEmailEt = null;
	private RelativeLayout mStickerRl = null;
	/**
	 * 1 when the configuration was portrait at creation, 2 otherwise. It selects the sizes,
	 * margins and backgrounds used for every view.
	 */
	private int mWhichMode = 0;

	/**
	 * Only one field is drawn in the active color. Gaining focus highlights the focused field, and
	 * losing focus highlights the other field.
	 */
	View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			if (hasFocus) {
				if (v.getId() == mNameEt.getId()) {
					mNameEt.setTextColor(mCustomizeInstance.getActiveTextColor());
					mEmailEt.setTextColor(mCustomizeInstance
							.getInactiveTextColor());

				} else if (v.getId() == mEmailEt.getId()) {
					mNameEt.setTextColor(mCustomizeInstance
							.getInactiveTextColor());
					mEmailEt.setTextColor(mCustomizeInstance.getActiveTextColor());

				}

			} else {

				if (v.getId() == mNameEt.getId()) {
					mNameEt.setTextColor(mCustomizeInstance.getInactiveTextColor());
					mEmailEt.setTextColor(mCustomizeInstance.getActiveTextColor());

				} else if (v.getId() == mEmailEt.getId()) {
					mNameEt.setTextColor(mCustomizeInstance.getActiveTextColor());
					mEmailEt.setTextColor(mCustomizeInstance
							.getInactiveTextColor());

				}

			}

		}
	};

	/**
	 * Sets the same colors as a focus gain, as soon as a field is touched. Returning false lets
	 * the EditText still handle the touch, so it takes focus and places the cursor.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {

			case APIBR.id.email_screen_name_et:
				mNameEt.setTextColor(mCustomizeInstance.getActiveTextColor());
				mEmailEt.setTextColor(mCustomizeInstance.getInactiveTextColor());
				break;

			case APIBR.id.email_screen_email_et:
				mNameEt.setTextColor(mCustomizeInstance.getInactiveTextColor());
				mEmailEt.setTextColor(mCustomizeInstance.getActiveTextColor());
				break;

			default:
				break;
			}
			return false;

		}
	};

	private ProgressDialog mProgress = null;

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case APIBR.id.email_receipt_screen_email_receipt_iv:
				// a name is required; the e-mail must be longer than 5 characters, contain @ and . and no spaces
				 if(mNameEt.getText().toString().trim().length() <= 0)
						{
					showAlertDialog("Please enter a name");
						}
				else if (mEmailEt.getText().toString().length() > 5
						&& mEmailEt.getText().toString().contains("@")
						&& mEmailEt.getText().toString().contains(".")
						&& mEmailEt.getText().toString().trim().contains(" ") == false) {
				
					if (mAppUtilsInstance
							.checkNetworkStatus(ActivityEmailReceipt.this)) {
						// The dialog cannot be cancelled, and the orientation is locked, until
						// mResponseHandler dismisses it.
						mProgress = ProgressDialog.show(ActivityEmailReceipt.this,
								mCustomizeInstance.getApplicationName(),
								"Please wait...", true);
						mProgress.setCancelable(false);
						mProgress.show();
						screenOrientationChange(1);
						// Entries 1 through 6 of this list are sent, so the caller must supply at
						// least seven entries.
						ArrayList<String> temp = getIntent().getStringArrayListExtra("forReceiptRequest");

						EmailReceiptRequest task = new EmailReceiptRequest(
								ActivityEmailReceipt.this, mDataSavedPosition,
								temp.get(1),temp.get(2),temp.get(3),temp.get(4),
								temp.get(5), temp.get(6),mNameEt.getText().toString().trim());
						// Without the handler, the reply would not reach mResponseHandler and the
						// progress dialog would stay open.
						task.setHandler(mResponseHandler);
						task.execute();
					} else {
						showAlertDialog("No network available.");
					}

				} else {
					showAlertDialog("Please enter a valid e-mail address.");
				}
				break;

			case APIBR.id.email_receipt_screen_no_thanks_iv:
				// showAlertDialog recognizes this text and adds a "No Thanks" button that sends
				// the receipt request and closes the screen.
				showAlertDialog("We recommend you enter an e-mail address in case of refunds or voids.");
				break;

			case APIBR.id.email_receipt_screen_add_email_iv:
				Intent contacts = new Intent();

				// Intent to pick contact from contacts (address book)
				contacts.setAction(Intent.ACTION_PICK);
				contacts.setData(ContactsContract.Contacts.CONTENT_URI);
				// The picked contact comes back in onActivityResult under this request code.
				startActivityForResult(contacts, APIBRequestCodes.CONTACTS_CONTRACT_EMAIL_SCREEN);
				break;

			}

		}
	};

	/**
	 * The progress dialog is dismissed for every message. Only what == 1 is then acted on, and
	 * only for the results "Successful" or "Failed", matched ignoring case.
	 */
	private final Handler mResponseHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			if (mProgress != null) {
				mProgress.dismiss();
			}

			switch (msg.what) {
			case 1: // receipt request
				if (result.equalsIgnoreCase("Successful")) {
					screenOrientationChange(1);

					// The second step sends the receipt, using the trimmed name and e-mail read at
					// reply time rather than at click time.
					EmailUsingReceiptId task = new EmailUsingReceiptId(
							ActivityEmailReceipt.this, mDataSavedPosition,
							mNameEt.getText().toString().trim(), mEmailEt
									.getText().toString().trim(), 1);
					task.execute();
				} else if (result.equalsIgnoreCase("Failed")) {
					showAlertDialog("No Network Available.");
					APIBLogs.i("ActivityEmailReceipt", "receipt request failed");
				}
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The extra keyed by a single space must match a fixed value, ignoring case. Otherwise the
		// activity finishes without building any views.
		if (getIntent().getStringExtra(" ") != null) {
			String intentValue = getIntent().getStringExtra(" ");
			if (intentValue.equalsIgnoreCase("bancard@apia@na")) {
				initialTasks(savedInstanceState);
				if (savedInstanceState == null) {
					// The name is filled from the customization only on first creation. After
					// recreation, initialTasks restores whatever the user had typed.
					mNameEt.setText(mCustomizeInstance.getCustomerName());
				}
				// This flag is still "true" if an alert was open when the activity was destroyed,
				// so the same message is shown again.
				if (mPreferenceInstance.getPreference("receiptScreenAlerts", "false").equalsIgnoreCase("true")){					
					showAlertDialog( mPreferenceInstance.getPreference("receiptScreenAlertsText", ""));
				}
			} else {
				finish();
			}

		} else {
			finish();
		}

	}

	private void initialTasks(Bundle savedInstanceState) {
		// Instances come first because the orientation and layout code below reads
		// mCustomizeInstance. The views must be built before the saved text is restored, because
		// the fields are only created in addViewsToStickerLayout.
		initializeInstances();
		
		// A customization value of 1 forces portrait, 2 or 0 forces landscape, and any other value
		// leaves the orientation free.
		if (mCustomizeInstance.getScreenOrientation() == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (mCustomizeInstance.getScreenOrientation() == 2
				|| mCustomizeInstance.getScreenOrientation() == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// The mode is read from the configuration in effect now. A requested orientation that
		// differs from it takes effect by recreating the activity, which builds the views again in
		// the new mode.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mWhichMode = 1;
			APIBLogs.i("ActivityEmailReceipt", "whichMode = " + mWhichMode);
		} else {
			mWhichMode = 2;
			APIBLogs.i("ActivityEmailReceipt", "whichMode = " + mWhichMode);
		}
		initializeVariables();
		addViewsToParentLayout();
		setIdsForViews();
		addViewsToStickerLayout();

		if (savedInstanceState != null) {

			mNameEt.setText(savedInstanceState.getString("mNameEt"));
			mEmailEt.setText(savedInstanceState.getString("mEmailEt"));

		}

		setContentView(mParentLayoutRl);
	}

	private void initializeInstances() {
		mViewsUtilInstance = SharedViewsUtils.getInstance(this);
		mCustomizeInstance = CustomizeSDKAdvanced.getInstance(this);
		mPreferenceInstance = APIBSharedPreferences.getInstance(this);
		mAppUtilsInstance = SharedAppUtils.getInstance();
	}

	private void initializeVariables() {
		mParentLayoutRl = new RelativeLayout(this);

		if (mWhichMode == 1) {
			mStickerRl = mViewsUtilInstance.getStickerLayout(-1, 309);
		} else {

			mStickerRl = mViewsUtilInstance.getStickerLayout(320, -1);
		}

		// Integer.parseInt throws NumberFormatException if the extra is missing or not a decimal
		// integer.
		mDataSavedPosition = Integer.parseInt(getIntent().getStringExtra( "savedposition"));

	}

	private void setIdsForViews() {
		mParentLayoutRl.setId(APIBR.id.parent_layout_rl);
	}

	private void addViewsToParentLayout() {

		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mParentLayoutRl.setLayoutParams(mLayoutParams);

		// A drawable is used only when color backgrounds are disabled and a portrait drawable
		// exists. In landscape the landscape drawable is then applied, even though only the
		// portrait one was checked.
		if (!mCustomizeInstance.getBackgroundColorEnabled()
				&& mCustomizeInstance.getPortraitBackgroundDrawable() != null) {
			if (mWhichMode == 1) {
				mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance
						.getPortraitBackgroundDrawable());
			} else {
				mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance
						.getLandscapeBackgroundDrawable());
			}
		} else {
			if (mCustomizeInstance.getBackgroundColorEnabled()) {
				mParentLayoutRl.setBackgroundColor(mCustomizeInstance
						.getBackgroundColor());
			} else {
				mParentLayoutRl
						.setBackgroundColor(mCustomizeInstance.getBackgroundColor());
			}

		}
		// The sticker is added before the buttons because the landscape button rules position them
		// to the right of its id.
		mParentLayoutRl.addView(mStickerRl);
		setButtons();

		mParentLayoutRl.addView(mViewsUtilInstance.getTitleBar(mWhichMode));

	}

	// Setting "no thanks" and "e-mail receipt" buttons

	private void setButtons() {
		RelativeLayout.LayoutParams mLayoutParams;
		if (mWhichMode == 1) {
			mLayoutParams = new RelativeLayout.LayoutParams(318, 62);
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		} else {
			mLayoutParams = new RelativeLayout.LayoutParams(318, 62);
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mLayoutParams
					.addRule(RelativeLayout.RIGHT_OF, mStickerRl.getId());
			mLayoutParams.rightMargin = 3;
			// In landscape the no-thanks button's top margin is half the second value from
			// getScreenResolution. If that value is 800, the margin is 400 and the e-mail receipt
			// button's margin below is 341.
			int[] screenResolution = mAppUtilsInstance.getScreenResolution(this);
			mLayoutParams.topMargin = screenResolution[1] / 2;
		}
		ImageView mNoThanks = new ImageView(this);
		// The id is set before the second button's ABOVE rule reads it, and the click listener
		// dispatches on it.
		mNoThanks.setId(APIBR.id.email_receipt_screen_no_thanks_iv);

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mNoThanks.setMaxWidth(318);
			mNoThanks.setMaxHeight(62);
			mNoThanks.setBackgroundDrawable(mCustomizeInstance
					.getNoThanksPortraitDrawable());

		} else {
			mNoThanks.setBackgroundDrawable(mCustomizeInstance
					.getNoThanksLandscapeDrawable());
		}

		mNoThanks.setOnClickListener(clickListener);
		mNoThanks.setLayoutParams(mLayoutParams);
		mParentLayoutRl.addView(mNoThanks);

		RelativeLayout.LayoutParams mLayoutParams1;
		if (mWhichMode == 1) {
			mLayoutParams1 = new RelativeLayout.LayoutParams(318, 62);
			mLayoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mLayoutParams1.addRule(RelativeLayout.ABOVE, mNoThanks.getId());

		} else {
			mLayoutParams1 = new RelativeLayout.LayoutParams(318, 62);
			mLayoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mLayoutParams1
					.addRule(RelativeLayout.RIGHT_OF, mStickerRl.getId());
			mLayoutParams1.rightMargin = 3;
			int[] screenResolution = mAppUtilsInstance.getScreenResolution(this);
			mLayoutParams1.topMargin = screenResolution[1] / 2 - 59;
		}

		ImageView mEmailReceipt = new ImageView(this);
		mEmailReceipt.setId(APIBR.id.email_receipt_screen_email_receipt_iv);

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mEmailReceipt.setMaxWidth(318);
			mEmailReceipt.setMaxHeight(62);
			mEmailReceipt.setBackgroundDrawable(mCustomizeInstance
					.getEmailReceiptPortraitDrawable());

		} else {
			mEmailReceipt.setBackgroundDrawable(mCustomizeInstance
					.getEmailReceiptLandscapeDrawable());
		}

		mEmailReceipt.setOnClickListener(clickListener);
		mEmailReceipt.setLayoutParams(mLayoutParams1);
		mParentLayoutRl.addView(mEmailReceipt);

	}


	private void addViewsToStickerLayout() {
		// There is one top margin per view, used in the order the views are added below (indices 0
		// to 13). In landscape each margin drops by 70, so 100 becomes 30 and 223 becomes 153.
		int[] topMarginParams = new int[] { 100, 100, 105, 124, 154, 159, 187,
				192, 221, 226, 255, 186, 220, 223 };

		if (mWhichMode != 1) {
			for (int i = 0; i < topMarginParams.length; i++) {
				topMarginParams[i] -= 70;
			}

		}

		// In LayoutParams, -1 means MATCH_PARENT and -2 means WRAP_CONTENT. Views of height 1 or 2
		// are thin divider lines.
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(150,
				2);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rllp.setMargins(0, topMarginParams[0], 12, 0);
		View tempView = new View(this);
		tempView.setBackgroundColor(0x44999999);
		tempView.setLayoutParams(rllp);
		mStickerRl.addView(tempView);

		rllp = new RelativeLayout.LayoutParams(-2, -2);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rllp.setMargins(0, topMarginParams[1], 12, 0);
		TextView priceTv = new TextView(this);
		// An edited amount from the caller takes priority. Otherwise the saved "priceAmount"
		// preference is shown, defaulting to "0.00".
		if (getIntent().getStringExtra("editedAmountForAuth")==null){
			priceTv.setText( mPreferenceInstance.getPreference("priceAmount", "0.00"));
		}else priceTv.setText(getIntent().getStringExtra("editedAmountForAuth")); 
		priceTv.setTextColor(Color.BLACK);
		priceTv.setTextSize(38);
		priceTv.setTypeface(Typeface.DEFAULT_BOLD);
		priceTv.setLayoutParams(rllp);
		mStickerRl.addView(priceTv);

		rllp = new RelativeLayout.LayoutParams(-2, -2);
		rllp.setMargins(12, topMarginParams[2], 0, 0);
		TextView priceTv1 = new TextView(this);
		priceTv1.setText("TOTAL\nAMOUNT");
		priceTv1.setTextColor(0xFF808384);
		priceTv1.setTextSize(10);
		priceTv1.setTypeface(Typeface.DEFAULT_BOLD);
		priceTv1.setLayoutParams(rllp);
		mStickerRl.addView(priceTv1);

		rllp = new RelativeLayout.LayoutParams(-2, -2);
		rllp.setMargins(12, topMarginParams[3], 0, 0);
		TextView priceTv2 = new TextView(this);
		priceTv2.setText("$");
		priceTv2.setTextColor(0xFF808384);
		priceTv2.setTextSize(20);
		priceTv2.setTypeface(Typeface.DEFAULT_BOLD);
		priceTv2.setLayoutParams(rllp);
		mStickerRl.addView(priceTv2);

		rllp = new RelativeLayout.LayoutParams(-1, 2);
		rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rllp.setMargins(12, topMarginParams[4], 12, 0);
		View tempView1 = new View(this);
		tempView1.setBackgroundColor(0x44999999);
		tempView1.setLayoutParams(rllp);
		mStickerRl.addView(tempView1);

		rllp = new RelativeLayout.LayoutParams(-2, -2);
		rllp.setMargins(0, topMarginParams[5], 0, 0);
		rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		TextView priceTv3 = new TextView(this);
		priceTv3.setText("CLIENT PROFILE");
		priceTv3.setTextColor(0xFF808384);
		priceTv3.setTextSize(16);
		priceTv3.setTypeface(Typeface.DEFAULT_BOLD);

		priceTv3.setLayoutParams(rllp);
		mStickerRl.addView(priceTv3);

		rllp = new RelativeLayout.LayoutParams(-1, 2);
		rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rllp.setMargins(12, topMarginParams[6], 12, 0);
		View tempView2 = new View(this);
		tempView2.setBackgroundColor(0x44999999);
		tempView2.setLayoutParams(rllp);
		mStickerRl.addView(tempView2);

		rllp = new RelativeLayout.LayoutParams(-2, -2);
		rllp.setMargins(12, topMarginParams[7], 0, 0);
		TextView priceTv4 = new TextView(this);
		priceTv4.setText("CUSTOMER \nNAME");
		priceTv4.setTextColor(0xFF808384);
		priceTv4.setTextSize(11);
		priceTv4.setTypeface(Typeface.DEFAULT_BOLD);
		priceTv4.setLayoutParams(rllp);
		mStickerRl.addView(priceTv4);

		rllp = new RelativeLayout.LayoutParams(-1, 1);
		rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rllp.setMargins(12, topMarginParams[8], 12, 0);
		View tempView3 = new View(this);
		tempView3.setBackgroundColor(0x44999999);
		tempView3.setLayoutParams(rllp);
		mStickerRl.addView(tempView3);

		rllp = new RelativeLayout.LayoutParams(-2, -2);
		rllp.setMargins(12, topMarginParams[9], 0, 0);
		TextView priceTv5 = new TextView(this);
		priceTv5.setText("CUSTOMER \nE-MAIL");
		priceTv5.setTextColor(0xFF808384);
		priceTv5.setTextSize(11);
		priceTv5.setTypeface(Typeface.DEFAULT_BOLD);
		priceTv5.setLayoutParams(rllp);
		mStickerRl.addView(priceTv5);

		rllp = new RelativeLayout.LayoutParams(-1, 1);
		rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rllp.setMargins(12, topMarginParams[10], 12, 0);
		View tempView4 = new View(this);
		tempView4.setBackgroundColor(0x44999999);
		tempView4.setLayoutParams(rllp);
		mStickerRl.addView(tempView4);

		rllp = new RelativeLayout.LayoutParams(180, -2);

		rllp.setMargins(80, topMarginParams[11], 0, 0);
		// The field is created here, so the listeners and onSaveInstanceState depend on this
		// method having run. It starts in the active color, matching the inactive color given to
		// the e-mail field.
		mNameEt = new EditText(this);
		mNameEt.setBackgroundDrawable(null);
		mNameEt.setHint("Customer name");
		mNameEt.setId(APIBR.id.email_screen_name_et);

		mNameEt.setHintTextColor(0xFF808384);
		mNameEt.setTextColor(mCustomizeInstance.getActiveTextColor());
		mNameEt.setTextSize(18);
		mNameEt.setMaxLines(1);
		mNameEt.setSingleLine();
		mNameEt.setTypeface(Typeface.DEFAULT);

		mNameEt.setOnTouchListener(touchListener);

		mNameEt.setOnFocusChangeListener(focusChangeListener);

		mNameEt.setLayoutParams(rllp);
		mStickerRl.addView(mNameEt);

		rllp = new RelativeLayout.LayoutParams(180, -2);
		rllp.setMargins(80, topMarginParams[12], 0, 0);
		mEmailEt = new EditText(this);
		mEmailEt.setBackgroundDrawable(null);
		mEmailEt.setHint("Customer e-mail");
		mEmailEt.setId(APIBR.id.email_screen_email_et);

		mEmailEt.setHintTextColor(0xFF808384);
		mEmailEt.setTextColor(mCustomizeInstance.getInactiveTextColor());
		mEmailEt.setTextSize(18);
		mEmailEt.setMaxLines(1);
		mEmailEt.setSingleLine();
		mEmailEt.setTypeface(Typeface.DEFAULT);

		mEmailEt.setOnTouchListener(touchListener);

		mEmailEt.setOnFocusChangeListener(focusChangeListener);

		mEmailEt.setLayoutParams(rllp);
		mStickerRl.addView(mEmailEt);

		rllp = new RelativeLayout.LayoutParams(33, 32);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rllp.setMargins(0, topMarginParams[13], 15, 0);

		// Clicking this plus icon opens the contact picker, which fills the e-mail field.
		ImageView mEmailIv = new ImageView(this);
		mEmailIv.setBackgroundDrawable(mAppUtilsInstance.getDrawable(this,
						"plus.png"));
		mEmailIv.setId(APIBR.id.email_receipt_screen_add_email_iv);
		mEmailIv.setOnClickListener(clickListener);
		mEmailIv.setLayoutParams(rllp);
		mStickerRl.addView(mEmailIv);
	}

	// Change screen orientation

	private void screenOrientationChange(int which) {
		// Mode 1 locks the screen in its current orientation, but only when the customization does
		// not already fix it. This keeps a rotation from recreating the activity while a request
		// or dialog is in progress.
		if (which == 1) {

			if (mCustomizeInstance.getScreenOrientation() == 1) {
				// orientation is already fixed by the customization
			} else if (mCustomizeInstance.getScreenOrientation() == 2
					|| mCustomizeInstance.getScreenOrientation() == 0) {
				// orientation is already fixed by the customization
			} else {
				// lock the current orientation
				if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}

		} else if (which == 2) {
			if (mCustomizeInstance.getScreenOrientation() == 1) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (mCustomizeInstance.getScreenOrientation() == 2
					|| mCustomizeInstance.getScreenOrientation() == 0) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			}

		}

	}

	/** If you want to show something, call this **/
	public void showAlertDialog(final String mAlertDialogMessage) {

		AlertDialog.Builder al = new AlertDialog.Builder(this);
		al.setIcon(mAppUtilsInstance.getDrawable(this, "ps_icon.png"));
		al.setTitle(mCustomizeInstance.getApplicationName());
		al.setMessage(mAlertDialogMessage);
		al.setNegativeButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Dismissing with OK restores rotation and clears the flag, so onCreate will not
				// show this message again.
				screenOrientationChange(2);
				mPreferenceInstance.savePreference("receiptScreenAlerts", "false");
			}
		});
		// The extra button is chosen by matching the message text, so changing the wording passed
		// from clickListener would remove it.
		if (mAlertDialogMessage.contains("We recommend you enter")) {
			al.setPositiveButton("No Thanks", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							if (mAlertDialogMessage.contains("We recommend you enter")) {
								screenOrientationChange(1);
								ArrayList<String> temp=getIntent().getStringArrayListExtra( "forReceiptRequest");
								

								// No handler is set on this task, so its reply is not processed by
								// mResponseHandler.
								EmailReceiptRequest task = new EmailReceiptRequest(
										ActivityEmailReceipt.this,
										mDataSavedPosition,
										temp.get(1),temp.get(2),temp.get(3),temp.get(4),
										temp.get(5), temp.get(6),mNameEt.getText().toString().trim());
								task.execute();
								
								Intent i = new Intent();
								
								// The caller receives RESULT_OK with this action, and the activity
								// then closes.
								i.setAction("approvedSale");
							

								setResult(Activity.RESULT_OK, i);
								finish();
							}
							mPreferenceInstance.savePreference("receiptScreenAlerts", "false");

						}
					});
		}

		al.setCancelable(false);
		al.create();
		al.show();
		// These are saved after show(), so that while the dialog is open a recreated activity can
		// show it again from onCreate.
		mPreferenceInstance.savePreference("receiptScreenAlerts","true");
		mPreferenceInstance.savePreference("receiptScreenAlertsText",mAlertDialogMessage);
		

	}

	private void getEmailAddress(String value) {
		String email = null;
		// Selects every e-mail data row that belongs to the picked contact id.
		Cursor emailCur = getContentResolver().query(
				ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
				ContactsContract.CommonDataKinds.Email.CONTACT_ID 
				+ " = ?", new String[] { value }, null);
		while (emailCur.moveToNext()) {
			// keeps the last e-mail address of the contact
			email = emailCur.getString(emailCur
					.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
		}
		emailCur.close();
		// A missing address, or one without "@", clears the field instead of keeping the old
		// value.
		if (email != null) {
			if (email.contains("@")) {
				mEmailEt.setText(email);

				mEmailEt.setSelection(email.length());
			} else {
				mEmailEt.setText("");
			}
		} else {

			mEmailEt.setText("");

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == APIBRequestCodes.CONTACTS_CONTRACT_EMAIL_SCREEN) {

			// The contact id is the last path segment of the picked URI, for example "42" from a
			// URI ending in "/contacts/42".
			String value = data.getDataString().substring(
					data.getDataString().lastIndexOf("/") + 1);
						getEmailAddress(value);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// These keys are the ones initialTasks reads back when the activity is recreated.
		outState.putString("mNameEt", mNameEt.getText().toString() + "");
		outState.putString("mEmailEt", mEmailEt.getText().toString() + "");

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is not passed to the default handler here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The sticker background is applied again on every resume, from the
		// "sticker_manual_entry.png" drawable.
		mStickerRl.setBackgroundDrawable(mAppUtilsInstance.getDrawable( this, "sticker_manual_entry.png"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
