/*
 * Runs one card payment on a full-screen processing page. It posts the card fields as a form to a
 * remote web service on a background task and parses the XML reply. It then shows an approved or
 * declined image with an OK button. The card fields are filled from the launching intent before
 * the request starts. The reply is kept in two fields that the task callback, the dialogs,
 * saveTransaction and the OK handler all read. Each outcome is sent through a Handler as a text
 * token, which picks the image or dialog. The OK click, the dialogs or the signature and email
 * screens finish the activity with an action string that tells the caller the outcome.
 */
package com.jalrorex.sdkadvanced;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.lang.StringUtils;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Holds every screen and request value in its own fields, so onCreate must reach initialTasks
 * before any other method here runs.
 */
public final class ActivityProcessing extends Activity {

	/**
	 * Set from request() on the background task; when request() succeeds it refers to the same
	 * object as myParsedExampleDataSet, and it stays null when the request yields nothing.
	 */
	private ParsedExampleDataSet data;
	/**
	 * Assigned inside request() as soon as the reply parses; the declined view, the invalid-card
	 * dialog, saveTransaction and the void thread all read it.
	 */
	private ParsedExampleDataSet myParsedExampleDataSet;

	private TextView mPriceTv = null;
	
	private RelativeLayout mParentLayoutRl = null;
	private RelativeLayout mStickerRl = null;
	private View mTitleBarV = null;
	private View mBlurView = null;
	private RelativeLayout mMiddleImage = null;
	private ProgressBar mProgressbar = null;
	private ImageView mOkBigIv = null;

	private TextView mTotalTextTv = null;

	/**
	 * Shared helper objects obtained in initializeInstances; each method that builds views or
	 * reads settings needs them to be set first.
	 */
	private SharedViewsUtils mViewsUtilInstance = null;
	private CustomizeSDKAdvanced mCustomizeInstance = null;
	private APIBSharedPreferences mPreferenceInstance = null;
	private SharedAppUtils mAppUtilsInstance = null;
	private APIBToast mToastInstance =  null;
	
	/**
	 * Row position returned when the approved transaction is stored; it is sent as the first item
	 * of the list for the receipt screens.
	 */
	private int mDataSavedPosition = 0;
	private final HttpClient client = new HttpClient();

	/**
	 * Only a 200 reply is parsed, and a 500 reply becomes the request-failed dialog.
	 */
	private static final int RESPONSE_OK = 200;
	private static final int RESPONSE_FAILED = 500;
	/**
	 * Written by request() on the background thread and read in onPostExecute after the task ends.
	 */
	private int responseCode = 0;

	private XMLReader xr = null;

	// Data to be send for request
	private String mGlobalUserName = "";
	private String mGlobalPassword = "";
	private String mTransType = "Sale";
	private String mNameonCard = "";
	private String mCardnumber = "";
	private String mExpirydate = "";
	private String mCvvno = "";
	private String mZipCode = "";
	private String mBillStreet = "";
	private String mInvoicenum = "";
	private String mAmount = "";
	/**
	 * Stays null unless an approved reply (result "0") carries an AVS entry; a non-null value not
	 * in W, Y or Z makes the zip code prompt appear.
	 */
	private String GetAVSResult = null;
	/**
	 * Set when the server reports a duplicate, so the next request() sends a force flag in
	 * ExtData; request() clears it again, so only one retry is forced.
	 */
	private boolean isduplicate = false;
	private String mMagData = "";
	private String auth_code = "";
	/**
	 * Compared with "SummaryScreen" and "VoiceAuthEntry"; either match skips the AVS check and
	 * changes the forced ExtData.
	 */
	private String callfrom = "";
	private String mExtraData = "";
	/**
	 * When true, request() sends an empty ExtData instead of mExtraData.
	 */
	private boolean preauth = false;
	private String cardtype = "";

	/**
	 * Runs the request; the field is kept so onDestroy can cancel a task that is still running.
	 */
	RequestTask mRequestTask = null;
	/**
	 * 1 for portrait and 2 for landscape; it picks margins, the title bar and the background.
	 */
	private int mWhichMode = 0;
	/**
	 * Dialog ids given to showDialog; the duplicate case in onCreateDialog uses the literal 1,
	 * which equals DUPLICATE.
	 */
	private static final int DUPLICATE = 1;
	private static final int ZIPCODE_VALID = 2;
	private static final int INVALIDCARD = 3;
	private static final int NO_NETWORK = 5;
	private static final int REQUEST_FAILED = 8;

