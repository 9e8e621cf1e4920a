/*
 * Shows the full details of one transaction and offers a single action button: email receipt,
 * void, refund or charge. The screen opens only when the intent carries a fixed marker value under
 * the " " extra. Otherwise it finishes at once. initialTasks picks the orientation and the mode
 * from the "fromWhich" extra, builds every view in code from the "fromMostRecent" string list, and
 * sets the content view. Clicks start the amount editor, the void/refund or charge screen, or the
 * email flow. Results from those screens are passed back to the caller with the same action
 * string. A preference flag records whether the email dialog is open, so the dialog and its typed
 * text survive recreation.
 */
package com.jalrorex.sdkadvanced;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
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
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * This class is to show up the details of selected transaction from recent transactions or transaction auth screen
 * 
 * This class will identify right selected element, to perform required task.
 * 
 * When opened from recent transactions or void, the amount is shown in non-editable mode.
 */
public final class ActivityDetail extends Activity{
	
	/**
	 * Root layout built in addViewsToParentLayout and passed to setContentView; it stays null when
	 * the screen finishes early in onCreate.
	 */
	private RelativeLayout mParentLayoutRl = null;
	
	private SharedViewsUtils mViewsUtilInstance = null;
	
	private SharedAppUtils mAppUtilsInstance = null;
	
	private CustomizeSDKAdvanced mCustomizeInstance = null;
	
	private APIBSharedPreferences mPreferenceInstance = null;
	
	private APIBToast mToastInstance = null;
	
	/**
	 * Five value views in display order: customer name, transaction type, total amount, date and
	 * time, card number. Index 2 holds the amount text, which is read and written throughout.
	 */
	private TextView[] mAllTextViews = null;
	
	private ImageView mSignatureIv = null;
	
	/**
	 * Cleared for the "recent" and "void" modes; when false, the amount row shows no EDITABLE
	 * marker or arrow, and tapping it does nothing.
	 */
	private boolean mEditable = true;
	
	/**
	 * Amount text as first shown, before any edit. A void or refund compares the displayed amount
	 * against it to detect a partial refund.
	 */
	private String mActualAmount = "";
	
	/**
	 * Transaction fields from the "fromMostRecent" extra. Indexes 0 to 4 fill the five value
	 * views, 8 is parsed as an int transaction key for database lookups, 9 is the stored email,
	 * and 10 and 11 go to the receipt request.
	 */
	private ArrayList<String> al = null;
	
	private int actionIv = 0; // 1 for email button, 2 for void button, 3 for refund button, 4 for charge button
	
	/**
	 * 1 when the screen was portrait at creation, 2 otherwise; it selects the background drawable,
	 * the scroll width and where the button sits.
	 */
	private int mWhichMode = 0;
	
