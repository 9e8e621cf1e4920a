/*
 * Shows a five-row checklist for choosing card types and hands the choices back to the caller. The
 * caller passes a "cardTypes" list of "true"/"false" strings for Visa, MasterCard, Discover, Amex
 * and All, in that order. Each row's tag is its index in that list, and the whole layout is built
 * in code. Taps toggle list entries and their check images together, and both the sub-title back
 * icon and the back key return the edited list as RESULT_OK.
 */
package com.jalrorex.sdkadvanced;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

public final class ActivityCardTypePicker extends Activity {

	/**
	 * Rows are indexed like mCheckPositions, so row i's check image mirrors entry i.
	 */
	private RelativeLayout[] mAllCardTypes = new RelativeLayout[5];

	/**
	 * This is overwritten by the intent's list in initializeInstances and must then hold at least
	 * five entries, or building the rows fails on get(i).
	 */
	ArrayList<String> mCheckPositions = new ArrayList<String>();

	private RelativeLayout mParentLayoutRl = null;

	private SharedViewsUtils mViewsUtilInstance = null;
	private CustomizeSDKAdvanced mCustomizeInstance = null;

	/**
	 * 1 for portrait and 2 for anything else; it picks the background drawable and the scroll view
	 * width.
	 */
	private int mWhichMode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, which initialTasks calls later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Only proceed when started by the SDK with its internal launch key
		if (getIntent().getStringExtra(" ") != null)
			if (getIntent().getStringExtra(" ").equalsIgnoreCase("bancard@apia@na"))
				initialTasks();
			else
				finish();
		else
			finish();
	}

	private void initialTasks() {
		initializeInstances();
		// Orientation setting 1 locks portrait, and 2 or 0 lock landscape; any other value leaves
		// the orientation free.
		if (mCustomizeInstance.getScreenOrientation() == 1)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else if ((mCustomizeInstance.getScreenOrientation() == 2)
				|| (mCustomizeInstance.getScreenOrientation() == 0))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// The mode follows the configuration in effect now, not the orientation just requested.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mWhichMode = 1;
			APIBLogs.i("ActivityRecentVoidRefund", "whichMode = " + mWhichMode);
		} else {
			mWhichMode = 2;
			APIBLogs.i("ActivityRecentVoidRefund", "whichMode = " + mWhichMode);
		}
		addViewsToParentLayout();
		setContentView(mParentLayoutRl);
	}

	private void initializeInstances() {
		mViewsUtilInstance = SharedViewsUtils.getInstance(this);
		mCustomizeInstance = CustomizeSDKAdvanced.getInstance(this);
		// Clicks edit this list in place, and it is returned under the same key.
		mCheckPositions = getIntent().getStringArrayListExtra("cardTypes");
		APIBLogs.i("", "mCheckPositions = " + mCheckPositions);
	}

	private void addViewsToParentLayout() {
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mParentLayoutRl = new RelativeLayout(this);
		mParentLayoutRl.setLayoutParams(mLayoutParams);
		// A drawable background is used only when colour is disabled and a portrait drawable
		// exists; otherwise both branches apply the background colour, whatever the enabled flag
		// says.
		if (!mCustomizeInstance.getBackgroundColorEnabled()
				&& ((mCustomizeInstance.getPortraitBackgroundDrawable() != null))) {
			if (mWhichMode == 1) {
				mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance.getPortraitBackgroundDrawable());
			} else {
				mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance.getLandscapeBackgroundDrawable());
			}
		} else {
			if (mCustomizeInstance.getBackgroundColorEnabled()) {
				mParentLayoutRl.setBackgroundColor(mCustomizeInstance.getBackgroundColor());
			} else {
				mParentLayoutRl.setBackgroundColor(mCustomizeInstance.getBackgroundColor());
			}
		}

		// The last argument becomes the row's tag and its index into mCheckPositions, so these
		// must stay 0 to 4 in list order.
		mAllCardTypes[0] = getSingleRow("Visa", APIBR.id.card_type_picker_visa_rl, 0);
		mAllCardTypes[1] = getSingleRow("MasterCard", APIBR.id.card_type_picker_master_card_rl, 1);
		mAllCardTypes[2] = getSingleRow("Discover", APIBR.id.card_type_picker_discover_rl, 2);
		mAllCardTypes[3] = getSingleRow("Amex", APIBR.id.card_type_picker_amex_rl, 3);
		mAllCardTypes[4] = getSingleRow("All", APIBR.id.card_type_picker_all_rl, 4);
		
		RelativeLayout.LayoutParams mLayoutParams1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout tempLl = new LinearLayout(this);
		tempLl.setOrientation(LinearLayout.VERTICAL);
		tempLl.setLayoutParams(mLayoutParams1);
		tempLl.addView(mAllCardTypes[0]);
		tempLl.addView(mAllCardTypes[1]);
		tempLl.addView(mAllCardTypes[2]);
		tempLl.addView(mAllCardTypes[3]);
		tempLl.addView(mAllCardTypes[4]);

		if (mWhichMode == 1) {
			mLayoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
		} else {
			// Landscape narrows the list to a fixed 320 pixels, since layout params take raw
			// pixels.
			mLayoutParams1 = new RelativeLayout.LayoutParams(320,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		// Places the list under the sub-title bar added below; RelativeLayout resolves this by
		// sibling id, not by the order views are added.
		mLayoutParams1.addRule(RelativeLayout.BELOW, APIBR.id.history_sub_title_rl);
		ScrollView sv = new ScrollView(this);
		sv.setId(APIBR.id.search_screen_sv);
		sv.addView(tempLl);
		sv.setLayoutParams(mLayoutParams1);

		RelativeLayout rl = mViewsUtilInstance.getHistorySubTitleLayout("CARD TYPE", 0);
		// The sub-title back icon shares clickListener, whose first branch returns the result.
		rl.findViewById(APIBR.id.history_sub_title_back_iv).setOnClickListener(clickListener);

		mParentLayoutRl.addView(mViewsUtilInstance.getTitleBar(mWhichMode));
		mParentLayoutRl.addView(rl);
		mParentLayoutRl.addView(sv);
	}

	/**
	 * Builds one 50-pixel white row with the label at left, the check image at right and a 1-pixel
	 * divider along the bottom. The check starts hidden only when entry i is "false", ignoring
	 * case; any other value leaves it shown.
	 */
	private RelativeLayout getSingleRow(String textStatic, int layoutId, int i) {
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 50);
		RelativeLayout rl = new RelativeLayout(this);
		rl.setTag(i);
		rl.setBackgroundColor(Color.WHITE);
		rl.setId(layoutId);
		rl.setOnClickListener(clickListener);
		rl.setLayoutParams(mLayoutParams);

		mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		mLayoutParams.leftMargin = 15;
		TextView tempSTaticTv = new TextView(this);
		tempSTaticTv.setText(textStatic);
		tempSTaticTv.setTextSize(13);
		tempSTaticTv.setTextColor(Color.BLACK);
		tempSTaticTv.setLayoutParams(mLayoutParams);

		mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mLayoutParams.rightMargin = 20;
		ImageView arrowIv = new ImageView(this);
		arrowIv.setId(APIBR.id.card_type_picker_check_iv);
		arrowIv.setBackgroundDrawable(SharedAppUtils.getInstance().getDrawable(this, "check.png"));
		arrowIv.setLayoutParams(mLayoutParams);

		mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		View lineView = new View(this);
		lineView.setBackgroundColor(0x44999999);
		lineView.setLayoutParams(mLayoutParams);

		rl.addView(tempSTaticTv);
		rl.addView(arrowIv);
		rl.addView(lineView);

		if (mCheckPositions.get(i).equalsIgnoreCase("false"))
			arrowIv.setVisibility(View.INVISIBLE);

		return rl;
	}

	/**
	 * Handles both the back icon and row taps, keeping each row's check image in step with its
	 * list entry.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == APIBR.id.history_sub_title_back_iv) {
				Intent i = new Intent();
				i.putStringArrayListExtra("cardTypes", mCheckPositions);
				setResult(Activity.RESULT_OK, i);
				finish();
			} else {
				// Tapping All sets all five entries to the opposite of All's current state.
				if ((Integer) v.getTag() == 4) {
					if (mCheckPositions.get(4).equalsIgnoreCase("true")) {
						for (int i = 0; i < 5; i++) {
							mCheckPositions.set(i, "false");
							mAllCardTypes[i].findViewById(APIBR.id.card_type_picker_check_iv).setVisibility(View.INVISIBLE);
						}
					} else {
						for (int i = 0; i < 5; i++) {
							mCheckPositions.set(i, "true");
							mAllCardTypes[i].findViewById(APIBR.id.card_type_picker_check_iv).setVisibility(View.VISIBLE);
						}
					}
				} else {
					// Unchecking one card type also clears All. Example: all five are "true" and
					// Visa (tag 0) is tapped, so the list becomes [false, true, true, true,
					// false]. Checking a type sets only that entry and leaves All as it is.
					if (mCheckPositions.get((Integer) v.getTag()).equalsIgnoreCase("true")) {
						mAllCardTypes[4].findViewById(APIBR.id.card_type_picker_check_iv).setVisibility(View.INVISIBLE);
						mCheckPositions.set(4, "false");
						v.findViewById(APIBR.id.card_type_picker_check_iv).setVisibility(View.INVISIBLE);
						mCheckPositions.set((Integer) v.getTag(), "false");
					} else {
						v.findViewById(APIBR.id.card_type_picker_check_iv).setVisibility(View.VISIBLE);
						mCheckPositions.set((Integer) v.getTag(), "true");
					}
				}
				APIBLogs.i("", "mCheckPositions = " + mCheckPositions);
			}

		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns the list just as the back icon does, so edits are kept either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent();
			i.putStringArrayListExtra("cardTypes", mCheckPositions);
			setResult(Activity.RESULT_OK, i);
			finish();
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