	/**
	 * Turns the text tokens sent from onPostExecute into view changes and dialogs. It is created
	 * with the activity, so it runs on the same thread as the views it changes.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			String message = (String) msg.obj;
			// The zip code and duplicate cases show the declined image first and then ask the
			// user. The user's answer may still approve the payment or send it again.
			if (message.equals("ZIPCODE")) {
				setProcessingViews("declined.png", false, true);
				showDialog(ZIPCODE_VALID);
			} else if (message.equals("DUPLICATE")) {
				setProcessingViews("declined.png", false, true);
				showDialog(DUPLICATE);
			} else if (message.equals("INVALID")) {
				setProcessingViews("declined.png", false, true);
			} else if (message.equals("declined")) {
				setProcessingViews("declined.png", false, true);
			} else if (message.equals("REQUEST_FAILED")) {
				showDialog(REQUEST_FAILED);
			}

		}
	};

	private String mFailedMsg = "";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must come before setContentView, which initialTasks calls later.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (getIntent().getStringExtra(" ") != null) {
			if (getIntent().getStringExtra(" ").equalsIgnoreCase("bancard@apia@na")) {
				initialTasks();
			} else {
				ActivityProcessing.this.finish();
			}
		} else {
			ActivityProcessing.this.finish();
		}
	}
	
	/**
	 * Sets up the page and then starts the request. The views must exist before ids, layout and
	 * the processing state are applied. The card fields are read before the task is created, so
	 * request() never sees the empty defaults.
	 */
	private void initialTasks(){
		
		initializeInstances();

		// Setting 1 locks portrait; 2 and 0 both lock landscape; any other value leaves the
		// orientation free.
		if (mCustomizeInstance.getScreenOrientation() == 1 ) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if(mCustomizeInstance.getScreenOrientation() == 2) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if(mCustomizeInstance.getScreenOrientation() == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// The mode comes from the orientation the device reports now, not from the one just
		// requested. For example, setting 2 on a phone held upright still gives mode 1 here.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mWhichMode = 1;
			APIBLogs.i("ActivityProcessing", "whichMode = " + mWhichMode);
		} else {
			mWhichMode = 2;
			APIBLogs.i("ActivityProcessing", "whichMode = " + mWhichMode);
		}

		initializeVariables();
		setIdsForViews();
		// Views added later draw above earlier ones. Sticker and title bar go in first, then the
		// shaded overlay and OK button, then the middle image on top.
		addViewsToParentLayout();
		setProcessingViews("processing.png", true, false);
		viewsToChangeForOrientation();
		setContentView(mParentLayoutRl);

		initializeRequiredFields();

		// With no network the request never starts, and the dialog's OK reports "declined" to the
		// caller.
		if (mAppUtilsInstance.checkNetworkStatus(ActivityProcessing.this)) {
			mRequestTask = new RequestTask();
			mRequestTask.execute();
		} else {
			showDialog(NO_NETWORK);
		}
	}

	/**
	 * Android calls this instead of recreating the activity only when the activity declares that
	 * it handles orientation changes. The layout is then rebuilt for the new mode and the sticker
	 * background is swapped.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mWhichMode = 1;
			viewsToChangeForOrientation();
			mStickerRl.setBackgroundDrawable(mAppUtilsInstance.getDrawable(ActivityProcessing.this,
							"sticker_manual_entry_small.png"));

		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mWhichMode = 2;
			viewsToChangeForOrientation();
			mStickerRl.setBackgroundDrawable(mAppUtilsInstance.getDrawable(ActivityProcessing.this,
							"sticker_smalll.png"));
		}
	}

	/**
	 * The intent must carry "fromEnterCardManually". When it is "true", the magnetic stripe data
	 * and cardholder name are left empty. Otherwise both come from the intent. Credentials and
	 * amount always come from the settings object, never from the intent.
	 */
	private void initializeRequiredFields() {
		Intent intent = getIntent();
		if (intent.getStringExtra("fromEnterCardManually").equalsIgnoreCase("true")) {
			mGlobalUserName = mCustomizeInstance.getUserName();
			mGlobalPassword = mCustomizeInstance.getPassword();
			mTransType = intent.getStringExtra("transaction_type");
			mCardnumber = intent.getStringExtra("card_number");
			mExpirydate = intent.getStringExtra("expiry_date");
			mMagData = "";
			mNameonCard = "";
			mAmount = mCustomizeInstance.getAmount();
			mInvoicenum = intent.getStringExtra("invoice");
			mZipCode = intent.getStringExtra("zip_code");
			mBillStreet = intent.getStringExtra("bill_street");
			mCvvno = intent.getStringExtra("cvv_cvc_number");
			mExtraData = "";

		} else {
			mGlobalUserName = mCustomizeInstance.getUserName();
			mGlobalPassword = mCustomizeInstance.getPassword();
			mTransType = intent.getStringExtra("transaction_type");
			mCardnumber = intent.getStringExtra("card_number");
			mExpirydate = intent.getStringExtra("expiry_date");
			mMagData = intent.getStringExtra("mag_data");
			mNameonCard = intent.getStringExtra("card_holder_name");
			mAmount = mCustomizeInstance.getAmount();
			mInvoicenum = intent.getStringExtra("invoice");
			mZipCode = intent.getStringExtra("zip_code");
			mBillStreet = intent.getStringExtra("bill_street");
			mCvvno = intent.getStringExtra("cvv_cvc_number");
			mExtraData = "";
		}
	}

	private void initializeInstances() {
		mViewsUtilInstance = SharedViewsUtils.getInstance(ActivityProcessing.this);
		mCustomizeInstance = CustomizeSDKAdvanced.getInstance(ActivityProcessing.this);
		mPreferenceInstance = APIBSharedPreferences.getInstance(ActivityProcessing.this);
		mAppUtilsInstance = SharedAppUtils.getInstance();	
		mToastInstance = APIBToast.getInstance();
	}

	/**
	 * Needs mWhichMode to be set first, because the title bar is built for the current mode.
	 */
	private void initializeVariables() {
		mParentLayoutRl = new RelativeLayout(ActivityProcessing.this);
		mStickerRl = mViewsUtilInstance.getStickerLayout(Color.WHITE, 61);
		
		mPriceTv = new TextView(ActivityProcessing.this);

		mTotalTextTv = new TextView(ActivityProcessing.this);

		mMiddleImage = new RelativeLayout(ActivityProcessing.this);

		mTitleBarV = mViewsUtilInstance.getTitleBar(mWhichMode);
	}

