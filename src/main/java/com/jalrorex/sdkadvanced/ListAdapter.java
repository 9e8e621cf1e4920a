/*
 * Feeds a ListView from a list of string maps and picks a row layout by fromWhichClick: 1 gives
 * the recent row, and 2, 3 or 4 give the void row. getView builds a row on first use and caches
 * its TextViews in a holder stored as the view's tag. It then fills them from the map at that
 * position. The row count is fixed when the adapter is built.
 */
package com.jalrorex.sdkadvanced;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 * Adapter to be used to populate the List View based on the button that
 * is pressed to get into the ListViewLayout
 */
class ListAdapter extends BaseAdapter {

	/**
	 * Used only to build new row layouts.
	 */
	private Context mContext				= null;

	/**
	 * Taken from arrayList.size() in the constructor, so later changes to the list are not seen by
	 * getCount; a null list throws there.
	 */
	private int mCount										= 0;
	private	ArrayList<HashMap<String, String>> mArrayList	=	null;

	/**
	 * Reassigned on every getView call, so each holder points only at the row being bound.
	 */
	ViewHolderForRecent mHolderRecent;
	ViewHolderForVoid mHolderVoid;

	/**
	 * With any value other than 1 to 4, getView returns convertView untouched, which is null when
	 * no recycled view is passed.
	 */
	private int fromWhichClick								= 0;

	ListAdapter(Context context, ArrayList<HashMap<String, String>> arrayList, int fromWhichClick)	{
		mContext = context;
		mArrayList = arrayList;
		mCount = arrayList.size();

		this.fromWhichClick = fromWhichClick;
		if (fromWhichClick == 1) {
			mHolderRecent = new ViewHolderForRecent();
		} else if (fromWhichClick == 2 || fromWhichClick == 3 || fromWhichClick == 4) {
			mHolderVoid = new ViewHolderForVoid();
		}
	}


	public int getCount() {
		return mCount;
	}

	/**
	 * Returns the position itself, not the row's map.
	 */
	public Object getItem(int position)
	{
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if (fromWhichClick == 1) {
			if (convertView == null)
			{
				convertView	=	new ListLayoutForRecent(mContext);
				mHolderRecent = new ViewHolderForRecent();

				// These lookups succeed because ListLayoutForRecent gives its TextViews these ids.
				mHolderRecent.mCardTypeTv	=	convertView.findViewById(APIBR.id.history_sub_card_type_tv);
				mHolderRecent.mDateTv =	convertView.findViewById(APIBR.id.history_sub_date_tv);
				mHolderRecent.mCardNumberTv =	convertView.findViewById(APIBR.id.history_sub_card_number_tv);
				mHolderRecent.mAmountTv	=	convertView.findViewById(APIBR.id.history_sub_amount_tv);
				convertView.setTag(mHolderRecent);
			}

			else
			{
				// One adapter uses one fromWhichClick, so a recycled view always carries the
				// matching holder type and the cast holds.
				mHolderRecent			=	(ViewHolderForRecent)convertView.getTag();
			}

			if (mArrayList != null) {
				// Joins transactionType and for_most_recent with a space, and date and time as "D
				// @ T"; a missing key is printed as "null".
				mHolderRecent.mCardTypeTv.setText((String)mArrayList.get(position).get("transactionType")+" "+mArrayList.get(position).get("for_most_recent"));
				mHolderRecent.mDateTv.setText((String)mArrayList.get(position).get("date")+" @ "+mArrayList.get(position).get("time"));
				mHolderRecent.mCardNumberTv.setText(mArrayList.get(position).get("cardNumber"));
				mHolderRecent.mAmountTv.setText(mArrayList.get(position).get("amount"));
			}
		} else if (fromWhichClick == 2 || fromWhichClick == 3 || fromWhichClick == 4) {

			if (convertView == null)
			{


				convertView	=	new ListLayoutForVoid(mContext);
				mHolderVoid = new ViewHolderForVoid();

				mHolderVoid.mCardTypeTv	=	convertView.findViewById(APIBR.id.history_sub_card_type_tv);
				mHolderVoid.mLast4DigitsTv =	convertView.findViewById(APIBR.id.history_sub_last_4_digits_tv);
				mHolderVoid.mAmountTv	=	convertView.findViewById(APIBR.id.history_sub_amount_tv);
				mHolderVoid.mDateTv	=	convertView.findViewById(APIBR.id.history_sub_date_tv);
				mHolderVoid.mTimeTv = convertView.findViewById(APIBR.id.history_sub_time_tv);

				convertView.setTag(mHolderVoid);
			}

			else
			{
				mHolderVoid			=	(ViewHolderForVoid)convertView.getTag();
			}


			if (mArrayList != null) {
				// Void rows put each field in its own view, with nothing joined.
				mHolderVoid.mCardTypeTv.setText(mArrayList.get(position).get("transactionType"));
				mHolderVoid.mLast4DigitsTv.setText(mArrayList.get(position).get("last4digits"));
				mHolderVoid.mAmountTv.setText(mArrayList.get(position).get("amount"));
				mHolderVoid.mDateTv.setText(mArrayList.get(position).get("date"));
				mHolderVoid.mTimeTv.setText(mArrayList.get(position).get("time"));
			}
		}

		return convertView;
	}
}
