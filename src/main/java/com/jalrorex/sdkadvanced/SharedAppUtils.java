/*
 * Offers one eagerly created instance with helpers for asset images, pressed and focused selector
 * drawables, screen size, network and storage checks, and XML escaping. Images come from an
 * AssetsGetImage held by the instance. The other helpers keep no state.
 */
package com.jalrorex.sdkadvanced;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.Display;

/**
 * 
 * Utilities class to access assets and for OTHER REASONS.
 *
 */
class SharedAppUtils {
	
	/**
	 * Created when the class loads, so getInstance never returns null and needs no locking.
	 */
	private static SharedAppUtils mInstance	=	new SharedAppUtils();
	
	/**
	 * getDrawable recreates it if it is ever null.
	 */
	private AssetsGetImage mGetImageFromAssets	=	new AssetsGetImage();
	
	private SharedAppUtils() {
			
		}
	
	static SharedAppUtils getInstance() {
		return	mInstance;
	}
	
	/**
	 * StateListDrawable uses the first entry that matches. The pressed and focused entries must
	 * therefore come before the empty state set, which matches any state and acts as the default.
	 * Pressed and focused both show pressedImg.
	 */
	StateListDrawable getSelectorDrawable(Context mContext, String normalImg, String pressedImg) {
		StateListDrawable buttonStates = new StateListDrawable();
		buttonStates.addState(new int[] {
				android.R.attr.state_pressed
		},getDrawable(mContext,pressedImg));
		buttonStates.addState(new int[] {
				android.R.attr.state_focused
		},getDrawable(mContext,pressedImg));
		buttonStates.addState(new int[] {
		},getDrawable(mContext,normalImg));
		return buttonStates;
	}

	StateListDrawable getSelectorDrawable(Drawable normalImg,Drawable pressedImg) {
		StateListDrawable buttonStates = new StateListDrawable();
		buttonStates.addState(new int[] {
				android.R.attr.state_pressed
		},pressedImg);
		buttonStates.addState(new int[] {
				android.R.attr.state_focused
		},pressedImg);
		buttonStates.addState(new int[] {
		},normalImg);
		return buttonStates;
	}
	
	Drawable getDrawable(Context mContext, final String drawableImg) {
		Drawable	drawableImage;
		if(mGetImageFromAssets != null) {
			drawableImage	= mGetImageFromAssets.getDrawableImage(mContext, drawableImg);
		}
		else {
			mGetImageFromAssets = new AssetsGetImage();
			drawableImage	= mGetImageFromAssets.getDrawableImage(mContext, drawableImg);
		}
		return drawableImage;
	}

	/**
	 * Casts the context to Activity, so a non-Activity context throws ClassCastException. Returns
	 * {width, height} in pixels.
	 */
	@SuppressWarnings("deprecation")
	int[] getScreenResolution(Context mContext) {
		int resArr[]	=	new int[2];
		Display display = ((Activity)mContext).getWindowManager().getDefaultDisplay();
		int width = display.getWidth();  // deprecated
		int height = display.getHeight();  // deprecated
		resArr[0] = width;
		resArr[1] = height;
		return resArr;
	}

	/**
	 * True only when an active network exists and reports itself connected; no active network
	 * gives false.
	 */
	boolean checkNetworkStatus(Context mContext) {
		boolean netState = false;
		ConnectivityManager connectivityManager	=	(ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork				=	connectivityManager.getActiveNetworkInfo();
		if(activeNetwork != null) {
			netState	= activeNetwork.isConnected();
			return	netState;
		}
		else {
			netState	=	false;
			return	netState;
		}
	}

	/**
	 * True only for read-write mounted storage; a read-only mount gives false.
	 */
	boolean isSDCARDMounted(){
		String status = Environment.getExternalStorageState();        
		return status.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * "&" must be escaped first, or the "&" in later entities would be escaped again: "<" becomes
	 * "&lt;", not "&amp;lt;".
	 */
	String getXMLString(String sendStr)
	{
		// Each contains check only skips a replace that would change nothing. For example, "a<b &
		// 'c'" becomes "a&lt;b &amp; &apos;c&apos;". A null input throws.
		if(sendStr.contains("&"))
			sendStr=sendStr.replace("&","&amp;");
		if(sendStr.contains("<"))
			sendStr=sendStr.replace("<","&lt;");
		if(sendStr.contains(">"))
			sendStr=sendStr.replace(">","&gt;");
		if(sendStr.contains("'"))
			sendStr=sendStr.replace("'","&apos;");
		if(sendStr.contains("\""))
			sendStr=sendStr.replace("\"","&quot;");
		
		return sendStr;
	}
}
