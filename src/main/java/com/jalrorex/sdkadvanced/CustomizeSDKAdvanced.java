package com.jalrorex.sdkadvanced;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * The CustomizeSDKAdvanced class holds the settings used by the SDK's screens: background and text colors,
 * button and overlay drawables, preset amount, invoice, credentials and screen orientation.
 *<br/><br/>
 *Obtain the single instance with <code>getInstance(Context, SDKAdvancedCallbacks)</code>; the given callbacks
 *receive the results of the transactions (<code>approvedTransaction</code>, <code>declinedTransaction</code>,
 *<code>mostRecentEmailTransaction</code> and <code>cancelledTransaction</code>).
 *<br/><br/>
 *The transaction screens are started with:
 *<li><code>showChargeScreen()</code></li>
 *<li><code>showNewPreauthScreen()</code></li>
 *<li><code>showCurrentPreauthScreen()</code></li>
 *<li><code>showRecentTransactionsScreen()</code></li>
 *<li><code>showVoidScreen()</code></li>
 *<li><code>showRefundScreen()</code></li>
 * @see <a href="CustomizeSDKAdvanced.html#showChargeScreen()">CustomizeSDKAdvanced.showChargeScreen</a>
 */
public final class CustomizeSDKAdvanced {
	
	/**
	 * There is one shared instance for the whole process. getInstance creates it, and
	 * releaseInstance clears it.
	 */
	private static CustomizeSDKAdvanced mInstance = null;
	
	private SDKAdvancedCallbacks mCallBackInstance = null;
	
	/**
	 * This is static so that stopHeadSetService stops the same intent that the latest getInstance
	 * call started.
	 */
	static Intent headsetServiceIntent = null;
	/**
	 * The Application Context
	 */
	private Context mContext = null;
	
	private Drawable mPortraitBackgroundDrawable = null;
	
	private Drawable mLandscapeBackgroundDrawable = null;
	
	private Drawable mBackButtonDrawable = null;
	
	private Drawable mEnterCardButtonDrawable = null;
	
	private Drawable mChargeButtonDrawable = null;
	
	private Drawable mOkButtonDrawable = null;
	
	private Drawable mStickerDrawable = null;
	
	private Drawable mNoThanksPortraitDrawable = null;
	
	private Drawable mEmailReceiptPortraitDrawable = null;
	
	private Drawable mNoThanksLandscapeDrawable = null;
	
	private Drawable mEmailReceiptLandscapeDrawable = null;
	
	private Drawable mVoidDrawable = null;
	
	private Drawable mRefundDrawable = null;
	
	private Drawable mApprovedDrawable = null;
	
	private Drawable mSwipeCardNowDrawable = null;
	
	private Drawable mDeclinedDrawable = null;
	
	private Drawable mProcessingDrawable = null;
	
	private Drawable mMerchantLogoPortraitDrawable = null;
	
	private Drawable mMerchantLogoLandscapeDrawable = null;
	
	/**
	 * Defines background color
	 */
	private int mBackgroundColor = 0x00;
	
	/**
	 * Define Sticker background color
	 */
	private int mStickerBackgroundColor = 0x00;
	
	/**
	 * Defines Active text color
	 */
	private int mActiveTextColor = 0x00;
	/**
	 * Defines Inactive text color
	 */
	private int mInactiveTextColor = 0x00;
	
	/**
	 * Defines Title text color
	 */
	private int mTitleTextColor = 0x00;
	
	/**
	 * Defines Title background color
	 */
	private int mTitleBackgroundColor = 0x00;
	
	/**
	 * -1 means no orientation was chosen. The setter can never restore it, because it accepts only
	 * 0, 1 or 2.
	 */
	private int mScreenOrientation = -1;
	
	/**
	 * entered price
	 */
	private String mPrice = "";
	
	/**
	 * filled invoice
	 */
	private String mInvoice = "";
	
	/**
	 * application name
	 */
	private String mApplicationName = "";
	
	/**
	 * user name
	 */
	private String mUserName = "";
	
	/**
	 * password
	 */
	private String mPassword = "";
	
	/**
	 * given loginId
	 */
	private String mLoginId = "";
	
	/**
	 * MerchantId
	 */
	private String mMerchantId = "";
	
	/**
	 * title text
	 */
	private String mTitleText = "";
	
	/**
	 * customer name 
	 */
	private String mCustomerName = "";
	
	/**
	 * checks whether background color/drawable is enabled
	 */
	private boolean isBackgroundColorEnabled = true;
	
	/**
	 * checks whether sticker background color is enabled
	 */
	private boolean isStickerBackgroundColorEnabled = false;
	
	/**
	 * checks whether title background color is enabled
	 */
	private boolean isTitleBackgroundColorEnabled = false;
	
	/**
	 * checks whether email receipt is enabled
	 */
	private boolean isEmailReceiptEnabled = true;
	
	/**
	 * checks whether signature screen is enabled for all transactions
	 */
	private boolean isSignatureScreenEnabled = true;
	
	/**
	 * checks whether signature screen is enabled for transactions > $25
	 */
	private boolean isSignatureScreenEnabledForTransactionGreaterThan25 = true;
	
