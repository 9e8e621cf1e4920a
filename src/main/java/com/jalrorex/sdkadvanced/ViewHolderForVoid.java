package com.jalrorex.sdkadvanced;

import android.widget.TextView;

/**
 * This is a Helper class used to hold the views of a void transaction row
 */
class ViewHolderForVoid {
	/*
	 * mCardTypeTv - TextView for Card Types
	 * mLast4DigitsTv - TextView for last 4 digits of the card
	 * mAmountTv - TextView for Transaction Amount
	 * mDateTv - TextView for Transaction date
	 * mTimeTv - TextView for Transaction time
	 */
	TextView mCardTypeTv = null, mLast4DigitsTv = null,mAmountTv = null, mDateTv = null, mTimeTv = null;
}