	/**
	 * Builds the screen only when the " " extra equals the expected marker. mActualAmount is
	 * captured before any saved amount is restored, so after rotation it still holds the original
	 * amount while the view shows the edited one.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	
		if(getIntent().getStringExtra(" ") != null){
			
			if(getIntent().getStringExtra(" ").equalsIgnoreCase("bancard@apia@na")){
				
				initialTasks();
				
				mActualAmount = mAllTextViews[2].getText().toString();
					
				// Restores the amount the user had edited before the activity was recreated.
				if(savedInstanceState != null){
					mAllTextViews[2].setText(savedInstanceState.getString("restoreAmountText"));
				}
					
				// Check if there was any alert dialog open before this screen was recreated and re-open
				// it; a newly opened screen clears a flag left from another one.
				if(savedInstanceState != null && mPreferenceInstance.getPreference("detailScreenAlerts", "false").equalsIgnoreCase("true")){
						inputEmailDialog(mPreferenceInstance.getPreference("detailScreenAlertsText1", ""), mPreferenceInstance.getPreference("detailScreenAlertsText2", ""));
				}else{
					// A fresh launch resets the flag, so a stale "true" from an earlier screen
					// cannot reopen a dialog that was never shown here.
					mPreferenceInstance.savePreference("detailScreenAlerts", "false");
				}
				
			}else{
				finish();
			}
			
		}else{
			finish();
		}
		
	}
	
	
	/**
	 * Ordered setup: instances first, because the orientation check and the view builders read
	 * them. Mode flags come next, because initializeVariables and addViewsToParentLayout read
	 * mEditable, actionIv and mWhichMode.
	 */
	private void initialTasks(){
		
		// initializing instances
		initializeInstances();
		
		// check for orientation constraints
		if(mCustomizeInstance.getScreenOrientation() == 1){
			// Configured value 1 locks portrait, 2 or 0 lock landscape, and any other value leaves
			// rotation free.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else if(mCustomizeInstance.getScreenOrientation() == 2 || mCustomizeInstance.getScreenOrientation() == 0){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		// checking the current orientation
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			// Read after the lock request, so it records the orientation in effect when the views
			// are built.
			mWhichMode = 1;
			APIBLogs.i("ActivityDetail","whichMode = "+ mWhichMode);
		}else{
			mWhichMode = 2;
			APIBLogs.i("ActivityDetail","whichMode = "+ mWhichMode);
		}
		
		// Maps the source screen to a mode: "recent" gives email (1), "void" gives void (2),
		// "refund" gives refund (3), "auth" gives charge (4). Only recent and void make the amount
		// read-only; an unknown or missing value leaves actionIv at 0.
		String fromWhich = getIntent().getStringExtra("fromWhich");
		
		if(fromWhich != null){
			
			if(fromWhich.equalsIgnoreCase("recent")){
				mEditable = false;
				actionIv = 1;
			}else if(fromWhich.equalsIgnoreCase("void")){
				mEditable = false;
				actionIv = 2;
			}else if(fromWhich.equalsIgnoreCase("refund")){
				actionIv = 3;
			}else if(fromWhich.equalsIgnoreCase("auth")){
				actionIv = 4;
			}
		}
		
		initializeVariables();
		
		addViewsToParentLayout();
		
		// Everything is built in code, so this content view is the whole screen.
		setContentView(mParentLayoutRl);
		
	}
	