	/**
	 * Private Constructor of CustomizeSDKAdvanced
	 */
	private CustomizeSDKAdvanced(Context context) {
		
		mContext = context;
		// The defaults run through the public setters, so they follow the same null and range
		// rules as values set by the application.
		setDefaultSettings(context);
		
	}
	
	
	/**
	 * Private Constructor of CustomizeSDKAdvanced
	 */
	private CustomizeSDKAdvanced(Context context, SDKAdvancedCallbacks callBackInstance) {
		
		mContext = context;
		mCallBackInstance = callBackInstance;
		setDefaultSettings(context);
		
	}
	
	
	/**
	 * Returns the single instance of this class, starts the headset service
	 * and deletes old stored authorizations and transactions
	 * @param context Application Context
	 * @param callBackInstance callbacks receiving the transaction results
	 * @return Instance of CustomizeSDKAdvanced class
	 * @throws NullPointerException
	 */
	public static CustomizeSDKAdvanced getInstance(Context context, SDKAdvancedCallbacks callBackInstance) throws NullPointerException {
		
		// This throws only when both arguments are null.
		if(context == null && callBackInstance == null)
			throw new NullPointerException();
		
		// The callbacks are stored only when the instance is first created. Later calls return the
		// existing instance and keep the earlier callbacks. Only releaseInstance lets new
		// callbacks take effect.
		if(mInstance == null) {
			mInstance = new CustomizeSDKAdvanced(context, callBackInstance);
		}
		// These steps run on every call, not only the first one. Each call starts the headset
		// service again, replaces the static intent, and prunes the stored authorizations and
		// transactions.
		headsetServiceIntent = new Intent(context, HeadsetService.class);
		context.startService(headsetServiceIntent);
		DatabaseTransactions.getInstance().deleteAuthBelow7Days(context);
		DatabaseTransactions.getInstance().deleteTransBelow60Days(context);
		return mInstance;
		
	}
	
	
	/**
	 * Returns the single instance of this class
	 * @param context Application Context
	 * @return Instance of CustomizeSDKAdvanced class
	 * @throws NullPointerException
	 */
	static CustomizeSDKAdvanced getInstance(Context context) throws NullPointerException {
		
		if(context == null)
			throw new NullPointerException();
		
		// An instance created here has no callbacks. The callBack methods below then fail with a
		// NullPointerException until the instance is released and recreated with
		// getInstance(Context, SDKAdvancedCallbacks).
		if(mInstance == null) {
			mInstance = new CustomizeSDKAdvanced(context);
		}
		
		return mInstance;
		
	}
	
	
	/**
	 * Set default values for background image, title, price, etc
	 */
	private void setDefaultSettings(Context context) {
		
		// default back button drawable, but setBackButtonDrawable() is preferred
		setBackButtonDrawable(SharedAppUtils.getInstance().getDrawable(context, "back.png"), SharedAppUtils.getInstance().getDrawable(context, "back_hover.png"));
		
		// default background color is enabled
		setBackgroundColorEnabled(true);
		// 0xff000000 is opaque black in ARGB. The same value is used for inactive text below.
		setBackgroundColor(0xff000000);
		
		// default charge button drawable, but setChargeButtonDrawable() is preferred
		setChargeButtonDrawable(SharedAppUtils.getInstance().getDrawable(context, "charge.png"), SharedAppUtils.getInstance().getDrawable(context, "charge_hover.png"));
		
		// default enter card manually button drawable, but setEnterCardButtonDrawable() is preferred	
		setEnterCardButtonDrawable(SharedAppUtils.getInstance().getDrawable(context, "entermanually.png"), SharedAppUtils.getInstance().getDrawable(context, "entermanually_hover.png"));
			
		// default ok button drawable, but setOkButtonDrawable() is preferred	
		setOkButtonDrawable(SharedAppUtils.getInstance().getDrawable(context, "ok_long.png"), SharedAppUtils.getInstance().getDrawable(context, "ok_long_hover.png"));
		
		setInactiveTextColor(0xff000000);
		// 0xfff79726 is an opaque orange used for active text.
		setActiveTextColor(0xfff79726);
		
		// The sticker background stays off by default. Its color keeps the initial value 0, which
		// is fully transparent in ARGB.
		setStickerBackgroundColorEnabled(false);
		
		setMerchantLogoPortraitDrawable(SharedAppUtils.getInstance().getDrawable(context, "merchant_logo.png"));
		setMerchantLogoLandscapeDrawable(SharedAppUtils.getInstance().getDrawable(context, "merchant_logo.png"));
		
		// default no thanks button drawable, but setNoThanksPortraitDrawable() is preferred
		setNoThanksPortraitDrawable(SharedAppUtils.getInstance().getDrawable(context, "nothanks.png"), null);
		
		// default email button drawable, but setEmailReceiptPortraitDrawable() is preferred
		setEmailReceiptPortraitDrawable(SharedAppUtils.getInstance().getDrawable(context, "emailreceipt.png"), SharedAppUtils.getInstance().getDrawable(context, "emailreceipt_hover.png"));
		
		// default no thanks button drawable, but setNoThanksLandscapeDrawable() is preferred
		setNoThanksLandscapeDrawable(SharedAppUtils.getInstance().getDrawable(context, "nothanks.png"), null);
		
		// default email button drawable, but setEmailReceiptLandscapeDrawable() is preferred
		setEmailReceiptLandscapeDrawable(SharedAppUtils.getInstance().getDrawable(context, "emailreceipt.png"), SharedAppUtils.getInstance().getDrawable(context, "emailreceipt_hover.png"));
		
		setEmailReceiptEnabled(true);
		
		setSignatureScreenEnabled(true);
		
		setSignatureScreenEnabledForTransactionGreaterThan25(true);
		
		// This goes through the amount parser and stores "0.00".
		setAmount("0.00");
		
		setInvoice("");
		
		setApplicationName("Test Library");
		
		setVoidDrawable(SharedAppUtils.getInstance().getDrawable(context, "voidlong.png"), null);
			
		setRefundDrawable(SharedAppUtils.getInstance().getDrawable(context, "refund.png"), null);
					
		setOverlayDrawables(SharedAppUtils.getInstance().getDrawable(context, "card_swipe_now.png"), SharedAppUtils.getInstance().getDrawable(context, "processing.png"), SharedAppUtils.getInstance().getDrawable(context, "approved.png"), SharedAppUtils.getInstance().getDrawable(context, "declined.png"));
					
		setUsername("");
		
		setPassword("");
		
		setLoginId("");
		
		setMerchantId("");
		
		// The setter accepts only 0, 1 or 2, so this call leaves the field at its initial -1.
		setScreenOrientation(-1); // -1 is default when the orientation value is not provided
	}
	
	
	
