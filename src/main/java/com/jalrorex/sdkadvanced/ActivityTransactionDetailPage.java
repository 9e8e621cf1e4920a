/*
 * Shows a read-only summary of one stored transaction and, depending on the launching intent, runs
 * a void or refund of it against the payment service on a worker thread. onCreate checks an access
 * extra and then initialTasks builds the views, covers them with a processing overlay, and starts
 * the request. The worker thread posts a string result to handler, which updates the local
 * transaction record and preferences and switches the overlay to approved or declined with an OK
 * button. Pressing OK leads either to a receipt prompt, the email dialog and mResponseHandler, or
 * straight to finishing with a result action.
 */
package com.jalrorex.sdkadvanced;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The {@code ActivityTransactionDetailPage} is used to show details of selected/current transactions
 * and can also perform void and refund transactions.
 * 
 */
public final class ActivityTransactionDetailPage extends Activity 
{
	/**
	 * Root layout passed to setContentView; every other view is attached to it, directly or
	 * through the scroll view and mMiddleImage.
	 */
	private RelativeLayout		mParentLayoutRl									= null;
	/**
	 * Title bar view from SharedViewsUtils for the current mode; viewsToChangeForOrientation
	 * fetches it again each time the mode changes.
	 */
	private View				mTitleBarV										= null;

	private SharedViewsUtils	mViewsUtilInstance								= null;
	private CustomizeSDKAdvanced		mCustomizeInstance								= null;
	private APIBSharedPreferences	mPreferenceInstance								= null;
	private SharedAppUtils	mAppUtilsInstance								= null;
	private APIBToast				mToastInstance									= null;

	/**
	 * Transaction values from the "fromMostRecent" extra, filled in initializeVariables. Indices 0
	 * to 4 feed the detail rows, 5 to 7 the void or refund call, 8 the record id, 9 the stored
	 * email, and 10 and 11 the receipt request.
	 */
	ArrayList<String>			al												= null;
	/**
	 * Name and email typed into inputEmailDialog; a non-empty customerName makes mResponseHandler
	 * use them in place of the stored values.
	 */
	private String				customerName									= "";
	private String				customerEmail									= "";
	/**
	 * Five value rows, indexed the same way as the labels in addViewsToParentLayout.
	 */
	private TextView[]			mAllTextViews									= null;
	@SuppressWarnings ("unused")
	private ImageView			mSignatureIv       										= null;

	/**
	 * Overlay views created once, lazily, by setProcessingViews and then reused by changing their
	 * visibility and image.
	 */
	private View				mBlurView										= null;
	/**
	 * Its tag, "approved" or "declined", is what the OK button and the message dialog read to pick
	 * their next step.
	 */
	private RelativeLayout		mMiddleImage									= null;
	private ProgressBar			mProgressbar									= null;
	private ImageView			mOkBigIv										= null;
	
	/**
	 * Failure text built by the worker threads from the response lists and saved to preferences
	 * when handler shows the declined state.
	 */
	private String				mFailedMsg										= "";
	/**
	 * Set only on a successful void response; used as the auth code of a "Void" receipt.
	 */
	private String				mVoidAuthCode									= "";
	private String				mVoidPNRef										= "";
	/**
	 * A non-empty value means the refund succeeded, and every receipt branch then sends a "Refund"
	 * receipt in place of a "Void" one.
	 */
	private String				mRefundAuthCode									= "";
	private String				mRefundPNRef									= "";
	/**
	 * Copy of al index 8 that is passed to Integer.parseInt for the receipt tasks, so it must hold
	 * a decimal integer.
	 */
	private String				mWhichPosition									= "";

	/**
	 * 1 for portrait and 2 for landscape; it stays 0 until initialTasks or onConfigurationChanged
	 * sets it.
	 */
	private int					mWhichMode										= 0;

	
	/**
	 * Entry point: all setup and the network request start from here, but only when the access
	 * extra is present and matches.
	 */
	@Override
  	public void onCreate(Bundle savedInstanceState) 
  	{
  		super.onCreate(savedInstanceState);
  		
  		// Must run before setContentView, which happens later inside initialTasks, because window
  		// features cannot be requested after content is set.
  		requestWindowFeature(Window.FEATURE_NO_TITLE);
  		
  		//Only continues when the activity was started with the expected access key.
		if (getIntent().getStringExtra(" ") != null)
		{
			// The match ignores case, so the same value in any mix of letters is accepted.
			if(getIntent().getStringExtra(" ").equalsIgnoreCase("bancard@apia@na"))
			{
				initialTasks();
				// This has to follow initialTasks, since al is first filled there. It still runs
				// before any worker result, because handler messages are handled on the main
				// thread only after onCreate returns.
				mWhichPosition = al.get(8);
			}
			else
				finish();
		}
		else
			finish();	
  	}
	
	
	/**
	 * {@code OnClickListener} for the sub title layout; it currently performs no action.
	 */
	OnClickListener clickListener									= new OnClickListener() 
																	{	
																		@Override
																		public void onClick(View v) {
																			// With only a default case, every view id is
																			// ignored, including the back icon this listener is
																			// attached to.
																			switch (v.getId()) {

																			default:
																				break;
																			}
																		}
																	};
	
																	
	/**
	 * This method is used to change view orientation on configuration change and recalls necessary methods.
	 */																					
	@SuppressWarnings ("boxing")
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		// Calling the superclass first is required by the Activity contract.
		super.onConfigurationChanged(newConfig);
		
