/*
 * Runs a charge screen that shows the sale amount, waits for a card swipe or a tap on the
 * manual-entry button, and starts a follow-up screen whose result it reports through the
 * CustomizeSDKAdvanced callbacks. onCreate checks a fixed marker extra, builds the whole view tree
 * in code, registers a broadcast receiver, and shows or hides a dimmed swipe prompt based on
 * HeadsetService.isDeviceConnected. The receiver reacts to plug, unplug and swipe-success status
 * strings. On a successful swipe it shows masked card details in a toast and starts
 * ActivityProcessing. Every layout choice depends on mWhichMode, which onConfigurationChanged
 * updates before rebuilding the views.
 */
package com.jalrorex.sdkadvanced;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holds every view it creates as a field, so orientation changes and receiver events can detach
 * and re-add the same objects instead of building new ones.
 */
public final class ActivityCharge extends Activity
{	
	// (INITIALIZING INSTANCES) Layout and view instances
	private ImageView mBackIv = null, mChargeOrEnterCardManuallyIv = null;
	private TextView mPriceTv = null, mTotalTextTv = null;
	private RelativeLayout mParentLayoutRl = null, mStickerRl=null;
	/**
	 * The dimmed overlay and the swipe image are created lazily by showCardSwipe and then reused;
	 * they stay null until its first call.
	 */
	private View mBlurView = null;
	private ImageView mMiddleImage = null;

	// (INITIALIZING INSTANCES) Other instances
	private SharedViewsUtils mViewsUtilInstance = null;
	private CustomizeSDKAdvanced mCustomizeInstance = null;
	private APIBSharedPreferences mPreferenceInstance = null;
	