	/**
	 * Set background color for SDK screens, pass as hex color
	 */
	public void setBackgroundColor(int color) {
		
		mBackgroundColor = color;
		
	}
	
	
	/**
	 * Get background color for SDK screens, pass as hex color
	 */
	int getBackgroundColor() {
		
		return mBackgroundColor;
		
	}
	
	
	
	/**
	 * Sets the Portrait background drawable image for the SDK activities
	 * 
	 * @param  drawable image as parameter
	 */
	public void setPortraitBackgroundDrawable(Drawable drawable) {
		
		mPortraitBackgroundDrawable = drawable;
		
	}
	
	
	
	/**
	 * Gets the Portrait background drawable image for the SDK activities
	 */
	Drawable getPortraitBackgroundDrawable() {
		
		return mPortraitBackgroundDrawable;
	}
	
	
	
	/**
	 * Sets the Landscape background drawable image for the SDK activities
	 * 
	 * @param  drawable image as parameter
	 */
	public void setLandscapeBackgroundDrawable(Drawable drawable) {
		
		mLandscapeBackgroundDrawable = drawable;
		
	}
	
	
	
	/**
	 * Gets the Landscape background drawable image for the SDK activities
	 */
	Drawable getLandscapeBackgroundDrawable() {
		
		return mLandscapeBackgroundDrawable;
		
	}
	
	
	
	/**
	 * Sets the back button drawable image
	 * 
	 * @param  normalDrawable normal image
	 * @param  hoverDrawable pressed image
	 */
	public void setBackButtonDrawable(Drawable normalDrawable, Drawable hoverDrawable) {
		
		Drawable drawable = checkForDrawables(normalDrawable, hoverDrawable);
		
		if(drawable != null)
			mBackButtonDrawable = drawable;
		
	}
	
	
	
	/**
	 * Gets the back button drawable image
	 */
	Drawable getBackButtonDrawable(){
		
		return mBackButtonDrawable;
		
	}
	
	
	
	/**
	 * Sets the enter card manually button drawable image
	 * 
	 * @param  normalDrawable normal image
	 * @param  hoverDrawable pressed image
	 */
	public void setEnterCardButtonDrawable(Drawable normalDrawable, Drawable hoverDrawable) {
		
		Drawable drawable = checkForDrawables(normalDrawable, hoverDrawable);
		
		if(drawable != null)
			mEnterCardButtonDrawable = drawable;
		
	}
	
	
	
	/**
	 * Gets the enter card manually button drawable image
	 */
	Drawable getEnterCardButtonDrawable(){
		
		return mEnterCardButtonDrawable;
		
	}
	
	
	
	/**
	 * Sets the charge button drawable image
	 * 
	 * @param  normalDrawable normal image
	 * @param  hoverDrawable pressed image
	 */
	public void setChargeButtonDrawable(Drawable normalDrawable, Drawable hoverDrawable) {
		
		Drawable drawable = checkForDrawables(normalDrawable, hoverDrawable);
		
		if(drawable != null)
			mChargeButtonDrawable = drawable;
		
	}
	
	
	
	/**
	 * Gets the charge button drawable image
	 */
	Drawable getChargeButtonDrawable(){
		
		return mChargeButtonDrawable;
		
	}
	
	
	
	/**
	 * Sets the ok button drawable image
	 * 
	 * @param  normalDrawable normal image
	 * @param  hoverDrawable pressed image
	 */
	public void setOkButtonDrawable(Drawable normalDrawable, Drawable hoverDrawable) {
		
		Drawable drawable = checkForDrawables(normalDrawable, hoverDrawable);
		
		if(drawable != null)
			mOkButtonDrawable = drawable;
		
	}
	
	
	