		// Orientations other than portrait or landscape leave mWhichMode and the overlay layout as
		// they were.
		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
       	{
       		mWhichMode = 1;
       		// Only the title bar and the centre overlay are laid out again; the detail rows and
       		// the background keep the sizes chosen at creation.
       		viewsToChangeForOrientation();  		
       	}
       	else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
       	{
       		mWhichMode = 2;
       		viewsToChangeForOrientation();  		
       	}
	}
	

	
	/**
	 * This method is used to perform some initial tasks like setting screen orientation by getting it's value from 
	 * "Customize" class, calling necessary methods etc on the first time of activity creation.
	 */
	private void initialTasks()
	{
		//Creating instances of necessary classes
		initializeInstances();
		
		// Getting current orientation and setting it for current activity
		if (mCustomizeInstance.getScreenOrientation() == 1)
		{
			// A customize value of 1 locks portrait, and 2 or 0 lock landscape; any other value
			// leaves the requested orientation as it is.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
		}
		else if((mCustomizeInstance.getScreenOrientation() == 2) || (mCustomizeInstance.getScreenOrientation() == 0))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		// The mode follows the configuration as it stands now, not the orientation just requested.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			mWhichMode = 1;
			APIBLogs.i("ActivityRecentVoidRefund", "whichMode = "+mWhichMode);

		}
		else
		{
			mWhichMode = 2;
			APIBLogs.i("ActivityRecentVoidRefund", "whichMode = "+mWhichMode);
		}
		
		// The order matters here. Views must exist before they are added, the overlay is added
		// after the detail views so that it covers them, and the reorientation step then moves the
		// title bar and centre image to the top.
		initializeVariables();
		addViewsToParentLayout();
		setProcessingViews("processing.png", true, false);

		//Setting orientation change changes
		viewsToChangeForOrientation();

		// Child order after this point: sub-title, scroll view, blur layer, OK button, title bar,
		// centre image. This means the title bar and centre image are drawn above the blur.
		setContentView(mParentLayoutRl);
		
		// With no network, no request is started and the message dialog's OK finishes with
		// "declined", because the centre image has no "approved" tag yet.
		if (mAppUtilsInstance.checkNetworkStatus(this)) 
		{
			// An actionIv of 2 voids and 3 refunds the editedAmount. A value of 4, or a missing
			// extra (read as 0), starts nothing and leaves the processing overlay showing.
			if(getIntent().getIntExtra("actionIv", 0)== 2)
			{
				//void
				voidTransaction();
			}
			else if(getIntent().getIntExtra("actionIv", 0)== 3)
			{
				// The refund amount comes from the editedAmount extra, the same value shown in the
				// amount row.
				refundTransaction(getIntent().getStringExtra("editedAmount"));
				//refund                                                       
			}
			else if(getIntent().getIntExtra("actionIv", 0)== 4)
			{
			}
		}
		else
		{
			showAlertDialog("No Network Available.");
		}
	}

		
	
	/**
	 * This method initializes instances of needed classes.
	 */
	private void initializeInstances()
	{
		// Each helper comes from its getInstance method and is held in a field for the life of the
		// activity.
		mViewsUtilInstance = 	SharedViewsUtils.getInstance(this);
		mCustomizeInstance = 		CustomizeSDKAdvanced.getInstance(this);
		mAppUtilsInstance = 		SharedAppUtils.getInstance();
		mPreferenceInstance = 	APIBSharedPreferences.getInstance(this);
		mToastInstance =			APIBToast.getInstance();
	}

	/**
	 * This method initializes Views and variables associated with them.
	 */
	private void initializeVariables()
	{
		mParentLayoutRl = 		new RelativeLayout(this);
		mMiddleImage =			new RelativeLayout(this);		
		
		// Several later steps index into this list directly, so the launching intent must supply
		// at least twelve entries.
		al=getIntent().getStringArrayListExtra("fromMostRecent");
		
		ViewGroup.LayoutParams 	mLayoutParams =			null;
		// The rows get consecutive ids 42 to 46; none of them is looked up by id in this class.
		int 					tempId =				42;
		mAllTextViews=new TextView[5];
		
		
		for(int i=0;i<5;i++)
		{
			// The amount row gets different params, with a larger top margin, than the other four
			// rows.
			if(i==2)
			{
				// Margins passed to setMargins are raw pixels, not density-scaled units.
				mLayoutParams =		new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				((MarginLayoutParams) mLayoutParams).setMargins(8, 23, 0, 0);
				
			}
			else
			{
				mLayoutParams =		new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				((MarginLayoutParams) mLayoutParams).setMargins(8, 2, 0, 0);
			}
			mAllTextViews[i] = new TextView(this);
			mAllTextViews[i].setId(tempId);
			mAllTextViews[i].setTypeface(Typeface.DEFAULT_BOLD);
			if(i==2)
			{
				// The amount row shows the edited amount, not al index 2. An editedAmount of
				// "12.50" gives the text "  $12.50".
				mAllTextViews[i].setText("  $"+getIntent().getStringExtra("editedAmount"));
			}
			else
				mAllTextViews[i].setText(al.get(i));
			mAllTextViews[i].setTextSize(17);
			mAllTextViews[i].setTextColor(Color.BLACK);
			mAllTextViews[i].setLayoutParams(mLayoutParams);
			tempId++;
		}

		mSignatureIv =				new ImageView(this);
		// The signature view receives an id but is never added to any layout.
		mSignatureIv.setId(APIBR.id.detail_screen_signature_iv);

		
		// This title bar is attached in addViewsToParentLayout and replaced in
		// viewsToChangeForOrientation.
		mTitleBarV = mViewsUtilInstance.getTitleBar(mWhichMode);
		
		
	}
	


	/**
	 * This method adds Views to Parent RelativeLayout.
	 */
	private void addViewsToParentLayout()
	{
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		mParentLayoutRl.setLayoutParams(mLayoutParams);
		// A background drawable is used only when colour mode is off and a portrait drawable
		// exists; landscape mode then takes the landscape drawable. Every other case sets the
		// background colour.
		if ((!mCustomizeInstance.getBackgroundColorEnabled()) && (mCustomizeInstance.getPortraitBackgroundDrawable() != null))
		{
			if (mWhichMode == 1)
			{
				mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance.getPortraitBackgroundDrawable());
			}
			else
			{
				mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance.getLandscapeBackgroundDrawable());
			}
		}
		else if (mCustomizeInstance.getBackgroundColorEnabled())                       
		{
			mParentLayoutRl.setBackgroundColor(mCustomizeInstance.getBackgroundColor());
		}
		else
		{
			mParentLayoutRl.setBackgroundColor(mCustomizeInstance.getBackgroundColor());
		}
		
		mLayoutParams			= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(Color.WHITE);
		ll.setLayoutParams(mLayoutParams);
		// Label order must match the mAllTextViews indices, so each label sits directly above its
		// value, followed by a divider line.
		String []strArray={"CUSTOMER NAME","TRANSACTION TYPE","TOTAL AMOUNT","DATE AND TIME","CARD NUMBER"};
		for(int i=0;i<5;i++)
		{
			ll.addView(getTextView(strArray[i]));
			ll.addView(mAllTextViews[i]);
			ll.addView(getViewsForLines());
			
		}
		
		
		ScrollView sl = new ScrollView(this);
		// A fading edge length of 0 removes the fade at the scroll edges.
		sl.setFadingEdgeLength(0);
		sl.setId(APIBR.id.detail_screen_scroll_view);
		
		sl.addView(ll);
		// The scroll view is full width in portrait and a fixed 320 pixels wide in landscape.
		if (mWhichMode == 1)
			mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		else 
			mLayoutParams = new RelativeLayout.LayoutParams(320, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// This places the scroll view below whichever sibling carries the sub-title id.
		mLayoutParams.addRule(RelativeLayout.BELOW, APIBR.id.history_sub_title_rl);
		sl.setLayoutParams(mLayoutParams);
		
		
		RelativeLayout rl = mViewsUtilInstance.getHistorySubTitleLayout("DETAIL", 0);
		// The back icon gets clickListener, which takes no action.
		rl.findViewById(APIBR.id.history_sub_title_back_iv).setOnClickListener(clickListener);
			
		mParentLayoutRl.addView(mTitleBarV);
		mParentLayoutRl.addView(rl);
		mParentLayoutRl.addView(sl);
	}

	
	
	/**
	 * Builds a small grey label with an 8-pixel left margin for one field name in the detail list.
	 */
	@SuppressWarnings ("boxing")
	private TextView getTextView(String text)
	{
		LinearLayout.LayoutParams mLayoutParams		= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParams.setMargins(8, 5, 0, 0);
		TextView mTempTv 							= new TextView(this);

		
		mTempTv.setText(text);
		mTempTv.setTextSize(13);
		// The colour is given as a packed ARGB int, not as a resource.
		mTempTv.setTextColor(-8354940);
		mTempTv.setLayoutParams(mLayoutParams);
		
		return mTempTv;
	}
	


	/**
	 * This method returns a View for applying line(s).
	 * 
	 * @return	View	:	Returns View for applying line(s).
	 */
	private View getViewsForLines()
	{
		// The divider is one pixel high and spans the parent's width. The RelativeLayout rule has
		// no effect once the view is placed in the vertical LinearLayout.
		RelativeLayout.LayoutParams rllp 			= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 1);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		View tempView=new View(this);
		tempView.setBackgroundColor(0x44999999);
		tempView.setLayoutParams(rllp);
		
		return tempView;
	}
	
						

	/**
	 * This method is used to set Views' and different orientation/mode related details for current orientation.
	 */
	private void viewsToChangeForOrientation()
	{
		// The centre overlay is a fixed 256 by 256 pixel box. It is centred on both axes in
		// portrait, and centred horizontally at the top with a 2-pixel upward shift in landscape.
		RelativeLayout.LayoutParams mLayoutParams			= new RelativeLayout.LayoutParams(256, 256);

		
		if(mWhichMode == 1)
		{
			mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		}
		else
		{
			mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mLayoutParams.topMargin = -2;
		}

		mMiddleImage.setLayoutParams(mLayoutParams);
		
		mTitleBarV = mViewsUtilInstance.getTitleBar(mWhichMode);
		// Removing before adding avoids addView failing when the same view is already attached.
		// Adding again also places the view last, so it draws above the blur layer and the OK
		// button.
		mParentLayoutRl.removeView(mTitleBarV);
		mParentLayoutRl.removeView(mMiddleImage);

		mParentLayoutRl.addView(mTitleBarV);
		mParentLayoutRl.addView(mMiddleImage);
	}
	
	
	/**
	 * This method is used to set different basic views which are common for different processes. Those are -
	 * Blur layer, center image(Processing, approved, declined etc), progress bar and Ok button.
	 * @param middleImageName {@code String} Name of image which will appear in center of screen.
	 * @param isProgressBarVisible {@code boolean} Whether progress bar will be visible or not.
	 * @param setOkButtonVisibility {@code boolean} Whether Ok button will be visible or not. Main use will be for Approved or Declined transactions.
	 */
	private void setProcessingViews(String middleImageName, boolean isProgressBarVisible, boolean setOkButtonVisibility)
	{
		//Blur layer
		if (mBlurView == null)
		{
			// The blur view fills the parent and dims everything added before it.
			RelativeLayout.LayoutParams mLayoutParams	= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
			mBlurView = new View(this);
			mBlurView.setBackgroundColor(0x60000000);
			mBlurView.setLayoutParams(mLayoutParams);
			mParentLayoutRl.addView(mBlurView);
		}
		
		//Progress bar
		if (mProgressbar == null)
		{
			RelativeLayout.LayoutParams mLayoutParams	= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// The progress bar sits inside mMiddleImage, 28 pixels from its top, so it moves
			// whenever the centre image is laid out again.
			mLayoutParams.topMargin = 28;
			mProgressbar = new ProgressBar(this, null, android.R.attr.progressBarStyleSmallTitle);
			mProgressbar.setLayoutParams(mLayoutParams);
			mMiddleImage.addView(mProgressbar);
		}
		
		//Ok button
		if (mOkBigIv == null)
		{
			// The OK button is a fixed 312 by 56 pixels, anchored to the bottom centre of the root
			// layout.
			RelativeLayout.LayoutParams mLayoutParams			= new RelativeLayout.LayoutParams(312, 56);
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mOkBigIv = new ImageView(this);
			mOkBigIv.setMaxWidth(312);
			mOkBigIv.setMaxHeight(56);
			mOkBigIv.setBackgroundDrawable(mCustomizeInstance.getOkButtonDrawable());
			mOkBigIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Adding an empty string turns a null tag into "null", so an overlay that was
					// never marked approved falls through to the declined branch.
					if((mMiddleImage.getTag()+"").equalsIgnoreCase("approved"))
					{
						if(mCustomizeInstance.getEmailReceiptEnable())
						{
						// ask whether a receipt should be sent
							setProcessingViews("", false, false);
							// The OK button and progress bar are hidden before the receipt prompt.
							// The tag stays "approved", because an empty image name does not
							// change it.
							showAlertDialog();
						}
						else
						{
							if(mRefundAuthCode.length()>0){
								// The receipt request is sent without a handler, so its result is
								// not observed before finish.
								EmailReceiptRequest task=new EmailReceiptRequest(ActivityTransactionDetailPage.this, Integer.parseInt(mWhichPosition),al.get(4),al.get(10),al.get(11),mRefundAuthCode,getIntent().getStringExtra("editedAmount"),"Refund",al.get(0));
								task.execute();
							}
							else{
								EmailReceiptRequest task=new EmailReceiptRequest(ActivityTransactionDetailPage.this, Integer.parseInt(mWhichPosition),al.get(4),al.get(10),al.get(11),mVoidAuthCode,getIntent().getStringExtra("editedAmount"),"Void",al.get(0));
								task.execute();
							}
							Intent i = new Intent();
							i.setAction("approvedVoidOrRefund");
							// A result code of -1 equals Activity.RESULT_OK; the action string
							// tells the caller whether the transaction was approved or declined.
							setResult(-1, i);
							finish();
						}
					}
					else
					{
						Intent i = new Intent();
						i.setAction("declined");
						setResult(-1, i);
						finish();
					}
				}
			});
			mOkBigIv.setLayoutParams(mLayoutParams);
			mParentLayoutRl.addView(mOkBigIv);									
		}
		
		// Visibility uses INVISIBLE, not GONE, so hidden views keep their place in the layout.
		if (isProgressBarVisible)
			mProgressbar.setVisibility(View.VISIBLE);
		else
			mProgressbar.setVisibility(View.INVISIBLE);
		
		if (setOkButtonVisibility)
			mOkBigIv.setVisibility(View.VISIBLE);
		else
			mOkBigIv.setVisibility(View.INVISIBLE);
		
		// Image names are compared ignoring case. Only "declined.png" and "approved.png" set a
		// tag; any other name shows the processing image and keeps the earlier tag.
		if (middleImageName.equalsIgnoreCase("declined.png"))
		{
			mMiddleImage.setTag("declined");												
			mMiddleImage.setBackgroundDrawable(mCustomizeInstance.getDeclinedDrawable());
		}
		else if (middleImageName.equalsIgnoreCase("approved.png"))
		{
			mMiddleImage.setTag("approved");
			mMiddleImage.setBackgroundDrawable(mCustomizeInstance.getApprovedDrawable());
		}
		else
		{
			//middleImage has to be processing or else
			mMiddleImage.setBackgroundDrawable(mCustomizeInstance.getProcessingDrawable());
		}
	}
	

	/**
	 * This method is used to ask user about entering  Name and Email address.
	 * It uses a Dialog box with two EditText fields for two fields.
	 * 
	 * @param rcpt_name 	(String) 	: 	This is variable that gets user name for his/her Email address.
	 * @param rcpt_email 	(String) 	:	This is variable that gets user Email address for getting his/her transaction receipt after performing current transaction successfully.
	 */
	private void inputEmailDialog(final String rcpt_name, final String rcpt_email)
	{
		// Offers name and email fields prefilled with the given values and validates them on "OK";
		// invalid input reopens the same dialog with what was typed.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Please Enter Email Address");

		// Set Layout for EditText
		final EditText inputName = new EditText(this);
		inputName.setHint("Name");
		inputName.setText(rcpt_name);
		final EditText inputEmail = new EditText(this);
		inputEmail.setHint("Email address");
		inputEmail.setText(rcpt_email);

		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.removeView(inputName);
		ll.removeView(inputEmail);
		
		
		ll.addView(inputName);
		ll.addView(inputEmail);

		alert.setView(ll);

		
		
		// click listeners for Email Dialog Box
		alert.setNegativeButton("OK", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputName.getWindowToken(), 0);
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputEmail.getWindowToken(), 0);
				// A name made only of spaces counts as empty.
				if(inputName.getText().toString().trim().length()==0)
				{
					mToastInstance.makeText(ActivityTransactionDetailPage.this, "Enter proper name");
					inputEmailDialog(inputName.getText().toString(),inputEmail.getText().toString());
				}
				else if ((inputEmail.getText().toString().length() > 5) && (inputEmail.getText().toString()).contains("@") && (inputEmail.getText().toString()).contains(".") && (!((inputEmail.getText().toString()).trim().contains(" "))))
				{
					customerName=inputName.getText().toString().trim();
					customerEmail=inputEmail.getText().toString().trim();
					if (mAppUtilsInstance.checkNetworkStatus(ActivityTransactionDetailPage.this)) 
					{
						// Mode 2 makes the receipt request carry the typed customerName;
						// customerEmail is used later by mResponseHandler.
						emailRequestAndSend(2);
					}
					else
					{
						showAlertDialog("No Network Available.");
					}
				}
				else
				{
					mToastInstance.makeText(ActivityTransactionDetailPage.this, "Enter valid Email id");
					inputEmailDialog(inputName.getText().toString(),inputEmail.getText().toString());
				}
			}
		});
		
		// "No Thanks" still sends the receipt request without a handler, then finishes with the
		// approved action.
		alert.setPositiveButton("No Thanks", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputName.getWindowToken(), 0);
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputEmail.getWindowToken(), 0);
				
				if(mRefundAuthCode.length()>0){
					EmailReceiptRequest task=new EmailReceiptRequest(ActivityTransactionDetailPage.this, Integer.parseInt(mWhichPosition),al.get(4),al.get(10),al.get(11),mRefundAuthCode,getIntent().getStringExtra("editedAmount"),"Refund",al.get(0));
					task.execute();
				}
				else{
					EmailReceiptRequest task=new EmailReceiptRequest(ActivityTransactionDetailPage.this, Integer.parseInt(mWhichPosition),al.get(4),al.get(10),al.get(11),mVoidAuthCode,getIntent().getStringExtra("editedAmount"),"Void",al.get(0));
					task.execute();
				}
				
				Intent i = new Intent();
				i.setAction("approvedVoidOrRefund");
				setResult(-1, i);
				finish();
				
				

			}
		});                         
		
		// Dismissing the dialog by cancel behaves exactly like "No Thanks".
		alert.setOnCancelListener(new OnCancelListener() 
		{
			@Override                         
			public void onCancel(DialogInterface dialog) 
			{
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputName.getWindowToken(), 0);
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputEmail.getWindowToken(), 0);
				
				if(mRefundAuthCode.length()>0){
					EmailReceiptRequest task=new EmailReceiptRequest(ActivityTransactionDetailPage.this, Integer.parseInt(mWhichPosition),al.get(4),al.get(10),al.get(11),mRefundAuthCode,getIntent().getStringExtra("editedAmount"),"Refund",al.get(0));
					task.execute();
				}
				else{
					EmailReceiptRequest task=new EmailReceiptRequest(ActivityTransactionDetailPage.this, Integer.parseInt(mWhichPosition),al.get(4),al.get(10),al.get(11),mVoidAuthCode,getIntent().getStringExtra("editedAmount"),"Void",al.get(0));
					task.execute();
				}
			
				Intent intent = new Intent();
				intent.setAction("approvedVoidOrRefund");
				setResult(-1, intent);
				finish();

			}
		});
		alert.show();
	}
	
	
	/**
	 * This method shows a {@code AlertDialog} for asking user whether a receipt will be sent or not.
	 */
	public void showAlertDialog()
	{
		(new AlertDialog.Builder(this))
		.setIcon(mAppUtilsInstance.getDrawable(this, "ps_icon.png"))
		.setTitle(mCustomizeInstance.getApplicationName())
		.setMessage("Do you need a receipt for this transaction?")
		.setNegativeButton("Yes", new DialogInterface.OnClickListener()
		{
			// The dialog is not cancelable, so the user must choose either Yes or No.
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
					// A stored email at al index 9 is used only when its trimmed length is over 2
					// characters; otherwise the user is asked to type one.
					if(al.get(9).trim().length()>2)
					{
						if (mAppUtilsInstance.checkNetworkStatus(ActivityTransactionDetailPage.this)) 
						{
							emailRequestAndSend(1);	
						}
						else
						{
							showAlertDialog("No Network Available.");
						}
					}
					else
					{
						inputEmailDialog("","");
					}
				}
		})
		.setPositiveButton("No", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog,int whichButton)
			{
				// The choice between Refund and Void follows mRefundAuthCode, the same rule used
				// by every receipt branch.
				if(mRefundAuthCode.length()>0){
					EmailReceiptRequest task=new EmailReceiptRequest(ActivityTransactionDetailPage.this, Integer.parseInt(mWhichPosition),al.get(4),al.get(10),al.get(11),mRefundAuthCode,getIntent().getStringExtra("editedAmount"),"Refund",al.get(0));
					task.execute();
				}
				else{
					EmailReceiptRequest task=new EmailReceiptRequest(ActivityTransactionDetailPage.this, Integer.parseInt(mWhichPosition),al.get(4),al.get(10),al.get(11),mVoidAuthCode,getIntent().getStringExtra("editedAmount"),"Void",al.get(0));
					task.execute();
				}
				
				Intent i = new Intent();
				i.setAction("approvedVoidOrRefund");
				setResult(-1, i);
				finish();
				
			}
		})
		.setCancelable(false)
		.create()
		.show();
	}
	
	
	/**
	 * This method shows a {@code AlertDialog} for showing messages received as parameter of this method.
	 * 
	 * @param mAlertDialogMessage {@code String} This variable will get a string as input which will be shown as {@code AlertDialog}'s message.
	 */
	public void showAlertDialog(String mAlertDialogMessage)
	{
		// Inside this method, al is this local builder and hides the transaction list field of the
		// same name.
		AlertDialog.Builder al = new AlertDialog.Builder(this);
		al.setIcon(mAppUtilsInstance.getDrawable(this, "ps_icon.png"));
		al.setTitle(mCustomizeInstance.getApplicationName());
		al.setMessage(mAlertDialogMessage);
		al.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Before any transaction ran (no network at start) the screen ends declined.
				if((mMiddleImage.getTag()+"").equalsIgnoreCase("approved"))
					showAlertDialog();
				else {
					// This stores the dialog text as the decline reason, replacing whatever the
					// failure handler had saved.
					mPreferenceInstance.savePreference("declinedReasonForRecentOrVoid", mAlertDialogMessage);
					Intent i = new Intent();
					i.setAction("declined");
					setResult(-1, i);
					finish();
				}
			}
		});
		al.create();
		al.show();
	}
	
	
	/**
	 * This method shows a progress dialog and sends the receipt request for the current transaction.
	 * 
	 * @param position {@code int} 1 to use the transaction's stored customer name, otherwise the name entered in the email dialog.
	 */
	private void emailRequestAndSend(int position) 
	{
		// The dialog cannot be cancelled and stays up until mResponseHandler dismisses it.
		mProgress 			= 			ProgressDialog.show(this, mCustomizeInstance.getApplicationName(), "Please wait...", true);
		mProgress.setCancelable(false);
		mProgress.show();
		// Mode 1 sends the receipt with the name at al index 0, while any other mode uses the name
		// typed in the email dialog.
		if(position==1){
			if(mRefundAuthCode.length()>0){
				EmailReceiptRequest task=new EmailReceiptRequest(ActivityTransactionDetailPage.this, Integer.parseInt(mWhichPosition),al.get(4),al.get(10),al.get(11),mRefundAuthCode,getIntent().getStringExtra("editedAmount"),"Refund",al.get(0));
				// Attaching mResponseHandler is what lets the later email step and the progress
				// dismissal happen.
				task.setHandler(mResponseHandler);
				task.execute();

			}
			else{
				EmailReceiptRequest task=new EmailReceiptRequest(ActivityTransactionDetailPage.this, Integer.parseInt(mWhichPosition),al.get(4),al.get(10),al.get(11),mVoidAuthCode,getIntent().getStringExtra("editedAmount"),"Void",al.get(0));
				task.setHandler(mResponseHandler);
				task.execute();

			}
		}
		else
		{
			
			if(mRefundAuthCode.length()>0){
				EmailReceiptRequest task=new EmailReceiptRequest(ActivityTransactionDetailPage.this, Integer.parseInt(mWhichPosition),al.get(4),al.get(10),al.get(11),mRefundAuthCode,getIntent().getStringExtra("editedAmount"),"Refund",customerName);
				task.setHandler(mResponseHandler);
				task.execute();
			}
			else{
				EmailReceiptRequest task=new EmailReceiptRequest(ActivityTransactionDetailPage.this, Integer.parseInt(mWhichPosition),al.get(4),al.get(10),al.get(11),mVoidAuthCode,getIntent().getStringExtra("editedAmount"),"Void",customerName);
				task.setHandler(mResponseHandler);
				task.execute();
				
			}
		}
	}
	
	
	/**
	 * Progress dialog shown by emailRequestAndSend and dismissed when a receipt response arrives.
	 */
	private ProgressDialog	mProgress										= null;

	/**
	 * This is a Handler that receives the result of the receipt request, dismisses the progress dialog
	 * and either sends the receipt email or shows an error dialog.
	 */
	private final Handler	mResponseHandler								= new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			// The message text must be a String, because it is cast without a check.
			String resultStr = (String) msg.obj;
			
			if (mProgress != null)
				mProgress.dismiss();
			
			// Only what code 1 is acted on; any other code just dismisses the progress dialog.
			switch (msg.what) 
			{
				case 1:	// Email receipt			
					
					if (resultStr.equalsIgnoreCase("Successful")) 
					{
						// A typed name means the dialog path was taken, so the typed name and
						// email are used; otherwise the stored name at index 0 and email at index
						// 9 are used.
						if(customerName.length()>0){
							EmailUsingReceiptId task=new EmailUsingReceiptId(ActivityTransactionDetailPage.this, Integer.parseInt(mWhichPosition), customerName.trim(),customerEmail.trim(),3);
							task.execute();
						}
						else {
							EmailUsingReceiptId task=new EmailUsingReceiptId(ActivityTransactionDetailPage.this, Integer.parseInt(mWhichPosition), al.get(0).trim(),al.get(9).trim(),3);
							task.execute();

						}
					}
					else if (resultStr.equalsIgnoreCase("Failed"))
					{
						// Because the overlay is still tagged "approved", pressing OK on this
						// message reopens the receipt prompt, so the user can try again.
						showAlertDialog("No Network Available.");
						APIBLogs.i("ActivityTransactionDetailPage", "receipt request failed");
					   
					}
					
					break;
			}
		}
	};
	
   
	
	/**
	 * This {@code Handler} receives the result of the void/refund thread, updates the stored transaction
	 * and shows the approved or declined state.
	 */
	private Handler handler = new Handler() 																																		
	{
		public void handleMessage(Message msg) 
		{
			// Worker results arrive as string tokens in msg.obj; msg.what is not read.
			String message = (String) msg.obj;

			APIBLogs.i("ActivityRecentVoidRefund", "ActivityTransactionDetailPage ----- mFailedMsg="+mFailedMsg+"\nmVoidAuthCode="+mVoidAuthCode+"\nmVoidPNRef"+mVoidPNRef+"\nmRefundAuthCode="+mRefundAuthCode+"\nmRefundPNRef="+mRefundPNRef+"\nmessage"+message);
			
			// Equality here is case-sensitive, unlike the image-name checks in setProcessingViews.
			if(message.equals("RESULT_VOID"))																												//if SUCCESS
			{
				setProcessingViews("approved.png", false, true);
				
				// Passing null as the amount leaves the amount unchanged for a void. The returned
				// record id replaces al index 8 and mWhichPosition, so later receipts point to the
				// updated record.
				String newWhere = DatabaseTransactions.getInstance().changeTransactionType(ActivityTransactionDetailPage.this,"Void" , al.get(8), null, mVoidAuthCode, mVoidPNRef, true);
				al.set(8, newWhere);
				mWhichPosition = al.get(8);
				// These preferences record the last action type and its reference for readers
				// outside this class.
				mPreferenceInstance.savePreference("voidOrRefund", "Void");
				mPreferenceInstance.savePreference("voidOrRefundPnr", mVoidPNRef);
			}
			else if (message.equals("VOID_FAILED") || message.equals("REFUND_FAILED"))																									//if FAILED
			{
				mPreferenceInstance.savePreference("declinedReasonForRecentOrVoid", mFailedMsg);
				setProcessingViews("declined.png", false, true);
			}
			else if(message.equals("RESULT_REFUND"))																												//if SUCCESS
			{
				setProcessingViews("approved.png", false, true);
				
				
				
				
				// For a partial refund, a copy of the original record becomes the refund with the
				// edited amount, and the original keeps the remaining amount. al index 8 then
				// points to the copy.
				if(getIntent().getStringExtra("partialRefund")!= null){
					
					
					// The returned int id is turned back into a string with an empty-string
					// concatenation before being used as a record key.
					int where = DatabaseTransactions.getInstance().duplicateATransaction(ActivityTransactionDetailPage.this,al.get(8));
					
					DatabaseTransactions.getInstance().changeTransactionType(ActivityTransactionDetailPage.this, "Refund", where+"", getIntent().getStringExtra("editedAmount"), mRefundAuthCode, mRefundPNRef, false);
					DatabaseTransactions.getInstance().changeTransactionAmount(ActivityTransactionDetailPage.this,al.get(8),getIntent().getStringExtra("remainingAmount"));
					al.set(8, where+"");
					mWhichPosition = al.get(8);
					
				}
				else{
					 // A full refund changes the original record in place and uses the record id
					 // returned by the call.
					 String newWhere = DatabaseTransactions.getInstance().changeTransactionType(ActivityTransactionDetailPage.this, "Refund", al.get(8), getIntent().getStringExtra("editedAmount"), mRefundAuthCode, mRefundPNRef, true);
					 al.set(8, newWhere);
					 mWhichPosition = al.get(8);
				}
				mPreferenceInstance.savePreference("voidOrRefund", "Refund");
				mPreferenceInstance.savePreference("voidOrRefundPnr", mRefundPNRef);
				
				
	              																					
	           
			}
			else if (message.equals("REFUND_FAILED") || message.equals("REQUEST_FAILED"))
			{
				mPreferenceInstance.savePreference("declinedReasonForRecentOrVoid", mFailedMsg);
				setProcessingViews("declined.png", false, true);
			}
		}
	};
	
	
	/** 
	 *  This is a thread which handles all actions to perform SALE void transaction
	 */
	private void voidTransaction() 
	{
		// The network call runs on a background thread, and the outcome reaches the main thread
		// only through handler.
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				ParsedExampleDataSet parsedExampleDataSet 				= 		null;
				TransactionVoidAndRefund 	mVoidAndRefund 						= 		new TransactionVoidAndRefund();	
				try 
				{
					parsedExampleDataSet 									= 		new ParsedExampleDataSet();
					// The card references are taken from al indices 5, 6 and 7 in that order.
					parsedExampleDataSet 									= 		mVoidAndRefund.voidTransaction(al.get(5),al.get(6),al.get(7));
				} 
				catch (IOException e) 
				{
					APIBLogs.e("ActivityRecentVoidRefund", "Error in -VoidTrans-" + e.toString());
				}
				
				if (parsedExampleDataSet != null) 
				{		
					APIBLogs.e("ActivityRecentVoidRefund", "parsedExampleDataSet.getExtractedResultArrayList().get(0).toString()--" + parsedExampleDataSet.getExtractedResultArrayList().get(0).toString());
				
					// A first result entry of "0" means success; any other value is treated as a
					// decline.
					if (parsedExampleDataSet.getExtractedResultArrayList().get(0).toString().equals("0")) 
					{	
						//Response message was Successful
						mVoidAuthCode = parsedExampleDataSet.getExtractedAuthCodeArrayList().get(0).toString();
						mVoidPNRef = parsedExampleDataSet.getExtractedPnrRefArrayList().get(0).toString(); 	
	                                                                                                       	
						Message myMessage = new Message();
						myMessage.obj = "RESULT_VOID";
						handler.sendMessage(myMessage);	
					}
					else
					{
						//Response message was Failed
						if (parsedExampleDataSet.getExtractedMessageArrayList() != null)
						{
							// With a detail message, the text becomes "result message : detail".
							// For example "Declined" and "Invalid card" give "Declined : Invalid
							// card".
							if (parsedExampleDataSet.getExtractedMessageArrayList().size() != 0)
								mFailedMsg = parsedExampleDataSet.getExtractedResMsgArrayList().get(0).toString().trim() + " : " + parsedExampleDataSet.getExtractedMessageArrayList().get(0).toString().trim();
							else
								mFailedMsg = parsedExampleDataSet.getExtractedResMsgArrayList().get(0).toString().trim();
						}
						else
						{
							mFailedMsg = parsedExampleDataSet.getExtractedResMsgArrayList().get(0).toString().trim();
						}
						
						Message myMessage = new Message();
						myMessage.obj = "VOID_FAILED";
						handler.sendMessage(myMessage);
							
					}
					
				} 
				else 
				{
					//Response message was Request Failed
					Message myMessage = new Message();
					myMessage.obj = "REQUEST_FAILED";
					handler.sendMessage(myMessage);
				}
			}
		}).start();
	}
	
	

	/**
	 * This is a thread which handles all actions to perform a refund of a previous transaction
	 */
	private void refundTransaction(final String amount) 
	{
		// Mirrors voidTransaction but calls the return operation with the given amount and posts
		// refund tokens.
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				ParsedExampleDataSet parsedExampleDataSet 		= 		null;
				TransactionVoidAndRefund 	mVoidAndRefund 	    = 		new TransactionVoidAndRefund();	
				        
				try 
				{
					parsedExampleDataSet 					= 		new ParsedExampleDataSet();
					// The amount string is passed exactly as received from the editedAmount extra.
					parsedExampleDataSet 					= 		mVoidAndRefund.returnTransaction(al.get(5),al.get(6),al.get(7),amount);
				} 
				catch (IOException e) 
				{
					APIBLogs.e("ActivityRecentVoidRefund", "Error in RefundTrans--" + e.toString());
				}
				
				if (parsedExampleDataSet != null) 
				{
					APIBLogs.e("ActivityRecentVoidRefund", "parsedExampleDataSet.getExtractedResultArrayList().get(0).toString()--" + parsedExampleDataSet.getExtractedResultArrayList().get(0).toString());

					// As with a void, a first result of "0" is success and any other value is a
					// decline.
					if (parsedExampleDataSet.getExtractedResultArrayList().get(0).toString().equals("0")) 
					{	
						//Response message was Successful
						mRefundAuthCode = parsedExampleDataSet.getExtractedAuthCodeArrayList().get(0).toString();
						mRefundPNRef = parsedExampleDataSet.getExtractedPnrRefArrayList().get(0).toString(); 	
						
						Message myMessage = new Message();
						myMessage.obj = "RESULT_REFUND";
						handler.sendMessage(myMessage);							
					}
					else 
					{
						//Response message was Failed
						if (parsedExampleDataSet.getExtractedMessageArrayList() != null)
						{
							if (parsedExampleDataSet.getExtractedMessageArrayList().size() != 0)
								mFailedMsg = parsedExampleDataSet.getExtractedResMsgArrayList().get(0).toString().trim() + " : " + parsedExampleDataSet.getExtractedMessageArrayList().get(0).toString().trim();
							else
								mFailedMsg = parsedExampleDataSet.getExtractedResMsgArrayList().get(0).toString().trim();
						}
						else
						{
							mFailedMsg = parsedExampleDataSet.getExtractedResMsgArrayList().get(0).toString().trim();
						}
						
						Message myMessage = new Message();
						myMessage.obj = "REFUND_FAILED";
						handler.sendMessage(myMessage);
					}
				} 
				else 
				{
					//Response message was Request Failed
					Message myMessage = new Message();
					myMessage.obj = "REQUEST_FAILED";
					handler.sendMessage(myMessage);
				}
			}
		}).start();
	}                                 


	
	
	/**
	 * This method is called when any invoked {@code Activity} which was called using {@code startActivityForResult} method returns some value(result) or updated 
	 * information. Here it is used to update the amount shown in {@code mAllTextViews[2]}.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{	
			// On a matching request code, the amount row shows the returned intent's action string
			// as is, without the "  $" prefix added at creation.
			if (requestCode == APIBRequestCodes.EDITABLE_AMOUNT_SCREEN)
			{
				mAllTextViews[2].setText(data.getAction());		
			}
		}
	}
	
    
    /**
     * This method manages Back key pressed event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // Returning false without calling the superclass skips Activity's default back handling,
        // so the back key does not close this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        {
        	return false;
        }
        else 
        {
        	return super.onKeyDown(keyCode, event);
        }
    }
	

	/**
	 * This method is called when the activity goes into the background.
	 */
	@Override
	protected void onPause() 
	{
		// No state is saved on pause; the transaction values live only in the launching intent and
		// in fields.
		super.onPause();
	}
	

	/**
	 * This method is called when the activity comes to the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	/**
	 * This method is called when current {@code Activity} is destroyed.
	 */
	@Override
	protected void onDestroy()
	{
		// Worker threads and open dialogs are not stopped here.
		super.onDestroy();
	}
}