	/**
	 * 1 means portrait layout and 2 means landscape; it stays 0 until initialTasks reads the
	 * current configuration.
	 */
	private int mWhichMode = 0;
	/**
	 * Set only after registerReceiver succeeds, so onDestroy unregisters only when there is
	 * something to unregister; unregistering a receiver that was never registered throws
	 * IllegalArgumentException.
	 */
	private boolean mReceiverRegistered = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Without the marker extra, or with a different value, the activity finishes at once,
		// before any views, receiver or preferences are set up.
		if (getIntent().getStringExtra(" ") != null)
		{
			if (getIntent().getStringExtra(" ").equalsIgnoreCase("bancard@apia@na"))
			{
				initialTasks();
				functionality();
				APIBLogs.i("ActivityMain", "registerReceiver service");
				// The receiver flag is set right after this call; the early-finish branches never
				// register, so the flag stays false for them.
				registerReceiver(mIntentReceiver, new IntentFilter(""));
				mReceiverRegistered = true;
				if (HeadsetService.isDeviceConnected)
				{
					showCardSwipe(true,0);
				}else
				{
					showCardSwipe(false,0);			
					// Raising this flag just before displayConnectCardReader is what makes the
					// dialog show; its OK button lowers the flag again.
					APIBSharedPreferences.getInstance(this).savePreference("connect_reader_popup", "true");
					// getAmount must be a numeric string, because Float.parseFloat throws on null
					// or non-numeric text. The reader prompt is skipped for a zero or negative
					// amount, leaving only the invalid-amount dialog from onResume.
					if (Float.parseFloat(mCustomizeInstance.getAmount()) > 0)
					{
						displayConnectCardReader();
					}
				}
			}else
			{
				finish();
			}
		}else
		{
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			mWhichMode = 1;
			// Rebuilding with callFrom 2 removes all children, including the overlay and swipe
			// image, so showCardSwipe below must run afterwards to put them back when a reader is
			// connected.
			addViewsToParentLayout(2);
			mStickerRl.setBackgroundDrawable(SharedAppUtils.getInstance().getDrawable(ActivityCharge.this, "sticker_manual_entry_small.png"));
		}
		else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			mWhichMode = 2;
			addViewsToParentLayout(2);
			mStickerRl.setBackgroundDrawable(SharedAppUtils.getInstance().getDrawable(ActivityCharge.this, "sticker_smalll.png"));
		}
		
		if (HeadsetService.isDeviceConnected)
		{
			showCardSwipe(true,0);
		}else
		{
			showCardSwipe(false,0);			
		}
		// Runs after showCardSwipe because the reused swipe image keeps the layout params from
		// when it was created. In landscape it was made at 200 pixels and is resized here to 210,
		// or to 256 and centered in portrait.
		changeMiddleImageParams();
	}
	
	private void changeMiddleImageParams()
	{
		if (mMiddleImage != null)
		{
			// A freshly created ImageView reports VISIBLE even while detached from the parent, so
			// this check passes whether or not the prompt is currently shown.
			if (mMiddleImage.getVisibility() == View.VISIBLE)
			{
				RelativeLayout.LayoutParams mLayoutParams;
				if (mWhichMode == 1)
				{
					mLayoutParams = new RelativeLayout.LayoutParams(256, 256);
					mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					mMiddleImage.setMaxWidth(256);
					mMiddleImage.setMaxHeight(256);
				}else
				{
					mLayoutParams = new RelativeLayout.LayoutParams(210, 210);
					mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					mLayoutParams.topMargin = 10;
					mMiddleImage.setMaxWidth(210);
					mMiddleImage.setMaxHeight(210);					
				}
				mMiddleImage.setLayoutParams(mLayoutParams);
			}
		}
	}

	/**
	 * The order matters: instances come first because later steps read mCustomizeInstance, ids are
	 * set before layout because RIGHT_OF and ABOVE rules use mBackIv.getId(), and setContentView
	 * comes last with the filled parent.
	 */
	private void initialTasks() 
	{
		initializeInstances();

		// Setting 1 forces portrait and settings 0 or 2 force landscape; any other value leaves
		// the requested orientation unchanged.
		if (mCustomizeInstance.getScreenOrientation() == 1)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else if (mCustomizeInstance.getScreenOrientation() == 2 || mCustomizeInstance.getScreenOrientation() == 0)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			mWhichMode = 1;
		}else
		{
			mWhichMode = 2;				
		}
		initializeVariables();
		setIdsForViews();
		addViewsToParentLayout(1);
		setContentView(mParentLayoutRl);
	}

	private void displayConnectCardReader()
	{
		AlertDialog alertDialog = new AlertDialog.Builder(ActivityCharge.this).create(); 
		alertDialog.setTitle(mCustomizeInstance.getApplicationName());
		alertDialog.setMessage("Connect your card reader to your device");
		alertDialog.setButton("OK", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int which)
			{
				APIBSharedPreferences.getInstance(ActivityCharge.this).savePreference("connect_reader_popup", "false");
			}
		});
		// The dialog is built every time, but it is shown only while the stored flag reads "true";
		// the default "false" covers a missing key.
		String status = APIBSharedPreferences.getInstance(ActivityCharge.this).getPreference("connect_reader_popup", "false");
		if (status.equalsIgnoreCase("true"))
		{
			alertDialog.show();
		}
	}

	private void initializeInstances()
	{
		mViewsUtilInstance = SharedViewsUtils.getInstance(ActivityCharge.this);
		mCustomizeInstance = CustomizeSDKAdvanced.getInstance(ActivityCharge.this);
		mPreferenceInstance = APIBSharedPreferences.getInstance(ActivityCharge.this);
	}

	private void initializeVariables() 
	{
		mParentLayoutRl = new RelativeLayout(ActivityCharge.this);
		// The sticker layout comes from the shared views helper and gets a full-width,
		// 61-pixel-high size.
		mStickerRl = mViewsUtilInstance.getStickerLayout(ViewGroup.LayoutParams.FILL_PARENT, 61);
		mPriceTv = new TextView(ActivityCharge.this);
		mTotalTextTv = new TextView(ActivityCharge.this);
		mBackIv = new ImageView(ActivityCharge.this);
		mChargeOrEnterCardManuallyIv = new ImageView(ActivityCharge.this);
		mBackIv.setOnClickListener(clickListener);
		mChargeOrEnterCardManuallyIv.setOnClickListener(clickListener);
	}

	/**
	 * Dispatches on the ids given in setIdsForViews, so clicks only match once those ids are set.
	 * Both branches read the caller's "fromWhichClick" extra; "charge" in any case selects Sale
	 * and anything else selects Auth.
	 */
	View.OnClickListener clickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if(v != null)
			{
				switch (v.getId()) 
				{
				case APIBR.id.back_iv : // back button
					// The decline callback runs before finish so the caller hears about the
					// cancellation even though the screen closes.
					mCustomizeInstance.callBackNormalDeclined();
					finish();
					break;
				case APIBR.id.charge_screen_charge_or_enter_card_manually_iv : // enter_card_manually	
					Intent myIntent = new Intent(ActivityCharge.this, ActivityEnterCardNumber.class);	
					myIntent.putExtra(" ","bancard@apia@na");
					if (getIntent().getStringExtra("fromWhichClick").equalsIgnoreCase("charge"))
					{
						myIntent.putExtra("transaction_type", "Sale");
					}else
					{
						myIntent.putExtra("transaction_type", "Auth");
					}
					startActivityForResult(myIntent, APIBRequestCodes.ENTER_CARD_MANUALLY_SCREEN); 
					break;
				default:
					break;
				}
			}
		}
	};

	private void setIdsForViews()
	{
		mParentLayoutRl.setId(APIBR.id.parent_layout_rl);
		mBackIv.setId(APIBR.id.back_iv);
		mChargeOrEnterCardManuallyIv.setId(APIBR.id.charge_screen_charge_or_enter_card_manually_iv);
		mPriceTv.setId(APIBR.id.charge_screen_price_iv);
	}

	/**
	 * callFrom 1 is the first build and also sets the parent's full-screen size; any other value
	 * means a rebuild that clears the parent before re-adding the children.
	 */
	private void addViewsToParentLayout(int callFrom)
	{
		boolean rebuild = false;
		if (callFrom == 1)
		{
			RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			mParentLayoutRl.setLayoutParams(mLayoutParams);
		}else
		{
			rebuild = true;
		}
		
		// A background image is used only when colors are disabled and a portrait image exists.
		// The landscape image is then picked by mode without its own null check, and every other
		// case falls back to the plain background color.
		if (mCustomizeInstance.getBackgroundColorEnabled() == false && mCustomizeInstance.getPortraitBackgroundDrawable() != null)
		{
			if (mWhichMode == 1)
			{
				mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance.getPortraitBackgroundDrawable());
			}else
			{
				mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance.getLandscapeBackgroundDrawable());
			}
		}
		else if (mCustomizeInstance.getBackgroundColorEnabled() == true)
		{
			mParentLayoutRl.setBackgroundColor(mCustomizeInstance.getBackgroundColor());
		}
		else
		{						
			mParentLayoutRl.setBackgroundColor(mCustomizeInstance.getBackgroundColor());
		}

		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(101, 58);
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		if (mWhichMode != 1)
		{
			// In landscape the back button is shifted toward the middle: if the first
			// screen-resolution value is 800, the margin is 800/2-180 = 220 pixels.
			mLayoutParams.leftMargin = SharedAppUtils.getInstance().getScreenResolution(ActivityCharge.this)[0]/2-180;
		}
		mBackIv.setMaxWidth(101); mBackIv.setMaxHeight(58);
		mBackIv.setBackgroundDrawable(mCustomizeInstance.getBackButtonDrawable());
		mBackIv.setLayoutParams(mLayoutParams);

		mLayoutParams = new RelativeLayout.LayoutParams(208, 58);	
		if (mWhichMode == 1)
		{
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		else
		{
			// In landscape the manual-entry button sits 60 pixels right of the back button, so
			// together they form a centered pair; in portrait it is pinned to the right edge
			// instead.
			mLayoutParams.addRule(RelativeLayout.RIGHT_OF, mBackIv.getId());
			mLayoutParams.leftMargin = 60;

		}
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mChargeOrEnterCardManuallyIv.setMaxWidth(208); mChargeOrEnterCardManuallyIv.setMaxHeight(58);
		mChargeOrEnterCardManuallyIv.setBackgroundDrawable(mCustomizeInstance.getEnterCardButtonDrawable());
		mChargeOrEnterCardManuallyIv.setLayoutParams(mLayoutParams);

		mLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// BELOW only takes effect if the title bar added in addAllViewsToParent carries this id,
		// since RelativeLayout rules refer to siblings in the same parent.
		mLayoutParams.addRule(RelativeLayout.BELOW, APIBR.id.title_bar_tv);
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		if (mWhichMode == 1)
		{
			mLayoutParams.topMargin = -10;
			mLayoutParams.rightMargin = 10;
		}else
		{
			mLayoutParams.topMargin = -8;
			mLayoutParams.rightMargin = 80;		
		}
		mPriceTv.setTypeface(Typeface.DEFAULT_BOLD);
		mPriceTv.setTextSize(40f);
		mPriceTv.setTextColor(Color.BLACK);
		mPriceTv.setLayoutParams(mLayoutParams);

		mLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mLayoutParams.addRule(RelativeLayout.BELOW, APIBR.id.title_bar_tv);
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		if (mWhichMode == 1)
		{
			mLayoutParams.leftMargin = 20;
			mLayoutParams.topMargin = 1;

		}else
		{
			mLayoutParams.leftMargin = 100;
			mLayoutParams.topMargin = 3;		

		}
		mTotalTextTv.setTypeface(Typeface.DEFAULT_BOLD);
		mTotalTextTv.setText("TOTAL\nAMOUNT \n$");
		mTotalTextTv.setTextSize(11f);
		mTotalTextTv.setTextColor(0xFF808384);
		mTotalTextTv.setLayoutParams(mLayoutParams);

		// The sticker keeps its invoice label through a rebuild, so it is added once.
		if (!rebuild && mCustomizeInstance.getInvoice().length() > 0)
		{
			mLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mLayoutParams.bottomMargin = 5;
			TextView mInvoiceTv = new TextView(ActivityCharge.this);
			mInvoiceTv.setTypeface(Typeface.DEFAULT_BOLD);
			// An invoice longer than 14 characters is cut to its first 12 plus "..."; for example,
			// a 20-character invoice shows 12 characters and the ellipsis, while one of exactly 14
			// characters is shown in full.
			if (mCustomizeInstance.getInvoice().length() > 14)
			{
				mInvoiceTv.setText("Invoice: #"+mCustomizeInstance.getInvoice().substring(0,12) +"..."); 
			}else
			{
				mInvoiceTv.setText("Invoice: #"+mCustomizeInstance.getInvoice()); 
			}
			mInvoiceTv.setTextSize(14f);
			mInvoiceTv.setTextColor(Color.BLACK);
			mInvoiceTv.setLayoutParams(mLayoutParams);
			mStickerRl.addView(mInvoiceTv);
		}
		if (rebuild)
		{
			// Every child must be detached before addAllViewsToParent runs again, because adding a
			// view that already has a parent throws IllegalStateException.
			mParentLayoutRl.removeAllViews();
			addAllViewsToParent();
		}else
		{
			addAllViewsToParent();
		}
	}

	/**
	 * Repeats the back-button sizing from addViewsToParentLayout so that onResume can restore its
	 * margin and drawable against the current mode.
	 */
	private void setBackButtonParams()
	{
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(101, 58);
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		if (mWhichMode != 1)
		{
			mLayoutParams.leftMargin = SharedAppUtils.getInstance().getScreenResolution(ActivityCharge.this)[0]/2-180;
		}
		mBackIv.setMaxWidth(101); mBackIv.setMaxHeight(58);
		mBackIv.setBackgroundDrawable(mCustomizeInstance.getBackButtonDrawable());
		mBackIv.setLayoutParams(mLayoutParams);
	}

	private void addAllViewsToParent()
	{
		mParentLayoutRl.addView(mStickerRl);
		mParentLayoutRl.addView(mChargeOrEnterCardManuallyIv);
		mParentLayoutRl.addView(mBackIv);
		mParentLayoutRl.addView(mPriceTv);
		mParentLayoutRl.addView(mTotalTextTv);
		// A title bar is requested for the current mode on every build, so a rebuild after
		// rotation picks up the matching variant.
		mParentLayoutRl.addView(mViewsUtilInstance.getTitleBar(mWhichMode));
	}

	/**
	 * visibility true puts the dim overlay and the swipe image on top of the screen, and false
	 * removes both. callFrom 1 forces new views to be made, while 0 reuses existing ones.
	 */
	private void showCardSwipe(boolean visibility,int callFrom)
	{
		if (mBlurView == null || callFrom == 1)
		{
			RelativeLayout.LayoutParams mLayoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			// The overlay fills the parent but stops above the back button, so the bottom buttons
			// stay uncovered and clickable.
			mLayoutParams1.addRule(RelativeLayout.ABOVE, mBackIv.getId());
			mBlurView = new View(ActivityCharge.this);
			mBlurView.setBackgroundColor(0x60000000);
			mBlurView.setLayoutParams(mLayoutParams1);
		}
	    	    
		if (mMiddleImage == null || callFrom == 1)
		{
			mMiddleImage = new ImageView(ActivityCharge.this);		
			RelativeLayout.LayoutParams mLayoutParams;
			if (mWhichMode == 1)
			{
				mLayoutParams = new RelativeLayout.LayoutParams(256, 256);
				mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				mMiddleImage.setMaxWidth(256);
				mMiddleImage.setMaxHeight(256);
			}else
			{
				mLayoutParams = new RelativeLayout.LayoutParams(200, 200);
				mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				mLayoutParams.topMargin = 10;
				mMiddleImage.setMaxWidth(200);
				mMiddleImage.setMaxHeight(200);
			}
			mMiddleImage.setBackgroundDrawable(mCustomizeInstance.getSwipeCardNowDrawable());
			mMiddleImage.setLayoutParams(mLayoutParams);
		}
		if (visibility)
		{
			// Removing first makes repeated "plugged" events safe, because removeView does nothing
			// for a view that is absent. Re-adding then places both views last, above every other
			// child.
			mParentLayoutRl.removeView(mBlurView);
			mParentLayoutRl.removeView(mMiddleImage);
			
			mParentLayoutRl.addView(mBlurView);
			mParentLayoutRl.addView(mMiddleImage);
		}else
		{
			mParentLayoutRl.removeView(mBlurView);
			mParentLayoutRl.removeView(mMiddleImage);
		}
	}

	private void functionality()
	{
		// The amount is both stored under "priceAmount" and shown in the price text, so other
		// screens can read the same value from preferences.
		mPreferenceInstance.savePreference("priceAmount", mCustomizeInstance.getAmount());
		mPriceTv.setText(mCustomizeInstance.getAmount());
	}

	private void validationOfAmount()
	{
		// The negated comparison also rejects NaN, which a plain amount <= 0 test would let
		// through. The dialog cannot be cancelled, so OK is the only way out, and it reports a
		// decline and closes the screen.
		if (!(Float.parseFloat(mCustomizeInstance.getAmount()) > 0))
		{
			AlertDialog alertDialog = new AlertDialog.Builder(ActivityCharge.this).create(); 
			alertDialog.setTitle(mCustomizeInstance.getApplicationName());
			alertDialog.setMessage("Please enter a valid amount");
			alertDialog.setButton("OK", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog,int which)
				{
					mCustomizeInstance.callBackNormalDeclined();
					finish();
				}
			});
			alertDialog.setCancelable(false);
			alertDialog.show();
		}
	}

	// Turns a YYMM expiry date into MMYY
	private String getExpireDateString(String expiryDate)
	{
		StringBuffer resultBuf = new StringBuffer();

		int length = expiryDate.length();
		
		resultBuf.append(expiryDate.charAt((length - 2)));
		resultBuf.append(expiryDate.charAt((length - 1)));

		resultBuf.append(expiryDate.charAt((length - 4)));
		resultBuf.append(expiryDate.charAt((length - 3)));

		return resultBuf.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK results are handled; the returned Intent's action string picks between
		// approved Sale, approved Auth and declined.
		if (resultCode == Activity.RESULT_OK)
		{
			if (requestCode == APIBRequestCodes.ENTER_CARD_MANUALLY_SCREEN || requestCode == APIBRequestCodes.PROCESSING_SCREEN)
			{
				if (data.getAction().equalsIgnoreCase("approvedSale"))
				{
					// finish only schedules the close, so the callback and the preference clearing
					// below still run. Clearing pnr, invoice and card_type stops their values from
					// carrying over into the next transaction's callback.
					finish();
					mCustomizeInstance.callBackApproved("Approved", mPreferenceInstance.getPreference("pnr", ""),"Sale", mPreferenceInstance.getPreference("invoice", ""),mPreferenceInstance.getPreference("card_type", ""));
					mPreferenceInstance.savePreference("pnr", "");
					mPreferenceInstance.savePreference("invoice", "");
					mPreferenceInstance.savePreference("card_type", "");
				}else if (data.getAction().equalsIgnoreCase("approvedAuth"))
				{
					finish();
					mCustomizeInstance.callBackApproved("Approved", mPreferenceInstance.getPreference("pnr", ""),"Auth", mPreferenceInstance.getPreference("invoice", ""),mPreferenceInstance.getPreference("card_type", ""));
					mPreferenceInstance.savePreference("pnr", "");
					mPreferenceInstance.savePreference("invoice", "");
					mPreferenceInstance.savePreference("card_type", "");
				}else if (data.getAction().equalsIgnoreCase("declined"))
				{
					finish();
					mCustomizeInstance.callBackDeclined("Declined", mPreferenceInstance.getPreference("declinedReason", ""));
					mPreferenceInstance.savePreference("declinedReason","");
				}
			}
			else	if (requestCode == APIBRequestCodes.ENTER_CARD_MANUALLY_SCREEN || requestCode == APIBRequestCodes.PROCESSING_SCREEN)
			{
				if (data.getAction().equalsIgnoreCase("declined"))
				{
					finish();
					mCustomizeInstance.callBackDeclined("Declined", mPreferenceInstance.getPreference("declinedReason", ""));
					mPreferenceInstance.savePreference("declinedReason","");
				}
			}

		}
	}

	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() 
	{
		public void onReceive(Context context, Intent intent) 
		{    	
			// The "deviceStatus" extra must be present, because its value is compared directly
			// with the three status strings; any other value is ignored.
			String mStatus = intent.getStringExtra("deviceStatus");
			APIBLogs.i("ActivityMain", "mIntentReceiver - " + mStatus);

			if( mStatus.equalsIgnoreCase("plugged") == true)
			{
				showCardSwipe(true,0);
			}
			else if (mStatus.equalsIgnoreCase("unplugged") == true)
			{
				showCardSwipe(false,0);			
			} 
			else if (mStatus.equalsIgnoreCase("swpieSuccess") == true)
			{
				String customer_name = intent.getStringExtra("card_holder_name");                
				if (customer_name.indexOf('^') != -1)
				{
					// Everything from the first '^' onward is dropped before the name is parsed.
					customer_name = customer_name.substring(0,customer_name.indexOf('^'));
				}

				// Track data stores the name as LAST/FIRST
				String[] custName = customer_name.trim().split("/");                 
				int nameSize = custName.length;               

				// With a single part there is no reordering. With "AB/CD" the name becomes "CD
				// AB", and the remaining '/' and '^' characters are then stripped.
				if(nameSize > 1)
					customer_name = custName[1] + " " + custName[0];  
				customer_name = customer_name.replace("/", " ");
				customer_name = customer_name.replace("^", "");
				customer_name = customer_name.trim();

				mCustomizeInstance.setCustomerName(customer_name);

				String maskedPAN = intent.getStringExtra("card_number");                
				if (maskedPAN.length() > 4)
				{
					// Only the last four digits are kept behind a fixed mask: a 16-digit number
					// ending in 1234 shows as XXXXXXXXXXXX1234. A number of four digits or fewer
					// is appended unchanged.
					maskedPAN = "Card Number : XXXXXXXXXXXX" + maskedPAN.substring(maskedPAN.length() - 4) + "\n";
				}else
				{
					maskedPAN = "Card Number : XXXXXXXXXXXX" + maskedPAN + "\n";
				}                
				// The expiry from the swipe is reordered twice and split into two characters, a
				// slash and the rest: "2512" displays as "12/25".
				String expiryDateToDisplay = getExpireDateString(intent.getStringExtra("expiry_date")).substring(0,2) + "/" + getExpireDateString(intent.getStringExtra("expiry_date")).substring(2);

				APIBToast.getInstance().makeText(ActivityCharge.this, maskedPAN + "\nHolder Name: " + customer_name + "\nExpDate: " + expiryDateToDisplay);

				Intent myIntent = new Intent(ActivityCharge.this, ActivityProcessing.class);
				// The processing screen gets the unmasked number, expiry, track data and raw
				// holder name. The CVV, zip and street fields are empty because a swipe does not
				// collect them.
				myIntent.putExtra("card_number", intent.getStringExtra("card_number"));
				myIntent.putExtra("expiry_date", intent.getStringExtra("expiry_date"));
				myIntent.putExtra("cvv_cvc_number", "");
				myIntent.putExtra("zip_code", "");
				myIntent.putExtra("bill_street", "");
				myIntent.putExtra("invoice", mCustomizeInstance.getInvoice());
				myIntent.putExtra("fromEnterCardManually", "false");
				myIntent.putExtra("mag_data", intent.getStringExtra("mag_data"));
				myIntent.putExtra("card_holder_name", intent.getStringExtra("card_holder_name"));
				myIntent.putExtra(" ","bancard@apia@na");
				if (getIntent().getStringExtra("fromWhichClick").equalsIgnoreCase("charge"))
				{
					myIntent.putExtra("transaction_type","Sale");
				}else
				{
					myIntent.putExtra("transaction_type","Auth");
				}
				APIBLogs.i("ActivityMain", "starting activity");
				startActivityForResult(myIntent, APIBRequestCodes.PROCESSING_SCREEN);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The decline callback runs before the default key handling, which closes the activity
			// on back.
			mCustomizeInstance.callBackNormalDeclined();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		// Both run on every resume, so the amount check repeats each time the screen returns to
		// the foreground, including after the follow-up screens close.
		validationOfAmount();
		setBackButtonParams();
	}

	@Override
	protected void onDestroy() 
	{	
		super.onDestroy();
		APIBLogs.i("ActivityMain", "unregisterReceiver service");
		if (mReceiverRegistered)
		{
			unregisterReceiver(mIntentReceiver);
			mReceiverRegistered = false;
		}
	}
}