	/**
	 * Gets the ok button drawable image
	 */
	Drawable getOkButtonDrawable(){
		
		return mOkButtonDrawable;
		
	}
	
	
	
	/**
	 * Sets the Sticker background color
	 * Default transparent color
	 */
	void setStickerBackgroundColor(int color) {
		
		mStickerBackgroundColor = color;
		
	}
	
	
	/**
	 * Gets the Sticker background color
	 * Default transparent color
	 */
	int getStickerBackgroundColor() {
		
		return mStickerBackgroundColor;
		
	}
	
	
	
	/**
	 * Set active text color for SDK screens, pass as hex color
	 */
	public void setActiveTextColor(int color) {
		
		mActiveTextColor = color;
		
	}
	
	
	
	/**
	 * Get active text color for SDK screens, pass as hex color
	 */
	int getActiveTextColor() {
		
		return mActiveTextColor;
		
	}
	
	
	
	/**
	 * Set Inactive text color for SDK screens, pass as hex color
	 */
	public void setInactiveTextColor(int color) {
		
		mInactiveTextColor = color;
		
	}
	
	
	
	/**
	 * Get Inactive text color for SDK screens, pass as hex color
	 */
	int getInactiveTextColor() {
		
		return mInactiveTextColor;
		
	}
	
	
	
	/**
	 * Set Title text color for SDK screens, pass as hex color
	 */
	void setTitleTextColor(int color) {
		
		mTitleTextColor = color;
		
	}
	
	
	/**
	 * Get Title text color for SDK screens, pass as hex color
	 */
	int getTitleTextColor() {
		
		return mTitleTextColor;
		
	}
	
	
	
	/**
	 * Sets the merchant logo drawable image
	 * 
	 * @param  drawable image as parameter
	 */
	public void setMerchantLogoPortraitDrawable(Drawable drawable) {
		
		// A null logo leaves the current logo unchanged.
		if(drawable != null)
			mMerchantLogoPortraitDrawable = drawable;
		
	}
	
	
	
	/**
	 * Gets the merchant logo drawable image
	 */
	Drawable getMerchantaLogoPortraitDrawable(){
		
		return mMerchantLogoPortraitDrawable;
		
	}
	
	
	
	/**
	 * Sets the merchant logo drawable image
	 * 
	 * @param  drawable image as parameter
	 */
	public void setMerchantLogoLandscapeDrawable(Drawable drawable) {
		
		if(drawable != null)
			mMerchantLogoLandscapeDrawable = drawable;
		
	}
	
	
	
	/**
	 * Gets the merchant logo drawable image
	 */
	Drawable getMerchantaLogoLandscapeDrawable(){
		
		return mMerchantLogoLandscapeDrawable;
		
	}
	
	
	
	/**
	 * Sets the Title background color
	 * Default transparent color
	 */
	void setTitleBackgroundColor(int color) {
		
		mTitleBackgroundColor = color;
		
	}
	
	
	
	/**
	 * Gets the Title background color
	 * Default transparent color
	 */
	int getTitleBackgroundColor() {
		
		return mTitleBackgroundColor;
		
	}
	
	
	
	/**
	 * Sets the no thanks button drawable image in portrait mode
	 * 
	 * @param  normalDrawable normal image
	 * @param  hoverDrawable pressed image
	 */
	public void setNoThanksPortraitDrawable(Drawable normalDrawable, Drawable hoverDrawable) {
		
		Drawable drawable = checkForDrawables(normalDrawable, hoverDrawable);
		
		if(drawable != null)
			mNoThanksPortraitDrawable = drawable;
		
	}
	
	
	
	/**
	 * Gets the no thanks button drawable image in portrait mode
	 */
	Drawable getNoThanksPortraitDrawable(){
		
		return mNoThanksPortraitDrawable;
		
	}
	
	
	
	/**
	 * Sets the no thanks button drawable image in landscape mode
	 * 
	 * @param  normalDrawable normal image
	 * @param  hoverDrawable pressed image
	 */
	public void setNoThanksLandscapeDrawable(Drawable normalDrawable, Drawable hoverDrawable) {
		
		Drawable drawable = checkForDrawables(normalDrawable, hoverDrawable);
		
		if(drawable != null)
			mNoThanksLandscapeDrawable = drawable;
		
	}
	
	
	
	/**
	 * Gets the no thanks button drawable image in landscape mode
	 */
	Drawable getNoThanksLandscapeDrawable(){
		
		return mNoThanksLandscapeDrawable;
		
	}
	
	
	
	/**
	 * Sets the email receipt button drawable image in portrait mode
	 * 
	 * @param  normalDrawable normal image
	 * @param  hoverDrawable pressed image
	 */
	public void setEmailReceiptPortraitDrawable(Drawable normalDrawable, Drawable hoverDrawable) {
		
		Drawable drawable = checkForDrawables(normalDrawable, hoverDrawable);
		
		if(drawable != null)
			mEmailReceiptPortraitDrawable = drawable;
		
	}
	
	
	
	/**
	 * Gets the email recipt button drawable image in portrait mode
	 */
	Drawable getEmailReceiptPortraitDrawable(){
		
		return mEmailReceiptPortraitDrawable;
		
	}
	
	
	
