/*
 * Builds a simple message screen in code: a bold white title showing the configured application
 * name, the text of the "data" extra beneath it, and an OK button that closes the screen. The
 * views are stacked with RelativeLayout BELOW rules, which is why each TextView gets a fixed id.
 * The screen also closes itself whenever it is paused.
 */
package com.jalrorex.sdkadvanced;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ActivityDialog extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		RelativeLayout mParentLayout 				= new RelativeLayout(this);
		
		RelativeLayout.LayoutParams mLayoutParams 	= new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mLayoutParams.setMargins(0, 20, 0, 20);
		TextView mTitleTv							= new TextView(this);
		mTitleTv.setText(CustomizeSDKAdvanced.getInstance(this).getApplicationName());
		mTitleTv.setGravity(Gravity.CENTER_HORIZONTAL);
		mTitleTv.setTextSize(22);
		mTitleTv.setTypeface(Typeface.DEFAULT_BOLD);
		mTitleTv.setTextColor(Color.WHITE);
		// Ids 1 and 2 only need to be distinct within this layout so the BELOW rules can find the
		// title and the message.
		mTitleTv.setId(1);
		mTitleTv.setLayoutParams(mLayoutParams);
		
		RelativeLayout.LayoutParams mLayoutParams1 	= new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mLayoutParams1.addRule(RelativeLayout.BELOW, mTitleTv.getId());
		mLayoutParams1.setMargins(0, 0, 0, 15);
		TextView mDataTv	= new TextView(this);
		mDataTv.setText(getIntent().getStringExtra("data"));
		mDataTv.setGravity(Gravity.CENTER_HORIZONTAL);
		mDataTv.setTextSize(18);
		mDataTv.setId(2);
		mDataTv.setLayoutParams(mLayoutParams1);
		
		RelativeLayout.LayoutParams mLayoutParams2 	= new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mLayoutParams2.addRule(RelativeLayout.BELOW, mDataTv.getId());
		Button mOkB									= new Button(this);
		mOkB.setText("OK");
		mOkB.setTextSize(18);
		mOkB.setGravity(Gravity.CENTER_HORIZONTAL);
		// OK finishes without setting a result.
		mOkB.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
		mOkB.setLayoutParams(mLayoutParams2);
		
		mParentLayout.addView(mTitleTv);
		mParentLayout.addView(mDataTv);
		mParentLayout.addView(mOkB);
		setContentView(mParentLayout, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}
	
	/**
	 * Finishing on pause means the screen does not come back after another activity covers it or
	 * the app goes to the background.
	 */
	@Override
    protected void onPause() {
        super.onPause();
        finish();
    }
}
