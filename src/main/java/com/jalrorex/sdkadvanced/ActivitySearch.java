/*
 * Builds a transaction search screen in code, gathers up to five filters (date range, amount
 * range, authorization number, card types, last four digits), and turns them into an SQL SELECT on
 * the transactionsdata table. onCreate checks the launching intent, then initialTasks sets the
 * orientation, mode and view tree. Each row's click opens a picker activity for a result, and
 * onActivityResult writes the returned text back into that row's TextView. When the search image
 * is clicked, returnCursorForSearch reads those TextViews to build the query and hands it to
 * ActivityRecentVoidRefund. The row texts and card flags are saved in onSaveInstanceState and
 * restored in onCreate, so they survive rotation.
 */
package com.jalrorex.sdkadvanced;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * @class ActivitySearch This class is used for searching any transaction(s)
 * from void refund/recent. In this save instance state is implemented for
 * screen orientation.
 */
public final class ActivitySearch extends Activity {
    
    /**
     * The text shown in these views is the single store of each chosen filter: it is displayed,
     * read back to build the query, and saved across rotation.
     */
    private TextView mDateRangeTv = null, mAmountRangeTv = null,
    	    mAuthorizationNumberTv = null, mCardTypeTv = null,
    	    mLast4DigitsTv = null;
    /** Stores what cards(VISA, MasterCard etc) are selected.
     *  OR 4th(last) item represents that whether the ALL check box selected
     *  or not.*/
    ArrayList<String> mCardTypesSelected = new ArrayList<String>();

    /**
     * Root of the whole screen, built in addViewsToParentLayout and passed to setContentView.
     */
    private RelativeLayout mParentLayoutRl = null;

    /**
     * Supplies the title bar and the sub-title layout whose back image is wired to clickListener.
     */
    private SharedViewsUtils mViewsUtilInstance = null;
    /**
     * Gives the orientation, background colour and drawables that initialTasks and
     * addViewsToParentLayout read.
     */
    private CustomizeSDKAdvanced mCustomizeInstance = null;

    /** Which mode is there like PORTRAIT (1) or LANDSCAPE (2). */
    private int mWhichMode = 0;

    /**
     * Builds the screen only when the intent carries the blank-named extra equal to the expected
     * marker, ignoring case; without it, or on a mismatch, the activity finishes at once.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
	/** This is called when the activity is first created. */
	super.onCreate(savedInstanceState);

	/** No window title */
	requestWindowFeature(Window.FEATURE_NO_TITLE);

