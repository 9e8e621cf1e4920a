/*
 * Builds the void-style row in code: a white panel, 70 pixels high, with two grey labels, three
 * bold value fields, grey date and time, and an arrow on the right. ListAdapter overwrites the
 * value, date and time views through their ids. The two label views keep their fixed text.
 */
package com.jalrorex.sdkadvanced;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ListLayoutForVoid	extends	RelativeLayout
{
	ListLayoutForVoid(Context context)
	{
		super(context);

		// The 70 raw pixels fit three lines of text, with tops at 2, 25 and 52.
		LayoutParams	mLayoutParams	=	new LayoutParams(LayoutParams.MATCH_PARENT, 70);

		RelativeLayout rl	=	new RelativeLayout(context);
		rl.setBackgroundColor(Color.WHITE);
		rl.setLayoutParams(mLayoutParams);

		/* Label-Last4 */
		TextView	mLast4LabelTv	=	getTextViewNormal(context, APIBR.id.history_sub_last_4_digits_static,new int[]{130,2,0,0},"LAST 4 DIGITS");
		// Labels sit at top 2 above their values at top 25, in columns starting near 130 and 228
		// to 232, so each label lines up with its value.
		rl.addView(mLast4LabelTv);

		/* Label-Amount */
		TextView	mAmountLabelTv	=	getTextViewNormal(context, APIBR.id.history_sub_amount_static,new int[]{228,2,0,0},"AMOUNT");
		rl.addView(mAmountLabelTv);

		/* Value-Card-Type */
		TextView	mCardTypeTv	=	getTextView(context, APIBR.id.history_sub_card_type_tv,new int[]{5,25,0,0},"Master Card");
		rl.addView(mCardTypeTv);

		/* Value-Last4 */
		TextView	mLast4Tv	=	getTextView(context, APIBR.id.history_sub_last_4_digits_tv,new int[]{130,25,0,0},"6781");
		rl.addView(mLast4Tv);

		/* Value-Amount */
		TextView	mAmountTv	=	getTextView(context, APIBR.id.history_sub_amount_tv,new int[]{232,25,0,0},"$0.01");
		rl.addView(mAmountTv);

		/* Value-Date */
		TextView	mDateTv	=	getTextViewNormal(context, APIBR.id.history_sub_date_tv,new int[]{5,52,0,0},"24-Oct-2011");
		rl.addView(mDateTv);

		/* Value-Time */
		TextView	mTimeTv	=	getTextViewNormal(context, APIBR.id.history_sub_time_tv,new int[]{130,52,0,0},"10:28 PM");
		rl.addView(mTimeTv);

		// The arrow is placed the same way as in the recent row: right-aligned with a 15-pixel
		// margin and centred vertically.
		LayoutParams	mLayoutParams1	=	new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mLayoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mLayoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
		mLayoutParams1.rightMargin	=	15;

		ImageView mArrowIv	=	new ImageView(context);
		mArrowIv.setId(APIBR.id.history_sub_arrow_iv);

		mArrowIv.setBackgroundDrawable(SharedAppUtils.getInstance().getDrawable(context,"arrow.png"));
		mArrowIv.setLayoutParams(mLayoutParams1);
		rl.addView(mArrowIv);

		addView(rl);
	}

	/**
	 * Bold black 16 sp text with the given initial text. Margins are left, top, right, bottom.
	 */
	private TextView getTextView(Context context, int id, int[] marginVars,String text)
	{
		LayoutParams mLayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mLayoutParams.setMargins(marginVars[0], marginVars[1], marginVars[2],
				marginVars[3]);
		TextView mTempTv = new TextView(context);
		mTempTv.setText(text);
		mTempTv.setId(id);
		mTempTv.setTypeface(Typeface.DEFAULT_BOLD);
		mTempTv.setTextSize(16f);
		mTempTv.setTextColor(Color.BLACK);
		mTempTv.setLayoutParams(mLayoutParams);
		return mTempTv;
	}

	/**
	 * Grey 13 sp variant, with the same margin order.
	 */
	private TextView getTextViewNormal(Context context, int id, int[] marginVars,String text) {
		LayoutParams mLayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mLayoutParams.setMargins(marginVars[0], marginVars[1], marginVars[2],
				marginVars[3]);
		TextView mTempTv = new TextView(context);
		mTempTv.setText(text);
		mTempTv.setId(id);
		mTempTv.setTextSize(13f);
		mTempTv.setTextColor(0xff808384);
		mTempTv.setLayoutParams(mLayoutParams);
		return mTempTv;
	}
}
