package com.jalrorex.sdkadvanced;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * This class used to hold common functions for getting views
 */
class SharedViewsUtils {
	
	/**
	 * One shared instance serves all callers; it keeps the Context passed on the first call, and
	 * later Context arguments are ignored.
	 */
	private static SharedViewsUtils instance = null;
	
	private Context context = null;
	
	private SharedAppUtils mAppUtilsInstance = null;
	
	private SharedViewsUtils(Context context) {
		this.context = context;
		
		mAppUtilsInstance = SharedAppUtils.getInstance();
	}
	
	/**
	 * Lazy creation without synchronization, so calls are expected from a single thread. The first
	 * call fixes the Context for the life of the process.
	 */
	static SharedViewsUtils getInstance(Context context) {
		if (instance == null) {
			instance = new SharedViewsUtils(context);
		}
		
		return instance;
	}
	
	/**
	 * Creates and returns the Titlebar with Merchant logo 
	 * @param whichMode - Orientation mode, Landscape or Portrait
	 * @return - View
	 */
	View getTitleBar(int whichMode) {
		RelativeLayout.LayoutParams mTopBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 29);
		mTopBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		View mTopBarV = new View(context);
		// Id 2 is the anchor that other views position against: getStickerLayout and
		// getHistorySubTitleLayout both place themselves BELOW id 2, so changing it detaches them.
		mTopBarV.setId(APIBR.id.title_bar_tv);
		mTopBarV.setLayoutParams(mTopBarParams);
		
		// Mode 1 picks the portrait logo; any other value, including unexpected ones, falls back
		// to the landscape logo.
		if(whichMode == 1) {
			mTopBarV.setBackgroundDrawable(
				CustomizeSDKAdvanced.getInstance(context).getMerchantaLogoPortraitDrawable());
		} else {
			mTopBarV.setBackgroundDrawable(
				CustomizeSDKAdvanced.getInstance(context).getMerchantaLogoLandscapeDrawable());
		}
		
		return mTopBarV;
	}
	
	/**
	 * Creates and returns the Sticker background view
	 * @param width - Given width for the view creation
	 * @param height - Given height for the view creation
	 * @return - RelativeLayout
	 */
	RelativeLayout getStickerLayout (int width, int height) {
		RelativeLayout.LayoutParams mTopBarParams = new RelativeLayout.LayoutParams(width,
				height);
		mTopBarParams.leftMargin = 4;
		mTopBarParams.rightMargin = 4;
		// Sits under the title bar with id 2, so that bar must be in the same RelativeLayout for
		// the rule to apply.
		mTopBarParams.addRule(RelativeLayout.BELOW, APIBR.id.title_bar_tv);
		
		RelativeLayout mStickerRl = new RelativeLayout(context);
		mStickerRl.setId(APIBR.id.sticker_rl);
		mStickerRl.setLayoutParams(mTopBarParams);
		
		// A height of exactly 61 selects the compact sticker image. Any other height, even 60 or
		// 62, gets the full-size image.
		if(height == 61) { // Set the Sticker with compacted Logo
			mStickerRl.setBackgroundDrawable(
					mAppUtilsInstance.getDrawable(context, 
							"sticker_manual_entry_small.png"));
		} else {
			mStickerRl.setBackgroundDrawable(
					SharedAppUtils.getInstance().getDrawable(context, 
							"sticker_manual_entry.png"));
		}
		
		return mStickerRl;
	}
	
	/**
	 * Creates and returns View for sub-title bar.
	 * @param text - Given Text in the Sub Title View
	 * @param rightSideButton - Can give either Search or Save Button
	 * @return - RelativeLayout
	 */
	RelativeLayout getHistorySubTitleLayout(String text, int rightSideButton) {
		RelativeLayout.LayoutParams mLayoutParams  = null;
		/*
		 * Added Sub-title heading for History View
		 */
		mLayoutParams  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 35);
		// Like the sticker, this bar is placed under the title bar with id 2 and shares that
		// dependency.
		mLayoutParams.addRule(RelativeLayout.BELOW, APIBR.id.title_bar_tv);
		
		RelativeLayout mHistorySubTitleRl = new RelativeLayout(context);
		// Ids 32 to 35 and 53 identify the sub-title parts. Callers presumably look up the back,
		// search and save buttons by these ids, so they must stay unique and unchanged.
		mHistorySubTitleRl.setId(APIBR.id.history_sub_title_rl);
		mHistorySubTitleRl.setBackgroundDrawable(
				mAppUtilsInstance.getDrawable(context, "titlebar.png"));
		mHistorySubTitleRl.setLayoutParams(mLayoutParams);
	
		mLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		TextView tv = new TextView(context);
		tv.setId(APIBR.id.history_sub_title_text_tv);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tv.setText(text);
		tv.setTextSize(14);
		tv.setTextColor(Color.WHITE);
		tv.setLayoutParams(mLayoutParams);
		mHistorySubTitleRl.addView(tv);
		
		/*
		 *  Added Back Button to subtitle bar
		 */
		mLayoutParams  = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParams.leftMargin = 5;
		mLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		ImageView mBackIv = new ImageView(context);
		// The selector pairs a normal image with a hover image so the button shows a pressed
		// state.
		mBackIv.setBackgroundDrawable(
				mAppUtilsInstance.getSelectorDrawable(
						mAppUtilsInstance.getDrawable(context, "back_menu.png"), 
						mAppUtilsInstance.getDrawable(context, "back_menu_hover.png")
						));
		mBackIv.setId(APIBR.id.history_sub_title_back_iv);
		mBackIv.setLayoutParams(mLayoutParams);
		mHistorySubTitleRl.addView(mBackIv);
		
		// A value of 1 adds a search button and 2 adds a save button. Any other value leaves only
		// the title and back button.
		if (rightSideButton == 1) { // Right Side has Search Button
			/*
			 *  Added Search Button to subtitle bar
			 */
			mLayoutParams  = new RelativeLayout.LayoutParams(
					48, 30);
			mLayoutParams.rightMargin = 10;
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			ImageView mSearchIv = new ImageView(context);
			mSearchIv.setBackgroundDrawable(
					mAppUtilsInstance.getSelectorDrawable(
							mAppUtilsInstance.getDrawable(context, "search_small.png"), 
							mAppUtilsInstance.getDrawable(context, "search_small_hover.png")
							));
			mSearchIv.setId(APIBR.id.history_sub_title_search_iv);
			mSearchIv.setLayoutParams(mLayoutParams);
			mHistorySubTitleRl.addView(mSearchIv);
			
		} else if (rightSideButton == 2) {
			/*
			 *  Added Save Button to subtitle bar
			 */
			mLayoutParams  = new RelativeLayout.LayoutParams(
					73, 30);
			mLayoutParams.rightMargin = 5;
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			ImageView mSearchIv = new ImageView(context);
			mSearchIv.setBackgroundDrawable(
					mAppUtilsInstance.getSelectorDrawable(
							mAppUtilsInstance.getDrawable(context, "save.png"), 
							mAppUtilsInstance.getDrawable(context, "save_hover.png")
							));
			mSearchIv.setId(APIBR.id.save_button_right_side_top);
			mSearchIv.setLayoutParams(mLayoutParams);
			mHistorySubTitleRl.addView(mSearchIv);
		}
		
		return mHistorySubTitleRl;
	}
	
}
