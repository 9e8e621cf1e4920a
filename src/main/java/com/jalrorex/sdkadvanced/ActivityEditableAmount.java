/*
 * Collects one value on a full-screen Activity and hands it back to the caller as the action
 * string of a result Intent. The value is a dollar amount, a four-digit string or an authorization
 * number. onCreate checks a key extra and then runs initialTasks, which fixes the orientation,
 * builds every view in code and sets the content view. The "fromWhich" extra picks the mode:
 * authorization_number uses an EditText with the system keyboard, and every other mode uses a
 * TextView fed by a custom ten-digit keypad. mWhichMode (1 portrait, 2 landscape) is set before
 * any view is built, because it chooses image assets, margins and key sizes.
 */
package com.jalrorex.sdkadvanced;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class ActivityEditableAmount extends Activity {

	/**
	 * mParentLayoutRl is the root passed to setContentView, and mParentKeyBoardRl is the keypad
	 * container pinned to its bottom.
	 */
	private RelativeLayout mParentLayoutRl = null, mParentKeyBoardRl = null;
	private SharedViewsUtils mViewsUtilInstance = null;
	private CustomizeSDKAdvanced mCustomizeInstance = null;
	private SharedAppUtils mAppUtilsInstance = null;
	private TextView mAmountTv = null;
	private EditText mAmountEt = null;
	/**
	 * Indexed by digit: view i carries tag i, and the click listener appends that tag as the typed
	 * digit.
	 */
	private View[] mKeyPadViews = null;
	private View mKeyPadDeleteView = null;
	/**
	 * mFromWhich is null when the extra is absent, which behaves like the amount keypad mode with
	 * a "PICKER" title. mTempAmount holds only the typed digits, with no decimal point; "1234" is
	 * displayed as "$12.34".
	 */
	private String mFromWhich = "", mTempAmount = "";
	/**
	 * 1 means portrait and 2 means landscape, taken from the configuration the activity is running
	 * in when initialTasks runs.
	 */
	private int mWhichMode = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which is only called at the end of initialTasks.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Only proceed when launched with the expected key extra
		if (getIntent().getStringExtra(" ") != null) {
			// The comparison ignores case; any other value, like a missing extra, closes the
			// screen without building any view.
			if (getIntent().getStringExtra(" ").equalsIgnoreCase(
					"bancard@apia@na")) {
				initialTasks();
				// Restoring happens after initialTasks, so it overwrites the text taken from the
				// intent. The TextView path also restores the digit buffer, so the next keypad
				// press continues the restored amount instead of starting again from an empty
				// buffer.
				if (savedInstanceState != null) {
					if (mAmountEt != null) {
						mAmountEt.setText(savedInstanceState
								.getString("mAmountEt"));
					} else if (mAmountTv != null) {
						mAmountTv.setText(savedInstanceState
								.getString("mAmountTv"));
						mTempAmount = savedInstanceState.getString("mTempAmount", "");
					}
				}
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	private void initialTasks() {
		initializeInstances();
		// A setting of 1 forces portrait, while 0 or 2 forces landscape; any other value leaves
		// the orientation unchanged.
		if (mCustomizeInstance.getScreenOrientation() == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (mCustomizeInstance.getScreenOrientation() == 2
				|| mCustomizeInstance.getScreenOrientation() == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mWhichMode = 1;
			APIBLogs.i("ActivityEditableAmount", "whichMode = " + mWhichMode);
		} else {
			mWhichMode = 2;
			APIBLogs.i("ActivityEditableAmount", "whichMode = " + mWhichMode);
		}
		// Order matters here: mFromWhich must be read before addViewsToParentLayout, which chooses
		// EditText or TextView from it. initializeVariables must also run first, because it
		// creates mParentKeyBoardRl, which the layout step configures and adds.
		mFromWhich = getIntent().getStringExtra("fromWhich");
		initializeVariables();
		addViewsToParentLayout();
		if (mFromWhich == null) {
			mAmountTv.setText("$0.00");
			addKeyboardViews();
		} else {
			if (mFromWhich.equalsIgnoreCase("authorization_number")) {
				mAmountEt.setText(getIntent().getStringExtra("data"));
			} else if (mFromWhich.equalsIgnoreCase("last_4_digits")) {
				mAmountTv.setText(getIntent().getStringExtra("data"));
			} else {
				mAmountTv.setText("$0.00");
			}
			// The authorization mode gets no custom keypad and relies on the soft keyboard
			// instead.
			if (!mFromWhich.equalsIgnoreCase("authorization_number")) {
				addKeyboardViews();
			}
		}
		setContentView(mParentLayoutRl);
	}

	private void initializeInstances() {
		mViewsUtilInstance = SharedViewsUtils.getInstance(this);
		mCustomizeInstance = CustomizeSDKAdvanced.getInstance(this);
		mAppUtilsInstance = SharedAppUtils.getInstance();
	}

	private void initializeVariables() {
		// Ten digit views for 0 to 9, plus a separate delete view.
		mKeyPadViews = new View[10];
		mKeyPadDeleteView = new View(this);
		mParentKeyBoardRl = new RelativeLayout(this);
		// Digit i gets the keypad_0 id plus i, so each key has its own id that addKeyboardViews
		// can use as a RelativeLayout anchor.
		int temp = APIBR.id.enter_card_screen_keypad_0_iv;
		for (int i = 0; i < mKeyPadViews.length; i++) {
			mKeyPadViews[i] = new View(this);
			mKeyPadViews[i].setTag(i);
			mKeyPadViews[i].setId(temp);
			mKeyPadViews[i].setOnClickListener(keyPadClickListener);
			String tempString, tempString2;
			if (mWhichMode == 1) {
				tempString = "keypad_" + i + ".png";
				tempString2 = "keypad_" + i + "_hover.png";
			} else {
				tempString = "keypad_" + i + "_ls.png";
				tempString2 = "keypad_" + i + "_ls_hover.png";
			}
			// Each key's selector pairs a normal image with a hover image, and landscape uses the
			// "_ls" variants.
			mKeyPadViews[i].setBackgroundDrawable(mAppUtilsInstance
					.getSelectorDrawable(this, tempString, tempString2));
			temp++;
		}
		mKeyPadDeleteView.setId(APIBR.id.enter_card_screen_keypad_delete_iv);
		mKeyPadDeleteView.setOnClickListener(keyPadClickListener);
		if (mWhichMode == 1) {
			mKeyPadDeleteView.setBackgroundDrawable(mAppUtilsInstance
					.getSelectorDrawable(this, "keypad_delete.png",
							"keypad_delete_hover.png"));
		} else {
			mKeyPadDeleteView.setBackgroundDrawable(mAppUtilsInstance
					.getSelectorDrawable(this, "keypad_delete_ls.png",
							"keypad_delete_hover_ls.png"));
		}
	}

	private void addViewsToParentLayout() {
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mParentLayoutRl = new RelativeLayout(this);
		mParentLayoutRl.setLayoutParams(mLayoutParams);
		// An image background is used only when the colour option is off and a portrait drawable
		// exists. In landscape the landscape drawable is applied, and every other case uses the
		// configured colour.
		if (!mCustomizeInstance.getBackgroundColorEnabled()
				&& (mCustomizeInstance.getPortraitBackgroundDrawable() != null)) {
			if (mWhichMode == 1) {
				mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance
						.getPortraitBackgroundDrawable());
			} else {
				mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance
						.getLandscapeBackgroundDrawable());
			}
		} else if (mCustomizeInstance.getBackgroundColorEnabled()) {
			mParentLayoutRl.setBackgroundColor(mCustomizeInstance
					.getBackgroundColor());
		} else {
			mParentLayoutRl.setBackgroundColor(mCustomizeInstance
					.getBackgroundColor());
		}
		RelativeLayout.LayoutParams mLayoutParams1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mParentKeyBoardRl.setBackgroundColor(Color.parseColor("#404040"));
		mParentKeyBoardRl.setLayoutParams(mLayoutParams1);
		RelativeLayout.LayoutParams mLayoutParams2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Places the value field centred below the view whose id is history_sub_title_rl, with a
		// larger top gap in portrait (20 against 10).
		mLayoutParams2.addRule(RelativeLayout.BELOW, APIBR.id.history_sub_title_rl);
		if (mWhichMode == 1) {
			mLayoutParams2.topMargin = 20;
		} else {
			mLayoutParams2.topMargin = 10;
		}
		if (mFromWhich != null) {
			if (mFromWhich.equalsIgnoreCase("authorization_number")) {
				mAmountEt = new EditText(this);
				mAmountEt.setHintTextColor(Color.GRAY);
				mAmountEt.setHint("Authorization Number");
				// The EditText and the TextView share one id, since only one of them is ever
				// created.
				mAmountEt.setId(APIBR.id.editable_amount_screen_tv);
				mAmountEt.setGravity(Gravity.CENTER_VERTICAL);
				mAmountEt.setPadding(15, 0, 0, 0);
				mAmountEt.setTextColor(Color.BLACK);
				mAmountEt.setTextSize(15f);
				mAmountEt.setBackgroundDrawable(SharedAppUtils.getInstance()
						.getDrawable(this, "edittext_bg.png"));
				mAmountEt.setLayoutParams(mLayoutParams2);
				mParentLayoutRl.addView(mAmountEt);
				mAmountEt.requestFocus();
				// Keeps the soft keyboard shown, because this mode has no custom keypad.
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			} else {
				mAmountTv = new TextView(this);
				mAmountTv.setId(APIBR.id.editable_amount_screen_tv);
				mAmountTv.setGravity(Gravity.CENTER_VERTICAL);
				mAmountTv.setPadding(15, 0, 0, 0);
				mAmountTv.setTextColor(Color.BLACK);
				mAmountTv.setTextSize(15f);
				mAmountTv.setBackgroundDrawable(SharedAppUtils.getInstance()
						.getDrawable(this, "edittext_bg.png"));
				mAmountTv.setLayoutParams(mLayoutParams2);
				mParentLayoutRl.addView(mAmountTv);
			}
		} else {
			mAmountTv = new TextView(this);
			mAmountTv.setId(APIBR.id.editable_amount_screen_tv);
			mAmountTv.setGravity(Gravity.CENTER_VERTICAL);
			mAmountTv.setPadding(15, 0, 0, 0);
			mAmountTv.setTextColor(Color.BLACK);
			mAmountTv.setTextSize(15f);
			mAmountTv.setBackgroundDrawable(SharedAppUtils.getInstance()
					.getDrawable(this, "edittext_bg.png"));
			mAmountTv.setLayoutParams(mLayoutParams2);
			mParentLayoutRl.addView(mAmountTv);
		}
		// Only the subtitle text differs by mode; in every branch the back and save buttons of the
		// subtitle bar go to clickListener.
		RelativeLayout rl = null;
		if (mFromWhich != null) {
			if (mFromWhich.equalsIgnoreCase("amount")) {
				rl = mViewsUtilInstance.getHistorySubTitleLayout("ENTER AMOUNT",
						2);
				rl.findViewById(APIBR.id.history_sub_title_back_iv).setOnClickListener(clickListener);
				rl.findViewById(APIBR.id.save_button_right_side_top).setOnClickListener(clickListener);
			} else if (mFromWhich.equalsIgnoreCase("last_4_digits")) {
				rl = mViewsUtilInstance.getHistorySubTitleLayout("LAST 4 DIGITS",
						2);
				rl.findViewById(APIBR.id.history_sub_title_back_iv).setOnClickListener(clickListener);
				rl.findViewById(APIBR.id.save_button_right_side_top).setOnClickListener(clickListener);
			} else {
				rl = mViewsUtilInstance.getHistorySubTitleLayout("PICKER", 2);
				rl.findViewById(APIBR.id.history_sub_title_back_iv).setOnClickListener(clickListener);
				rl.findViewById(APIBR.id.save_button_right_side_top).setOnClickListener(clickListener);
			}
		} else {
			rl = mViewsUtilInstance.getHistorySubTitleLayout("PICKER", 2);
			rl.findViewById(APIBR.id.history_sub_title_back_iv).setOnClickListener(clickListener);
			rl.findViewById(APIBR.id.save_button_right_side_top).setOnClickListener(clickListener);
		}

		// Views are placed by id-based rules, so the order of adding changes only the drawing
		// order, not where each view sits.
		mParentLayoutRl.addView(mViewsUtilInstance.getTitleBar(mWhichMode));
		mParentLayoutRl.addView(rl);
		mParentLayoutRl.addView(mParentKeyBoardRl);
	}

	// Each array holds anchor ids for LEFT_OF, RIGHT_OF, BELOW, ABOVE; 0 means no anchor
	private void addKeyboardViews() {
		// The resulting grid has rows 1 2 3, 4 5 6 and 7 8 9. The last row has an empty cell under
		// 7, then 0 (right of 7 and below it, so under 8), then delete (right of 0, so under 9).
		// An all-zero array leaves key 1 at the container's top-left.
		setKeypad(new int[4], mKeyPadViews[1]);
		setKeypad(new int[] { 0, mKeyPadViews[1].getId(), 0, 0 },
				mKeyPadViews[2]);
		setKeypad(new int[] { 0, mKeyPadViews[2].getId(), 0, 0 },
				mKeyPadViews[3]);
		setKeypad(new int[] { 0, 0, mKeyPadViews[1].getId(), 0 },
				mKeyPadViews[4]);
		setKeypad(new int[] { 0, mKeyPadViews[4].getId(),
				mKeyPadViews[1].getId(), 0 }, mKeyPadViews[5]);
		setKeypad(new int[] { 0, mKeyPadViews[5].getId(),
				mKeyPadViews[1].getId(), 0 }, mKeyPadViews[6]);
		setKeypad(new int[] { 0, 0, mKeyPadViews[4].getId(), 0 },
				mKeyPadViews[7]);
		setKeypad(new int[] { 0, mKeyPadViews[7].getId(),
				mKeyPadViews[4].getId(), 0 }, mKeyPadViews[8]);
		setKeypad(new int[] { 0, mKeyPadViews[8].getId(),
				mKeyPadViews[4].getId(), 0 }, mKeyPadViews[9]);
		setKeypad(new int[] { 0, mKeyPadViews[7].getId(),
				mKeyPadViews[7].getId(), 0 }, mKeyPadViews[0]);
		setKeypad(new int[] { 0, mKeyPadViews[0].getId(),
				mKeyPadViews[7].getId(), 0 }, mKeyPadDeleteView);
	}

	/**
	 * Key sizes are in pixels: 105x59 in portrait, and in landscape 177x30 or 160x30. The 1-pixel
	 * margins draw the dark container colour as grid lines between keys.
	 */
	private void setKeypad(int[] relativeTo, View v) {
		RelativeLayout.LayoutParams rllp = null;
		if (mWhichMode == 1) {
			rllp = new RelativeLayout.LayoutParams(105, 59);
		} else {
			// The wider key is used when the first value returned by getScreenResolution is above
			// 320.
			if (mAppUtilsInstance.getScreenResolution(this)[0] > 320) {
				rllp = new RelativeLayout.LayoutParams(177, 30);
			} else {
				rllp = new RelativeLayout.LayoutParams(160, 30);
			}
		}
		rllp.setMargins(1, 1, 1, 1);
		rllp.addRule(RelativeLayout.LEFT_OF, relativeTo[0]);
		rllp.addRule(RelativeLayout.RIGHT_OF, relativeTo[1]);
		rllp.addRule(RelativeLayout.BELOW, relativeTo[2]);
		rllp.addRule(RelativeLayout.ABOVE, relativeTo[3]);
		v.setLayoutParams(rllp);
		// A view can have only one parent, so adding the same key twice would throw;
		// addKeyboardViews must run once per build.
		mParentKeyBoardRl.addView(v);
	}

	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case APIBR.id.history_sub_title_back_iv:
				finish();
				break;
			case APIBR.id.save_button_right_side_top:
				// The save button checks the value differently in each mode, and only calls
				// setResult and finish once the value is accepted.
				if (mFromWhich != null) {
					if (mFromWhich.equalsIgnoreCase("amount")) {
						checkForMinAndMaxAmount();
					} else if (mFromWhich
							.equalsIgnoreCase("authorization_number")) {
						Intent i = new Intent();
						i.setAction(mAmountEt.getText().toString());
						setResult(RESULT_OK, i);
						finish();
					} else if (mFromWhich.equalsIgnoreCase("last_4_digits")) {
						// An empty value is accepted and returned as an empty string. A value of
						// exactly four characters is also accepted, and any other length shows an
						// alert and keeps the screen open.
						if(mAmountTv.getText().toString().length() == 0) {
							callBackWithAmountText();
						} else if(mAmountTv.getText().toString().length()>= 4 && mAmountTv.getText().toString().length()<= 4) {
							callBackWithAmountText();
						} else {
							showAlertDialog("Please enter valid 4 digits");
						}
					} else {
						// The first character, the "$", is cut from both strings before parsing.
						// For example, the extra "$25.00" gives 25.0, so an entered "$30.00" is
						// rejected and "$0.00" gets the valid-amount alert.
						float actual = Float.parseFloat(getIntent()
								.getStringExtra("amount").substring(1));
						if (Float.parseFloat(mAmountTv.getText().toString()
								.substring(1)) > actual) {
							showAlertDialog("Cannot be greater than actual amount - "
									+ getIntent().getStringExtra("amount"));
						} else if (Float.parseFloat(mAmountTv.getText()
								.toString().substring(1)) <= 0) {
							showAlertDialog("Please enter a valid amount");
						} else {
							callBackWithAmountText();
						}
					}
				} else {
					float actual = Float.parseFloat(getIntent()
							.getStringExtra("amount").substring(1));
					if (Float.parseFloat(mAmountTv.getText().toString()
							.substring(1)) > actual) {
						showAlertDialog("Cannot be greater than actual amount - "
								+ getIntent().getStringExtra("amount"));
					} else if (Float.parseFloat(mAmountTv.getText().toString()
							.substring(1)) <= 0) {
						showAlertDialog("Please enter a valid amount");
					} else {
						callBackWithAmountText();
					}
				}
				break;
			}
		}

	};

	/**
	 * Reads the "minAmt" and "maxAmt" extras as floats. When minAmt is 0 and maxAmt is positive,
	 * the entered amount is taken as the new minimum and must stay below maxAmt. For example, with
	 * maxAmt "50", an entry of "$60.00" gives 60 >= 50 and an alert, while "$0.00" is accepted.
	 * When maxAmt is 0 and minAmt is positive, the entry is the new maximum and must exceed
	 * minAmt.
	 */
	private void checkForMinAndMaxAmount() {
		float minAmt = Float.parseFloat(getIntent().getStringExtra("minAmt"));
		float maxAmt = Float.parseFloat(getIntent().getStringExtra("maxAmt"));
		if (minAmt == 0) {
			if (maxAmt > 0) {
				minAmt = Float.parseFloat(mAmountTv.getText().toString()
						.substring(1));
				if (minAmt <= 0) {
					callBackWithAmountText();
				} else if (minAmt >= maxAmt) {
					showAlertDialog("The minimum amount must be less than $"
							+ getIntent().getStringExtra("maxAmt"));
				} else {
					callBackWithAmountText();
				}
			} else {
				callBackWithAmountText();
			}
		} else if (maxAmt == 0) {
			if (minAmt > 0) {
				maxAmt = Float.parseFloat(mAmountTv.getText().toString()
						.substring(1));
				if (maxAmt <= 0) {
					callBackWithAmountText();
				} else if (maxAmt <= minAmt) {
					showAlertDialog("The maximum amount must be greater than $"
							+ getIntent().getStringExtra("minAmt"));
				} else {
					callBackWithAmountText();
				}
			} else {
				callBackWithAmountText();
			}
		}
	}

	private void callBackWithAmountText() {
		Intent i = new Intent();
		// The value is returned exactly as displayed, such as "$12.34" or "1234", in the Intent's
		// action string and not as an extra.
		i.setAction(mAmountTv.getText().toString());
		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * The OK button only closes the dialog, so the screen stays open for the user to correct the
	 * value.
	 */
	public void showAlertDialog(String mAlertDialogMessage) {
		AlertDialog mAlertDialog = new AlertDialog.Builder(this)
				.setIcon(mAppUtilsInstance.getDrawable(this, "ps_icon.png"))
				.setTitle(mCustomizeInstance.getApplicationName())
				.setMessage(mAlertDialogMessage)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
		mAlertDialog.show();
	}

	OnClickListener keyPadClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v != null) {
				if (mFromWhich != null) {
					// In this mode digits are appended directly to the shown text with no length
					// cap; the four-digit rule is checked only on save. Delete removes the last
					// character and does nothing on empty text.
					if (mFromWhich.equalsIgnoreCase("last_4_digits")) {
						String currentStr = mAmountTv.getText().toString();
						if (v.getId() == mKeyPadDeleteView.getId()) {
							if (currentStr.length() > 0) {
								mAmountTv.setText(currentStr.substring(0,
										currentStr.length() - 1));
							}
						} else {
							mAmountTv.setText(currentStr + v.getTag());
						}
					} else if (mFromWhich
							.equalsIgnoreCase("authorization_number")) {
						String currentStr = mAmountTv.getText().toString();
						if (v.getId() == mKeyPadDeleteView.getId()) {
							if (currentStr.length() > 0) {
								mAmountTv.setText(currentStr.substring(0,
										currentStr.length() - 1));
							}
						} else {
							mAmountTv.setText(currentStr + v.getTag());
						}
					} else {
						// Amount modes edit mTempAmount and then redisplay it through
						// updateAmount. A "0" pressed on an empty buffer is dropped, so the buffer
						// never starts with a zero.
						if (v.getId() == mKeyPadDeleteView.getId()) {
							if (mTempAmount.length() > 0) {
								mTempAmount = mTempAmount.substring(0,
										mTempAmount.length() - 1);
							}
							updateAmount();
						} else if ((v.getTag() + "").equalsIgnoreCase("0")) {
							// Ignore leading zeros
							if (mTempAmount.length() != 0) {
								mTempAmount = mTempAmount + v.getTag();
								updateAmount();
							}
						} else {
							mTempAmount = mTempAmount + v.getTag();
							updateAmount();
						}
					}
				} else {
					if (v.getId() == mKeyPadDeleteView.getId()) {
						if (mTempAmount.length() > 0) {
							mTempAmount = mTempAmount.substring(0,
									mTempAmount.length() - 1);
						}
						updateAmount();
					} else if ((v.getTag() + "").equalsIgnoreCase("0")) {
						if (mTempAmount.length() != 0) {
							mTempAmount = mTempAmount + v.getTag();
							updateAmount();
						}
					} else {
						mTempAmount = mTempAmount + v.getTag();
						updateAmount();
					}
				}
			}
		}
	};

	// Shows the typed digits as dollars, the last two being cents
	public void updateAmount() {
		// Worked cases: "5" becomes "$0.05", "45" becomes "$0.45" and "12345" becomes "$123.45".
		// The buffer has no length limit.
		int length = mTempAmount.length();
		if (length == 0) {
			mAmountTv.setText("$0.00");
		} else if (length == 1) {
			mAmountTv.setText("$0.0" + mTempAmount);
		} else if (length == 2) {
			mAmountTv.setText("$0." + mTempAmount);
		} else if (length > 2) {
			mAmountTv.setText("$" + mTempAmount.substring(0, length - 2) + "."
					+ mTempAmount.substring(length - 2));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the text of the field that exists is saved, under a key named after that field,
		// with the digit buffer mTempAmount beside the amount text.
		if (mAmountEt != null) {
			outState.putString("mAmountEt", mAmountEt.getText().toString());
		} else if (mAmountTv != null) {
			outState.putString("mAmountTv", mAmountTv.getText().toString());
			outState.putString("mTempAmount", mTempAmount);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The default handling is kept, so Back closes the screen without calling setResult and
		// the caller gets RESULT_CANCELED.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