	/**
	 * Sets the email receipt button drawable image in landscape mode
	 * 
	 * @param  normalDrawable normal image
	 * @param  hoverDrawable pressed image
	 */
	public void setEmailReceiptLandscapeDrawable(Drawable normalDrawable, Drawable hoverDrawable) {
		
		Drawable drawable = checkForDrawables(normalDrawable, hoverDrawable);
		
		if(drawable != null)
			mEmailReceiptLandscapeDrawable = drawable;
		
	}
	
	
	
	/**
	 * Gets the email receipt button drawable image in landscape mode
	 */
	Drawable getEmailReceiptLandscapeDrawable(){
		
		return mEmailReceiptLandscapeDrawable;
		
	}
	
	
	
	/**
	 * check for Background Color/Drawable
	 */
	public void setBackgroundColorEnabled(boolean flag) {
		
		isBackgroundColorEnabled = flag;
		
	}
	
	
	
	/**
	 * get if Background Color/Drawable is enabled
	 */
	boolean getBackgroundColorEnabled() {
		
		return isBackgroundColorEnabled;
		
	}
	
	
	
	/**
	 * check for Sticker Background Color
	 */
	void setStickerBackgroundColorEnabled(boolean flag) {
		
		isStickerBackgroundColorEnabled = flag;
		
	}
	
	
	
	/**
	 * get if Sticker Background Color is enabled
	 */
	boolean getStickerBackgroundColorEnabled() {
		
		return isStickerBackgroundColorEnabled;
		
	}
	
	
	
	/**
	 * check for Title Background Color
	 */
	void setTitleBackgroundColorEnabled(boolean flag) {
		
		isTitleBackgroundColorEnabled = flag;
		
	}
	
	
	
	/**
	 * check if Title Background Color is enabled
	 */
	boolean getTitleBackgroundColorEnabled() {
		
		return isTitleBackgroundColorEnabled;
		
	}
	
	
	
	/**
	 * set email receipt
	 */
	public void setEmailReceiptEnabled(boolean flag) {
		
		isEmailReceiptEnabled = flag;
		
	}
	
	
	
	/**
	 * get if email receipt is enabled
	 */
	boolean getEmailReceiptEnable() {
		
		return isEmailReceiptEnabled;
		
	}
	
	
	
	/**
	 * set signature screen
	 */
	public void setSignatureScreenEnabled(boolean flag) {
		
		isSignatureScreenEnabled = flag;
		
	}
	
	
	
	/**
	 * get if signature screen is enabled
	 */
	boolean getSignatureScreenEnabled() {
		
		return isSignatureScreenEnabled;
		
	}
	
	
	
	/**
	 * set signature screen for transaction greater than 25$
	 */
	public void setSignatureScreenEnabledForTransactionGreaterThan25(boolean flag) {
		
		isSignatureScreenEnabledForTransactionGreaterThan25 = flag;
		
	}
	
	
	
	/**
	 * get if signature screen is enabled for transaction greater than 25$
	 */
	boolean getSignatureScreenEnabledForTransactionGreaterThan25() {
		
		return isSignatureScreenEnabledForTransactionGreaterThan25;
		
	}
	
	
	
	/**
	 * Preset payment amount
	 */
	public void setAmount(String price) {
		
		// The amount is stored only after it is parsed and formatted. For example, "2.5" is stored
		// as "2.50", and "abc" as "0.00". A null amount leaves the current value unchanged.
		if(price != null)
			mPrice = getAmount(price);
		
	}
	
	
	
	/**
	 * Get payment amount
	 */
	String getAmount() {
		
		return mPrice;
		
	}
	
	
	
	/**
	 * Preset invoice
	 */
	public void setInvoice(String invoice) {
		
		// A null value leaves the current value unchanged. The same holds for the other string
		// setters that check for null.
		if(invoice != null)
			mInvoice = invoice;
		
	}
	
	
	
	/**
	 * Get Preset invoice
	 */
	String getInvoice() {
		
		return mInvoice;
		
	}
	
	
	
	/**
	 * Set Preset application name
	 */
	public void setApplicationName(String name) {
		
		if(name != null)
			mApplicationName = name;
		
	}
	
	
	
	/**
	 * Get Preset application name
	 */
	String getApplicationName() {
		
		return mApplicationName;
		
	}
	
	
	
	/**
	 * Sets the void button drawable image
	 * 
	 * @param  normalDrawable normal image
	 * @param  hoverDrawable pressed image
	 */
	public void setVoidDrawable(Drawable normalDrawable, Drawable hoverDrawable) {
		
		Drawable drawable = checkForDrawables(normalDrawable, hoverDrawable);
		
		if(drawable != null)
			mVoidDrawable = drawable;
		
	}
	
	
	
	/**
	 * Gets the void button drawable image
	 */
	Drawable getVoidDrawable(){
		
		return mVoidDrawable;
		
	}
	
	
	
	/**
	 * Sets the refund button drawable image
	 * 
	 * @param  normalDrawable normal image
	 * @param  hoverDrawable pressed image
	 */
	public void setRefundDrawable(Drawable normalDrawable, Drawable hoverDrawable) {
		
		Drawable drawable = checkForDrawables(normalDrawable, hoverDrawable);
		
		if(drawable != null)
			mRefundDrawable = drawable;
		
	}
	
	
	