	/**
	 * Creates the overlay, spinner and OK button on the first call only; later calls just toggle
	 * visibility and swap the middle image. For example, ("declined.png", false, true) hides the
	 * spinner, shows OK and tags the image "declined", which the OK click reads.
	 */
	private void setProcessingViews(String middleImage, boolean isProgressBarVisible, boolean setOkButtonVisibility) {
		
		RelativeLayout.LayoutParams mLayoutParams = null;
		
		// The overlay is a translucent black layer over the whole parent, added once so repeated
		// calls don't stack layers.
		if (mBlurView == null) {
			mLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

			mBlurView = new View(ActivityProcessing.this);
			mBlurView.setBackgroundColor(0x60000000);
			mBlurView.setLayoutParams(mLayoutParams);

			mParentLayoutRl.addView(mBlurView);
		} 

		if (mProgressbar == null) {
			mLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			mLayoutParams.topMargin = 28;
			
			// The spinner sits inside the middle image container, 28 pixels from its top, so it
			// moves with that container when the orientation changes.
			mProgressbar = new ProgressBar(ActivityProcessing.this, null, android.R.attr.progressBarStyleSmallTitle);
			mProgressbar.setLayoutParams(mLayoutParams);

			mMiddleImage.addView(mProgressbar);
		} 

		if (mOkBigIv == null) {
			// The OK button is 312 by 56 pixels, centred along the bottom of the parent.
			mLayoutParams = new RelativeLayout.LayoutParams(312, 56);
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

			mOkBigIv = new ImageView(ActivityProcessing.this);
			mOkBigIv.setMaxWidth(312);
			mOkBigIv.setMaxHeight(56);
			mOkBigIv.setBackgroundDrawable(mCustomizeInstance.getOkButtonDrawable());
			mOkBigIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The middle image tag, not the button's own tag, decides the outcome.
					// Appending "" turns a null tag into the text "null", which goes to the
					// declined branch.
					if ((mMiddleImage.getTag() + "").equalsIgnoreCase("approved")) {

						// An approved Auth returns "approvedAuth" at once, with no receipt,
						// signature or stored-row list.
						if(mTransType.equalsIgnoreCase("Auth"))
						{
							Intent intent = new Intent();
		                    intent.setAction("approvedAuth");
							setResult(Activity.RESULT_OK, intent);
		                    ActivityProcessing.this.finish();
						}
						else{
							// The receipt screens read these eight entries by position: saved row,
							// card number, invoice, card type, auth code, amount, type and an
							// empty last entry.
							ArrayList<String> tempToSend = new ArrayList<String>();
							tempToSend.add(mDataSavedPosition+"");
							tempToSend.add(mCardnumber);
							tempToSend.add(mInvoicenum);
							tempToSend.add(cardtype);
							tempToSend.add(auth_code);
							tempToSend.add(mAmount);
							tempToSend.add(mTransType);
							tempToSend.add("");

							// The signature screen appears when it is always on, or when the
							// amount is over 25 and the over-25 option is on. For example, an
							// amount of "30.00" parses to 30.0, which is above 25.00, so the
							// second option applies.
							if (mCustomizeInstance.getSignatureScreenEnabled() == true
									|| (Float.parseFloat(mCustomizeInstance.getAmount()) > 25.00f && mCustomizeInstance.getSignatureScreenEnabledForTransactionGreaterThan25() == true)) {
								
								Intent intent = new Intent(ActivityProcessing.this, ActivitySignatureScreen.class);
								intent.putExtra("savedposition", mDataSavedPosition + "");
								intent.putStringArrayListExtra("forReceiptRequest", tempToSend);
								intent.putExtra(" ", "bancard@apia@na");
								// The same launch token as onCreate is passed on, and the result
								// comes back in onActivityResult under this request code.
								startActivityForResult(intent, APIBRequestCodes.SIGNATURE_SCREEN);

							} else if (mCustomizeInstance.getEmailReceiptEnable() == true) {
								Intent intent = new Intent(ActivityProcessing.this, ActivityEmailReceipt.class);
								intent.putExtra("savedposition", mDataSavedPosition + "");
								intent.putStringArrayListExtra("forReceiptRequest", tempToSend);
								intent.putExtra(" ", "bancard@apia@na");

								startActivityForResult(intent,APIBRequestCodes.EMAIL_RECEIPT_SCREEN);
							
							}else {
								Intent intent = new Intent();
			                    intent.setAction("approvedSale");
			                    setResult(Activity.RESULT_OK, intent);
			                    // finish() does not stop this method, so the emailed receipt below
			                    // still starts for a Sale, and the PNRef below is still saved.
			                    ActivityProcessing.this.finish();
			                    
			                    if (mTransType.equalsIgnoreCase("Sale")) {
									EmailReceiptRequest task = new EmailReceiptRequest(ActivityProcessing.this, mDataSavedPosition, mCardnumber, 
																						mInvoicenum, cardtype, auth_code, mAmount, mTransType, "");
									task.execute();
								}
			                    
							}
						}
						// Runs on every approved path once the branch above ends, and stores the
						// first PNRef of the reply.
						mPreferenceInstance.savePreference("pnr", ""
								+ ((String)data.getExtractedPnrRefArrayList().get(0)).toString());
					} else {
						Intent i = new Intent();
	                    i.setAction("declined");
	    				setResult(Activity.RESULT_OK, i);
	                    ActivityProcessing.this.finish();
					}
				}
			});
			mOkBigIv.setLayoutParams(mLayoutParams);

			mParentLayoutRl.addView(mOkBigIv);
		}

		if (isProgressBarVisible) {
			mProgressbar.setVisibility(View.VISIBLE);
		} else {
			mProgressbar.setVisibility(View.INVISIBLE);
		}

		if (setOkButtonVisibility) {
			mOkBigIv.setVisibility(View.VISIBLE);
		} else {
			mOkBigIv.setVisibility(View.INVISIBLE);
		}

		// The declined branch reads the parsed reply, so it is only reached after request() has
		// filled myParsedExampleDataSet.
		if (middleImage.equalsIgnoreCase("declined.png")) {

			if (myParsedExampleDataSet.getExtractedMessageArrayList().size() > 0) {
				String temp = ((String) myParsedExampleDataSet.getExtractedMessageArrayList().get(0)).toString();
				// Only these fixed texts, matched without regard to case, are saved as the decline
				// reason and shown as a toast. The first Message entry is checked before the
				// ResMsg entry.
				if (temp.equalsIgnoreCase("Invalid Login Information") || temp.equalsIgnoreCase("General Exception") || temp.equalsIgnoreCase("INVLD AMOUNT")) {
					mPreferenceInstance.savePreference("declinedReason", temp);
					mToastInstance.makeText(ActivityProcessing.this, temp);
				}
			} else if (myParsedExampleDataSet.getExtractedResMsgArrayList().size() > 0) {
				String temp = ((String) myParsedExampleDataSet.getExtractedResMsgArrayList().get(0)).toString();
				if (temp.equalsIgnoreCase("Invalid Login Information") || temp.equalsIgnoreCase("General Exception")) {
					mPreferenceInstance.savePreference("declinedReason", temp);
					mToastInstance.makeText(ActivityProcessing.this, temp);
				}
			}
			mMiddleImage.setTag("declined");
			mMiddleImage.setBackgroundDrawable(mCustomizeInstance.getDeclinedDrawable());
		} else if (middleImage.equalsIgnoreCase("approved.png")) {
			mMiddleImage.setTag("approved");
			mMiddleImage.setBackgroundDrawable(mCustomizeInstance.getApprovedDrawable());
		} else {
			mMiddleImage.setBackgroundDrawable(mCustomizeInstance.getProcessingDrawable());
		}
	}

	/**
	 * The ids let RelativeLayout rules and other views refer to these two views.
	 */
	private void setIdsForViews() {
		mParentLayoutRl.setId(APIBR.id.parent_layout_rl);
		mPriceTv.setId(APIBR.id.processing_screen_price_iv);
	}

	private void addViewsToParentLayout() {

		RelativeLayout.LayoutParams mLayoutParams = null;
		
		mLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mParentLayoutRl.setLayoutParams(mLayoutParams);

		// A drawable background is used only when the colour option is off and a portrait drawable
		// exists; both other branches set the colour.
		if (mCustomizeInstance.getBackgroundColorEnabled() == false
				&& mCustomizeInstance.getPortraitBackgroundDrawable() != null) {

			if (mWhichMode == 1) {
				mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance.getPortraitBackgroundDrawable());
			} else {
				mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance.getLandscapeBackgroundDrawable());
			}
		} else if (mCustomizeInstance.getBackgroundColorEnabled() == true) {
			mParentLayoutRl.setBackgroundColor(mCustomizeInstance.getBackgroundColor());
		} else {
			mParentLayoutRl.setBackgroundColor(mCustomizeInstance.getBackgroundColor());
		}
		
		if (mCustomizeInstance.getInvoice().length() > 0) {
			mLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			mLayoutParams.bottomMargin = 5;

			TextView mInvoiceTv = new TextView(ActivityProcessing.this);
			mInvoiceTv.setTypeface(Typeface.DEFAULT_BOLD);
			// An invoice longer than 14 characters is cut to its first 12 plus "...". For example,
			// 20 characters show as "Invoice: #" followed by 12 characters and "...", while 13 or
			// 14 characters are shown whole.
			if (mCustomizeInstance.getInvoice().length() > 14) {
				mInvoiceTv.setText("Invoice: #" + mCustomizeInstance.getInvoice().substring(0, 12) + "...");
			} else {
				mInvoiceTv.setText("Invoice: #" + mCustomizeInstance.getInvoice());
			}

			mInvoiceTv.setTextSize(14);
			mInvoiceTv.setTextColor(Color.BLACK);

			mInvoiceTv.setLayoutParams(mLayoutParams);

			mStickerRl.addView(mInvoiceTv);
		}
		
		mParentLayoutRl.addView(mStickerRl);
		mParentLayoutRl.addView(mTitleBarV);
	}

	/**
	 * Reapplies every layout that depends on mWhichMode; it runs at start-up and after each
	 * orientation change.
	 */
	private void viewsToChangeForOrientation() {
		
		if (mCustomizeInstance.getBackgroundColorEnabled() == false && mCustomizeInstance.getPortraitBackgroundDrawable() != null) {

			if (mWhichMode == 1) {
				mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance.getPortraitBackgroundDrawable());
			} else {
				mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance.getLandscapeBackgroundDrawable());
			}		
		} else if (mCustomizeInstance.getBackgroundColorEnabled() == true) {
			mParentLayoutRl.setBackgroundColor(mCustomizeInstance.getBackgroundColor());
		} else {
			mParentLayoutRl.setBackgroundColor(mCustomizeInstance.getBackgroundColor());
		}
		RelativeLayout.LayoutParams mLayoutParams = null;
		
		// The price sits just below the title bar on the right, with a larger right margin in
		// landscape (80 pixels against 10).
		mLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mLayoutParams.addRule(RelativeLayout.BELOW, APIBR.id.title_bar_tv);
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		if (mWhichMode == 1) {
			mLayoutParams.topMargin = -10;
			mLayoutParams.rightMargin = 10;
		} else {
			mLayoutParams.topMargin = -8;
			mLayoutParams.rightMargin = 80;
		}

		mPriceTv.setTypeface(Typeface.DEFAULT_BOLD);
		mPriceTv.setTextSize(40);
		mPriceTv.setTextColor(Color.BLACK);
		mPriceTv.setLayoutParams(mLayoutParams);
		// The amount shown is the saved "priceAmount" preference, or "0.00" when none is stored.
		mPriceTv.setText(mPreferenceInstance.getPreference("priceAmount", "0.00"));

		mLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mLayoutParams.addRule(RelativeLayout.BELOW, APIBR.id.title_bar_tv);
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		if (mWhichMode == 1) {
			mLayoutParams.leftMargin = 20;
			mLayoutParams.topMargin = 1;
		} else {
			mLayoutParams.leftMargin = 100;
			mLayoutParams.topMargin = 3;
		}

		mTotalTextTv.setTypeface(Typeface.DEFAULT_BOLD);
		mTotalTextTv.setText("TOTAL\nAMOUNT \n$");
		mTotalTextTv.setTextSize(11);
		mTotalTextTv.setTextColor(0xFF808384);
		mTotalTextTv.setLayoutParams(mLayoutParams);

		// The result image is 256 by 256 pixels. It is centred on the page in portrait and centred
		// only side to side in landscape.
		mLayoutParams = new RelativeLayout.LayoutParams(256, 256);
		
		if (mWhichMode == 1) {
			mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		} else {
			mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			mLayoutParams.topMargin = -2;
		}

		mMiddleImage.setLayoutParams(mLayoutParams);

		mTitleBarV = mViewsUtilInstance.getTitleBar(mWhichMode);

		// Each view is detached before being added again, because a view that already has a parent
		// can't be added a second time. Removing a view that isn't attached does nothing.
		mParentLayoutRl.removeView(mTitleBarV);
		mParentLayoutRl.removeView(mPriceTv);
		mParentLayoutRl.removeView(mTotalTextTv);
		mParentLayoutRl.removeView(mMiddleImage);

		mParentLayoutRl.addView(mTitleBarV);
		mParentLayoutRl.addView(mPriceTv);
		mParentLayoutRl.addView(mTotalTextTv);
		mParentLayoutRl.addView(mMiddleImage);
	}

	/**
	 * Sends the payment as 14 form fields and parses the XML reply into a data set. It returns
	 * null when the status isn't 200, when the network call throws, or when parsing fails. The
	 * three request bodies differ only in ExtData: empty for a pre-auth, mExtraData for a normal
	 * sale, and a force flag for the duplicate retry.
	 */
	public ParsedExampleDataSet request() throws IOException {
		APIBLogs.e("ActivityProcessing", "trans_type=====" + mTransType);
		PostMethod post = new PostMethod("https://secure.dataxchange.biz/ws/transact.asmx/ProcessCreditCard");
		APIBLogs.e("ActivityProcessing", "isduplicat==value===" + isduplicate);
		if (isduplicate == false) {
			APIBLogs.e("ActivityProcessing", "isduplicate == false===" + isduplicate);
			
			if (preauth) {
				NameValuePair data[] = {
						nvp("GlobalUserName",mGlobalUserName), 
						nvp("GlobalPassword",mGlobalPassword),
						nvp("TransType",mTransType),
						nvp("CardNum",mCardnumber),
						nvp("ExpDate", mExpirydate),
						nvp("MagData", mMagData),
						nvp("NameOnCard", mNameonCard),
						nvp("Amount",mAmount),
						nvp("InvNum", mInvoicenum),
						nvp("PNRef", ""),
						nvp("Zip", mZipCode),
						nvp("Street", mBillStreet),
						nvp("CVNum", mCvvno),
						nvp("ExtData", "")
				};
				post.setRequestBody(data);
				
			} else {
				NameValuePair data[] = {
						nvp("GlobalUserName",mGlobalUserName), 
						nvp("GlobalPassword",mGlobalPassword),
						nvp("TransType",mTransType),
						nvp("CardNum",mCardnumber),
						nvp("ExpDate", mExpirydate),
						nvp("MagData", mMagData),
						nvp("NameOnCard", mNameonCard),
						nvp("Amount",mAmount),
						nvp("InvNum", mInvoicenum),
						nvp("PNRef", ""),
						nvp("Zip", mZipCode),
						nvp("Street", mBillStreet),
						nvp("CVNum", mCvvno),
						nvp("ExtData", mExtraData)
				};
				post.setRequestBody(data);
			}
		} else if (isduplicate == true) {

			// Cleared before the retry is sent, so a second duplicate reply needs the user to
			// confirm again.
			isduplicate = false;

			mExtraData = "<Force>T</Force><Presentation><CardPresent>True</CardPresent></Presentation>";

			// A voice-auth retry swaps in a force flag that carries the stored auth code, in place
			// of the card-present data.
			if (callfrom.equalsIgnoreCase("VoiceAuthEntry")) {
				mExtraData = "<Force>T</Force><![CDATA[<AuthCode>" + auth_code + "</AuthCode>]]>";
			}

			APIBLogs.e("ActivityProcessing", "isduplicate == true===" + isduplicate);

			
			NameValuePair data[] = {
					nvp("GlobalUserName",mGlobalUserName), 
					nvp("GlobalPassword",mGlobalPassword),
					nvp("TransType",mTransType),
					nvp("CardNum",mCardnumber),
					nvp("ExpDate", mExpirydate),
					nvp("MagData", mMagData),
					nvp("NameOnCard", mNameonCard),
					nvp("Amount",mAmount),
					nvp("InvNum", mInvoicenum),	
					nvp("PNRef", ""),
					nvp("Zip", mZipCode),
					nvp("Street", mBillStreet),
					nvp("CVNum", mCvvno),
					nvp("ExtData", mExtraData)
			};

			post.setRequestBody(data);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			post.getRequestEntity().writeRequest(baos);
		} catch (IOException e1) {
		} finally {
			baos.close();
		}
		// Execute the POST method
		try {
			// Runs synchronously; it is called only from the background task, so the main thread
			// doesn't wait on the network.
			responseCode = client.executeMethod(post);
			APIBLogs.e("ActivityProcessing", ":responseCode::" + responseCode);
			if (responseCode == RESPONSE_OK ) {
				String charset = post.getResponseCharSet();
				byte[] body = post.getResponseBody();
				InputStream is = new ByteArrayInputStream(body);

				APIBLogs.e("ActivityProcessing", "charset data is::: " + charset.toString());
				APIBLogs.e("ActivityProcessing", "input Stream data is:::" + is.toString());

				SAXParserFactory spf = SAXParserFactory.newInstance();
				// Do not resolve external entities where the parser supports switching them off
				try {
					// Turning off external entities is tried feature by feature; a parser that
					// rejects them throws, and that is ignored so parsing still goes ahead.
					spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception ignored) {
				}
				try {
					SAXParser sp = spf.newSAXParser();
					xr = sp.getXMLReader();
					ExampleHandler xmlhandler = new ExampleHandler();

					xr.setContentHandler(xmlhandler);
					int bytes_read;
					ByteArrayOutputStream sb = new ByteArrayOutputStream();
					byte buffer[] = new byte[512];

					// Copies the body in 512-byte chunks until read() returns -1 at the end of the
					// array.
					while ((bytes_read = is.read(buffer, 0, buffer.length)) > 0) {
						sb.write(buffer, 0, bytes_read);
					}

					// The body is decoded with the server's charset and re-encoded as UTF-8 before
					// the parser reads it.
					xr.parse(new InputSource(new ByteArrayInputStream(sb.toString(charset).getBytes("UTF-8"))));
					myParsedExampleDataSet = xmlhandler.getParsedData();

					// The first ResMsg is saved as the decline reason whatever the result, but an
					// AVS value is only kept when the result is "0".
					if (((String) myParsedExampleDataSet.getExtractedResultArrayList().get(0)).toString().equals("0")) {

						mPreferenceInstance.savePreference("declinedReason", ((String) myParsedExampleDataSet.getExtractedResMsgArrayList().get(0)).toString());

						if (myParsedExampleDataSet.getGetAVSResultArrayList().size() != 0) {
							GetAVSResult = ((String) myParsedExampleDataSet.getGetAVSResultArrayList().get(0)).toString();
							APIBLogs.e("ActivityProcessing", "parseddata:::::::GetAVSResult=========" + GetAVSResult);
						}
					} else {
						mPreferenceInstance.savePreference("declinedReason", ((String) myParsedExampleDataSet.getExtractedResMsgArrayList().get(0)).toString());
					}

					return myParsedExampleDataSet;
				} catch (Exception e) {
					APIBLogs.e("ActivityProcessing", ":Error in getting the data::" + e.toString());
					e.printStackTrace();
				}
			} else {
				APIBLogs.e("ActivityProcessing", ":responseCode is failed::");
			}
		} catch (IOException ioe) {
			APIBLogs.e("ActivityProcessing", ":Error in getting the data::" + ioe.toString());
		} finally {
			// Release the connection.
			post.releaseConnection();
		}
		return null;
	}

	/**
	 * Stores an approved payment and sets cardtype, auth_code and mDataSavedPosition, which the OK
	 * click then reads. It needs a parsed reply with at least one ExtData, AuthCode and PNRef
	 * entry.
	 */
	private void saveTransaction() {

		HashMap<String, String> tempHsToSend = new HashMap<String, String>();
		tempHsToSend.put("global_username", mGlobalUserName);
		tempHsToSend.put("global_password", mGlobalPassword);
		tempHsToSend.put("transaction_type", mTransType);
		tempHsToSend.put("card_number", mCardnumber);
		tempHsToSend.put("name_on_card", mNameonCard);
		tempHsToSend.put("amount", mAmount);
		tempHsToSend.put("invoice_number", mInvoicenum);
		tempHsToSend.put("zip_code", mZipCode);
		tempHsToSend.put("bill_street", mBillStreet);

		tempHsToSend.put("extra_data", mExtraData);

		
		String s = ((String) myParsedExampleDataSet.getExtractedExtDataArrayList().get(0)).toString();
		if(s.toString().contains("BatchNum")){
			// The card type is the text from 9 characters after "CardType" up to 1 character
			// before "BatchNum", or before "ReceiptData" when there is no batch number. For a
			// string such as "CardType=VISA,BatchNum=...", that is indexes 9 to 13, which gives
			// "VISA".
			cardtype = (s.substring(s.indexOf("CardType") +9, s.indexOf("BatchNum") - 1));
			tempHsToSend.put("card_type", cardtype);
		}else if(!s.toString().contains("BatchNum")){
			cardtype = (s.substring(s.indexOf("CardType") +9, s.indexOf("ReceiptData") - 1));
			tempHsToSend.put("card_type", cardtype);
		}
		mPreferenceInstance.savePreference("invoice", mInvoicenum);
		mPreferenceInstance.savePreference("card_type", cardtype);

		auth_code = ((String) data.getExtractedAuthCodeArrayList().get(0)).toString();
		tempHsToSend.put("auth_code", ((String) data.getExtractedAuthCodeArrayList().get(0)).toString());

		tempHsToSend.put("pn_ref", ((String) data.getExtractedPnrRefArrayList().get(0)).toString());

		// The returned row position goes into the receipt list and intents built on the OK click.
		mDataSavedPosition = DatabaseTransactions.getInstance().saveInitialData(ActivityProcessing.this, tempHsToSend);

	}

	/**
	 * trimToEmpty turns null into "" and trims surrounding spaces, so a missing intent extra is
	 * sent as an empty field.
	 */
	private NameValuePair nvp(String key, String value) {
		NameValuePair nvps;
		nvps = new NameValuePair(key, StringUtils.trimToEmpty(value));
		return nvps;
	}

	/**
	 * Runs request() off the main thread and then, on the main thread, turns the reply into a
	 * handler token or the approved view.
	 */
	private class RequestTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Void... params) {

			try {
				// The empty data set made here is replaced at once by the result of request(),
				// which may be null.
				data = new ParsedExampleDataSet();
				data = request();
				APIBLogs.e("ActivityProcessing", "data ====thread=====" + data);

			} catch (Exception e) {
				APIBLogs.e("ActivityProcessing", "Error in request " + e.toString());
				// Only an exception that leaves request() gives 1. A null result still gives 0 and
				// is handled in onPostExecute.
				return 1;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 1) {
				Message myMessage = new Message();
				myMessage.obj = "REQUEST_FAILED";
				ActivityProcessing.this.handler.sendMessage(myMessage);
			} else if (result == 0) {
				

				if (data != null) {
					if (responseCode == RESPONSE_OK) {
						APIBLogs.e("ActivityProcessing", "responseCode == RESPONSE_OK=====");
						// Approval needs both the ResMsg "Approved" and the result "0"; either one
						// alone falls through to the checks below.
						if (((String) data.getExtractedResMsgArrayList().get(0)).toString().equals("Approved") && ((String) data.getExtractedResultArrayList().get(0)).toString().equals("0") ) {
							APIBLogs.e("ActivityProcessing", "Approved=====");
							// Summary-screen and voice-auth calls skip the AVS check.
							if (callfrom.equalsIgnoreCase("SummaryScreen") || callfrom.equalsIgnoreCase("VoiceAuthEntry")) {
	
								saveTransaction();
								
								setProcessingViews("approved.png", false, true);
	
								mOkBigIv.setTag("approved");
							} else if (GetAVSResult == null) {
	
								saveTransaction();
								setProcessingViews("approved.png", false, true);
	
								mOkBigIv.setTag("approved");
							} else if (GetAVSResult != null) {
								APIBLogs.e("ActivityProcessing", "GetAVSResult====Approved=====" + GetAVSResult);
	
								// Only the AVS codes W, Y and Z are approved here; any other code
								// asks the user whether to accept the zip code mismatch.
								if (GetAVSResult.equalsIgnoreCase("W") || GetAVSResult.equalsIgnoreCase("Y") || GetAVSResult.equalsIgnoreCase("Z")) {
									saveTransaction();
									setProcessingViews("approved.png", false, true);
	
									mOkBigIv.setTag("approved");
								} else {
									Message myMessage = new Message();
									myMessage.obj = "ZIPCODE";
									ActivityProcessing.this.handler.sendMessage(myMessage);
								}
							}
	
						} else if (((String) data.getExtractedResMsgArrayList().get(0)).toString().equals("Duplicate Transaction") && 
										((String) data.getExtractedResultArrayList().get(0)).toString().equals("110")) {
							// Setting the flag here means a "YES" in the duplicate dialog sends
							// the forced retry.
							isduplicate = true;
							Message myMessage = new Message();
							myMessage.obj = "DUPLICATE";
							ActivityProcessing.this.handler.sendMessage(myMessage);

						} else if (((String) data.getExtractedResMsgArrayList().get(0)).toString().equals("Declined") || 
										((String) data.getExtractedResultArrayList().get(0)).toString().equals("12")) {
							
								Message myMessage = new Message();
								myMessage.obj = "declined";
								ActivityProcessing.this.handler.sendMessage(myMessage);									
								
							} else {
								
								Message myMessage = new Message();
								myMessage.obj = "INVALID";
								ActivityProcessing.this.handler.sendMessage(myMessage);
							}
						
					} else if (responseCode == RESPONSE_FAILED) {
						Message myMessage = new Message();
						myMessage.obj = "REQUEST_FAILED";
						ActivityProcessing.this.handler.sendMessage(myMessage);

					}
				} else {
					Message myMessage = new Message();
					myMessage.obj = "REQUEST_FAILED";
					ActivityProcessing.this.handler.sendMessage(myMessage);
				}
			}
		}
	}

	/**
	 * showDialog creates each dialog once per id and then reuses it. So the invalid-card text is
	 * fixed from the reply seen at the first showing.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		switch (id) {
		case 1:
			dialog = new AlertDialog.Builder(ActivityProcessing.this).setTitle(mCustomizeInstance.getApplicationName()).
					setMessage("Duplicate Transaction. Proceed?").
					setNegativeButton("YES", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							mProgressbar.setVisibility(View.VISIBLE);

							if (mAppUtilsInstance.checkNetworkStatus(ActivityProcessing.this)) {
								mRequestTask = null;
								mRequestTask = new RequestTask();
								mRequestTask.execute();
								setProcessingViews("processing.png", true, false);
							} else {
								showDialog(NO_NETWORK);
							}
						}
					}).setPositiveButton("NO", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							mPreferenceInstance.savePreference("declinedReason", "Duplicate Transaction");
							Intent i = new Intent();
		                    i.setAction("declined");
		    				setResult(Activity.RESULT_OK, i);
		    				ActivityProcessing.this.finish();
							
						}
					}).setCancelable(false).create();
			break;

		case ZIPCODE_VALID:
			dialog = new AlertDialog.Builder(ActivityProcessing.this).setTitle(mCustomizeInstance.getApplicationName()).
					setMessage("The zip code entered does not match the zip code on file. Do you still want to accept the transaction?").
					setPositiveButton("YES", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Accepting the mismatch shows the approved image before the
							// transaction is stored, so the OK click uses the saved values.
							setProcessingViews("approved.png", false, true);

							saveTransaction();
						}
					}).setNegativeButton("NO", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Refusing starts a background void of the already-approved payment
							// and finishes without setting a result here.
							voidTransaction();
							ActivityProcessing.this.finish();
						}
					}).setCancelable(false).create();
			break;

		case INVALIDCARD:
			// The text is the whole list's toString(); a list holding the one entry "X" shows as
			// "[X]".
			String Message = myParsedExampleDataSet.getExtractedResMsgArrayList().toString().trim();
			dialog = new AlertDialog.Builder(ActivityProcessing.this).setTitle(mCustomizeInstance.getApplicationName()).
					setMessage(" " + Message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							mPreferenceInstance.savePreference("declinedReason", "Invalid Card");
							Intent i = new Intent();
		                    i.setAction("declined");
		    				setResult(Activity.RESULT_OK, i);
		    				ActivityProcessing.this.finish();
						}
					}).setCancelable(false).create();
			break;

		case NO_NETWORK:
			dialog = new AlertDialog.Builder(ActivityProcessing.this).setTitle(mCustomizeInstance.getApplicationName()).
					setMessage("No network connection").setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							mPreferenceInstance.savePreference("declinedReason", "No network connection");
							Intent i = new Intent();
		                    i.setAction("declined");
		    				setResult(Activity.RESULT_OK, i);
		    				ActivityProcessing.this.finish();
						}
					}).setCancelable(false).create();
			break;

		case REQUEST_FAILED:
			dialog = new AlertDialog.Builder(ActivityProcessing.this).setTitle(mCustomizeInstance.getApplicationName()).
					setMessage("Unable to connect to server or Network not available.").
					setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							mPreferenceInstance.savePreference("declinedReason", "Unable to connect to server or Network not available");
							Intent i = new Intent();
		                    i.setAction("declined");
		    				setResult(Activity.RESULT_OK, i);
		    				ActivityProcessing.this.finish();
						}
					}).setCancelable(false).create();

			break;
		}
		return dialog;
	}

	/**
	 * Voids the approved payment by its PNRef on a new thread, using the stored credentials. It
	 * only logs the outcome, because the activity finishes right after starting it.
	 */
	private void voidTransaction() {
		Thread mVoidThread = new Thread(new Runnable() {

			@Override
			public void run() {
				ParsedExampleDataSet parsedExampleDataSet = null;
				TransactionVoidAndRefund mVoidAndRefund = new TransactionVoidAndRefund();
				try {
					parsedExampleDataSet = new ParsedExampleDataSet();
					parsedExampleDataSet = mVoidAndRefund.voidTransaction(mCustomizeInstance.getUserName(), mCustomizeInstance.getPassword(),
							((String) myParsedExampleDataSet.getExtractedPnrRefArrayList().get(0)).toString());

				} catch (IOException e) {
					APIBLogs.i("ActivityProcessing", "Error to void due to " + e.toString() +
																" while voiding the transaction as user pressed no for zipcode invalid");
					parsedExampleDataSet = null;
				}
				if (parsedExampleDataSet != null) {
					APIBLogs.e("ActivityRecentVoidRefund", "parsedExampleDataSet.getExtractedResultArrayList().get(0).toString()--" + ((String) parsedExampleDataSet.getExtractedResultArrayList().get(0)).toString());
					// A result of "0" means the void succeeded; the new auth code and PNRef are
					// only logged.
					if (((String) parsedExampleDataSet.getExtractedResultArrayList().get(0)).toString().equals("0")) {

						//Void Success
						String mVoidAuthCode = ((String) parsedExampleDataSet.getExtractedAuthCodeArrayList().get(0)).toString();
						String mVoidPNRef = ((String) parsedExampleDataSet.getExtractedPnrRefArrayList().get(0)).toString();
						APIBLogs.i("ActivityProcessing", "Voided as user pressed no for zipcode invalid - mVoidAuthCode = " + mVoidAuthCode + " mVoidPNRef = " + mVoidPNRef);

					} else {

						// Void Failed
						if (parsedExampleDataSet.getExtractedMessageArrayList() != null) {
							if (parsedExampleDataSet.getExtractedMessageArrayList().size() != 0) {
								// When a Message entry exists, the failure text is "ResMsg :
								// Message", each part trimmed; otherwise it is the ResMsg alone.
								mFailedMsg = ((String) parsedExampleDataSet.getExtractedResMsgArrayList().get(0)).toString().trim() + " : " + ((String) parsedExampleDataSet.getExtractedMessageArrayList().get(0)).toString().trim();
							} else {
								mFailedMsg = ((String) parsedExampleDataSet.getExtractedResMsgArrayList().get(0)).toString().trim();
							}
						} else {
							mFailedMsg = ((String) parsedExampleDataSet.getExtractedResMsgArrayList().get(0)).toString().trim();
						}

						APIBLogs.i("ActivityProcessing", "Failed to void due to " + mFailedMsg + " while voiding the transaction as user pressed no for zipcode invalid");
					}
				} else {
					// After an IOException, the log line shows whatever mFailedMsg holds from
					// earlier, which starts out empty.
					APIBLogs.i("ActivityProcessing", "Failed to void due to " + mFailedMsg + " while voiding the transaction as user pressed no for zipcode invalid");
				}
			}
		});
		mVoidThread.start();
	}
	
	/**
	 * Passes the signature or email screen's "approvedSale" or "declined" back to the caller and
	 * closes. Any other result leaves this screen open.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == RESULT_OK) {
			if ((requestCode == APIBRequestCodes.SIGNATURE_SCREEN || requestCode == APIBRequestCodes.EMAIL_RECEIPT_SCREEN) && data.getAction().equalsIgnoreCase("approvedSale")) {
				
	            Intent i = new Intent();
	            i.setAction("approvedSale");
				setResult(Activity.RESULT_OK, i);
	            ActivityProcessing.this.finish();
				
			} else if ((requestCode == APIBRequestCodes.SIGNATURE_SCREEN || requestCode == APIBRequestCodes.EMAIL_RECEIPT_SCREEN) && data.getAction().equalsIgnoreCase("declined")) {
				
	            Intent i = new Intent();
	            i.setAction("declined");
				setResult(Activity.RESULT_OK, i);
	            ActivityProcessing.this.finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		 }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	
	}
	/**
	 * Cancelling a task that hasn't finished interrupts its thread and keeps onPostExecute from
	 * running on the destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(mRequestTask!=null&&mRequestTask.getStatus() != AsyncTask.Status.FINISHED){
			mRequestTask.cancel(true);
        }
        mRequestTask = null;
	}
}
