package com.jalrorex.sdkadvanced;

import android.widget.TextView;

/**
 * This is Helper class created to hold the views of a recent transaction row
 */
class ViewHolderForRecent {
	/*
	 * mCardTypeTv - TextView for Card Types
	 * mDateTv - TextView for Transaction date
	 * mCardNumberTv - TextView for Card number
	 * mAmountTv - TextView for Transaction Amount
	 */
	TextView mCardTypeTv = null, mDateTv = null, mCardNumberTv = null, mAmountTv = null;
}
