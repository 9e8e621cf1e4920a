/*
 * Shows a full-screen date picker under a title bar and a "DATE PICKER" sub-title bar, but only
 * when it is launched with the expected marker extra. Otherwise it finishes at once. On the save
 * control it checks the picked date against today and against the optional "startDate" and
 * "endDate" extras, which are dd/MM/yyyy strings, through dateComparison. It then either shows an
 * alert or returns year, month and day to the caller through goBack. Layout and colors come from
 * the shared CustomizeSDKAdvanced and SharedViewsUtils instances, which initializeInstances must
 * fetch before addViewsToParentLayout runs.
 */
package com.jalrorex.sdkadvanced;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.RelativeLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ActivityDatePicker extends Activity{
	
	private RelativeLayout mParentLayoutRl					= null;
	private SharedViewsUtils mViewsUtilInstance 			= null;
	private CustomizeSDKAdvanced mCustomizeInstance 		= null;
	private DatePicker mDatePicker 							= null;
	
	private int mWhichMode 									= 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// The extra stored under a single-space key must equal the fixed marker string, ignoring
		// case; a missing or different value ends the activity before any view is built.
		if(getIntent().getStringExtra(" ") != null){
			if(getIntent().getStringExtra(" ").equalsIgnoreCase("bancard@apia@na")){
				// Instances must be fetched first because the orientation and layout steps below
				// read mCustomizeInstance; orientation code 1 locks portrait, 0 or 2 lock
				// landscape, and any other value leaves it free.
				initializeInstances();
				//Setting Orientation
				if(mCustomizeInstance.getScreenOrientation() == 1)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
				else if(mCustomizeInstance.getScreenOrientation() == 2 || mCustomizeInstance.getScreenOrientation() == 0)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				
				// 1 = portrait, 2 = landscape
				if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
					mWhichMode = 1;
				else
					mWhichMode = 2;
				
				// mWhichMode is read from the configuration at this moment and selects the title
				// bar variant and the background drawable.
				addViewsToParentLayout();
				setContentView(mParentLayoutRl);
			}else{
				this.finish();
			}
		}else{
			this.finish();
		}
	}
	
	/**
	 * Initialize All Instances. 
	 */
	private void initializeInstances(){
		mViewsUtilInstance = SharedViewsUtils.getInstance(this);
		mCustomizeInstance = CustomizeSDKAdvanced.getInstance(this);
	}
	
	/**
	 * This is used to add all the views to the parent layout. 
	 */
	@SuppressWarnings("deprecation")
	private void addViewsToParentLayout(){
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		mParentLayoutRl = new RelativeLayout(this);
		mParentLayoutRl.setLayoutParams(mLayoutParams);
		// A drawable background is used only when the color flag is off and a portrait drawable
		// exists; in every other case the configured color is applied.
		if(mCustomizeInstance.getBackgroundColorEnabled() == false && mCustomizeInstance.getPortraitBackgroundDrawable() != null){
			if(mWhichMode == 1)
				mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance.getPortraitBackgroundDrawable());
			else
				mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance.getLandscapeBackgroundDrawable());
		}else{
			if(mCustomizeInstance.getBackgroundColorEnabled() == true){
				mParentLayoutRl.setBackgroundColor(mCustomizeInstance.getBackgroundColor());
			}else{
				mParentLayoutRl.setBackgroundColor(mCustomizeInstance.getBackgroundColor());
			}
		}
		
		RelativeLayout.LayoutParams mLayoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The picker is placed below the sub-title layout by its id and centred with a 50-pixel
		// top margin, so the sub-title must carry that id.
		mLayoutParams1.addRule(RelativeLayout.BELOW, APIBR.id.history_sub_title_rl);
		mLayoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mLayoutParams1.topMargin = 50;
		mDatePicker = new DatePicker(this);
		mDatePicker.setLayoutParams(mLayoutParams1);
		RelativeLayout rl = mViewsUtilInstance.getHistorySubTitleLayout("DATE PICKER", 2);
		// The back and save controls of the sub-title layout share clickListener, which tells them
		// apart by view id.
		rl.findViewById(APIBR.id.history_sub_title_back_iv).setOnClickListener(clickListener);
		rl.findViewById(APIBR.id.save_button_right_side_top).setOnClickListener(clickListener);
		mParentLayoutRl.addView(mViewsUtilInstance.getTitleBar(mWhichMode));
		mParentLayoutRl.addView(rl);
		mParentLayoutRl.addView(mDatePicker);
	}
	
	/**
	 * Back just finishes without a result; save validates the picked date and either returns it or
	 * alerts and stays open.
	 */
	View.OnClickListener clickListener = new View.OnClickListener(){
		public void onClick(View v){
			switch(v.getId()){
				case APIBR.id.history_sub_title_back_iv:
				finish();
				break;
				case APIBR.id.save_button_right_side_top:
					final String mTempStartDate 	= getIntent().getStringExtra("startDate");
					final String mTempEndDate 		= getIntent().getStringExtra("endDate");
					
					//Current Selected Date
					final String currentSelectedDate = new StringBuilder().append(Integer.toString(mDatePicker.getDayOfMonth())).append("/").append(Integer.toString(mDatePicker.getMonth()+1)).append("/").append(Integer.toString(mDatePicker.getYear())).toString();
					
					// DatePicker months are zero-based, hence the +1 above, and the picked string
					// is not zero-padded: day 5 with month index 2 yields "5/3/" followed by the
					// year.
					SimpleDateFormat searchDateFormat	= new SimpleDateFormat("dd/MM/yyyy", Locale.US);
					String currentDate					= searchDateFormat.format(new Date(System.currentTimeMillis())).replace("GMT", "");
					
					// Only a picked date strictly after today is refused; today itself passes
					// because dateComparison reports equal dates as endDateGreater.
					String isCompare1 = dateComparison(currentSelectedDate, currentDate);
					if(isCompare1.equalsIgnoreCase("startDateGreater")){
						showAlertDialog("Please select a date less than current date");
					}else{
						// Start Date and End Date both empty
						if(mTempStartDate.length() == 0 && mTempEndDate.length() == 0){
							 goBack();
						}else{
							//Start Date > 0
							if(mTempStartDate.length() > 0){
								// When a start date is given, it alone is checked even if an end
								// date is also present, and the picked date must be on or after
								// it.
								if(mTempStartDate.equalsIgnoreCase(currentSelectedDate)){
									goBack();
								}else{
									// Text equality above needs identical formatting; otherwise
									// parsing decides, and equal dates still pass since only a
									// strictly later start yields startDateGreater.
									String isCompare = dateComparison(mTempStartDate, currentSelectedDate);
									if(isCompare.equalsIgnoreCase("endDateGreater")){
										goBack();
									}else{
										showAlertDialog("Please select a date greater than start date");
									}
								}
							}else{
								//End Date > 0
								if(mTempEndDate.length() > 0){
									// With only an end date, the picked date must be on or before
									// it.
									if(mTempEndDate.equalsIgnoreCase(currentSelectedDate)){
										goBack();
									}else{
										String isCompare = dateComparison(currentSelectedDate, mTempEndDate);
										if(isCompare.equalsIgnoreCase("endDateGreater")){
											goBack();
										}else{
											showAlertDialog("Please select a date less than end date");
										}
									}
								}else{
									goBack();
								}
							}
						}
					}
				break;
			}
		}
	};
	
	/**
	 * The OK handler is empty, so the dialog only dismisses and the picker stays open for another
	 * choice.
	 */
	public void showAlertDialog(String mAlertDialogMessage){
		new AlertDialog.Builder(this)
        .setIcon(SharedAppUtils.getInstance().getDrawable(this, "ps_icon.png"))
        .setTitle(mCustomizeInstance.getApplicationName())
        .setMessage(mAlertDialogMessage)
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        })
        .create().show();
	}
	
	/**
	 * Returns the picked date as three string extras, with a 1-based month, under RESULT_OK and
	 * then closes.
	 */
	private void goBack(){
		final Intent i = new Intent();
		i.putExtra("year", Integer.toString(mDatePicker.getYear()));
		i.putExtra("month", Integer.toString(mDatePicker.getMonth()+1));
	    i.putExtra("day", Integer.toString(mDatePicker.getDayOfMonth()));
		setResult(RESULT_OK, i);
		finish();
	}
	
	/**
	 * Parses both dd/MM/yyyy strings and returns "startDateGreater" only when the first is
	 * strictly later, and "endDateGreater" when it is earlier or equal. It returns an empty string
	 * if either fails to parse; at the save check that passes the today test but fails the start
	 * and end tests.
	 */
	private String dateComparison(String startDate, String endDate){
		String isCheck 					=	"";
		SimpleDateFormat mFormat 		=	new SimpleDateFormat("dd/MM/yyyy");
		try {
			Date mStartDateTxt			=	mFormat.parse(startDate);
			Date mEndDateTxt			=	mFormat.parse(endDate);
			if(mStartDateTxt.compareTo(mEndDateTxt) > 0)
				isCheck 				=	"startDateGreater";
			else
				isCheck 				=	"endDateGreater";
		} catch (ParseException e) {
			e.printStackTrace();
		}
		APIBLogs.i("ActivityDatePicker", "isCheck = " + isCheck);
		return isCheck;
	}
	
	/**
	 * The remaining lifecycle and key overrides only delegate to Activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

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