	/**
	 * Gets the refund button drawable image
	 */
	Drawable getRefundDrawable(){
		
		return mRefundDrawable;
		
	}
	
	
	
	/**
	 * Sets the overlay drawable images (swipe card now, processing, approved, declined);
	 * null values keep the current image
	 */
	public void setOverlayDrawables(Drawable swipeCardNowDrawable, Drawable processingDrawable, Drawable approvedDrawable, Drawable declinedDrawable) {
		
		// Each overlay is replaced on its own, so the application can change any subset by passing
		// null for the rest.
		if(swipeCardNowDrawable != null)
			mSwipeCardNowDrawable = swipeCardNowDrawable;
		if(processingDrawable != null)
			mProcessingDrawable = processingDrawable;
		if(approvedDrawable != null)
			mApprovedDrawable = approvedDrawable;
		if(declinedDrawable != null)
			mDeclinedDrawable = declinedDrawable;
		
	}
	
	
	
	/**
	 * Gets the approved overlay drawable image
	 */
	Drawable getApprovedDrawable(){
		
		return mApprovedDrawable;
		
	}
	
	
	
	/**
	 * Gets the swipe card now overlay drawable image
	 */
	Drawable getSwipeCardNowDrawable(){
		
		return mSwipeCardNowDrawable;
		
	}
	
	
	
	/**
	 * Gets the declined overlay drawable image
	 */
	Drawable getDeclinedDrawable(){
		
		return mDeclinedDrawable;
		
	}
	
	
	
	/**
	 * Gets the processing overlay drawable image
	 */
	Drawable getProcessingDrawable(){
		
		return mProcessingDrawable;
		
	}
	
	
	
	/**
	 * set username to the SDK
	 */
	public void setUsername(String name) {
		
		if(name != null)
			mUserName = name;
		
	}
	
	
	
	/**
	 * Get username from the SDK
	 */
	String getUserName() {
		
		return mUserName;
		
	}
	
	
	
	/**
	 * set password to the SDK
	 */
	public void setPassword(String password) {
		
		if(password != null)
			mPassword = password;
		
	}
	
	
	
	/**
	 * Get password from the SDK
	 */
	String getPassword() {
		
		return mPassword;
		
	}
	
	
	
	/**
	 * set LoginId to the SDK
	 */
	public void setLoginId(String loginId) {
		
		if(loginId != null)
			mLoginId = loginId;
		
	}
	
	
	
	/**
	 * Get loginId from the SDK
	 */
	String getLoginId() {
		
		return mLoginId;
		
	}
	
	
	
	/**
	 * Set MerchantId
	 */
	public void setMerchantId(String merchantId) {
		
		if(merchantId != null)
			mMerchantId = merchantId;
		
	}
	
	
	
	/**
	 * Get MerchantId
	 */
	String getMerchantId() {
		
		return mMerchantId;
		
	}
	
	
	
	/**
	 * set title text to the SDK
	 */
	void setTitleText(String text) {
		
		if(text != null)
			mTitleText = text;
		
	}
	
	
	
	/**
	 * Get title text from the SDK
	 */
	String getTitleText() {
		
		return mTitleText;
		
	}
	
	
	
	/**
	 * set screen orientation for the SDK
	 */
	public void setScreenOrientation(int orientation) {
		
		// Any value other than 0, 1 or 2 is ignored, and the previous orientation is kept.
		if(orientation == 1 || orientation == 2 || orientation == 0)
			mScreenOrientation = orientation;
		
	}
	
	
	
	/**
	 * Get screen orientation from the SDK
	 */
	int getScreenOrientation() {
		
		return mScreenOrientation;
		
	}
	
	
	
	/**
	 * Set CustomerName value
	 */
	void setCustomerName(String customerName) {
		
		// Unlike the other string setters, this one stores null as given.
		mCustomerName = customerName;
		
	}
	
	
	
	/**
	 * Get CustomerName value
	 */
	String getCustomerName() {
		
		return mCustomerName;
		
	}
	
	
	/**
	 * Returns a selector drawable when both images are given, otherwise the one that is not null
	 */
	private Drawable checkForDrawables(Drawable normalDrawable, Drawable hoverDrawable) {
		
		Drawable drawableToReturn = null;
		
		// When both images are given, they are combined into one selector drawable, with the hover
		// image used for the pressed state. When only one is given, it is used for every state.
		// When neither is given, the result is null, and the callers then keep their current
		// drawable.
		if (normalDrawable != null && hoverDrawable != null) {
			// The resulting selector shows the hover image when the button is pressed and the
			// normal image otherwise.
			drawableToReturn = SharedAppUtils.getInstance().getSelectorDrawable(normalDrawable, hoverDrawable);
		} else if(normalDrawable != null) {
			drawableToReturn = normalDrawable;
		} else if (hoverDrawable != null) {
			drawableToReturn = hoverDrawable;
		}
		
		return drawableToReturn;
	}
	
	
	
