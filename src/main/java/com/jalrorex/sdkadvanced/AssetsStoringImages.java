package com.jalrorex.sdkadvanced;

import android.graphics.drawable.Drawable;

import java.util.HashMap;

/*
 * Static cache of drawables loaded from assets, keyed by file name, so that
 * the same image does not have to be loaded more than once.
 */

class AssetsStoringImages {

	/**
	 * Shared across all callers with no synchronisation; entries are never removed.
	 */
	static HashMap<String, Drawable> myDrawables = new HashMap<String, Drawable>();
	
}
