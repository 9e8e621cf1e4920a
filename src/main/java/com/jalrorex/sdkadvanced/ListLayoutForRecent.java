/*
 * Builds the recent-transaction row in code: a white inner panel, 60 pixels high, holding small
 * grey card type and date text, bold black card number and amount, and an arrow on the right. The
 * text views are placed by left and top margins alone. Their ids let ListAdapter find and fill
 * them.
 */
package com.jalrorex.sdkadvanced;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 *
 * Class to construct the RelativeLayout used by ListView
 * if
 * fromWhichClick	=	1
 *
 */
class ListLayoutForRecent extends RelativeLayout
{

	ListLayoutForRecent(Context context)
	{
		super(context);
		
		// The 60 is in raw pixels, as LayoutParams takes them.
		LayoutParams	mLayoutParams	=	new LayoutParams(LayoutParams.MATCH_PARENT, 60);

		RelativeLayout	rl	=	new RelativeLayout(context);
		rl.setBackgroundColor(Color.WHITE);
		rl.setLayoutParams(mLayoutParams);		
		
		
		/* Card Type Textview */
		TextView	mCardTypeTv	=	getTextViewNormal(context,APIBR.id.history_sub_card_type_tv,new int[] {8,0,0,0});	
		// Card type at left 8 and date at left 140 share the top line; card number at top 35 and
		// amount at (230, 20) sit lower, all placed by margins only.
		rl.addView(mCardTypeTv);
		
		/* Date */
		TextView mDateTv		=	getTextViewNormal(context ,APIBR.id.history_sub_date_tv, new int[] { 140, 0, 0, 0 });
		rl.addView(mDateTv);

		/* Card Number */
		TextView mCardNumberTv 	=	getTextView(context ,APIBR.id.history_sub_card_number_tv, new int[]{8,35,0,0}, 15);
		rl.addView(mCardNumberTv);

		/* Amount */
		TextView mAmountTv		=	getTextView(context ,APIBR.id.history_sub_amount_tv, new int[]{ 230, 20, 0, 0 }, 17);
		rl.addView(mAmountTv);
		

		
		// Only the arrow uses layout rules: right edge with a 15-pixel margin, centred vertically.
		LayoutParams	mLayoutParams1	=	new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mLayoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mLayoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
		mLayoutParams1.rightMargin	=	15;
		
		ImageView mArrowIv	=	new ImageView(context);
		mArrowIv.setId(APIBR.id.history_sub_arrow_iv);
		
		// The image is loaded from assets by file name through SharedAppUtils.
		mArrowIv.setBackgroundDrawable(SharedAppUtils.getInstance().getDrawable(context,"arrow.png"));
		mArrowIv.setLayoutParams(mLayoutParams1);	
		rl.addView(mArrowIv);

		// The inner panel is this view's only child.
		addView(rl);
	}

	/**
	 * Bold black text at the given size in sp. marginVars is left, top, right, bottom and needs at
	 * least four entries.
	 */
	private TextView getTextView(Context context, int id, int[] marginVars,int textSize) {
		LayoutParams	mLayoutParams	=	new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mLayoutParams.setMargins(marginVars[0], marginVars[1], marginVars[2], marginVars[3]);
		TextView	mTempTv		=	new TextView(context);
		mTempTv.setId(id);
		mTempTv.setTypeface(Typeface.DEFAULT_BOLD);
		mTempTv.setTextSize(textSize);
		mTempTv.setTextColor(Color.BLACK);
		mTempTv.setLayoutParams(mLayoutParams);
		return	mTempTv;
	}

	/**
	 * Grey 13 sp text with no text set; ListAdapter fills it in.
	 */
	private TextView getTextViewNormal(Context context, int id, int[] marginVars) {
		LayoutParams	mLayoutParams	=	new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mLayoutParams.setMargins(marginVars[0], marginVars[1], marginVars[2], marginVars[3]);
		TextView	mTempTv		=	new TextView(context);
		mTempTv.setId(id);
		mTempTv.setTextSize(13f);
		mTempTv.setTextColor(0xff808384);
		mTempTv.setLayoutParams(mLayoutParams);
		return	mTempTv;
	}

}
