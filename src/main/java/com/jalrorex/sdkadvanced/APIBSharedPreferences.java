/*
 * Stores string settings in one private preferences file, encrypting each value with StringCrypto
 * on write and decrypting it on read, behind a lazily created singleton.
 */
package com.jalrorex.sdkadvanced;

import android.content.Context;

class APIBSharedPreferences {

	private Context mContext = null;
	private String mPreferenceName = "SDKAdvancedSP";
	private int mPreferenceMode = 0;

	private static APIBSharedPreferences instance = null;

	private APIBSharedPreferences(Context c) {
		mContext = c;
	}

	/**
	 * The first Context passed is kept for all later calls; Contexts passed after that are
	 * ignored.
	 */
	static APIBSharedPreferences getInstance(Context c) {
		if (instance == null) {
			instance = new APIBSharedPreferences(c);
			return instance;
		} else {
			return instance;
		}
	}

	void savePreference(String key, String value) {
		mContext.getSharedPreferences(mPreferenceName, mPreferenceMode).edit()
				.putString(key, StringCrypto.getEncryptedString(value)).commit();
	}

	String getPreference(String key, String defaultValue) {
		String toReturn;
		// defaultValue also goes through decryption when the key is absent, and a null result
		// becomes an empty string.
		toReturn = StringCrypto.getUncryptedString(mContext.getSharedPreferences(mPreferenceName,
				mPreferenceMode).getString(key, defaultValue));
		if (toReturn == null)
			toReturn = "";
		return toReturn;
	}

}