	/**
	 * Keeps the leading digits and first decimal point of the amount and returns it formatted with a decimal point 
	 * @param  amount as parameter
	 * @return formatted amount with decimal point
	 */
	private String getAmount(String amount) {
		
		// The allowed characters are the digits 0 to 9 and the point.
		ArrayList<String> checkForNubers = new ArrayList<String>();
		
		for(int i = 0; i < 10; i++) {
			checkForNubers.add(i + "");
		}
		checkForNubers.add(".");
		
		String mAmountToSend = "";
		
		// Copies characters from the start only while they are digits, or a first decimal point.
		// It stops at the first other character, so "12a5" gives "12" and "1.2.3" gives "1.2".
		// Input with no leading digit or point, such as "abc", gives "" and so "0.00".
		for(char ch : amount.toCharArray()) {		
			if(checkForNubers.contains(ch + "") && !((ch + "").equalsIgnoreCase(".") && mAmountToSend.contains(".")))
				mAmountToSend += ch;
			else
				break;
		}
		
		// The code runs only when a point was kept, because it splits the amount at that point.
		if(mAmountToSend.contains(".")) {
			try {
				String temp = mAmountToSend.substring(0, mAmountToSend.indexOf("."));
				// temp2 keeps the point and the digits after it. For example, "12.5" gives ".5".
				String temp2 = mAmountToSend.substring(mAmountToSend.indexOf("."), mAmountToSend.length());
				
				// The whole-number part goes through a BigDecimal of one decimal place and back to
				// text so that leading zeros are dropped, every digit kept. For example, "0012.5"
				// gives temp "0012", which becomes 12.0, then "12.0", then "12", and the result is "12.5".
				BigDecimal f = new BigDecimal(temp).setScale(1);
				temp = f + "";
				
				// That text always contains a point and no exponent, so cutting at it leaves
				// only the integer digits.
				temp = temp.substring(0, temp.indexOf("."));
				
				mAmountToSend = temp + "" + temp2;
			}catch(NumberFormatException e){
				APIBLogs.i("CustomizeSDKAdvanced", e.getMessage());
			}
		}
		
		// By this point, the amount holds only digits and at most one point, which is what
		// getFormattedAmount requires.
		return getFormattedAmount(mAmountToSend);
		
	}
	
	
	
	/**
	 * Returns the amount with exactly two digits after the point,
	 * for example "1" will be converted to "1.00" and "2.5" will be converted to "2.50"
	 * @param  amount containing only digits and at most one point
	 * @return formatted amount with two digits after the point
	 */
	private String getFormattedAmount(String amount) {
		
		String finalString = "";
		
		// The input holds only digits and at most one point. The result always has exactly two
		// decimals, and extra decimals are cut off without rounding. For example, "1.234" gives
		// "1.23", and ".555" gives "0.55".
		if(amount.contains(".")) {
			String temp = amount.substring(amount.indexOf("."), amount.length());
			// A lone "." has no digits on either side and is treated as zero.
			if(amount.length() == 1)
				finalString = "0.00";
			else if(amount.substring(0, 1).equalsIgnoreCase("."))
				if(temp.length() == 2)
					finalString = "0" + amount + "0";
				else if(temp.length() == 3)
					finalString = "0" + amount;
				else 
					finalString = "0" + amount.substring(0, amount.indexOf(".")+3);
			else
				if(temp.equalsIgnoreCase("."))
					finalString = amount + "00";
				else if(temp.length() == 2)
					finalString = amount + "0";
				else if(temp.length() == 3)
					finalString = amount;
				else 
					finalString = amount.substring(0, amount.indexOf(".")+3);
		} else {
			// An empty amount means nothing usable was entered, and it becomes "0.00".
			if(amount.length() == 0)
				finalString = "0.00";
			else
				finalString = amount + ".00";
		}
		
		return finalString;
		
	}
	
	
	
	/**
	 * Shows the charge screen to the user
	 * @throws NullPointerException 
	 */
	public void showChargeScreen() throws NullPointerException {
		
		// mContext is null after releaseInstance, so every show method called on a released
		// instance throws here.
		if (mContext == null)
			throw new NullPointerException();
		
		// Charge and new preauth share one activity. The "fromWhichClick" extra tells that
		// activity which flow to run.
		Intent i = new Intent(mContext, ActivityCharge.class);
		i.putExtra("fromWhichClick", "charge");
		i.putExtra(" ", "bancard" + "@" + "apia@na");
		startScreen(i);
		
	}
	
	
	
	/**
	 * Shows the new preauth screen to the user
	 * @throws NullPointerException 
	 */
	public void showNewPreauthScreen() throws NullPointerException {
		
		if (mContext == null)
			throw new NullPointerException();
		
		Intent i = new Intent(mContext, ActivityCharge.class);
		i.putExtra(" ", "bancard" + "@" + "apia@na");
		i.putExtra("fromWhichClick", "new_preauth");
		startScreen(i);
		
	}
	
	
	
	/**
	 * Shows the current preauth screen to the user
	 * @throws NullPointerException 
	 */
	public void showCurrentPreauthScreen() throws NullPointerException {
		
		if (mContext == null)
			throw new NullPointerException();
		
		// Current preauth, recent, void and refund share this activity and are told apart by the
		// "fromWhichClick" value.
		Intent i = new Intent(mContext, ActivityRecentVoidRefund.class);
		i.putExtra(" ", "bancard" + "@" + "apia@na");
		i.putExtra("fromWhichClick", "current_preauth");
		startScreen(i);
		
	}
	
	
	
