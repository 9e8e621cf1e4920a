/*
 * Lets the user set a date range or an amount range as two bounds, each edited on its own picker
 * screen, and returns the chosen range as text. onCreate checks a marker extra. initialTasks then
 * reads the mode from the "fromWhich" extra, builds the views in code and pre-fills both bounds by
 * parsing the "data" extra. Tapping a row starts ActivityDatePicker or ActivityEditableAmount for
 * a result, and onActivityResult writes the returned value into mFirstTv or mSecondTv. Going back,
 * by key or by the sub-title back image, makes sendBackAmount encode both bounds into the result
 * intent's action string, in the same forms the "data" parsing reads.
 */
package com.jalrorex.sdkadvanced;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class ActivitySelectRange extends Activity {

	/**
	 * mFirstTv holds the lower bound (start date or minimum amount) and mSecondTv the upper bound;
	 * empty text means that bound is unset.
	 */
	private TextView  mFirstTv = null, mSecondTv = null;
	/**
	 * Expected to be "date_range" or "amount_range"; sendBackAmount treats any value other than
	 * "amount_range" as a date range.
	 */
	private String mFromWhich = "";
	private RelativeLayout mParentLayoutRl = null;
	private SharedViewsUtils mViewsUtilInstance = null;
	private CustomizeSDKAdvanced mCustomizeInstance = null;
	/**
	 * Holds the title and the two row labels, in that order; the click listener checks index 0 to
	 * choose between the date and amount pickers.
	 */
	private String[] tempText = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// To hide title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The screen is built only when the extra under key " " matches the expected marker,
		// ignoring case; otherwise it finishes without calling setResult.
		if (getIntent().getStringExtra(" ") != null) {
			if (getIntent().getStringExtra(" ").equalsIgnoreCase(
					"bancard@apia@na")) {
				initialTasks();
				// Runs after initialTasks, so the saved texts replace any values parsed from the
				// "data" extra.
				if (savedInstanceState != null) {
					mFirstTv.setText(savedInstanceState.getString("mFirstTv"));
					mSecondTv.setText(savedInstanceState
							.getString("mSecondTv"));
				}
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	// methods to initialize variables and views
	private void initialTasks() {
		initializeInstances();
		// setting screen orientation
		if (mCustomizeInstance.getScreenOrientation() == 1)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else if (mCustomizeInstance.getScreenOrientation() == 2
				|| mCustomizeInstance.getScreenOrientation() == 0)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		Intent i = getIntent();
		mFromWhich = i.getStringExtra("fromWhich");
		// Sets the title and labels from the mode; addViewsToParentLayout reads them, so this must
		// run before it.
		if (mFromWhich.equalsIgnoreCase("date_range"))
			tempText = new String[] { "DATE RANGE", "START DATE", "END DATE" };
		else if (mFromWhich.equalsIgnoreCase("amount_range"))
			tempText = new String[] { "AMOUNT RANGE", "MINIMUM AMOUNT",
					"MAXIMUM AMOUNT" };
		
		addViewsToParentLayout();
		// Pre-fills bounds from the text sendBackAmount returns. "A - B" splits on "-" into
		// trimmed "A" and "B". Each substring offset equals its prefix length: "at least " is 9,
		// "at most " 8, "on or after " 12, "on or before " 13. The dash test comes first, so a
		// two-sided range takes precedence over the prefix forms.
		if (i.getStringExtra("data").length() > 0) {
			if (i.getStringExtra("data").contains("-")) {
				mFirstTv.setText(i.getStringExtra("data")
						.split("-")[0].trim());
				mSecondTv.setText(i.getStringExtra("data")
						.split("-")[1].trim());
			} else if (i.getStringExtra("data").contains(
					"least")) {
				mFirstTv.setText(i.getStringExtra("data")
						.substring(9));
			} else if (i.getStringExtra("data").contains("most")) {
				mSecondTv.setText(i.getStringExtra("data")
						.substring(8));
			} else if (i.getStringExtra("data").contains("after")) {
				mFirstTv.setText(i.getStringExtra("data")
						.substring(12));
			} else if (i.getStringExtra("data").contains("before")) {
				mSecondTv.setText(i.getStringExtra("data").substring(13));
			}
		}
		// Called only after the views are built and filled.
		setContentView(mParentLayoutRl);
	}

	private void initializeInstances() {
		// initializing Instances
		mViewsUtilInstance = SharedViewsUtils.getInstance(this);
		mCustomizeInstance = CustomizeSDKAdvanced.getInstance(this);
	}

	private void addViewsToParentLayout() {
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mParentLayoutRl = new RelativeLayout(this);
		mParentLayoutRl.setLayoutParams(mLayoutParams);

		// checking if background color or background image is selected
		if (!mCustomizeInstance.getBackgroundColorEnabled()
				&& mCustomizeInstance.getPortraitBackgroundDrawable() != null) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance
						.getPortraitBackgroundDrawable());
			else
				mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance
						.getLandscapeBackgroundDrawable());
		} else if (mCustomizeInstance.getBackgroundColorEnabled()) {
			mParentLayoutRl.setBackgroundColor(mCustomizeInstance
					.getBackgroundColor());
		} else {
			mParentLayoutRl.setBackgroundColor(mCustomizeInstance
					.getBackgroundColor());
		}

		// The value views are created first because getSingleRow places each one inside its row.
		mFirstTv = getDataTextView(APIBR.id.select_range_screen_first_tv);
		mSecondTv = getDataTextView(APIBR.id.select_range_screen_second_tv);

		// layout holding the two selectable rows, below the sub title bar
		RelativeLayout.LayoutParams mLayoutParams1 = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Puts the two rows under the view with the sub-title layout id.
		mLayoutParams1.addRule(RelativeLayout.BELOW, APIBR.id.history_sub_title_rl);

		LinearLayout tempLl = new LinearLayout(this);
		tempLl.setOrientation(LinearLayout.VERTICAL);
		tempLl.setLayoutParams(mLayoutParams1);
		tempLl.addView(getSingleRow(tempText[1], mFirstTv,
				APIBR.id.select_range_screen_first_rl));
		tempLl.addView(getSingleRow(tempText[2], mSecondTv,
				APIBR.id.select_range_screen_second_rl));

		RelativeLayout rl = mViewsUtilInstance.getHistorySubTitleLayout(
				tempText[0], 0);
		// The back image shares the row listener, where it triggers sendBackAmount.
		rl.findViewById(APIBR.id.history_sub_title_back_iv).setOnClickListener(clickListener);

		// Added in the order title bar, sub-title, rows; the rows are placed by their BELOW rule.
		mParentLayoutRl.addView(mViewsUtilInstance.getTitleBar(getResources()
				.getConfiguration().orientation));
		mParentLayoutRl.addView(rl);
		mParentLayoutRl.addView(tempLl);
	}

	/**
	 * Builds a bold, black, 16-size value view with margins of 8 left and 22 top, so it sits below
	 * the row's 13-size label, which has a top margin of 2.
	 */
	private TextView getDataTextView(int textViewId) {
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mLayoutParams.setMargins(8, 22, 0, 0);

		TextView tv = new TextView(this);
		tv.setId(textViewId);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tv.setTextSize(16);
		tv.setTextColor(0xFF000000);
		tv.setLayoutParams(mLayoutParams);

		return tv;
	}

	/**
	 * Builds a 50-pixel-high white row with the label at top left, the given value view, a
	 * vertically centred arrow on the right and a 1-pixel divider at the bottom. The layoutId lets
	 * the click listener tell the two rows apart.
	 */
	private RelativeLayout getSingleRow(String textStatic, TextView tv,
			int layoutId) {
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 50);
		final RelativeLayout rl = new RelativeLayout(this);
		rl.setBackgroundColor(0xFFFFFFFF);
		rl.setId(layoutId);
		rl.setOnClickListener(clickListener);
		rl.setLayoutParams(mLayoutParams);

		RelativeLayout.LayoutParams mLayoutParams1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mLayoutParams1.setMargins(8, 2, 0, 0);
		TextView tempSTaticTv = new TextView(this);
		tempSTaticTv.setText(textStatic);
		tempSTaticTv.setTextSize(13);
		tempSTaticTv.setTextColor(0xFF808384);
		tempSTaticTv.setLayoutParams(mLayoutParams1);

		RelativeLayout.LayoutParams mLayoutParams2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mLayoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
		mLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mLayoutParams2.setMargins(0, 0, 20, 0);
		ImageView arrowIv = new ImageView(this);
		arrowIv.setBackgroundDrawable(SharedAppUtils.getInstance().getDrawable(
				this, "arrow.png"));
		arrowIv.setLayoutParams(mLayoutParams2);

		RelativeLayout.LayoutParams mLayoutParams3 = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 1);
		mLayoutParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		View lineView = new View(this);
		lineView.setBackgroundColor(0x44999999);
		lineView.setLayoutParams(mLayoutParams3);

		rl.addView(tempSTaticTv);
		rl.addView(tv);
		rl.addView(arrowIv);
		rl.addView(lineView);

		return rl;
	}

	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// For dates, the start picker gets an empty startDate and the current end date. That
			// date is stored as M/D/Y and sent as D/M/Y by swapping the first two parts. Text of 2
			// characters or fewer counts as unset. For amounts, maxAmt is the upper bound without
			// its first character.
			case APIBR.id.select_range_screen_first_rl:
				if(tempText[0].equalsIgnoreCase("DATE RANGE")) {
					Intent i = new Intent(ActivitySelectRange.this,ActivityDatePicker.class);
	    			i.putExtra("startDate", "");
	    			if(mSecondTv.getText().toString().length() > 2) {
	    				String[] toSend = mSecondTv.getText().toString().split("/");
	    				i.putExtra("endDate", toSend[1]+"/"+toSend[0]+"/"+toSend[2]);
	    			} else
	    				i.putExtra("endDate","");
	    			i.putExtra(" ", "bancard@apia@na");
					startActivityForResult(i,APIBRequestCodes.SELECT_RANGE_START_DATE_PICKER_SCREEN);
				} else {
					Intent i = new Intent(ActivitySelectRange.this,ActivityEditableAmount.class);
					i.putExtra("fromWhich", "amount");
					i.putExtra("minAmt","0");
					if(mSecondTv.getText().toString().length() > 2)
						i.putExtra("maxAmt", mSecondTv.getText().toString().substring(1));
					else
						i.putExtra("maxAmt", "0");
					i.putExtra(" ", "bancard@apia@na");
					startActivityForResult(i,APIBRequestCodes.SELECT_RANGE_MIN_AMOUNT_EDITABLE_AMOUNT_SCREEN);
				}
				break;
			// Mirrors the first row: the end picker or maximum-amount screen receives the current
			// lower bound, reordered or stripped in the same way.
			case APIBR.id.select_range_screen_second_rl:
				if(tempText[0].equalsIgnoreCase("DATE RANGE")) {
					Intent i = new Intent(ActivitySelectRange.this,ActivityDatePicker.class);
					if(mFirstTv.getText().toString().length() > 2) {
	    				String[] toSend = mFirstTv.getText().toString().split("/");
	    				i.putExtra("startDate", toSend[1]+"/"+toSend[0]+"/"+toSend[2]);
	    			} else
	    				i.putExtra("startDate", "");
	    			i.putExtra("endDate", "");
					i.putExtra(" ", "bancard@apia@na");
					startActivityForResult(i,APIBRequestCodes.SELECT_RANGE_END_DATE_PICKER_SCREEN);
				} else {
					Intent i = new Intent(ActivitySelectRange.this,ActivityEditableAmount.class);
					i.putExtra("fromWhich", "amount");
					if(mFirstTv.getText().toString().length() > 2)
						i.putExtra("minAmt", mFirstTv.getText().toString().substring(1));
					else
						i.putExtra("minAmt", "0");
					i.putExtra("maxAmt","0");
					i.putExtra(" ", "bancard@apia@na");
					startActivityForResult(i,APIBRequestCodes.SELECT_RANGE_MAX_AMOUNT_EDITABLE_AMOUNT_SCREEN);
				}
				break;
			// Sends the result and finishes the screen.
			case APIBR.id.history_sub_title_back_iv:
				sendBackAmount();
			default:
				break;
			}
		}
	};
	
	/**
	 * When only one bound is set, it is returned with a prefix: for example, lower "X" alone gives
	 * "at least X" for amounts or "on or after X" for dates. When both or neither are set, the
	 * result is "first - second", which is " - " if neither is set.
	 */
	private void sendBackAmount() {
		if (mFromWhich.equalsIgnoreCase("amount_range")) {
			Intent i = new Intent();
			if (mFirstTv.getText().toString().length() > 0
					&& mSecondTv.getText().toString().length() <= 0) {
				i.setAction("at least "
						+ mFirstTv.getText().toString());
			} else if (mSecondTv.getText().toString().length() > 0
					&& mFirstTv.getText().toString().length() <= 0) {
				i.setAction("at most "
						+ mSecondTv.getText().toString());
			} else {
				i.setAction(mFirstTv.getText().toString() + " - "
						+ mSecondTv.getText().toString());
			}
			setResult(Activity.RESULT_OK, i);
			finish();
		} else {
			Intent i = new Intent();
			if (mFirstTv.getText().toString().length() > 0
					&& mSecondTv.getText().toString().length() <= 0) {
				i.setAction("on or after "
						+ mFirstTv.getText().toString());
			} else if (mSecondTv.getText().toString().length() > 0
					&& mFirstTv.getText().toString().length() <= 0) {
				i.setAction("on or before "
						+ mSecondTv.getText().toString());
			} else {
				i.setAction(mFirstTv.getText().toString() + " - "
						+ mSecondTv.getText().toString());
			}
			setResult(Activity.RESULT_OK, i);
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saves both bounds so onCreate can restore them after a configuration change.
		outState.putString("mFirstTv", mFirstTv.getText().toString());
		outState.putString("mSecondTv", mSecondTv.getText().toString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Amount screens return the value in the action; the first character is skipped before
		// parsing it as a float, and zero or less clears the bound. Date pickers return month, day
		// and year extras, which are joined as M/D/Y, the form the click listener later reorders.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == APIBRequestCodes.SELECT_RANGE_MIN_AMOUNT_EDITABLE_AMOUNT_SCREEN) {
				if (Float.parseFloat(data.getAction().toString().substring(1)) > 0) {
					mFirstTv.setText(data.getAction().toString());
				} else {
					mFirstTv.setText("");
				}
			} else if (requestCode == APIBRequestCodes.SELECT_RANGE_MAX_AMOUNT_EDITABLE_AMOUNT_SCREEN) {
				if (Float.parseFloat(data.getAction().toString().substring(1)) > 0) {
					mSecondTv.setText(data.getAction().toString());
				} else {
					mSecondTv.setText("");
				}
			} else if (requestCode == APIBRequestCodes.SELECT_RANGE_START_DATE_PICKER_SCREEN) {
				mFirstTv.setText(data.getStringExtra("month")+"/"+data
									.getStringExtra("day")+"/"+data
									.getStringExtra("year"));
			} else if(requestCode == APIBRequestCodes.SELECT_RANGE_END_DATE_PICKER_SCREEN) {
				mSecondTv.setText(data.getStringExtra("month")+"/"+data
						.getStringExtra("day")+"/"+data
						.getStringExtra("year"));
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// sendBackAmount sets the result and finishes before the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sendBackAmount();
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

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