	// Initializing all the required instances
	private void initializeInstances(){
		
		mViewsUtilInstance = SharedViewsUtils.getInstance(this);
		
		mAppUtilsInstance = SharedAppUtils.getInstance();
		
		mCustomizeInstance = CustomizeSDKAdvanced.getInstance(this);
		
		mPreferenceInstance = APIBSharedPreferences.getInstance(this);
		
		mToastInstance = APIBToast.getInstance();
		
	}
	
	
	// Initializing all the required variables
	private void initializeVariables(){
		
		// Initializing parent relative layout, added all other views to this layout.
		mParentLayoutRl = new RelativeLayout(this);
		
		// The list must hold at least five entries here, and the email and void/refund/charge
		// paths read more indexes later.
		al = getIntent().getStringArrayListExtra("fromMostRecent");
		
		ViewGroup.LayoutParams mLayoutParams = null;
		
		// Each value view gets the next integer ID in turn, starting from the customer name ID.
		int tempId = APIBR.id.detail_screen_customer_name_tv;
		
		mAllTextViews = new TextView[5];
		
		for(int i=0;i<5;i++){
			
			// The amount view sits inside a RelativeLayout row, so it needs RelativeLayout params
			// with a larger top margin; the other four go straight into the vertical LinearLayout.
			if(i == 2){
				
				mLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				((MarginLayoutParams)mLayoutParams).setMargins(8, 23, 0, 0);
				
			}else{
				
				mLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				((MarginLayoutParams)mLayoutParams).setMargins(8, 2, 0, 0);
				
			}
			
			mAllTextViews[i] = new TextView(this);
			
			mAllTextViews[i].setId(tempId);
			
			mAllTextViews[i].setTypeface(Typeface.DEFAULT_BOLD);
			
			if(i == 0){
			
				// cleaning the name by removing "^" and "/" and arranging name at proper place .e.g. JOHN SMITH
				String customer_name = al.get(i);
				
				if(customer_name != null){
					
					// Keeps only the text before the first '^', then swaps a "LAST/FIRST" pair.
					// For example, "SMITH/JOHN^x" becomes "SMITH/JOHN", splits into
					// ["SMITH","JOHN"], and ends as "JOHN SMITH".
					if(customer_name.indexOf('^') != -1){
						customer_name = customer_name.substring(0, customer_name.indexOf('^'));
					}
					
					String[] ss = customer_name.trim().split("/");
					if(ss.length > 1){
						customer_name = ss[1]+" "+ss[0];
					}
					// Turns any slash left over from a name with three or more parts into a space
					// and strips stray carets.
					customer_name = customer_name.replace("/", " ").replace("^", "").trim();
				}else{
					// A null name shows as a blank rather than leaving the view empty.
					customer_name = " ";
				}
				
				mAllTextViews[i].setText(customer_name);
				
			}else{
				
				mAllTextViews[i].setText(al.get(i));
				
			}
			
			mAllTextViews[i].setTextSize(17f);
			
			mAllTextViews[i].setTextColor(Color.BLACK);
			
			mAllTextViews[i].setLayoutParams(mLayoutParams);
			
			tempId++;
			
		}
		
		mSignatureIv = new ImageView(this);
		
		mSignatureIv.setId(APIBR.id.detail_screen_signature_iv);
		
		// converting the byte array to bitmap and setting to image view.
		if(getIntent().getByteArrayExtra("signature") != null){
			// The signature is sent as encoded image bytes and decoded straight into a bitmap;
			// with no signature extra, the image view stays empty.
			mSignatureIv.setImageBitmap(BitmapFactory.decodeByteArray(getIntent().getByteArrayExtra("signature"), 0, getIntent().getByteArrayExtra("signature").length));
		}
		
	}
	
	
	// Properly arranging and adding all the required views to the parent layout 
	private void addViewsToParentLayout(){
		
		// setting parent layout parameters
		LayoutParams mLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		mParentLayoutRl.setLayoutParams(mLayoutParams);
				
		// A background drawable is used only when color is disabled and a portrait drawable
		// exists. Mode 1 takes the portrait drawable and mode 2 the landscape one; every other
		// case uses the configured color.
		if(!mCustomizeInstance.getBackgroundColorEnabled() && mCustomizeInstance.getPortraitBackgroundDrawable() != null){
        	if(mWhichMode == 1)
        		mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance.getPortraitBackgroundDrawable());
        	else
        		mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance.getLandscapeBackgroundDrawable());
        }else if(mCustomizeInstance.getBackgroundColorEnabled()){
        	mParentLayoutRl.setBackgroundColor(mCustomizeInstance.getBackgroundColor());
        }else{
        	mParentLayoutRl.setBackgroundColor(mCustomizeInstance.getBackgroundColor());
        }
		
		
		
		// to add all the textviews, tempview etc.
		
		mLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		LinearLayout ll = new LinearLayout(this);
		
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(Color.WHITE);
		ll.setLayoutParams(mLayoutParams);
		
		// adding static and dynamic text views to the linear layout.
		String[] strArray = {"CUSTOMER NAME","TRANSACTION TYPE","TOTAL AMOUNT","DATE AND TIME","CARD NUMBER"};
		
		// Each row is a caption, its value and a one-pixel divider. Index 2 is instead built as a
		// tappable RelativeLayout by addRelativeLayout.
		for(int i=0;i<5;i++){
			
			if(i == 2){
				addRelativeLayout(ll);
			}else{
				ll.addView(getTextView(strArray[i]));
				ll.addView(mAllTextViews[i]);
				ll.addView(getViewsForLines());
			}
		}


		ll.addView(getTextView("SIGNATURE"));
		
		// The signature area is a fixed 50 units high, filling the width.
		mLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, 50);
		
		mSignatureIv.setPadding(10, 5, 10, 10);
		
		mSignatureIv.setLayoutParams(mLayoutParams);
		
		ll.addView(mSignatureIv);
				
		// setting all the elements as per the orientation
		
		if(mWhichMode == 1)
			mLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		else
			mLayoutParams = new LayoutParams(320, LayoutParams.WRAP_CONTENT);
		
		// The scroll area sits below the sub-title bar. In landscape it is 320 wide, leaving room
		// to its right for the action button.
		mLayoutParams.addRule(RelativeLayout.BELOW, APIBR.id.history_sub_title_rl);
		
		ScrollView sl = new ScrollView(this);
		
		sl.setFadingEdgeLength(0);
		
		sl.setId(APIBR.id.detail_screen_scroll_view);
		
		sl.addView(ll);
		
		sl.setLayoutParams(mLayoutParams);
		
		// adding required buttons
		
		mLayoutParams = new LayoutParams(311, 59);
		
		// Portrait puts the 311x59 button at the bottom center. Landscape puts it right of the
		// scroll view, centered vertically.
		if(mWhichMode == 1){
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}else{
			mLayoutParams.addRule(RelativeLayout.RIGHT_OF, sl.getId());
			mLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		}
		
		ImageView iv = new ImageView(this);
		
		iv.setMaxWidth(311);
		
		iv.setMaxHeight(59);
		
		// The button image follows actionIv. For 0 no drawable is set, but the button is still
		// added and its click does nothing.
		if(actionIv == 1)
			iv.setBackgroundDrawable(mCustomizeInstance.getEmailReceiptPortraitDrawable());
		else if(actionIv == 2)
			iv.setBackgroundDrawable(mCustomizeInstance.getVoidDrawable());
		else if(actionIv == 3)
			iv.setBackgroundDrawable(mCustomizeInstance.getRefundDrawable());
		else if(actionIv == 4){
			
			// The charge button uses its own 206x56 size, so the params are rebuilt with the same
			// placement rules.
			mLayoutParams = new LayoutParams(206, 56);
			
			if(mWhichMode == 1){
				mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			}else{
				mLayoutParams.addRule(RelativeLayout.RIGHT_OF, sl.getId());
				mLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			}
			
			iv.setMaxWidth(206);
			iv.setMaxHeight(56);
			iv.setBackgroundDrawable(mCustomizeInstance.getChargeButtonDrawable());
		}
		
		iv.setId(APIBR.id.detail_screen_action_iv);
		iv.setOnClickListener(clickListener);
		iv.setLayoutParams(mLayoutParams);
		
		// The sub-title bar's back image shares the screen's click listener, which finishes the
		// activity.
		RelativeLayout rl = mViewsUtilInstance.getHistorySubTitleLayout("DETAIL", 0);
		
		rl.findViewById(APIBR.id.history_sub_title_back_iv).setOnClickListener(clickListener);
		
		mParentLayoutRl.addView(mViewsUtilInstance.getTitleBar(mWhichMode));
		
		mParentLayoutRl.addView(rl);
		
		mParentLayoutRl.addView(sl);
		
		// The email button is hidden when receipt email is disabled; every other mode always adds
		// its button.
		if(actionIv != 1 || mCustomizeInstance.getEmailReceiptEnable())
			mParentLayoutRl.addView(iv);
		
	}
	

	// to add the relative layout named TOTAL AMOUNT with the editable marker and arrow
	private void addRelativeLayout(LinearLayout ll){
		
		// A 48-unit-high row holding the TOTAL AMOUNT caption, the amount value and a divider
		// pinned to its bottom. Its click opens the amount editor when the amount is editable.
		LayoutParams mLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, 48);
		
		RelativeLayout tempRl = new RelativeLayout(this);
		
		tempRl.setId(APIBR.id.detail_editable_rl);
		
		tempRl.setBackgroundColor(Color.WHITE);
		
		tempRl.setOnClickListener(clickListener);
		
		tempRl.setLayoutParams(mLayoutParams);
		
		mLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		mLayoutParams.setMargins(8,4,0,0);
		
		TextView mTempTv = new TextView(this);
		
		mTempTv.setText("TOTAL AMOUNT");
		
		mTempTv.setTextSize(12f);
		
		mTempTv.setTextColor(0xFF808384);
		
		mTempTv.setLayoutParams(mLayoutParams);
		
		// The EDITABLE marker at left margin 115 and the right-aligned arrow appear only in
		// editable modes.
		if(mEditable){
			
			mLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			mLayoutParams.setMargins(115,4, 0, 0);
			
			TextView mTempTv1 = new TextView(this);
			
			mTempTv1.setText("(EDITABLE)");
			
			mTempTv1.setTextSize(12f);
			
			mTempTv1.setTextColor(0xFF808384);
			
			mTempTv1.setLayoutParams(mLayoutParams);
			
			tempRl.addView(mTempTv1);
			
			mLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			mLayoutParams.setMargins(0, 0, 10, 0);
			
			mLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); 
			
			ImageView mIv = new ImageView(this);
			
			mIv.setBackgroundDrawable(SharedAppUtils.getInstance().getDrawable(this, "arrow.png"));
			
			mIv.setLayoutParams(mLayoutParams);
			
			tempRl.addView(mIv);
			
		}
		
		tempRl.addView(mTempTv);
		
		tempRl.addView(mAllTextViews[2]);
		
		tempRl.addView(getViewsForLines());
		
		ll.addView(tempRl);
		
	}
	
	
	// returns text view with some properties and returns
	private TextView getTextView(String text){
		
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		mLayoutParams.setMargins(8,5, 0, 0);
		
		TextView mTempTv = new TextView(this);
		
		mTempTv.setText(text);
		
		mTempTv.setTextSize(13f);
		
		mTempTv.setTextColor(0xFF808384);
		
		mTempTv.setLayoutParams(mLayoutParams);
		
		return mTempTv;
		
	}
	
	
	// returning view for static lines. 
	private View getViewsForLines(){
		
		// One-pixel divider. ALIGN_PARENT_BOTTOM takes effect only inside the RelativeLayout
		// amount row; in the LinearLayout rows it falls in order after each value.
		LayoutParams rllp = new LayoutParams(LayoutParams.FILL_PARENT, 1);
		
		rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		View tempView = new View(this);
		
		tempView.setBackgroundColor(0x44999999);
		
		tempView.setLayoutParams(rllp);
		
		return tempView;
	}
	
	
	// On click listener for all the buttons on this screen.
	OnClickListener clickListener = new OnClickListener() {
		
		// Routes clicks by view ID; the back image, the amount row and the action button all share
		// this listener.
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			
			// for back 
			
			case APIBR.id.history_sub_title_back_iv: 
				finish();
				break;
				
			// for edit tab	
				
			case APIBR.id.detail_editable_rl:
				
				// Sends the current original amount and the marker extra so the editor screen will
				// open; the edited text comes back in onActivityResult.
				if(mEditable){
					Intent i = new Intent(ActivityDetail.this, ActivityEditableAmount.class);
					i.putExtra("amount", mActualAmount);
					
					i.putExtra(" ", "bancard@apia@na");
					
					startActivityForResult(i,APIBRequestCodes.EDITABLE_AMOUNT_SCREEN);
				}				
				break;
			
			case APIBR.id.detail_screen_action_iv: // this is for the action button (email, void, refund or charge)
				
				// for charge button we are starting the next activity with required transaction values.
				if(actionIv == 4){
					Intent i = new Intent(ActivityDetail.this, ActivityTransactionAuth.class);
					
					// Drops the first character of the shown amount, so "$12.50" is sent as
					// "12.50".
					i.putExtra("editedAmount", mAllTextViews[2].getText().toString().substring(1));
					
					i.putStringArrayListExtra("fromMostRecent", getIntent().getStringArrayListExtra("fromMostRecent"));
					
					i.putExtra(" ", "bancard@apia@na");
					
					startActivityForResult(i,APIBRequestCodes.TRANSACTION_DETAIL_PAGE);
					
					// for email button
				}else if(actionIv == 1){

					// If user do not have proper email address, then enter that.
					if(al.get(9).trim().length() <= 2){
						
						// A stored email of two characters or fewer, after trimming, counts as
						// missing, so the user is asked for a name and email first.
						inputEmailDialog("","");
						
					}else{

						if(mAppUtilsInstance.checkNetworkStatus(ActivityDetail.this)){
							
							// For Sending Receipt using receipt id
							
							String mReceiptId = DatabaseTransactions.getInstance().getReceiptId(ActivityDetail.this, Integer.parseInt(al.get(8)));
							
							// If receipt is does not exist then request for that.
							
							if(mReceiptId == null){
								
								// A null or empty receipt ID means the receipt must be requested
								// first. The progress dialog blocks input until mResponseHandler
								// receives the reply and dismisses it.
								mProgress = ProgressDialog.show(ActivityDetail.this, mCustomizeInstance.getApplicationName(),"Please wait...", true);
								mProgress.setCancelable(false);
		        				mProgress.show();
		        				
		        				// Locks the current orientation while the request runs.
		        				screenOrientationChange(1);
								
								EmailReceiptRequest task = new EmailReceiptRequest(ActivityDetail.this, Integer.parseInt(al.get(8)), al.get(4), al.get(10), al.get(11), DatabaseTransactions.getInstance().getAuthCode(ActivityDetail.this, Integer.parseInt(al.get(8))), mAllTextViews[2].getText().toString().substring(1), "Sale", al.get(0));
								task.setHandler(mResponseHandler);
								task.execute();
								
							}else if(mReceiptId.length() > 0){
								
								screenOrientationChange(1);
							
								// A receipt ID already exists, so the email is sent straight away
								// with the stored name and email.
								EmailUsingReceiptId task = new EmailUsingReceiptId(ActivityDetail.this, Integer.parseInt(al.get(8)), al.get(0).trim(), al.get(9).trim(), 2);
								task.execute();
								
							}else{
								
								mProgress = ProgressDialog.show(ActivityDetail.this, mCustomizeInstance.getApplicationName(),"Please wait...", true);
								mProgress.setCancelable(false);
		        				mProgress.show();
		        				
		        				screenOrientationChange(1);
								
								EmailReceiptRequest task = new EmailReceiptRequest(ActivityDetail.this, Integer.parseInt(al.get(8)), al.get(4), al.get(10), al.get(11), DatabaseTransactions.getInstance().getAuthCode(ActivityDetail.this, Integer.parseInt(al.get(8))), mAllTextViews[2].getText().toString().substring(1), "Sale", al.get(0));
								task.setHandler(mResponseHandler);
								task.execute();
								
							}
							
						}else{
							showAlertDialog("No Network Available.");
						}
					
					}
					
						
				// starting activity for void or refund button	
					
				}else if(actionIv == 2 || actionIv == 3){
					Intent i = new Intent(ActivityDetail.this, ActivityTransactionDetailPage.class);
					
					// Any difference between the original and shown amount counts as partial. For
					// example, "$20.00" original and "$15.00" shown send "remainingAmount" as
					// "5.0", computed in float.
					if(!mActualAmount.equalsIgnoreCase(mAllTextViews[2].getText().toString())){
						
						i.putExtra("partialRefund", "yes");
						
						float remainingAmount = Float.parseFloat(mActualAmount.replace("$", "")) - Float.parseFloat(mAllTextViews[2].getText().toString().replace("$", ""));
						
						i.putExtra("remainingAmount", ""+remainingAmount);
					}
					
					// The next screen gets the mode (2 void, 3 refund), the amount without its
					// first character and the full transaction list.
					i.putExtra("actionIv", actionIv);
					
					i.putExtra("editedAmount", mAllTextViews[2].getText().toString().substring(1));
					
					i.putStringArrayListExtra("fromMostRecent", getIntent().getStringArrayListExtra("fromMostRecent"));
					
					i.putExtra(" ", "bancard@apia@na");
					
					startActivityForResult(i,APIBRequestCodes.TRANSACTION_DETAIL_PAGE);
					
				}
				
				break;
				

			}
			
		}
	};
	
	
	// to show receive response from backend
	
	private ProgressDialog mProgress = null;
	
	/**
	 * Receives the result of the receipt request on the main thread; msg.obj is expected to be a
	 * String and msg.what 1 marks the receipt request.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mResponseHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {

			String result = (String) msg.obj;
			
			// The progress dialog is dismissed before any branch, so it closes whatever the
			// result.
			if(mProgress != null)
				mProgress.dismiss();
			
			switch (msg.what) {

			case 1:

				// user will not enter email address from here, so directly start the email flow.
				
				if(result.equalsIgnoreCase("Successful")){
					
					// Once the receipt exists, this sends the email with the name and email stored
					// in the transaction list.
					screenOrientationChange(1);
					
					EmailUsingReceiptId task = new EmailUsingReceiptId(ActivityDetail.this, Integer.parseInt(al.get(8)), al.get(0).trim(), al.get(9).trim(), 2);
					task.execute();
					
				}else if(result.equalsIgnoreCase("Failed")){
					// A "Failed" result shows the same no-network alert as the offline check; any
					// other result string is ignored.
					showAlertDialog("No Network Available.");
					
					APIBLogs.i("ActivityDetail", "receipt request failed");
				}
									
				break;
				
			}
			
		}
		
	};
	
	// To show alerts
	public void showAlertDialog(String mAlertDialogMessage){
	     
	        // This local builder shadows the transaction list field of the same name within this
	        // method.
	        AlertDialog.Builder al = new AlertDialog.Builder(this);
	        al.setIcon(mAppUtilsInstance.getDrawable(this, "ps_icon.png"));
	        al.setTitle(mCustomizeInstance.getApplicationName());
	        al.setMessage(mAlertDialogMessage);
	        al.setPositiveButton("OK",new DialogInterface.OnClickListener() {
	                                        public void onClick(DialogInterface dialog,int whichButton) {
	                                        	
	                                        	// Either button restores the configured orientation,
	                                        	// undoing the lock set before the network call.
	                                        	screenOrientationChange(2);
	                                          }
	                                    }
	                            );
	        
	        if(mAlertDialogMessage.contains("")){
		        al.setNegativeButton("No Thanks",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
						
						screenOrientationChange(2);
						
					}
					});
	        }
	        
	        al.create();
	        
	        al.show();
	    }
	
	
	/**
	 * The email dialog's fields are kept as fields so onSaveInstanceState can read their text
	 * while the dialog is open.
	 */
	private EditText inputName = null;
	private EditText inputEmail =  null;
	private AlertDialog mEmailDialog = null;
	
	// For showing the dialog for email address and name
	private void inputEmailDialog(String text, String email){
				
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
		alert.setTitle("Please Enter Email Address");
		
		// The name and email fields are prefilled, so a retry or a restore after rotation keeps
		// what was typed.
		inputName = new EditText(this);
		inputName.setHint("Name");
		inputName.setText(text);

        
        inputEmail = new EditText(this);
        inputEmail.setHint("Email address");
        inputEmail.setText(email);

        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.removeView(inputName);
        ll.removeView(inputEmail);
        ll.addView(inputName);
        ll.addView(inputEmail);
        alert.setView(ll);

        // The dialog's negative slot holds OK and the positive slot holds "No Thanks". Each path
        // hides the keyboard for both fields and clears the open flag first.
        alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
        	
        public void onClick(DialogInterface dialog, int whichButton) {
        	
        	((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputName.getWindowToken(), 0); 
        	
        	((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputEmail.getWindowToken(), 0); 
        	
            
			mPreferenceInstance.savePreference("detailScreenAlerts", "false");
			
            
        	if(inputName.getText().toString().trim().length() == 0){
        		mToastInstance.makeText(ActivityDetail.this, "Enter proper name");
        		
        		inputEmailDialog(inputName.getText().toString(),inputEmail.getText().toString());
        		
        	}else if(inputEmail.getText().toString().length() > 5 && inputEmail.getText().toString().contains("@") && inputEmail.getText().toString().contains(".") && !inputEmail.getText().toString().trim().contains(" ")){

        		if(mAppUtilsInstance.checkNetworkStatus(ActivityDetail.this)){
        			
        			screenOrientationChange(1);
        			
        			// The email is sent with the entered name and email, reusing the stored
        			// receipt for the transaction key at index 8.
        			EmailUsingReceiptId task = new EmailUsingReceiptId(ActivityDetail.this, Integer.parseInt(al.get(8)), inputName.getText().toString().trim(), inputEmail.getText().toString().trim(), 2);
					task.execute();
					
				}else{
					showAlertDialog("No Network Available.");
				}

        	} else{

        		mToastInstance.makeText(ActivityDetail.this, "Enter valid Email id");
        		
        		inputEmailDialog(inputName.getText().toString(),inputEmail.getText().toString());
        	}

        }

		});

		// Declining only hides the keyboard and clears the open flag; nothing is sent.
		alert.setPositiveButton("No Thanks", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			
  // Cancel clicked
				
			((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputName.getWindowToken(), 0); 
			
        	((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputEmail.getWindowToken(), 0); 
			
			mPreferenceInstance.savePreference("detailScreenAlerts", "false");
			
			}
		});
		
		// Dismissing with Back or an outside touch is treated like "No Thanks".
		alert.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				// Cancel clicked
				((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputName.getWindowToken(), 0); 
	        	((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputEmail.getWindowToken(), 0); 
				mPreferenceInstance.savePreference("detailScreenAlerts", "false");
				
			}

			});
		// The shown dialog is kept so onDestroy can dismiss it. The flag is set afterwards so a
		// save during recreation reopens it.
		mEmailDialog = alert.show();
		
		mPreferenceInstance.savePreference("detailScreenAlerts", "true");
		
	}
			
	// required orientation to be set: 1 locks the current orientation, 2 restores the configured one
	private void screenOrientationChange(int which){
		
		// Mode 1 locks the current orientation only when the configured value is not 0, 1 or 2.
		// Those values already fix the orientation.
		if(which == 1){
			if(mCustomizeInstance.getScreenOrientation() == 1 || mCustomizeInstance.getScreenOrientation() == 2 || mCustomizeInstance.getScreenOrientation() == 0)
				return;
			
			if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			
		}else if(which == 2){
			
			// Mode 2 re-applies the configured lock, or falls back to SCREEN_ORIENTATION_USER when
			// no lock is configured.
			if(mCustomizeInstance.getScreenOrientation() == 1)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				else if(mCustomizeInstance.getScreenOrientation() == 2 || mCustomizeInstance.getScreenOrientation() == 0)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				else
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			
		}
			
	}
	
	
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only RESULT_OK is handled; cancelled child screens leave this screen as it was.
		if(resultCode == RESULT_OK){
			
			// If user enter new amount
			if(requestCode == APIBRequestCodes.EDITABLE_AMOUNT_SCREEN){

				// The amount editor returns the new amount text in the intent's action, and it
				// replaces the displayed amount.
				mAllTextViews[2].setText(data.getAction());
			
			// result of void, refund or charge, passed back to the caller.	
			}else if(requestCode == APIBRequestCodes.TRANSACTION_DETAIL_PAGE){
				// Approved void or refund, declined, and approved auth are each passed to the
				// caller with the same action, and this screen closes. Any other action keeps it
				// open.
				if(data.getAction().equalsIgnoreCase("approvedVoidOrRefund")){
					
					Intent i = new Intent();
					i.setAction("approvedVoidOrRefund");
					setResult(RESULT_OK, i);
					finish();
					
				}else if(data.getAction().equalsIgnoreCase("declined")){
					Intent i = new Intent();
					i.setAction("declined");
					setResult(RESULT_OK, i);
					finish();
				}else if(data.getAction().equalsIgnoreCase("approvedAuth")){
					Intent i = new Intent();
					i.setAction("approvedAuth");
					setResult(RESULT_OK, i);
					finish();
				}
				
			}
		}
		
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Saves the displayed amount, which may be edited, so onCreate can restore it over the
		// original value.
		outState.putString("restoreAmountText", mAllTextViews[2].getText().toString());
		
		// if there is already any dialog open, then save the current text and then resume it
		if(mPreferenceInstance.getPreference("detailScreenAlerts", "false").equalsIgnoreCase("true")){
			// The typed name and email are stored only while the dialog flag is true, for
			// inputEmailDialog to prefill after recreation.
			mPreferenceInstance.savePreference("detailScreenAlertsText1", inputName.getText().toString());
			mPreferenceInstance.savePreference("detailScreenAlertsText2", inputEmail.getText().toString());
		}
		
	}
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		return super.onKeyDown(keyCode, event);
		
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
	 * Dismisses the email dialog so it does not outlive the activity window; the preference flag
	 * stays as it was so a recreation can reopen it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mEmailDialog != null)
			mEmailDialog.dismiss();
	}
	
}
