package com.bbpos.swiper;

import android.util.Base64;

/**
 * Standard Base64 with no line breaks, handed on to the platform's encoder.
 */
final class Base64Coder {

	private Base64Coder() {
	}

	/**
	 * Gives no line breaks at any input length, so the result is one line.
	 */
	static char[] encode(byte[] in) {
		return Base64.encodeToString(in, Base64.NO_WRAP).toCharArray();
	}
}