	/**
	 * Shows the recent transaction screen to the user
	 * @throws NullPointerException 
	 */
	public void showRecentTransactionsScreen() throws NullPointerException {
		
		if (mContext == null)
			throw new NullPointerException();
		
		Intent i = new Intent(mContext, ActivityRecentVoidRefund.class);
		i.putExtra(" ", "bancard" + "@" + "apia@na");
		i.putExtra("fromWhichClick", "recent");
		startScreen(i);
		
	}
	
	
	
	/**
	 * Shows the void transaction screen to the user
	 * @throws NullPointerException 
	 */
	public void showVoidScreen() throws NullPointerException {
		
		if (mContext == null)
			throw new NullPointerException();
		
		Intent i = new Intent(mContext, ActivityRecentVoidRefund.class);
		i.putExtra(" ", "bancard" + "@" + "apia@na");
		i.putExtra("fromWhichClick", "void");
		startScreen(i);
		
	}
	
	
	
	/**
	 * Shows the refund transaction screen to the user
	 * @throws NullPointerException 
	 */
	public void showRefundScreen() throws NullPointerException {
		
		if (mContext == null)
			throw new NullPointerException();
		
		Intent i = new Intent(mContext, ActivityRecentVoidRefund.class);
		i.putExtra(" ", "bancard" + "@" + "apia@na");
		i.putExtra("fromWhichClick", "refund");
		startScreen(i);
		
	}

	/**
	 * Starts a screen. Started from a Context that is not an Activity, it needs a task of its own.
	 */
	private void startScreen(Intent i) {
		if (!(mContext instanceof Activity))
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
	
	
	
	/**
	 * Notifies the application callback of an approved transaction
	 */
	void callBackApproved(String message, String pnr, String transaction_type, String invoice, String card_type) {
		
		// This requires the callbacks that were passed to the first getInstance(Context,
		// SDKAdvancedCallbacks) call. Without them, it throws a NullPointerException.
		mCallBackInstance.approvedTransaction(message, pnr, transaction_type, invoice, card_type);
		
	}
	
	
	
	/**
	 * Notifies the application callback of a declined transaction
	 */
	void callBackDeclined(String message, String reason) {
		
		mCallBackInstance.declinedTransaction(message, reason);
		
	}
	
	
	
	/**
	 * Notifies the application callback of the most recent email transaction
	 */
	void callBackRecent(String message) {
		
		mCallBackInstance.mostRecentEmailTransaction(message);
		
	}
	
	
	
	/**
	 * Notifies the application callback of a cancelled transaction
	 */
	void callBackNormalDeclined() {
		
		mCallBackInstance.cancelledTransaction();
		
	}
	
	
	
	/**
	 * Stops the headset service
	 */
	public void stopHeadSetService() {
		
		// This uses the static intent from the most recent getInstance call. It fails with a
		// NullPointerException after releaseInstance has cleared mContext.
		mContext.stopService(headsetServiceIntent);
		
	}
	
		
	/**
	 * Release all Instance of SDK
	 */
	public void releaseInstance() {
		// Clearing the static reference makes the next getInstance call build a new instance with
		// default settings. Callers that still hold this object keep its colors, strings and
		// flags, but lose its drawables, context and callbacks.
		if(mInstance != null)
			mInstance = null;
		if(mCallBackInstance != null)
			mCallBackInstance = null;
		if(mContext != null)
			mContext = null;
		if(mPortraitBackgroundDrawable != null)
			mPortraitBackgroundDrawable = null;
		if(mNoThanksPortraitDrawable != null)
			mNoThanksPortraitDrawable = null;
		if(mMerchantLogoPortraitDrawable != null)
			mMerchantLogoPortraitDrawable = null;
		if(mStickerDrawable != null)
			mStickerDrawable = null;
		if(mOkButtonDrawable != null)
			mOkButtonDrawable = null;
		if(mChargeButtonDrawable != null)
			mChargeButtonDrawable = null;
		if(mEnterCardButtonDrawable != null)
			mEnterCardButtonDrawable = null;
		if(mBackButtonDrawable != null)
			mBackButtonDrawable = null;
		if(mRefundDrawable != null)
			mRefundDrawable = null;
		if(mVoidDrawable != null)
			mVoidDrawable = null;
		if(mEmailReceiptPortraitDrawable != null)
			mEmailReceiptPortraitDrawable = null;
		if(mLandscapeBackgroundDrawable != null)
			mLandscapeBackgroundDrawable = null;
		if(mApprovedDrawable != null)
			mApprovedDrawable = null;
		if(mSwipeCardNowDrawable != null)
			mSwipeCardNowDrawable = null;
		if(mDeclinedDrawable != null)
			mDeclinedDrawable = null;
		if(mProcessingDrawable != null)
			mProcessingDrawable = null;
		if(mMerchantLogoLandscapeDrawable != null)
			mMerchantLogoLandscapeDrawable = null;
		if(mNoThanksLandscapeDrawable != null)
			mNoThanksLandscapeDrawable = null;
		if(mEmailReceiptLandscapeDrawable != null)
			mEmailReceiptLandscapeDrawable = null;
	}
	
}
