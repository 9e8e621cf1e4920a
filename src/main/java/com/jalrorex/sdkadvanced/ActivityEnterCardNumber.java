package com.jalrorex.sdkadvanced;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Class to provide the window where user can enter following fields manually :<br>
 * 1.Card Number<br>
 * 2.Expiration<br>
 * 3.CVV / CVC<br>
 * 4.Zip Code<br>
 * 5.Billing Street (First 5 Chars.)<br>
 * 6.Invoice #
 * 
 */
public final class ActivityEnterCardNumber extends Activity {

	/** Reference variable to the BACK Image View which is displayed at the bottom of screen */
	private ImageView mBackIv = null;

	/** Reference variable to the CHARGE Image View which is displayed at the bottom of screen */
	private ImageView mChargeIv = null;

	/** Reference variable to the RelativeLayout */
	private RelativeLayout mParentLayoutRl = null;

	/** Reference variable to the RelativeLayout (This layout is used to add Keyboard's all sub views) */
	private RelativeLayout mParentKeyBoardRl = null;

	/** Reference variable to the RelativeLayout. This layout holds the Views displayed in Credit-Card like image for entering data */
	private RelativeLayout mStickerRl = null;

	/** Reference variable to the SharedViewsUtils Class. Used to get the different Layouts & different Views */
	private SharedViewsUtils mViewsUtilInstance = null;

	/** Reference variable to the CustomizeSDKAdvanced Class */
	private CustomizeSDKAdvanced mCustomizeInstance = null;

	/** Reference variable to the SharedAppUtils Class */
	private SharedAppUtils mAppUtilsInstance = null;

	/** Array to hold the references of the "Keypad" views */
	private View[] mKeyPadViews = null;

	/** View which holds the Keypad "Delete" functionality */
	private View mKeyPadDeleteView = null;

	/** View which holds the Keypad "Return" functionality */
	private View mKeyPadReturnView = null;

	/** Integer attribute which holds the value of the view which was selected */
	int mWhichTextToHighLight = 0;

	/** Array to hold the references of the "TextViews" for entering data */
	private TextView[] mAllTextViews = null;

	/** Array to hold the references of the "TextViews" for Titles of the entered data */
	private TextView[] mAllTitleTextViews = null;

	/** Array to hold the references of the "Views" which are used to get selected or used in the touch events */
	private View[] mAllTouchSensitiveViews = null;

	/** TextView to hold the previous focused TextView reference */
	private TextView mPrevFocusedTextView = null;

	/** TextView to get the reference of previous focused Title Text View */
	private TextView mPrevFocusedTitleTextView = null;

	/** TextView to hold the currently focused TextView reference */
	private TextView mCurrentTextViewFocused = null;

	/** TextView to get the reference of currently focused Title Text View */
	private TextView mCurrentFocusedTitleTextView = null;

	/** Integer value counter for the expiration field. To be used while adding or removing the characters (which are entered by the user) */
	private int mCountForExpiration = -1;

	/** String which holds the value for the expiration date which is used as a default format "MM/YY" */
	private String mStaticString = "MM/YY";

	/** String buffer which holds the expiration date in default format and updated with the new value as and when user enters */
	private StringBuffer mSbForExpiration = new StringBuffer(mStaticString);

	/** Integer to hold which mode the device is in */
	private int mWhichMode = 0;