	/** If the activity is created directly by user then ignore that
	 *  request. It is created from correct class or not this is going to
	 *  be checked in following */
	if (getIntent().getStringExtra(" ") != null) {
	    // equalsIgnoreCase runs only after the null check above, so a missing extra leads to the
	    // outer else branch and finish().
	    if (getIntent().getStringExtra(" ")
		    .equalsIgnoreCase(
			    "bancard@apia@na")) {
		// Runs before the restore below, because the restore calls setText on views that
		// initialTasks creates.
		initialTasks();

		/** Putting the data in variables if savedInstanceState
		 * is not null. */
		if (savedInstanceState != null) { // Restore value of members
		    // Each key read here matches a key written in onSaveInstanceState; a changed key
		    // silently restores null text.
		    mDateRangeTv.setText(savedInstanceState
			    .getString("mDateRangeTv"));

		    mAmountRangeTv.setText(savedInstanceState
			    .getString("mAmountRangeTv"));

		    mAuthorizationNumberTv.setText(savedInstanceState
			    .getString("mAuthorizationNumberTv"));

		    mCardTypeTv.setText(savedInstanceState
			    .getString("mCardTypeTv"));
		    // Replaces the five "false" flags added in initializeInstances with the saved list.
		    mCardTypesSelected = savedInstanceState
			    .getStringArrayList("mCardTypesSelected");

		    mLast4DigitsTv.setText(savedInstanceState
			    .getString("mLast4DigitsTv"));
		}

	    } else {
		// A wrong marker value ends the activity without building any views.
		finish();
	    }
	} else {
	    finish();
	}
    }

    /**
     * Initializing required variables and setting views.
     * 
     * @return nothing
     */
    private void initialTasks() {
	
	// Must run first, because the orientation checks and the layout below read mCustomizeInstance.
	initializeInstances();

	/**
	 * Setting orientation as per the customization
	 */
	if (mCustomizeInstance
		.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
	    // A customised value of 2, as well as the landscape constant, leads to landscape; any
	    // other value leaves the orientation unrequested.
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	} else if (mCustomizeInstance
		.getScreenOrientation() == 2
		|| mCustomizeInstance
			.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/* Initiating which mode */
	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
	    // Mode comes from the configuration now in effect, so 1 means portrait and 2 means
	    // landscape; addViewsToParentLayout uses it to pick the drawable and placement.
	    mWhichMode = 1;
	    APIBLogs.i("ActivityRecentVoidRefund", "whichMode = " + mWhichMode);
	} else {
	    mWhichMode = 2;
	    APIBLogs.i("ActivityRecentVoidRefund", "whichMode = " + mWhichMode);
	}

	// Builds mParentLayoutRl, which must exist before setContentView below.
	addViewsToParentLayout();

	/* Setting the parent layout */
	setContentView(mParentLayoutRl);

    }

    /**
     * Initializing the instances
     * 
     * @return nothing
     */
    private void initializeInstances() {
	// Both helpers are fetched with this activity as context and kept for the later layout calls.
	mViewsUtilInstance = SharedViewsUtils.getInstance(ActivitySearch.this);
	mCustomizeInstance = CustomizeSDKAdvanced
		.getInstance(ActivitySearch.this);

	/**
	 * setting true/false for all cards check box. Here from position 0-3
	 * Visa, MasterCard, Discover, Amex check boxes and at last 4th
	 * position, ALL CARD check box.
	 */
	mCardTypesSelected.add(0, "false");
	// The list always starts with five entries, indices 0 to 4, because onActivityResult reads
	// get(0) to get(4) and ActivityCardTypePicker receives the list as is.
	mCardTypesSelected.add(1, "false");
	mCardTypesSelected.add(2, "false");
	mCardTypesSelected.add(3, "false");
	mCardTypesSelected.add(4, "false");

    }

    /**
     * Adding views to parent layout.
     * 
     * @return nothing
     */
    private void addViewsToParentLayout() {

	/*
	 * Parent Layout
	 * -------------------------------------------------------------
	 */
	LayoutParams mLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
	        LayoutParams.MATCH_PARENT);

	// The background uses the portrait or landscape drawable by mode only when colour is disabled
	// and a portrait drawable exists; in every other case the customised colour is used.
	mParentLayoutRl = new RelativeLayout(ActivitySearch.this);
	mParentLayoutRl.setLayoutParams(mLayoutParams);
	/* Sets the background */
	if (!mCustomizeInstance.getBackgroundColorEnabled()
		&& mCustomizeInstance.getPortraitBackgroundDrawable() != null) {
	    if (mWhichMode == 1) {
		mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance
			.getPortraitBackgroundDrawable());
	    } else {
		mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance
			.getLandscapeBackgroundDrawable());
	    }

	} else if (mCustomizeInstance
		.getBackgroundColorEnabled()) {
	    mParentLayoutRl.setBackgroundColor(mCustomizeInstance
		    .getBackgroundColor());
	} else {
	    mParentLayoutRl.setBackgroundColor(mCustomizeInstance
		    .getBackgroundColor());
	}

	/* View Creation */
	mDateRangeTv = getDataTextView(APIBR.id.search_screen_date_range_tv);
	mAmountRangeTv = getDataTextView(APIBR.id.search_screen_amount_range_tv);
	mAuthorizationNumberTv = getDataTextView(APIBR.id.search_screen_authorization_code_tv);
	mCardTypeTv = getDataTextView(APIBR.id.search_screen_card_type_tv);
	mLast4DigitsTv = getDataTextView(APIBR.id.search_screen_last_4_digits_tv);

	LayoutParams mLayoutParams1 = new LayoutParams(
	        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

	// Vertical container holding the five filter rows; it becomes the only child of the
	// ScrollView.
	LinearLayout tempLl = new LinearLayout(ActivitySearch.this);
	tempLl.setOrientation(LinearLayout.VERTICAL);
	tempLl.setLayoutParams(mLayoutParams1);

	/*
	 * Transaction Search Details options
	 * --------------------------------------------
	 */

	tempLl.addView(getSingleRow("DATE RANGE (Start Date, End Date)",
	        mDateRangeTv, APIBR.id.search_screen_date_range_rl));

	// Each row gets its own id, and clickListener switches on that id to choose which picker to
	// open.
	tempLl.addView(getSingleRow("AMOUNT RANGE (Low $, High $)",
	        mAmountRangeTv, APIBR.id.search_screen_amount_range_rl));

	tempLl.addView(getSingleRow("AUTHORIZATION NUMBER", mAuthorizationNumberTv,
	        APIBR.id.search_screen_authorization_code_rl));

	tempLl.addView(getSingleRow("CARD TYPE (Visa, Mc, DFS, Amex)",
	        mCardTypeTv, APIBR.id.search_screen_card_type_rl));

	tempLl.addView(getSingleRow("LAST 4 DIGITS OF CARD", mLast4DigitsTv,
	        APIBR.id.search_screen_last_4_digits_rl));

	/* Scroll view */
	LayoutParams mLayoutParams2;
	// Portrait lets the rows span the full width; landscape fixes them to 320 pixels so the search
	// image can sit to their right.
	if (mWhichMode == 1) {
	    mLayoutParams2 = new LayoutParams(LayoutParams.MATCH_PARENT,
		    LayoutParams.WRAP_CONTENT);

	} else {
	    mLayoutParams2 = new LayoutParams(320,
		    LayoutParams.WRAP_CONTENT);
	}
	mLayoutParams2.addRule(RelativeLayout.BELOW,
		32);

	// The ScrollView is given an id so the search image rules below can place it BELOW or RIGHT_OF
	// the list.
	ScrollView sv = new ScrollView(ActivitySearch.this);
	sv.setFadingEdgeLength(0);
	sv.setId(APIBR.id.search_screen_sv);

	// A ScrollView holds a single child, so all rows go in through tempLl.
	sv.addView(tempLl);

	sv.setLayoutParams(mLayoutParams2);

	/* Search ImageView */
	mLayoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
		LayoutParams.WRAP_CONTENT);
	// Portrait centres the search image horizontally under the list; landscape centres it
	// vertically to the right of the list, both with a 50-pixel top margin.
	if (mWhichMode == 1) {

	    mLayoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    mLayoutParams2.addRule(RelativeLayout.BELOW, sv.getId());

	    mLayoutParams2.setMargins(0, 50, 0, 0);
	} else {

	    mLayoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
	    mLayoutParams2.addRule(RelativeLayout.RIGHT_OF, sv.getId());
	    
	    mLayoutParams2.setMargins(0, 50, 0, 0);
	}

	// The id set here is the one clickListener matches to run the search.
	ImageView searchIv = new ImageView(ActivitySearch.this);
	searchIv.setId(APIBR.id.search_screen_search_iv);

	// A selector drawable built from the normal and hover images gives the button its pressed
	// look.
	searchIv.setBackgroundDrawable(SharedAppUtils.getInstance()
		.getSelectorDrawable(ActivitySearch.this, "search.png",
			"search_hover.png"));
	searchIv.setOnClickListener(clickListener);

	searchIv.setLayoutParams(mLayoutParams2);

	/* Title layout */
	RelativeLayout rl = mViewsUtilInstance.getHistorySubTitleLayout(
	        "SEARCH", 0);
	// The back image in the sub-title layout shares clickListener, whose matching case calls
	// finish().
	rl.findViewById(APIBR.id.history_sub_title_back_iv)
		.setOnClickListener(clickListener);

	/* Adding required views to Parent Layout */
	mParentLayoutRl.addView(mViewsUtilInstance
		.getTitleBar(mWhichMode));
	// Views go into the RelativeLayout in this order: title bar, sub-title, scrolling rows, then
	// search image.
	mParentLayoutRl.addView(rl);
	mParentLayoutRl.addView(sv);
	mParentLayoutRl.addView(searchIv);

    }

    /**
     * Get TextView for data i.e., for dates, amount, cardtype, authorization
     * number, last 4 digits ..
     * 
     * @param textViewId
     *            It provides the id for TextView
     * @return TextView
     */
    private TextView getDataTextView(final int textViewId) {
	// Creates one bold, black, 16sp value view; the 22-pixel top margin places the value beneath
	// the row's grey label, which sits at the top with a 2-pixel margin.
	LayoutParams mLayoutParams = new LayoutParams(
	        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

	mLayoutParams.setMargins(8, 22, 0, 0);

	TextView tv = new TextView(ActivitySearch.this);
	// The id is set so the view can be found again; the text starts empty until a picker returns
	// or state is restored.
	tv.setId(textViewId);
	tv.setTypeface(Typeface.DEFAULT_BOLD);
	tv.setTextSize(16);
	tv.setTextColor(Color.BLACK);
	tv.setLayoutParams(mLayoutParams);
	return tv;
    }

    /**
     * Get RelativeLayout single row containing TextView as static text, data
     * text view and one arrow imageview pointing right.
     * 
     * @param textStatic
     *            It provides static text
     * @param tv
     *            It provides data TextView
     * @param layoutId
     *            It provides whole RelativeLayout Id
     * 
     * @return A single row RelativeLayout
     */
    private RelativeLayout getSingleRow(final String textStatic, final TextView tv,
	    final int layoutId) {

	// Builds a white row 50 pixels tall with a label at top-left, the passed value view, a right
	// arrow centred vertically, and a 1-pixel divider along the bottom.
	LayoutParams mLayoutParams = new LayoutParams(
	        LayoutParams.MATCH_PARENT, 50);

	RelativeLayout rl = new RelativeLayout(ActivitySearch.this);
	rl.setBackgroundColor(Color.WHITE);
	rl.setId(layoutId);
	// The whole row is the click target; the arrow and texts carry no listener of their own.
	rl.setOnClickListener(clickListener);

	rl.setLayoutParams(mLayoutParams);

	/* Static text */
	LayoutParams mLayoutParams1 = new LayoutParams(
	        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

	mLayoutParams1.setMargins(8, 2, 0, 0);

	TextView tempSTaticTv = new TextView(ActivitySearch.this);
	tempSTaticTv.setText(textStatic);
	tempSTaticTv.setTextSize(13);
	tempSTaticTv.setTextColor(-8354940);
	tempSTaticTv.setLayoutParams(mLayoutParams1);

	/* Right arrow */
	LayoutParams mLayoutParams2 = new LayoutParams(
	        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

	mLayoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
	mLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	mLayoutParams2.setMargins(0, 0, 20, 0);

	ImageView arrowIv = new ImageView(ActivitySearch.this);
	arrowIv.setBackgroundDrawable(SharedAppUtils.getInstance().getDrawable(
	        ActivitySearch.this, "arrow.png"));
	arrowIv.setLayoutParams(mLayoutParams2);

	/* Line */
	LayoutParams mLayoutParams3 = new LayoutParams(
	        LayoutParams.MATCH_PARENT, 1);
	// Pinned to the bottom of the row, with height 1, so it draws a thin divider under each row.
	mLayoutParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

	View lineView = new View(ActivitySearch.this);
	lineView.setBackgroundColor(1150917017);
	lineView.setLayoutParams(mLayoutParams3);

	/* Adding views */
	rl.addView(tempSTaticTv);
	// The passed TextView is owned by the activity fields, so its text can be read later while it
	// sits in this row.
	rl.addView(tv);
	rl.addView(arrowIv);
	rl.addView(lineView);

	return rl;
    }

    /** Handles clicks on the back button, the search rows and the search button */
    View.OnClickListener clickListener = new View.OnClickListener() {

	// Each picker gets the current text as "data", so it can show the present choice, plus the
	// same marker extra that onCreate checks here; the request code tells onActivityResult which
	// view to update.
	@Override
	public void onClick(final View v) {
	    // Cases use the ids set in addViewsToParentLayout and getSingleRow; an id with no case
	    // does nothing.
	    switch (v.getId()) {
	    case APIBR.id.history_sub_title_back_iv:
		finish();
		break;
	    case APIBR.id.search_screen_date_range_rl:
		Intent i = new Intent(ActivitySearch.this,
			ActivitySelectRange.class);
		i.putExtra("fromWhich", "date_range");
		i.putExtra("data", mDateRangeTv.getText().toString());
		i.putExtra(" ",
			"bancard@apia@na");
		startActivityForResult(i, APIBRequestCodes.SEARCH_DATE_RANGE);
		break;
	    case APIBR.id.search_screen_amount_range_rl:
		Intent i1 = new Intent(ActivitySearch.this,
			ActivitySelectRange.class);
		i1.putExtra("fromWhich", "amount_range");
		i1.putExtra("data", mAmountRangeTv.getText().toString());
		i1.putExtra(" ",
			"bancard@apia@na");
		startActivityForResult(i1, APIBRequestCodes.SEARCH_AMOUNT_RANGE);
		break;

	    case APIBR.id.search_screen_authorization_code_rl:
		Intent i2 = new Intent(ActivitySearch.this,
			ActivityEditableAmount.class);
		i2.putExtra("fromWhich", "authorization_number");
		i2.putExtra("data", mAuthorizationNumberTv.getText().toString());
		i2.putExtra(" ",
			"bancard@apia@na");
		startActivityForResult(i2,
			APIBRequestCodes.SEARCH_ATH_NUMBER_EDITABLE_AMOUNT_SCREEN);
		break;
	    case APIBR.id.search_screen_card_type_rl:
		Intent i3 = new Intent(ActivitySearch.this,
			ActivityCardTypePicker.class);
		// The card picker receives the five true/false flags in their index order, not the
		// displayed text.
		i3.putStringArrayListExtra("cardTypes", mCardTypesSelected);
		i3.putExtra(" ",
			"bancard@apia@na");
		startActivityForResult(i3, APIBRequestCodes.SEARCH_CARD_TYPE_SCREEN);
		break;
	    case APIBR.id.search_screen_last_4_digits_rl:
		Intent i4 = new Intent(ActivitySearch.this,
			ActivityEditableAmount.class);
		i4.putExtra("fromWhich", "last_4_digits");
		i4.putExtra("data", mLast4DigitsTv.getText().toString());
		i4.putExtra(" ",
			"bancard@apia@na");
		startActivityForResult(i4, APIBRequestCodes.SEARCH_LAST_4_DIGITS_EDITABLE_AMOUNT_SCREEN);
		break;
	    // The caller's "transaction_type" extra is parsed as an int: 2 searches Void, 3 Refund, 4
	    // Auth; any other value does nothing on click.
	    case APIBR.id.search_screen_search_iv:
		int mTemp = Integer.parseInt(getIntent().getStringExtra("transaction_type"));
		if (mTemp == 2) {
		    returnCursorForSearch("Void");
		} else if (mTemp == 3) {
		    returnCursorForSearch("Refund");
		} else if (mTemp == 4) {
		    returnCursorForSearch("Auth");
		}
		break;
	    }
	}
    };

    /**
     * constructs where clause for the query to get cursor.
     * 
     * @param transactionType
     * @return nothing
     */
    private void returnCursorForSearch(final String transactionType) {
	/** For Void */
	String mDatabaseQuery = "";
	// The base query depends on the kind of search: Void looks at Sale and Auth rows, Refund only
	// at Sale, Auth only at Auth; other values leave the query empty.
	if (transactionType.equalsIgnoreCase("Void")) {
	    mDatabaseQuery = "SELECT * FROM "
		    + "transactionsdata" + " "
		    + "where transaction_type IN ('Sale', 'Auth')";
	    /** For Refund */
	} else if (transactionType.equalsIgnoreCase("Refund")) {

	    mDatabaseQuery = "SELECT * FROM "
		    + "transactionsdata" + " "
		    + "where transaction_type = 'Sale'";

	    /** For Auth */
	} else if (transactionType.equalsIgnoreCase("Auth")) {

	    mDatabaseQuery = "SELECT * FROM "
		    + "transactionsdata" + " "
		    + "where transaction_type = " + "'" + transactionType + "'";
	}

	/** Separating selected datas */
	String dateRange = mDateRangeTv.getText().toString();
	// The filters are parsed back out of the displayed text, so any change to the text a picker
	// returns must keep these formats.
	String amountRange = mAmountRangeTv.getText().toString();
	String authorizationNumber = mAuthorizationNumberTv.getText()
		.toString();
	String cardType = mCardTypeTv.getText().toString();
	String last4Digits = mLast4DigitsTv.getText().toString();

	/** For date range */
	if (dateRange.contains("after")) {
	    // For "after" the range ends at today's date, formatted yyyy-MM-dd in the US locale.
	    SimpleDateFormat searchDateFormat = new SimpleDateFormat(
		    "yyyy-MM-dd", Locale.US);
	    String currentDate = searchDateFormat.format(new Date(System
		    .currentTimeMillis()));
	    currentDate = currentDate.replace("GMT", "");
	    // Drops the first 12 characters and reads d/m/y parts as A/B/C, padding single digits, so
	    // 4/9/YYYY becomes YYYY-04-09 and sorts as a string against search_date.
	    String tempStr = dateRange.substring(12, dateRange.length()).trim();
	    String tempFormat = tempStr.split("/")[1];
	    if (tempStr.split("/")[1].length() == 1) {
		tempFormat = "0" + tempStr.split("/")[1];
	    }
	    String tempFormatDate = tempStr.split("/")[0];
	    if (tempStr.split("/")[0].length() == 1) {
		tempFormatDate = "0" + tempStr.split("/")[0];
	    }
	    // Output order is part 2, then part 0, then part 1, each joined by "-".
	    tempStr = tempStr.split("/")[2] + "-" + tempFormatDate + "-"
		    + tempFormat;
	    mDatabaseQuery = mDatabaseQuery + " AND search_date BETWEEN '"
		    + quoteLiteral(tempStr) + "' AND '" + currentDate + "'";
	} else if (dateRange.contains("before")) {
	    // "before" drops 13 characters and keeps dates on or before the parsed day.
	    String tempStr = dateRange.substring(13, dateRange.length()).trim();
	    String tempFormat = tempStr.split("/")[1];
	    if (tempStr.split("/")[1].length() == 1) {
		tempFormat = "0" + tempStr.split("/")[1];
	    }
	    String tempFormatDate = tempStr.split("/")[0];
	    if (tempStr.split("/")[0].length() == 1) {
		tempFormatDate = "0" + tempStr.split("/")[0];
	    }

	    tempStr = tempStr.split("/")[2] + "-" + tempFormatDate + "-"
		    + tempFormat;
	    // quoteLiteral doubles any single quote in the value so it cannot close the literal early.
	    mDatabaseQuery = mDatabaseQuery + " AND search_date <= '" + quoteLiteral(tempStr)
		    + "'";
	} else if (dateRange.contains("/")) {

	    /** For start date */
	    String tempStr = dateRange.split("-")[0].trim();
	    // With neither keyword, the text is read as "start - end", split on "-", and each side is
	    // converted the same way as above.
	    String tempFormat = tempStr.split("/")[1];
	    if (tempStr.split("/")[1].length() == 1) {
		tempFormat = "0" + tempStr.split("/")[1];
	    }
	    String tempFormatDate = tempStr.split("/")[0];
	    if (tempStr.split("/")[0].length() == 1) {
		tempFormatDate = "0" + tempStr.split("/")[0];
	    }

	    tempStr = tempStr.split("/")[2] + "-" + tempFormatDate + "-"
		    + tempFormat;

	    /** For end date */
	    String tempStr1 = dateRange.split("-")[1].trim();
	    String tempFormat1 = tempStr1.split("/")[1];
	    if (tempStr1.split("/")[1].length() == 1) {
		tempFormat1 = "0" + tempStr1.split("/")[1];
	    }
	    String tempFormatDate1 = tempStr1.split("/")[0];
	    if (tempStr1.split("/")[0].length() == 1) {
		tempFormatDate1 = "0" + tempStr1.split("/")[0];
	    }
	    tempStr1 = tempStr1.split("/")[2] + "-" + tempFormatDate1 + "-"
		    + tempFormat1;
	    // Both ends are included, because BETWEEN is inclusive.
	    mDatabaseQuery = mDatabaseQuery + " AND search_date BETWEEN '"
		    + quoteLiteral(tempStr) + "' AND '" + quoteLiteral(tempStr1) + "'";
	}

	/** For amount range */
	if (amountRange.contains("least")) {
	    // "least" drops the first 10 characters and "most" the first 9, leaving the figure
	    // compared against amount.
	    mDatabaseQuery = mDatabaseQuery + " AND amount" + " >= '"
		    + quoteLiteral(amountRange.substring(10, amountRange.length()).trim()) + "'";
	} else if (amountRange.contains("most")) {
	    mDatabaseQuery = mDatabaseQuery + " AND amount" + " <= '"
		    + quoteLiteral(amountRange.substring(9, amountRange.length()).trim()) + "'";
	} else if (amountRange.contains(" - ")) {
	    // For a range such as "$5 - $20", each trimmed side loses its first character, giving '5'
	    // and '20'.
	    mDatabaseQuery = mDatabaseQuery + " AND amount" + " BETWEEN '"
		    + quoteLiteral(amountRange.split("-")[0].trim().substring(1)) + "' AND '"
		    + quoteLiteral(amountRange.split("-")[1].trim().substring(1)) + "'";
	}

	/** For authorization number */
	if (authorizationNumber.length() > 0) {
	    // The typed number goes through StringCrypto.getEncryptedString before matching, and LIKE
	    // with % on both sides finds it anywhere in auth_code.
	    mDatabaseQuery = mDatabaseQuery + " AND auth_code LIKE '%"
		    + quoteLiteral(StringCrypto.getEncryptedString(authorizationNumber)) + "%'";
	}

	/** For card type */
	if (cardType.length() > 0) {
	    // "All" adds LIKE '%%', which adds no restriction but still counts as a chosen filter for
	    // the check below.
	    if (!cardType.equalsIgnoreCase("All")) {
		/** Making the constraint string i.e., finalStr */
		String finalStr = " AND card_type IN (";
		// Splits the displayed list, so "Visa, Amex" gives " AND card_type IN ('Visa', 'Amex')".
		String[] temp = cardType.split(", ");
		for (String s : temp) {
		    finalStr = finalStr + "'" + quoteLiteral(s) + "', ";
		}
		// Removes the trailing ", " left by the loop before the closing parenthesis.
		finalStr = finalStr.substring(0, finalStr.length() - 2);
		finalStr = finalStr + ")";
		mDatabaseQuery = mDatabaseQuery + finalStr;
	    } else {
		mDatabaseQuery = mDatabaseQuery + " AND card_type LIKE '%%'";
	    }

	}

	/** For last 4 digits */
	if (last4Digits.length() > 0) {
	    // Twelve 'x' characters are put before the digits, the result goes through the same
	    // transform as the authorization number, and it is matched anywhere in card_number.
	    mDatabaseQuery = mDatabaseQuery
		    + " AND card_number LIKE '%"
		    + quoteLiteral(StringCrypto.getEncryptedString(("xxxxxxxxxxxx" + last4Digits))) + "%'";
	}

	APIBLogs.i("ActivitySearch", "mDatabaseQuery = " + mDatabaseQuery);

	// Every filter adds " AND ", so its absence means no option was chosen and a toast asks for
	// one instead of running the search.
	if (mDatabaseQuery.contains(" AND ")) {
	    // The query goes to the results screen as a string along with the transaction type, now an
	    // int, and the search kind; its result is handled under RECENT_SCREEN_VIA_SEARCH_SCREEN.
	    Intent i = new Intent(ActivitySearch.this,
		    ActivityRecentVoidRefund.class);
	    i.putExtra("fromWhichClick", "search");
	    i.putExtra(
		    "transactionType",
		    Integer.parseInt(getIntent().getStringExtra("transaction_type")));
	    i.putExtra("mDatabaseQuery", mDatabaseQuery);
	    i.putExtra("search_transaction_type", transactionType);
	    i.putExtra(" ",
		    "bancard@apia@na");
	    startActivityForResult(i, APIBRequestCodes.RECENT_SCREEN_VIA_SEARCH_SCREEN);
	} else {
	    APIBToast.getInstance().makeText(ActivitySearch.this,
		    "Please select at least one of the options");
	}
    }

    /**
     * Escapes a value for use inside a single-quoted SQL string literal.
     * 
     * @param value
     * @return the value with single quotes doubled
     */
    private static String quoteLiteral(final String value) {
	// A null value becomes an empty string; otherwise each quote is doubled, so a'b becomes a''b.
	return value == null ? "" : value.replace("'", "''");
    }

    /** Save each text view value in the bundle */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
	// Writes the five texts and the card flag list under the keys that onCreate reads back.
	super.onSaveInstanceState(outState);
	// save values in outState bundle. This will be passed to
	// onCreate(Bundle savedInstanceState) via the savedinstance state
	// bundle
	outState.putString("mDateRangeTv", mDateRangeTv.getText().toString());
	outState.putString("mAmountRangeTv", mAmountRangeTv.getText().toString());
	outState.putString("mAuthorizationNumberTv",
		mAuthorizationNumberTv.getText().toString());
	outState.putString("mCardTypeTv", mCardTypeTv.getText().toString());
	// The flags are saved apart from the card text because the picker needs the flags and the
	// query needs the text.
	outState.putStringArrayList("mCardTypesSelected", mCardTypesSelected);
	outState.putString("mLast4DigitsTv", mLast4DigitsTv.getText().toString());
    }

    /** Activity Result callBack method */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
	    final Intent data) {
	// Only RESULT_OK results are handled; a cancelled picker leaves every row as it was.
	super.onActivityResult(requestCode, resultCode, data);
	if (resultCode == RESULT_OK) {
	    // Pickers return their value in the intent's action string, not in an extra.
	    if (requestCode == APIBRequestCodes.SEARCH_ATH_NUMBER_EDITABLE_AMOUNT_SCREEN) {
		mAuthorizationNumberTv.setText(data.getAction().toString());
	    } else if (requestCode == APIBRequestCodes.SEARCH_LAST_4_DIGITS_EDITABLE_AMOUNT_SCREEN) {
		mLast4DigitsTv.setText(data.getAction().toString());
	    } else if (requestCode == APIBRequestCodes.SEARCH_AMOUNT_RANGE) {
		// A returned value of 3 characters or fewer clears the row, so that filter drops out of
		// the next search.
		if (data.getAction().toString().length() > 3) {
		    mAmountRangeTv.setText(data.getAction().toString());
		} else {
		    mAmountRangeTv.setText("");
		}
	    } else if (requestCode == APIBRequestCodes.SEARCH_DATE_RANGE) {
		if (data.getAction().toString().length() > 3) {
		    mDateRangeTv.setText(data.getAction().toString());
		} else {
		    mDateRangeTv.setText("");
		}

	    } else if (requestCode == APIBRequestCodes.SEARCH_CARD_TYPE_SCREEN) {
		/**
		 * Position 0 1 2 3 4 VISA, MasterCard, Discover, Amex, and All
		 * Cards Respectively
		 */
		mCardTypesSelected = data
		        .getStringArrayListExtra("cardTypes");
		// Index 4 being true shows "All"; otherwise each selected name is joined with ", ", so
		// flags 0 and 3 give "Visa, Amex".
		String s = "";
		if (mCardTypesSelected.get(4)
		        .equalsIgnoreCase("true")) {
		    s = "All";
		} else {
		    if (mCardTypesSelected.get(0)
			    .equalsIgnoreCase("true")) {
			s = "Visa, ";
		    }
		    if (mCardTypesSelected.get(1)
			    .equalsIgnoreCase("true")) {
			s = s + "MasterCard, ";
		    }
		    if (mCardTypesSelected.get(2)
			    .equalsIgnoreCase("true")) {
			s = s + "Discover, ";
		    }
		    if (mCardTypesSelected
			    .get(3)
			    .equalsIgnoreCase("true")) {
			s = s + "Amex, ";
		    }
		    // Trims the trailing ", "; with nothing selected the text stays empty and no card
		    // filter is added.
		    if (s.length() > 0) {
			s = s.substring(0, s.length() - 2);
		    }
		}
		mCardTypeTv.setText(s);
	    } else if (requestCode == APIBRequestCodes.RECENT_SCREEN_VIA_SEARCH_SCREEN) {
		// Four action values from the results screen are passed back to this activity's own caller
		// before it finishes; any other action keeps the search screen open.
		if (data.getAction().equalsIgnoreCase("approvedRecent")) {
		    Intent i = new Intent();
		    i.setAction("approvedRecent");
		    setResult(RESULT_OK, i);
		    finish();
		} else if (data.getAction().equalsIgnoreCase("approvedVoidOrRefund")) {
		    Intent i = new Intent();
		    i.setAction("approvedVoidOrRefund");
		    setResult(RESULT_OK, i);
		    finish();
		} else if (data.getAction().equalsIgnoreCase("declined")) {
		    Intent i = new Intent();
		    i.setAction("declined");
		    setResult(RESULT_OK, i);
		    finish();
		} else if (data.getAction().equalsIgnoreCase("approvedAuth")) {
		    Intent i = new Intent();
		    i.setAction("approvedAuth");
		    setResult(RESULT_OK, i);
		    finish();
		}
	    }
	}
    }

    /**
     * The key handling, and the pause, resume and destroy callbacks below, only call the
     * framework's behaviour and add nothing of their own.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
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