	/**
	 * OnClick listener for BACK & CHARGE Image Views Also provides validation for the entered data<br>
	 * 
	 * Walking through the code: On Back : user goes back to the previous page without processing anything<br>
	 * On Charge : First extract out the original credit card number (Replace the "-"'s entered by the user) Next check validations for<br>
	 * 		1.null fields<br>
	 * 		2.invalid Expiration date<br>
	 * If all validations are passed then the compiled data is sent to the ActivityProcessing class to process the transaction further
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v != null) {
				switch (v.getId()) {
				case APIBR.id.back_iv:// BACK button
					finish();
					break;
				case APIBR.id.enter_card_screen_charge_iv:// CHARGE button
					int yearNumber = 0;
					int monthNumber = 0;
					try {
						// Both years are two digits, so a card year "26" is compared directly with
						// the current "yy" value. Month and year are read from two separate Date
						// objects.
						SimpleDateFormat sdf = new SimpleDateFormat("yy");
						yearNumber = Integer.parseInt(sdf.format(new Date()));

						SimpleDateFormat sdf1 = new SimpleDateFormat("MM");
						monthNumber = Integer.parseInt(sdf1.format(new Date()));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

					String expiryText = mAllTextViews[1].getText().toString();
					if (mAllTextViews[0].getText().toString().length() > 0) {
						// Only the first character picks the rule. "3" uses the AMEX grouping
						// (4-6-5), and any other first digit uses four groups of four.
						if (new StringBuilder(String.valueOf(mAllTextViews[0].getText().toString().charAt(0))).toString().equalsIgnoreCase("3")) {
							/** A card beginning with 3 is an AMEX card; in this case the card number should be 14 or 15 digits long */
							if (mAllTextViews[0].getText().toString().length() < 16) {
								showAlertDialog("Enter 14- or 15-digit card number");
								break;
							}
						} else {
							/** Any card that does not begin with 3 will have 16 digits */
							if (mAllTextViews[0].getText().toString().length() != 19) {
								showAlertDialog("Enter 16-digit card number");
								break;
							}
						}
						// A field that still holds any "M" or "Y" placeholder is incomplete. Only
						// after this check do the substring calls see two digits at 0..1 and at
						// 3..4.
						if (expiryText.contains("M") || expiryText.contains("Y") || Integer.parseInt(expiryText.substring(0, 2)) <= 0
								|| Integer.parseInt(expiryText.substring(3)) <= 0) {
							showAlertDialog("Enter proper Expiry date\n(MM/YY)");
						} else if ((Integer.parseInt(expiryText.substring(0, 2)) < monthNumber && Integer.parseInt(expiryText.substring(3)) <= yearNumber)
								|| Integer.parseInt(expiryText.substring(0, 2)) > 12 || Integer.parseInt(expiryText.substring(3)) < yearNumber) {
							// Credit Card is expired
							showAlertDialog("Credit card is expired");
						} else {
							/** Proper credit card details are entered. proceed further for processing */
							Intent intent = new Intent(ActivityEnterCardNumber.this, ActivityProcessing.class);

							/** Need to replace the "-"'s from the card number entered by user and then pass to the next Activity */
							String[] temps = mAllTextViews[0].getText().toString().split("-");
							String toSend = "";
							for (String s : temps) {
								toSend = toSend + s;
							}
							intent.putExtra("card_number", toSend);
							// Drops the "/" at index 2, so "08/27" is sent as "0827".
							intent.putExtra("expiry_date", mAllTextViews[1].getText().toString().substring(0, 2) + mAllTextViews[1].getText().toString().substring(3, 5));
							intent.putExtra("cvv_cvc_number", mAllTextViews[2].getText().toString());
							intent.putExtra("zip_code", mAllTextViews[3].getText().toString());
							intent.putExtra("bill_street", mAllTextViews[4].getText().toString());
							intent.putExtra("invoice", mAllTextViews[5].getText().toString());
							intent.putExtra("transaction_type", getIntent().getStringExtra("transaction_type"));
							// ActivityProcessing is started with the same " " extra that onCreate
							// of this class requires.
							intent.putExtra(" ", "bancard@apia@na");
							intent.putExtra("fromEnterCardManually", "true");
							// Request code 2 is the code that onActivityResult checks for.
							startActivityForResult(intent, APIBRequestCodes.PROCESSING_SCREEN);
						}
					} else {
						showAlertDialog("Enter 16-digit card number");
					}
					break;
				}
			}
		}
	};

	/** OnTouch Listener for all the TextView's entered in the sticker layout */
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_DOWN changes the focus. Returning true consumes the whole gesture, so
			// these views never receive click handling.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touchListenerFunctionality(v.getId());
			}
			return true;
		}
	};

	/** OnClick Listener for all the Keypad views */
	View.OnClickListener keyPadClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v != null) {
				int viewId = v.getId();
				boolean found = false;
				int size = mKeyPadViews.length;

				// Keypad digit views sit at array index 0..9, and the index is the digit typed, so
				// the match appends "" + i.
				for (int i = 0; i < size; i++) {
					if (viewId == mKeyPadViews[i].getId()) {
						found = true;
						addNumber("" + i);
						break;
					}
				}

				if (!found) {
					// When an invoice value was supplied up front, the invoice field cannot be
					// touched. In that case Return on the field just before it (street in
					// portrait, zip in landscape) closes the keypad and jumps back to the card
					// number instead of moving into the invoice field.
					if (viewId == mKeyPadReturnView.getId()) {
						if (mCustomizeInstance.getInvoice().length() > 0) {
							if (mWhichMode == 1 && mWhichTextToHighLight == 4) {
								switchFocusViews(0);
								displayOrHideKeyboard(2);
							} else if (mWhichMode == 2 && mWhichTextToHighLight == 3) {
								switchFocusViews(0);
								displayOrHideKeyboard(2);
							} else {
								returnKeyFunctionality();
							}
						} else {
							returnKeyFunctionality();
						}
					} else if (viewId == mKeyPadDeleteView.getId()) {
						removeNumber();
					}
				}
			}
		}
	};

	/**
	 * Overridden function.<br>
	 * 
	 * Check if this Activity is used correctly, which is by providing secured Key The secured key is to be sent to this Activity while starting from different initial activities as follows:<br>
	 * <b>key name:</b> " "<br>
	 * <b>value:</b> "bancard@apia@na"<br>
	 * Provide the values for different fields i.e.
	 * 1.Card Number<br>
	 * 2.Expiration<br>
	 * 3.CVV / CVC<br>
	 * 4.Zip Code<br>
	 * 5.Billing Street (First 5 Chars.)<br>
	 * 6.Invoice #<br>
	 * if SavedInstanceState object is not null
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/** Requesting to turn the title OFF */
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		/** First check is previous activity sent the necessary data or not */
		String check = getIntent().getStringExtra(" ");
		if (check != null && !check.equalsIgnoreCase("bancard@apia@na")) {
			finish();
		} else if (check == null) {
			finish();
		} else {
			initialTasks(savedInstanceState);

			/**
			 * savedInstanceState is not null when the activity is recreated. In that case we need to show the values entered earlier by the user
			 */
			if (savedInstanceState != null) {
				// The restore expects the list written by onSaveInstanceState, with all six field
				// values in array order. Index 5 is the invoice, and its length also sets the font
				// size.
				ArrayList<String> al = savedInstanceState.getStringArrayList("editTextStates");
				for (int i = 0; i < 6; i++) {
					mAllTextViews[i].setText(al.get(i));
				}
				changeInvoiceTextSize(al.get(5).length());

				mCountForExpiration = savedInstanceState.getInt("mCountForExpiration");
				// The buffer and its counter are restored together, so the next digit or delete
				// continues at the same expiration position.
				mSbForExpiration = new StringBuffer(savedInstanceState.getString("mSbForExpiration"));

				// The focused index is saved as a string, so it is parsed back to an int here.
				switchFocusViews(Integer.parseInt(savedInstanceState.getString("mWhichTextToHighLight")));
				displayOrHideKeyboard(savedInstanceState.getInt("savedKeyboardState"));
			}
		}
	}

	/**
	 * Function to provide initial tasks which should be done to make the screen ready to use<br>
	 * 
	 * Customer Name should be blank when this page is used alone<br>
	 * To make sure this page always go to same page irrespective of its last orientation<br>
	 * Consider the mode(Portrait or Landscape) at which device is
	 * 
	 * @param savedInstanceState: Object
	 */
	private void initialTasks(Bundle savedInstanceState) {
		// The order matters. The mode must be known before initializeVariables, because sizes and
		// positions depend on it. Ids must be set before setLayoutParams, because the charge
		// button is placed RIGHT_OF the back button's id. Keypad views are created in
		// setIdsForViews, so addKeyboardViews must run after it.
		initializeInstances();

		// Clears any customer name left on the shared customization instance.
		mCustomizeInstance.setCustomerName("");

		/** To make sure this page always go to same page irrespective of its last orientation */
		if (mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (mCustomizeInstance.getScreenOrientation() == 2
				|| mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		/** Consider the mode(Portrait or Landscape) at which device is */
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mWhichMode = 1;
			APIBLogs.i("ActivityEnterCardNumber", "whichMode = " + mWhichMode);
		} else {
			mWhichMode = 2;
			APIBLogs.i("ActivityEnterCardNumber", "whichMode = " + mWhichMode);
		}

		initializeVariables();

		/** To show or hide the Keypad if there is saved state */
		if (savedInstanceState != null) {
			// State 1 means the keypad was visible and 2 means hidden, matching
			// onSaveInstanceState.
			if (savedInstanceState.getInt("savedKeyboardState") == 1) {
				mParentKeyBoardRl.setVisibility(View.VISIBLE);
			} else {
				mParentKeyBoardRl.setVisibility(View.GONE);
			}
		}

		/** As per the orientation value set to all the Views */
		setIdsForViews();
		setLayoutParams();

		/** Add viewss to their proper Parent ViewGroups */
		addViewsToParentLayout();
		addViewsToStickerLayout();
		addTouchSensitiveViews();
		addKeyboardViews();

		setContentView(mParentLayoutRl);
	}

	/** Function to initialize the different instance objects which will be used further. */
	private void initializeInstances() {
		mViewsUtilInstance = SharedViewsUtils.getInstance(ActivityEnterCardNumber.this);
		mCustomizeInstance = CustomizeSDKAdvanced.getInstance(ActivityEnterCardNumber.this);
		mAppUtilsInstance = SharedAppUtils.getInstance();
	}

	/** Function to initialize the different variables which will be used further. */
	private void initializeVariables() {
		mParentLayoutRl = new RelativeLayout(ActivityEnterCardNumber.this);
		if (mWhichMode == 1) {
			mStickerRl = mViewsUtilInstance.getStickerLayout(-1, 140);
		} else {
			mStickerRl = mViewsUtilInstance.getStickerLayout(-1, 90);
		}
		mParentKeyBoardRl = new RelativeLayout(ActivityEnterCardNumber.this);

		/** Button ImageViews */
		mBackIv = new ImageView(ActivityEnterCardNumber.this);
		mChargeIv = new ImageView(ActivityEnterCardNumber.this);

		/** KeyPad related variables */
		mKeyPadViews = new View[10];
		mKeyPadDeleteView = new View(ActivityEnterCardNumber.this);
		mKeyPadReturnView = new View(ActivityEnterCardNumber.this);

		mAllTouchSensitiveViews = new TextView[6];
		mAllTitleTextViews = new TextView[6];
		mAllTextViews = new TextView[6];

		/** Arrays for edit texts */
		if (mWhichMode == 1) {
			mAllTextViews[0] = getTextViewsForData(new int[] { 7, 13, 5, 0 }, 300);
			mAllTextViews[1] = getTextViewsForData(new int[] { 7, 59, 5, 0 }, 100);
			mAllTextViews[2] = getTextViewsForData(new int[] { 118, 59, 5, 0 }, 80);
			mAllTextViews[3] = getTextViewsForData(new int[] { 208, 59, 5, 0 }, 100);
			mAllTextViews[4] = getTextViewsForData(new int[] { 7, 106, 5, 0 }, 160);
			mAllTextViews[5] = getTextViewsForData(new int[] { 196, 106, 5, 0 }, 100);
		} else {
			mAllTextViews[0] = getTextViewsForData(new int[] { 7, 13, 5, 0 }, 210);
			mAllTextViews[1] = getTextViewsForData(new int[] { 250, 13, 5, 0 }, 100);
			mAllTextViews[2] = getTextViewsForData(new int[] { 350, 13, 5, 0 }, 80);
			mAllTextViews[3] = getTextViewsForData(new int[] { 210, 58, 5, 0 }, 100);
			mAllTextViews[4] = getTextViewsForData(new int[] { 7, 58, 5, 0 }, 100);
			mAllTextViews[5] = getTextViewsForData(new int[] { 320, 58, 5, 0 }, 100);
		}

		// The data fields get ids 26..31 in array order: card, expiry, CVV, zip, street, invoice.
		// addNumber and removeNumber switch on these ids, so id - 26 is the field index.
		int temp = APIBR.id.enter_card_screen_card_no_et;
		for (int i = 0; i < 5; i++, temp++) {
			mAllTextViews[i].setId(temp);
		}
		// The expiry field starts with the "MM/YY" placeholder. Digits replace it one position at
		// a time through mSbForExpiration.
		mAllTextViews[1].setText(mStaticString);
		mAllTextViews[0].setTextColor(mCustomizeInstance.getActiveTextColor());
		mPrevFocusedTextView = mAllTextViews[0];

		mBackIv.setOnClickListener(clickListener);
		mChargeIv.setOnClickListener(clickListener);
		if (mCustomizeInstance.getInvoice().length() > 0) {
			// temp has reached 31 after the loop, so the invoice field always gets id 31.
			mAllTextViews[5].setId(temp);
			mAllTextViews[5].setText(mCustomizeInstance.getInvoice());
		} else {
			mAllTextViews[5].setId(temp);
		}
	}

	/** Function to set the ids to all the Views which are used in this program */
	private void setIdsForViews() {
		mParentLayoutRl.setId(APIBR.id.parent_layout_rl);

		/** Button related views */
		mBackIv.setId(APIBR.id.back_iv);
		mChargeIv.setId(APIBR.id.enter_card_screen_charge_iv);

		/** Keypad related views */
		int temp = APIBR.id.enter_card_screen_keypad_0_iv;
		for (int i = 0; i < mKeyPadViews.length; i++) {
			mKeyPadViews[i] = new View(ActivityEnterCardNumber.this);
			mKeyPadViews[i].setId(temp);
			mKeyPadViews[i].setOnClickListener(keyPadClickListener);

			String tempString = "";
			String tempString1 = "";
			if (mWhichMode == 1) {
				tempString = "keypad_" + i + ".png";
				tempString1 = "keypad_" + i + "_hover.png";
			} else {
				tempString = "keypad_" + i + "_ls.png";
				tempString1 = "keypad_" + i + "_ls_hover.png";
			}
			mKeyPadViews[i].setBackgroundDrawable(mAppUtilsInstance.getSelectorDrawable(ActivityEnterCardNumber.this, tempString, tempString1));
			temp++;
		}

		mKeyPadDeleteView.setId(APIBR.id.enter_card_screen_keypad_delete_iv);
		mKeyPadDeleteView.setOnClickListener(keyPadClickListener);
		if (mWhichMode == 1) {
			mKeyPadDeleteView.setBackgroundDrawable(mAppUtilsInstance.getSelectorDrawable(ActivityEnterCardNumber.this, "keypad_delete.png", "keypad_delete_hover.png"));
		} else {
			mKeyPadDeleteView.setBackgroundDrawable(mAppUtilsInstance.getSelectorDrawable(ActivityEnterCardNumber.this, "keypad_delete_ls.png", "keypad_delete_hover_ls.png"));
		}

		mKeyPadReturnView.setId(21);
		mKeyPadReturnView.setOnClickListener(keyPadClickListener);
		if (mWhichMode == 1) {
			mKeyPadReturnView.setBackgroundDrawable(mAppUtilsInstance.getSelectorDrawable(ActivityEnterCardNumber.this, "keypad_return.png", "keypad_return_hover.png"));
		} else {
			mKeyPadReturnView.setBackgroundDrawable(mAppUtilsInstance.getSelectorDrawable(ActivityEnterCardNumber.this, "keypad_return_ls.png", "keypad_return_hover_ls.png"));
		}
	}

	/** Function to choose the layout height and width for various Views used in this program */
	@SuppressWarnings("deprecation")
	private void setLayoutParams() {
		LayoutParams mLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mParentLayoutRl.setLayoutParams(mLayoutParams);

		if (!mCustomizeInstance.getBackgroundColorEnabled() && mCustomizeInstance.getPortraitBackgroundDrawable() != null) {
			if (mWhichMode == 1) {
				mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance.getPortraitBackgroundDrawable());
			} else {
				mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance.getLandscapeBackgroundDrawable());
			}
		} else if (mCustomizeInstance.getBackgroundColorEnabled()) {
			mParentLayoutRl.setBackgroundColor(mCustomizeInstance.getBackgroundColor());
		} else {
			mParentLayoutRl.setBackgroundColor(mCustomizeInstance.getBackgroundColor());
		}

		mLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mParentKeyBoardRl.setBackgroundColor(0xff404040);
		mParentKeyBoardRl.setLayoutParams(mLayoutParams);

		/** Back Button ImageView */
		mLayoutParams = new LayoutParams(101, 56);
		if (mWhichMode == 1) {
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		} else {
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// Centers the button pair in landscape. Back (101) plus the charge margin (38) plus
			// charge (207) is 346, and half of that is 173. On a 480-wide screen the margin is 240
			// - 172 = 68.
			mLayoutParams.leftMargin = ((mAppUtilsInstance.getScreenResolution(ActivityEnterCardNumber.this))[0] / 2) - 172;
		}
		mBackIv.setMaxWidth(101);
		mBackIv.setMaxHeight(56);
		mBackIv.setBackgroundDrawable(mCustomizeInstance.getBackButtonDrawable());
		mBackIv.setLayoutParams(mLayoutParams);

		/** Charge Button ImageView */
		mLayoutParams = new LayoutParams(207, 56);
		if (mWhichMode == 1) {
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		} else {
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mLayoutParams.addRule(RelativeLayout.RIGHT_OF, mBackIv.getId());
			mLayoutParams.leftMargin = 38;
		}
		mChargeIv.setMaxWidth(207);
		mChargeIv.setMaxHeight(56);
		mChargeIv.setBackgroundDrawable(mCustomizeInstance.getChargeButtonDrawable());
		mChargeIv.setLayoutParams(mLayoutParams);
	}

	/** Function to add views to the ParentRelativeLayout. This layout is the master layout */
	private void addViewsToParentLayout() {
		mParentLayoutRl.addView(mStickerRl);
		mParentLayoutRl.addView(mBackIv);
		mParentLayoutRl.addView(mChargeIv);
		mParentLayoutRl.addView(mViewsUtilInstance.getTitleBar(mWhichMode));
		// The keypad is added last so that it draws above the sticker and the buttons.
		mParentLayoutRl.addView(mParentKeyBoardRl);
	}

	/** Function to set the layout params for the views which are added to the sticker layout */
	private void addViewsToStickerLayout() {
		if (mWhichMode == 1) {
			mAllTitleTextViews[0] = getTextViewsForStatic(new int[] { 7, 0, 0, 0 }, "CARD NO.", 300);
			mAllTitleTextViews[1] = getTextViewsForStatic(new int[] { 7, 45, 7, 0 }, "EXPIRATION", 100);
			mAllTitleTextViews[2] = getTextViewsForStatic(new int[] { 120, 45, 7, 0 }, "CVV / CVC", 80);
			mAllTitleTextViews[3] = getTextViewsForStatic(new int[] { 210, 45, 7, 0 }, "ZIP CODE", 100);
			mAllTitleTextViews[4] = getTextViewsForStatic(new int[] { 7, 92, 7, 0 }, "BILLING STREET (FIRST 5 CHAR.)", LayoutParams.WRAP_CONTENT);
			mAllTitleTextViews[5] = getTextViewsForStatic(new int[] { 198, 92, 7, 0 }, "INVOICE #", 100);

			for (int i = 0; i < 6; i++) {
				mStickerRl.addView(mAllTitleTextViews[i]);
			}

			mStickerRl.addView(getViewsForLines(new int[] { 7, 42, 7, 0 }));
			mStickerRl.addView(getViewsForLines(new int[] { 7, 87, 7, 0 }));
		} else {
			mAllTitleTextViews[0] = getTextViewsForStatic(new int[] { 7, 0, 0, 0 }, "CARD NO.", 210);
			mAllTitleTextViews[1] = getTextViewsForStatic(new int[] { 250, 0, 0, 0 }, "EXPIRATION", 100);
			mAllTitleTextViews[2] = getTextViewsForStatic(new int[] { 350, 0, 0, 0 }, "CVV / CVC", 80);
			// In landscape the street title sits at index 3 and the zip title at index 4, while
			// the data views keep zip at 3 and street at 4. switchFocusViews swaps the titles back
			// to match.
			mAllTitleTextViews[3] = getTextViewsForStatic(new int[] { 7, 45, 0, 0 }, "BILLING STREET (FIRST 5 CHAR.)", LayoutParams.WRAP_CONTENT);
			mAllTitleTextViews[4] = getTextViewsForStatic(new int[] { 210, 45, 0, 0 }, "ZIP CODE", 100);
			mAllTitleTextViews[5] = getTextViewsForStatic(new int[] { 320, 45, 0, 0 }, "INVOICE #", 100);

			for (int i = 0; i < 6; i++) {
				mStickerRl.addView(mAllTitleTextViews[i]);
			}

			mStickerRl.addView(getViewsForLines(new int[] { 7, 42, 7, 0 }));
		}

		for (int i = 0; i < 6; i++) {
			mStickerRl.addView(mAllTextViews[i]);
		}

		mCurrentTextViewFocused = mAllTextViews[0];

		mAllTitleTextViews[0].setTextColor(mCustomizeInstance.getActiveTextColor());
		mPrevFocusedTitleTextView = mAllTitleTextViews[0];
		mCurrentFocusedTitleTextView = mAllTitleTextViews[0];
	}

	/** Function to add touch sensitive source views */
	private void addTouchSensitiveViews() {
		if (mWhichMode == 1) {
			mAllTouchSensitiveViews[0] = getViewsForTouch(new int[] { 7, 0, 0, 0 }, 250);
			mAllTouchSensitiveViews[1] = getViewsForTouch(new int[] { 7, 45, 7, 0 }, 100);
			mAllTouchSensitiveViews[2] = getViewsForTouch(new int[] { 120, 45, 7, 0 }, 80);
			mAllTouchSensitiveViews[3] = getViewsForTouch(new int[] { 210, 45, 7, 0 }, 100);
			mAllTouchSensitiveViews[4] = getViewsForTouch(new int[] { 7, 92, 7, 0 }, 170);

			if (mCustomizeInstance.getInvoice().length() > 0) {
				mAllTouchSensitiveViews[5] = getViewsForTouch(new int[] { 198, 92, 7, 0 }, 110, true);
			} else {
				mAllTouchSensitiveViews[5] = getViewsForTouch(new int[] { 198, 92, 7, 0 }, 110);
			}

			// Touch views get ids 10..15. touchListenerFunctionality drops the leading "1" to
			// recover the field index 0..5.
			int id = 10;
			for (int i = 0; i < 6; i++, id++) {
				mAllTouchSensitiveViews[i].setId(id);
				mStickerRl.addView(mAllTouchSensitiveViews[i]);
			}
		} else {
			mAllTouchSensitiveViews[0] = getViewsForTouch(new int[] { 7, 0, 0, 0 }, 210);
			mAllTouchSensitiveViews[1] = getViewsForTouch(new int[] { 250, 0, 0, 0 }, 75);
			mAllTouchSensitiveViews[2] = getViewsForTouch(new int[] { 350, 0, 0, 0 }, 75);
			mAllTouchSensitiveViews[3] = getViewsForTouch(new int[] { 7, 45, 0, 0 }, 190);
			mAllTouchSensitiveViews[4] = getViewsForTouch(new int[] { 210, 45, 0, 0 }, 100);

			if (mCustomizeInstance.getInvoice().length() > 0) {
				mAllTouchSensitiveViews[5] = getViewsForTouch(new int[] { 320, 45, 0, 0 }, 100, true);
			} else {
				mAllTouchSensitiveViews[5] = getViewsForTouch(new int[] { 320, 45, 0, 0 }, 100);
			}

			int id = 10;
			for (int i = 0; i < 6; i++, id++) {
				mAllTouchSensitiveViews[i].setId(id);
				mStickerRl.addView(mAllTouchSensitiveViews[i]);
			}
		}
	}

	/**
	 * Function to get all the View's which will do some events on touch. It will be touch listener.
	 * 
	 * @param layoutMargins: int[]
	 * @param width: int
	 */
	private View getViewsForTouch(int layoutMargins[], int width) {
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(width, 40);
		rllp.setMargins(layoutMargins[0], layoutMargins[1], layoutMargins[2], layoutMargins[3]);

		View tempV = null;
		tempV = new TextView(ActivityEnterCardNumber.this);
		tempV.setOnTouchListener(touchListener);
		tempV.setLayoutParams(rllp);
		return tempV;
	}

	/**
	 * Function to get all the View's which will NOT do some events on touch. It will NOT be touch listener.
	 * 
	 * @param layoutMargins: int[]
	 * @param width: int
	 * @param noTouch: boolean
	 */
	private View getViewsForTouch(int layoutMargins[], int width, boolean noTouch) {
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(width, 40);
		rllp.setMargins(layoutMargins[0], layoutMargins[1], layoutMargins[2], layoutMargins[3]);

		View tempV = null;
		tempV = new TextView(ActivityEnterCardNumber.this);
		tempV.setLayoutParams(rllp);
		return tempV;
	}

	/** Function to set all the value to the views which is the static Text Views */
	private TextView getTextViewsForStatic(int layoutMargins[], String text, int width) {
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
		rllp.setMargins(layoutMargins[0], layoutMargins[1], layoutMargins[2], layoutMargins[3]);

		TextView tempTv = null;
		tempTv = new TextView(ActivityEnterCardNumber.this);
		tempTv.setText(text);
		tempTv.setTextColor(0xff808384);
		tempTv.setTextSize(10);
		tempTv.setTypeface(Typeface.DEFAULT_BOLD);
		tempTv.setLayoutParams(rllp);
		return tempTv;
	}

	/** Function to set all the value to the views which is the data Text View */
	private TextView getTextViewsForData(int layoutMargins[], int width) {
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
		rllp.setMargins(layoutMargins[0], layoutMargins[1], layoutMargins[2], layoutMargins[3]);

		TextView tempEt = null;
		tempEt = new TextView(ActivityEnterCardNumber.this);
		tempEt.setSingleLine();
		tempEt.setLines(1);
		tempEt.setTextColor(mCustomizeInstance.getInactiveTextColor());
		tempEt.setTextSize(15);
		tempEt.setTypeface(Typeface.DEFAULT_BOLD);
		tempEt.setLayoutParams(rllp);
		return tempEt;
	}

	/** Function to set all the value to the views which is the line View */
	private View getViewsForLines(int layoutMargins[]) {
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
		rllp.setMargins(layoutMargins[0], layoutMargins[1], layoutMargins[2], layoutMargins[3]);

		View tempView = null;
		tempView = new View(ActivityEnterCardNumber.this);
		tempView.setBackgroundColor(0x44999999);
		tempView.setLayoutParams(rllp);
		return tempView;
	}

	/** Function to add the Keypad views at the specific locations of the keypad */
	private void addKeyboardViews() {
		// A three-column grid. Each entry is {LEFT_OF, RIGHT_OF, BELOW, ABOVE}, and 0 means no
		// anchor. Row 1 is 1 2 3, then 4 5 6, then 7 8 9, and the bottom row is Return 0 Delete.
		setKeypad(new int[] { 0, 0, 0, 0 }, mKeyPadViews[1]);
		setKeypad(new int[] { 0, mKeyPadViews[1].getId(), 0, 0 }, mKeyPadViews[2]);
		setKeypad(new int[] { 0, mKeyPadViews[2].getId(), 0, 0 }, mKeyPadViews[3]);

		setKeypad(new int[] { 0, 0, mKeyPadViews[1].getId(), 0 }, mKeyPadViews[4]);
		setKeypad(new int[] { 0, mKeyPadViews[4].getId(), mKeyPadViews[1].getId(), 0 }, mKeyPadViews[5]);
		setKeypad(new int[] { 0, mKeyPadViews[5].getId(), mKeyPadViews[1].getId(), 0 }, mKeyPadViews[6]);

		setKeypad(new int[] { 0, 0, mKeyPadViews[4].getId(), 0 }, mKeyPadViews[7]);
		setKeypad(new int[] { 0, mKeyPadViews[7].getId(), mKeyPadViews[4].getId(), 0 }, mKeyPadViews[8]);
		setKeypad(new int[] { 0, mKeyPadViews[8].getId(), mKeyPadViews[4].getId(), 0 }, mKeyPadViews[9]);

		setKeypad(new int[] { 0, 0, mKeyPadViews[7].getId(), 0 }, mKeyPadReturnView);
		setKeypad(new int[] { 0, mKeyPadReturnView.getId(), mKeyPadViews[7].getId(), 0 }, mKeyPadViews[0]);
		setKeypad(new int[] { 0, mKeyPadViews[0].getId(), mKeyPadViews[7].getId(), 0 }, mKeyPadDeleteView);
	}

	/**
	 * Function to display or hide the key bad layout
	 * 
	 * @param which: int (1 for display keyboard, 2 for hide keyboard)
	 */
	private void displayOrHideKeyboard(int which) {
		if (which == 1) {
			// The keypad only animates on an actual change of visibility, so repeated calls are
			// harmless. It slides by its own height.
			if (mParentKeyBoardRl.getVisibility() == View.GONE) {
				mParentKeyBoardRl.setVisibility(View.VISIBLE);
				TranslateAnimation ta = new TranslateAnimation(0, 0, mParentKeyBoardRl.getHeight(), 0);
				ta.setDuration(500);
				mParentKeyBoardRl.startAnimation(ta);
			}
		} else {
			if (mParentKeyBoardRl.getVisibility() == View.VISIBLE) {
				mParentKeyBoardRl.setVisibility(View.GONE);
				TranslateAnimation ta = new TranslateAnimation(0, 0, 0, mParentKeyBoardRl.getHeight());
				ta.setDuration(500);
				mParentKeyBoardRl.startAnimation(ta);
			}
		}
	}

	/**
	 * Function to set layout params for to add the key pad number views
	 * 
	 * @param relativeTo: int[]
	 * @param v: View
	 */
	private void setKeypad(int[] relativeTo, View v) {
		LayoutParams rllp = null;
		if (mWhichMode == 1) {
			rllp = new LayoutParams(105, 59);
		} else {
			// Two keypad widths in landscape: 177 on screens wider than 320, otherwise 160.
			if ((mAppUtilsInstance.getScreenResolution(ActivityEnterCardNumber.this))[0] > 320) {
				rllp = new LayoutParams(177, 30);
			} else {
				rllp = new LayoutParams(160, 30);
			}
		}
		rllp.setMargins(1, 1, 1, 1);

		rllp.addRule(RelativeLayout.LEFT_OF, relativeTo[0]);
		rllp.addRule(RelativeLayout.RIGHT_OF, relativeTo[1]);
		rllp.addRule(RelativeLayout.BELOW, relativeTo[2]);
		rllp.addRule(RelativeLayout.ABOVE, relativeTo[3]);

		v.setLayoutParams(rllp);
		mParentKeyBoardRl.addView(v);
	}

	/**
	 * Function to provide functionality when the different views are touched
	 * 
	 * @param viewsId: int
	 */
	private void touchListenerFunctionality(int viewsId) {
		/** viewId which comes here in concatenated along with source id appended to it. So separate that source id and process it */
		viewsId = Integer.parseInt(("" + viewsId).substring(1));
		if (mWhichMode == 1) {
			switchFocusViews(viewsId);
		} else {
			// In landscape, touch views 3 and 4 sit over the street and zip positions, which are
			// data fields 4 and 3. So the indices are swapped here.
			if (viewsId == 3) {
				switchFocusViews(4);
			} else if (viewsId == 4) {
				switchFocusViews(3);
			} else {
				switchFocusViews(viewsId);
			}
		}
	}

	/**
	 * Function to switch the currently highlighted view <br>
	 * Also sets the other views which are previously focused at their default color<br>
	 * Pops up the Key bad if the selected view is the view which requires input through it
	 * 
	 * @param i: int
	 */
	private void switchFocusViews(int i) {
		// i is a data field index, 0..5. The keypad is shown for every field.
		mWhichTextToHighLight = i;

		displayOrHideKeyboard(1);

		if (mPrevFocusedTextView != null) {
			// If the same field is chosen again, it stays highlighted. The colors below are then
			// reapplied for the new focus.
			if (mPrevFocusedTextView.getId() == i) {
				mPrevFocusedTitleTextView.setTextColor(mCustomizeInstance.getActiveTextColor());
				mPrevFocusedTextView.setTextColor(mCustomizeInstance.getActiveTextColor());
			} else {
				mPrevFocusedTitleTextView.setTextColor(0xff808384);
				mPrevFocusedTextView.setTextColor(mCustomizeInstance.getInactiveTextColor());
			}
		}

		mPrevFocusedTextView = mAllTextViews[i];

		mPrevFocusedTitleTextView = mAllTitleTextViews[i];

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mPrevFocusedTitleTextView = mAllTitleTextViews[i];
			mCurrentFocusedTitleTextView = mAllTitleTextViews[i];
		} else {
			if (i == 3) {
				mPrevFocusedTitleTextView = mAllTitleTextViews[4];
				mCurrentFocusedTitleTextView = mAllTitleTextViews[4];
			} else if (i == 4) {
				mPrevFocusedTitleTextView = mAllTitleTextViews[3];
				mCurrentFocusedTitleTextView = mAllTitleTextViews[3];
			} else {
				mPrevFocusedTitleTextView = mAllTitleTextViews[i];
				mCurrentFocusedTitleTextView = mAllTitleTextViews[i];
			}
		}

		mCurrentTextViewFocused = mAllTextViews[i];
		// Field 4 (street) turns on the cursor and text input type. For any other field the system
		// soft keyboard is hidden so that only the custom keypad is used.
		if (i == 4) {
			mAllTextViews[i].setCursorVisible(true);

			mAllTextViews[i].setInputType(InputType.TYPE_CLASS_TEXT);
		} else {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mAllTextViews[i].getWindowToken(), 0);
		}

		// The previous pair was reassigned above to the new field, so these two lines and the next
		// two apply to the same views. The active colors are set last and win.
		mPrevFocusedTitleTextView.setTextColor(0xff808384);
		mPrevFocusedTextView.setTextColor(mCustomizeInstance.getInactiveTextColor());
		mCurrentFocusedTitleTextView.setTextColor(mCustomizeInstance.getActiveTextColor());
		mCurrentTextViewFocused.setTextColor(mCustomizeInstance.getActiveTextColor());
	}

	/** Function which provides the return key functionality */
	private void returnKeyFunctionality() {
		// Moves focus in screen order. Landscape goes 2 to 4 (street), then 3 (zip), then 5,
		// because street comes before zip in that layout. Return on the invoice field wraps to the
		// card number and closes the keypad.
		switch (mWhichTextToHighLight) {
		case 0:
			switchFocusViews(1);
			break;
		case 1:
			switchFocusViews(2);
			break;
		case 2:
			if (mWhichMode == 1) {
				switchFocusViews(3);
			} else {
				switchFocusViews(4);
			}
			break;
		case 3:
			if (mWhichMode == 1) {
				switchFocusViews(4);
			} else {
				switchFocusViews(5);
			}
			break;
		case 4:
			if (mWhichMode == 1) {
				switchFocusViews(5);
			} else {
				switchFocusViews(3);
			}
			break;
		case 5:
			switchFocusViews(0);
			displayOrHideKeyboard(2);
			break;
		}
	}

	/** Function to add the numbers one by one when it is pressed */
	private void addNumber(String number) {
		int id = mCurrentTextViewFocused.getId();
		String presentStr = mCurrentTextViewFocused.getText().toString();
		switch (id) {
		case APIBR.id.enter_card_screen_card_no_et:
			if (presentStr.length() == 0) {
				mCurrentTextViewFocused.setText(number);
			} else if (new StringBuilder(String.valueOf(presentStr.charAt(0))).toString().equalsIgnoreCase("3")) {
				// For AMEX the hyphens go in at lengths 4 and 11, giving "3782-822463-10005". That
				// is 15 digits and 17 characters, the maximum length.
				if (presentStr.length() == 4 || presentStr.length() == 11) {
					/**
					 * A card beginning with 3 is an AMEX card; in this case the card number should be 14 or 15 digits long. Hyphens divide the card number text into groups of four, six and five
					 * digits<br>
					 * length == 4 & for length == 11 are the spots just before the new digit group is about to start, suitable for inserting a hyphen
					 */
					presentStr = presentStr + "-" + number;
					mCurrentTextViewFocused.setText(presentStr);
				} else {
					if (presentStr.length() == 17) {
						showAlertDialog("Enter 14- or 15-digit card number");
					} else {
						presentStr = presentStr + number;
						mCurrentTextViewFocused.setText(presentStr);
					}
				}
			} else {
				/**
				 * Any card that does not begin with 3 will have 16 digits. Just use hyphens to divide the card number text into four groups of four digits<br>
				 * length == 4 | 9 | 14 Are the spots just before the new digit group is about to start, suitable for inserting a hyphen
				 */
				if (presentStr.length() == 4 || presentStr.length() == 9 || presentStr.length() == 14) {
					presentStr = presentStr + "-" + number;
					mCurrentTextViewFocused.setText(presentStr);
				} else {
					if (presentStr.length() == 19) {
						showAlertDialog("Enter 16-digit card number");
					} else {
						presentStr = presentStr + number;
						mCurrentTextViewFocused.setText(presentStr);
					}
				}
			}
			break;
		case APIBR.id.enter_card_screen_expiration_et:// Expiration date
			// The counter starts at -1 (nothing entered) and stops at 4. It skips index 2, the
			// "/". Typing 1, 2, 2, 6 fills positions 0, 1, 3, 4 and gives "12/26".
			if (mCountForExpiration < 4) {
				mCountForExpiration++;
				if (mCountForExpiration == 2) {
					mCountForExpiration++;
				}
				mSbForExpiration.replace(mCountForExpiration, mCountForExpiration + 1, number);
				mCurrentTextViewFocused.setText(mSbForExpiration.toString());
			}
			break;
		case APIBR.id.enter_card_screen_cvv_cvc_et:// CVV/CVC number
			// These are maximum lengths: 4 for CVV, 5 for zip and street, 16 for invoice. A key
			// pressed at the maximum shows the message and leaves the text unchanged.
			setTextForOtherViews(4, number, "Enter 3- or 4-digit CVV/CVC number", presentStr);
			break;
		case APIBR.id.enter_card_screen_zip_code_et:// ZIP code
			setTextForOtherViews(5, number, "Enter 5-digit ZIP code", presentStr);
			break;
		case APIBR.id.enter_card_screen_billing_street_et:// Street
			setTextForOtherViews(5, number, "Enter proper street number", presentStr);
			break;
		case APIBR.id.enter_card_screen_invoice_et:// Invoice number
			setTextForOtherViews(16, number, "Enter proper invoice number", presentStr);
			// Resizes the invoice font after the append, using the new length.
			changeInvoiceTextSize((mCurrentTextViewFocused.getText().toString()).length());
			break;
		}
	}

	/** Appends the number to the focused field, or shows the message when the field already has the maximum length */
	private void setTextForOtherViews(int length, String number, String message, String presentStr) {
		if (presentStr.length() == length) {
			showAlertDialog(message);
		} else {
			mCurrentTextViewFocused.setText(presentStr + number);
		}
	}

	/** Function to remove the number one by one as and when "Delete" button is clicked on the Keypad */
	private void removeNumber() {
		String presentStr = mCurrentTextViewFocused.getText().toString();
		if (presentStr.length() == 0) {
			/** Do Nothing */
		} else if (presentStr.length() == 1) {
			mCurrentTextViewFocused.setText("");
		} else {
			if (mCurrentTextViewFocused.getId() == APIBR.id.enter_card_screen_card_no_et) {
				// Deleting a digit that follows a hyphen also removes the hyphen. The next
				// addNumber then inserts the hyphen again at the same group boundary.
				presentStr = presentStr.substring(0, presentStr.length() - 1);
				if (presentStr.substring(presentStr.length() - 1, presentStr.length()).equalsIgnoreCase("-")) {
					presentStr = presentStr.substring(0, presentStr.length() - 1);
				}
				mCurrentTextViewFocused.setText(presentStr);
			} else if (mCurrentTextViewFocused.getId() == APIBR.id.enter_card_screen_expiration_et) {
				// Puts the placeholder character back at the current position, then steps back
				// over the "/". Example: "12/2Y" at counter 3 becomes "12/YY" and the counter goes
				// to 1. At -1 there is nothing left to delete.
				if (mCountForExpiration != -1) {
					mSbForExpiration.replace(mCountForExpiration, mCountForExpiration + 1, "" + mStaticString.charAt(mCountForExpiration));
					mCurrentTextViewFocused.setText(mSbForExpiration.toString());
					mCountForExpiration--;
					if (mCountForExpiration == 2) {
						mCountForExpiration--;
					}
					mCurrentTextViewFocused.setText(mSbForExpiration.toString());
				}
			} else {
				presentStr = presentStr.substring(0, presentStr.length() - 1);
				mCurrentTextViewFocused.setText(presentStr);
			}
		}

		if (mCurrentTextViewFocused.getId() == APIBR.id.enter_card_screen_invoice_et) {
			changeInvoiceTextSize((mCurrentTextViewFocused.getText().toString()).length());
		}
	}
	
	/**
	 * Method to resize the text size for Invoice number text view<br>
	 * 
	 * Resize the Text size of Invoice number Text View<br>
	 * 
	 */
	private void changeInvoiceTextSize(int length) {
		// Shrinks the font for invoice lengths 13..16 so the text fits the field. A length of 0
		// leaves the size as it is.
		if (length != 0) {
			if (length <= 12) {
				mAllTextViews[5].setTextSize(15);
			} else if (length == 13) {
				mAllTextViews[5].setTextSize(13.5f);
			} else if (length == 14) {
				mAllTextViews[5].setTextSize(13);
			} else if (length == 15) {
				mAllTextViews[5].setTextSize(11.5f);
			} else if (length == 16) {
				mAllTextViews[5].setTextSize(11f);
			}
		}
	}

	/**
	 * Function to show the message in the "Alert Dialog"
	 * 
	 * @param mAlertDialogMessage: String
	 */
	public void showAlertDialog(String mAlertDialogMessage) {
		new AlertDialog.Builder(ActivityEnterCardNumber.this)
				.setIcon(mAppUtilsInstance.getDrawable(ActivityEnterCardNumber.this, "ps_icon.png"))
				.setTitle(mCustomizeInstance.getApplicationName()).setMessage(mAlertDialogMessage)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create().show();
	}

	/** Overridden function. Used to catch the data returned from the "ActivityProcessing" class */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** RESULTCODE_OK = -1 */
		if (resultCode == RESULT_OK) {
			if (requestCode == APIBRequestCodes.PROCESSING_SCREEN) {
				if (data.getAction().equalsIgnoreCase("approvedSale")) {
					Intent i = new Intent();
					i.setAction("approvedSale");
					setResult(RESULT_OK, i);
					finish();
				} else if (data.getAction().equalsIgnoreCase("approvedAuth")) {
					Intent i = new Intent();
					i.setAction("approvedAuth");
					setResult(RESULT_OK, i);
					finish();
				} else if (data.getAction().equalsIgnoreCase("declined")) {
					Intent i = new Intent();
					i.setAction("declined");
					setResult(RESULT_OK, i);
					finish();
				}
			} else if (requestCode == APIBRequestCodes.PROCESSING_SCREEN) {
				if (data.getAction().equalsIgnoreCase("declined")) {
					Intent i = new Intent();
					i.setAction("declined");
					setResult(RESULT_OK, i);
					finish();
				}
			}
		}
	}

	/** Overridden function. Used to perform an action on BACK button pressed */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean z = false;
		// With the keypad showing, Back only hides the keypad. super is not called, so the
		// activity stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && mParentKeyBoardRl.getVisibility() == View.VISIBLE) {
			displayOrHideKeyboard(2);
		} else {
			z = super.onKeyDown(keyCode, event);
		}
		return z;
	}

	/** Overridden function */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/** Overridden function. Saves the entered values and the keypad state */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves all six field values in array order. onCreate reads them back by index.
		ArrayList<String> al = new ArrayList<String>();
		for (int i = 0; i < 6; i++) {
			al.add(mAllTextViews[i].getText().toString());
		}
		outState.putStringArrayList("editTextStates", al);
		outState.putInt("mCountForExpiration", mCountForExpiration);
		outState.putString("mSbForExpiration", mSbForExpiration.toString());
		outState.putString("mWhichTextToHighLight", "" + mWhichTextToHighLight);
		if (mParentKeyBoardRl.getVisibility() == View.VISIBLE) {
			outState.putInt("savedKeyboardState", 1);
		} else {
			outState.putInt("savedKeyboardState", 2);
		}
	}

	/** Overridden function */
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		// The sticker background is picked by mode, so the portrait and landscape sticker images
		// match their field layouts.
		if (mWhichMode == 1) {
			mStickerRl.setBackgroundDrawable(mAppUtilsInstance.getDrawable(ActivityEnterCardNumber.this, "sticker_manual_entry.png"));
		} else {
			mStickerRl.setBackgroundDrawable(mAppUtilsInstance.getDrawable(ActivityEnterCardNumber.this, "sticker_sma.png"));
		}
	}

	/** Overridden function */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
