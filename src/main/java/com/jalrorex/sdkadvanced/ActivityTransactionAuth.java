/*
 * Shows the details of an earlier transaction passed in the launching intent, then sends a Force
 * request with its stored PNRef and edited amount to a card web service, and shows whether it was
 * approved or declined. onCreate checks a marker extra and calls initialTasks, which builds the
 * views, reads the request fields and starts RequestTask when a network is available. The task
 * calls request(), which posts the form and parses the XML reply into data; onPostExecute either
 * marks the screen approved directly or posts a string message to handler, which shows the
 * declined view or a dialog. The OK image then reads the tag on mMiddleImage to open the signature
 * or email screen, or to finish with a declined result.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.lang.StringUtils;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public final class ActivityTransactionAuth extends Activity{
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog; only the numbers need to stay
	 * distinct.
	 */
	private static final int ZIPCODE_VALID = 2;
	private static final int DUPLICATE = 1;
	private static final int INVALIDCARD = 3;
	private static final int NO_NETWORK = 5;
	private static final int REQUEST_FAILED = 8;

	private RelativeLayout mParentLayoutRl = null;
	private View mTitleBarV = null;
	private SharedViewsUtils mViewsUtilInstance = null;
	private CustomizeSDKAdvanced mCustomizeInstance = null;
	private SharedAppUtils mAppUtilsInstance = null;
	ArrayList<String> mDetailList = null;
	private TextView[] mAllTextViews = null;
	private ImageView mSignatureIv = null;
	private View mBlurView = null;
	private RelativeLayout mMiddleImage = null;
	private ProgressBar mProgressbar = null;
	private ImageView mOkBigIv = null;
	/**
	 * Row key of the stored transaction, read from index 8 of the detail list and replaced by
	 * saveTransaction with the key the database returns.
	 */
	private int mDataSavedPosition = 0;
	private final HttpClient client = new HttpClient();

	private static final int RESPONSE_OK = 200;
	private static final int RESPONSE_FAILED = 500;
	/**
	 * Set by request() on the background thread and read in onPostExecute, which AsyncTask runs
	 * after doInBackground has returned, so the value written there is the one seen.
	 */
	private int responseCode = 0;

	private XMLReader xr = null;
	
	private String mGlobalUserName = "";
	private String mGlobalPassword = "";
	private String mTransType = "Sale";;
	private String mAmount = "";
	
	/**
	 * Stays null unless a reply with result "0" carries an AVS entry; onPostExecute approves on
	 * null or on W, Y or Z, and treats any other value as a zip mismatch.
	 */
	private String GetAVSResult = null;
	/**
	 * Set when the service answers "Duplicate Transaction"; the next request() clears it and sends
	 * the Force flag in ExtData.
	 */
	private boolean isduplicate = false;
	private String auth_code = "";
	private String callfrom = "";
	private String mExtraData = "";
	private String mPnrRef = "";
	private boolean preauth = false;
	
	private ParsedExampleDataSet myParsedExampleDataSet;
	

	RequestTask mRequestTask = null;
	private int mWhichMode = 0;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Only proceed when started from within the SDK with the expected marker extra
		if(getIntent().getStringExtra(" ")!=null){
			if(getIntent().getStringExtra(" ").equalsIgnoreCase("bancard@apia@na")){
				initialTasks();
			}else{
				finish();
			}
		}else{
			finish();
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			mWhichMode = 1;
			viewsToChangeForOrientation();
		}else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			mWhichMode = 2;
			viewsToChangeForOrientation();
		}
	}
	/**
	 * Order matters: the singletons must exist before anything reads customization, and the views
	 * must exist before setProcessingViews adds overlays to mParentLayoutRl and mMiddleImage.
	 */
	private void initialTasks(){
		initializeInstances();
		// Setting 1 locks portrait, 2 or 0 lock landscape, and any other value leaves the
		// orientation free.
		if(mCustomizeInstance.getScreenOrientation() == 1){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else if(mCustomizeInstance.getScreenOrientation() == 2 || mCustomizeInstance.getScreenOrientation() == 0){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			mWhichMode = 1;
			APIBLogs.i("ActivityRecentVoidRefund", "whichMode = "+ mWhichMode);
		}
		else
		{
			mWhichMode = 2;
			APIBLogs.i("ActivityRecentVoidRefund", "whichMode = "+ mWhichMode);
		}
		initializeVariables();
		addViewsToParentLayout();
		setProcessingViews("processing.png", true, false);
		// Runs after the overlays are added, so the title bar and result image become the last
		// children and draw above the blur view.
		viewsToChangeForOrientation();
		setContentView(mParentLayoutRl);
		// The request fields are read before the task starts because request() builds its form
		// from them.
		initializeRequiredFields();
		if(mAppUtilsInstance.checkNetworkStatus(this)){
			mRequestTask = new RequestTask();
			mRequestTask.execute();
		}else{
			showDialog(NO_NETWORK);
		}

	}


	/**
	 * Index 7 of the detail list must hold the PNRef and index 8 a numeric row key; a non-numeric
	 * key makes parseInt throw before any request is sent.
	 */
	private void initializeRequiredFields() {
		Intent intent = getIntent();
		ArrayList<String> detailList = getIntent().getStringArrayListExtra("fromMostRecent");
		
		mGlobalUserName = mCustomizeInstance.getUserName();
		mGlobalPassword = mCustomizeInstance.getPassword();
		// Fixed to Force with preauth true, so request() always has a form body on the first send.
		mTransType = "Force";
		mAmount = intent.getStringExtra("editedAmount");
		mExtraData = "";
		mPnrRef = detailList.get(7);
		mDataSavedPosition = Integer.parseInt(detailList.get(8));
		preauth = true;
		
	}


	private void initializeInstances(){
		mViewsUtilInstance = SharedViewsUtils.getInstance(this);
		mCustomizeInstance = CustomizeSDKAdvanced.getInstance(this);
		mAppUtilsInstance = SharedAppUtils.getInstance();
	}
	/**
	 * Each pass takes the next id from detail_screen_customer_name_tv, so the five rows use five
	 * consecutive ids; rows 0, 1, 3 and 4 show detail list entries 0, 1, 3 and 4, while row 2
	 * shows the edited amount instead of entry 2.
	 */
	private void initializeVariables() {
		mParentLayoutRl = new RelativeLayout(this);
		mMiddleImage = new RelativeLayout(this);
		mDetailList = getIntent().getStringArrayListExtra("fromMostRecent");

		int tempId = APIBR.id.detail_screen_customer_name_tv;
		mAllTextViews = new TextView[5];
		for(int i=0;i<5;i++){
			LayoutParams mLayoutParams;
			// The amount row gets a top margin of 23 instead of 2, which sets it further from its
			// heading.
			if(i==2){
				mLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				((MarginLayoutParams)mLayoutParams).setMargins(8, 23, 0, 0);
				
			}else{
				mLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				((MarginLayoutParams)mLayoutParams).setMargins(8, 2, 0, 0);
				
			}
			mAllTextViews[i] = new TextView(this);
			mAllTextViews[i].setId(tempId);
			mAllTextViews[i].setTypeface(Typeface.DEFAULT_BOLD);
			if(i ==2){
				mAllTextViews[i].setText("  $"+getIntent().getStringExtra("editedAmount"));
				
			}else{
				mAllTextViews[i].setText(mDetailList.get(i));
			}
			mAllTextViews[i].setTextSize(17);
			mAllTextViews[i].setTextColor(Color.BLACK);
			mAllTextViews[i].setLayoutParams(mLayoutParams);
			tempId++;
		}
		mSignatureIv = new ImageView(this);
		mSignatureIv.setId(APIBR.id.detail_screen_signature_iv);
		mTitleBarV = mViewsUtilInstance.getTitleBar(mWhichMode);
	}


	/**
	 * A background drawable is used only when color is disabled and a portrait drawable exists;
	 * otherwise the configured color is used. For each of the five fields the column gets a gray
	 * heading, the value view and a 1-pixel divider, in that order.
	 */
	private void addViewsToParentLayout() {
		LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mParentLayoutRl.setLayoutParams(mLayoutParams);
		if(!mCustomizeInstance.getBackgroundColorEnabled() && mCustomizeInstance.getPortraitBackgroundDrawable() != null){
			if(mWhichMode == 1){
				mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance.getPortraitBackgroundDrawable());
			}else{
				mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance.getLandscapeBackgroundDrawable());
			}
		}else if(mCustomizeInstance.getBackgroundColorEnabled()){
			mParentLayoutRl.setBackgroundColor(mCustomizeInstance.getBackgroundColor());
		}else{
			mParentLayoutRl.setBackgroundColor(mCustomizeInstance.getBackgroundColor());
		}
		LayoutParams mLayoutParams1 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setBackgroundColor(Color.WHITE);
		linearLayout.setLayoutParams(mLayoutParams1);
		final String[] strArray= {"CUSTOMER NAME", "TRANSACTION TYPE", "TOTAL AMOUNT", "DATE AND TIME", "CARD NUMBER"};
		for(int i=0;i<5;i++){
			linearLayout.addView(getTextView(strArray[i]));
			linearLayout.addView(mAllTextViews[i]);
			linearLayout.addView(getViewsForLines());
		}

		RelativeLayout.LayoutParams mLayoutParams2;
		// Portrait fills the width; landscape fixes the details column at 320 pixels.
		if(mWhichMode ==1){
			mLayoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		}else{
			mLayoutParams2 = new RelativeLayout.LayoutParams(320, LayoutParams.WRAP_CONTENT);
		}
		mLayoutParams2.addRule(RelativeLayout.BELOW, APIBR.id.history_sub_title_rl);
		ScrollView scrollView = new ScrollView(this);
		scrollView.setFadingEdgeLength(0);
		scrollView.setId(APIBR.id.detail_screen_scroll_view);
		scrollView.addView(linearLayout);
		scrollView.setLayoutParams(mLayoutParams2);
		RelativeLayout subTitleLayout = mViewsUtilInstance.getHistorySubTitleLayout("DETAIL", 0);
		View backButtonView = subTitleLayout.findViewById(APIBR.id.history_sub_title_back_iv);
		backButtonView.setOnClickListener(clickListener);
		mParentLayoutRl.addView(mTitleBarV);
		mParentLayoutRl.addView(subTitleLayout);
		mParentLayoutRl.addView(scrollView);
	}

	private TextView getTextView(String text) {
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mLayoutParams.setMargins(8, 5, 0, 0);
		TextView mTempTv = new TextView(this);
		mTempTv.setText(text);
		mTempTv.setTextSize(13);
		mTempTv.setTextColor(0xFF808384);
		mTempTv.setLayoutParams(mLayoutParams);
		return mTempTv;
	}


	/**
	 * Builds a 1-pixel line in a translucent gray, used as a divider between rows.
	 */
	private View getViewsForLines() {
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		View tempView = new View(this);
		tempView.setBackgroundColor(0x44999999);
		tempView.setLayoutParams(rllp);
		return tempView;
	}
	/**
	 * The 256 by 256 result box is centered in portrait; in landscape it sits centered at the top
	 * with a -2 top margin. Removing and re-adding the title bar and the box puts them last among
	 * the children, so they draw above the blur view and the scroll view.
	 */
	private void viewsToChangeForOrientation() {
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(256,256);
		if(mWhichMode == 1){
			mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		}else{
			mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mLayoutParams.topMargin = -2;
		}
		mMiddleImage.setLayoutParams(mLayoutParams);
		mTitleBarV = mViewsUtilInstance.getTitleBar(mWhichMode);
		mParentLayoutRl.removeView(mTitleBarV);
		mParentLayoutRl.removeView(mMiddleImage);
		mParentLayoutRl.addView(mTitleBarV);
		mParentLayoutRl.addView(mMiddleImage);
	}

	/**
	 * Each overlay is created only once, on the first call, so later calls just change visibility
	 * and the result image. The tag set here ("declined" or "approved") is what the OK click
	 * reads; any other image name shows the processing drawable and keeps the old tag.
	 */
	private void setProcessingViews(String middleImage, boolean isProgressBarVisible, boolean setOkButtonVisibility) {
		if(mBlurView == null){
			LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			mBlurView = new View(this);
			// A 0x60-alpha black layer dims the details behind the result box.
			mBlurView.setBackgroundColor(0x60000000);
			mBlurView.setLayoutParams(mLayoutParams);
			mParentLayoutRl.addView(mBlurView);
		}
		if(mProgressbar==null){
			RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mLayoutParams.topMargin = 28;
			mProgressbar = new ProgressBar(this, null, android.R.attr.progressBarStyleSmallTitle);
			mProgressbar.setLayoutParams(mLayoutParams);
			mMiddleImage.addView(mProgressbar);
		}
		if(mOkBigIv==null){
			RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(312, 56);
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mOkBigIv = new ImageView(this);
			mOkBigIv.setMaxWidth(312);
			mOkBigIv.setMaxHeight(56);
			mOkBigIv.setBackgroundDrawable(mCustomizeInstance.getOkButtonDrawable());
			mOkBigIv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					APIBLogs.i("", "clicked");

					
					// The tag is turned into a string, so a null tag gives "null" and takes the
					// declined branch.
					if((""+mMiddleImage.getTag()).equalsIgnoreCase("approved")){
						APIBLogs.i("", "approved matched");
						// The receipt list holds, in order: the row key, detail entries 4, 10 and
						// 11, the first auth code in the reply, the amount, "Sale" and an empty
						// string.
						ArrayList<String> tempToSend = new ArrayList<String>();

			    		  		tempToSend.add(""+mDataSavedPosition);
			    		  		tempToSend.add(mDetailList.get(4));
			    		  		tempToSend.add(mDetailList.get(10));
			    		  		tempToSend.add(mDetailList.get(11));
			    		  		tempToSend.add((((String) data.getExtractedAuthCodeArrayList().get(0)).toString()));
			    		  		tempToSend.add(mAmount);
			    		  		tempToSend.add("Sale");
			    		  		tempToSend.add("");

						// The signature screen is skipped only when the signature screen is off
						// and the over-25 rule does not apply. For example, with the screen off,
						// the over-25 option on and a configured amount of "30.00", 30 > 25 holds,
						// so the signature screen opens. The limit is checked on the customization
						// amount, not on mAmount, and a non-numeric value makes parseFloat throw.
						if((!(mCustomizeInstance.getSignatureScreenEnabled()) && !((Float.parseFloat((mCustomizeInstance.getAmount())) > 25) && mCustomizeInstance.getSignatureScreenEnabledForTransactionGreaterThan25()))){
							if(mCustomizeInstance.getEmailReceiptEnable()){
								Intent intent = new Intent(ActivityTransactionAuth.this, ActivityEmailReceipt.class);

					    		intent.putExtra("savedposition", ""+mDataSavedPosition);
					    		intent.putExtra("editedAmountForAuth", ""+mAmount);
					    		intent.putStringArrayListExtra("forReceiptRequest", tempToSend);

							intent.putExtra(" ", "bancard@apia@na");
								startActivityForResult(intent, APIBRequestCodes.EMAIL_RECEIPT_SCREEN);
							}else{

								// With email receipts off, the receipt request runs in the
								// background and the screen closes at once with the approvedAuth
								// action.
								EmailReceiptRequest task =new EmailReceiptRequest(ActivityTransactionAuth.this, mDataSavedPosition, mDetailList.get(4),
										mDetailList.get(10), mDetailList.get(11), (((String) data.getExtractedAuthCodeArrayList().get(0)).toString()), mAmount, "Sale", "");
								task.execute();
								Intent intent = new Intent();
								intent.setAction("approvedAuth");
								setResult(RESULT_OK, intent);
								finish();
							}

						}else{


							Intent intent = new Intent(ActivityTransactionAuth.this, ActivitySignatureScreen.class);

				    		intent.putExtra("savedposition", ""+mDataSavedPosition);
				    		intent.putExtra("editedAmountForAuth", ""+mAmount);
				    		intent.putStringArrayListExtra("forReceiptRequest", tempToSend);

							intent.putExtra(" ", "bancard@apia@na");
							startActivityForResult(intent, APIBRequestCodes.SIGNATURE_SCREEN);
						}
						// Runs in every approved branch, after finish() or startActivityForResult,
						// and stores the first PNRef of the reply under "pnr".
						APIBSharedPreferences.getInstance(ActivityTransactionAuth.this).savePreference("pnr", ""+(((String) data.getExtractedPnrRefArrayList().get(0)).toString()));

					}else{
						// Closes with RESULT_OK and the action "declined" for any tag other than
						// approved, which covers declined, invalid and zip-refused results.
						APIBLogs.i("ActivityTransactionAuth", "declined matched");
						Intent i = new Intent();
						i.setAction("declined");
						setResult(RESULT_OK,i);
						finish();
					}
				}
			});
			mOkBigIv.setLayoutParams(mLayoutParams);
			mParentLayoutRl.addView(mOkBigIv);
		}
		if(isProgressBarVisible){
			mProgressbar.setVisibility(View.VISIBLE);
		}else{
			mProgressbar.setVisibility(View.INVISIBLE);
		}
		if(setOkButtonVisibility){
			mOkBigIv.setVisibility(View.VISIBLE);
		}else{
			mOkBigIv.setVisibility(View.INVISIBLE);
		}
		if(middleImage.equalsIgnoreCase("declined.png")){
			mMiddleImage.setTag("declined");
			mMiddleImage.setBackgroundDrawable(mCustomizeInstance.getDeclinedDrawable());
			APIBLogs.i("ActivityTransactionAuth", "declined");
		}else if (middleImage.equalsIgnoreCase("preauthapproved.png")) {
			mMiddleImage.setTag("approved");
			mMiddleImage.setBackgroundDrawable(mCustomizeInstance.getApprovedDrawable());
			APIBLogs.i("ActivityTransactionAuth", "approved");
		}else{
			mMiddleImage.setBackgroundDrawable(mCustomizeInstance.getProcessingDrawable());
		}
	}

	/**
	 * doInBackground returns 1 if request() throws and 0 otherwise; data may still be null on 0
	 * when the status was not 200 or parsing failed. onPostExecute turns that into REQUEST_FAILED.
	 */
	private class RequestTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			

		}

		@Override
		protected Integer doInBackground(Void... params) {
			try{
				data = new ParsedExampleDataSet();
				data = request();

			}catch (Exception e) {
				APIBLogs.e("ActivityProcessing", "Error in request " + e.toString());
				return 1;
			}
			return 0;
		}

		
		@Override
		protected void onPostExecute(Integer result) {

			if(result.intValue() == 1){
				Message myMessage=new Message();
				myMessage.obj = "REQUEST_FAILED";
				handler.sendMessage(myMessage);
			}else if(result.intValue() == 0){

				if(data!=null){

					// Each branch reads element 0 of the message and result lists, so the parsed
					// reply must hold at least one of each.
					if (responseCode == RESPONSE_OK) {

						APIBLogs.e("ActivityProcessing", "responseCode == RESPONSE_OK=====");

						// Approval needs both the message "Approved" and result "0"; a duplicate
						// needs "Duplicate Transaction" with "110"; a decline needs either
						// "Declined" or "12"; anything else is sent as INVALID.
						if((((String) data.getExtractedResMsgArrayList().get(0)).toString().equals("Approved"))
								&& (((String) data.getExtractedResultArrayList().get(0)).toString().equals("0"))){
							
							APIBLogs.e("ActivityProcessing", "Approved=====");

							// The AVS check is skipped only when callfrom is SummaryScreen or
							// VoiceAuthEntry.
							if((callfrom.equalsIgnoreCase("SummaryScreen") || callfrom.equalsIgnoreCase("VoiceAuthEntry"))){
								saveTransaction();
								setProcessingViews("preauthapproved.png",false, true);
								mOkBigIv.setTag("approved");
					
							}else{
								if(GetAVSResult!=null){
									APIBLogs.e("ActivityProcessing", "GetAVSResult====Approved====="+GetAVSResult);

									if(GetAVSResult.equalsIgnoreCase("W")||GetAVSResult.equalsIgnoreCase("Y")||GetAVSResult.equalsIgnoreCase("Z")){
										
										saveTransaction();
										setProcessingViews("preauthapproved.png",false, true);
										mOkBigIv.setTag("approved");
									}else{
										
										Message myMessage=new Message();
										myMessage.obj = "ZIPCODE";
										handler.sendMessage(myMessage);
									}
								}else{
									
									saveTransaction();
									setProcessingViews("preauthapproved.png",false, true);
									mOkBigIv.setTag("approved");
								}
							}
						}else if((((String) data.getExtractedResMsgArrayList().get(0)).toString().equals("Duplicate Transaction"))
								&& (((String) data.getExtractedResultArrayList().get(0)).toString().equals("110"))){

							isduplicate = true;

							Message myMessage=new Message();
							myMessage.obj = "DUPLICATE";
							handler.sendMessage(myMessage);

						}else if((((String) data.getExtractedResMsgArrayList().get(0)).toString().equals("Declined"))
								|| (((String) data.getExtractedResultArrayList().get(0)).toString().equals("12"))){


							Message myMessage=new Message();
							myMessage.obj = "declined";
							handler.sendMessage(myMessage);
						}else{

							Message myMessage=new Message();
							myMessage.obj = "INVALID";
							handler.sendMessage(myMessage);
						}
					}else if (responseCode== RESPONSE_FAILED) {
						Message myMessage=new Message();
						myMessage.obj = "REQUEST_FAILED";
						handler.sendMessage(myMessage);
					}
					
				}else{
					Message myMessage=new Message();
					myMessage.obj = "REQUEST_FAILED";
					handler.sendMessage(myMessage);
				}

			}
		}
	}

	/**
	 * Created when the activity is built, so handleMessage runs on the main thread and can change
	 * views. Zip and duplicate replies hide the OK image because their dialog decides the next
	 * step; invalid and declined replies show it, and its click then finishes with "declined".
	 */
	private Handler handler=new Handler()
	{
		@Override
		public void  handleMessage(Message msg)
		{


			String message=(String) msg.obj;

			if (message.equals("ZIPCODE")) {
				setProcessingViews("declined.png",false, false);
				showDialog(ZIPCODE_VALID);

			}else if (message.equals("DUPLICATE")) {
				setProcessingViews("declined.png",false, false);
				showDialog(DUPLICATE);

			}else if (message.equals("INVALID")) {
				setProcessingViews("declined.png",false, true);

			}else if (message.equals("declined")) {
				setProcessingViews("declined.png",false, true);
			}else if (message.equals("REQUEST_FAILED")) {
				
				showDialog(REQUEST_FAILED);
			}
		}
	};

	private ParsedExampleDataSet data;


	/**
	 * The form is built from the fields set in initializeRequiredFields, and the flag isduplicate
	 * chooses between the plain body and the forced resend. It returns the parsed reply only when
	 * the status is 200 and parsing succeeds; every other path returns null. The connection is
	 * released in all cases.
	 */
	public ParsedExampleDataSet request() throws IOException {

		APIBLogs.e("ActivityProcessing", "trans_type====="+mTransType);
		PostMethod post = new PostMethod("https://secure.gateway.example/ws/transact.asmx/ProcessCreditCard");

		APIBLogs.e("ActivityProcessing", "isduplicat==value==="+isduplicate);

		// A first send needs preauth to attach a body; ExtData is left empty.
		if(!isduplicate){
			
			APIBLogs.e("ActivityProcessing", "isduplicate == false==="+isduplicate);
			if(preauth){
				
				NameValuePair params[] = {
						nvp("GlobalUserName",mGlobalUserName),
						nvp("GlobalPassword",mGlobalPassword),
						nvp("TransType",mTransType),
						nvp("CardNum",""),
						nvp("ExpDate", ""),
						nvp("MagData", ""),
						nvp("NameOnCard", ""),
						nvp("Amount",mAmount),
						nvp("InvNum", ""),
						nvp("PNRef", mPnrRef),
						nvp("Zip", ""),
						nvp("Street", ""),
						nvp("CVNum", ""),
						nvp("ExtData", ""),
				};
				post.setRequestBody(params);
			}

		}else if(isduplicate){
			// Cleared before building the resend, so a second duplicate reply sets it again and
			// the user is asked again.
			isduplicate = false;
			
			mExtraData = "<Force>T</Force><Presentation><CardPresent>True</CardPresent></Presentation>";


			// For VoiceAuthEntry the Force flag is sent with the stored auth code instead of the
			// card-present block.
			if(callfrom.equalsIgnoreCase("VoiceAuthEntry")){
				mExtraData = "<Force>T</Force><![CDATA[<AuthCode>"+auth_code+"</AuthCode>]]>";
			}

			APIBLogs.e("ActivityProcessing", "isduplicate == true==="+isduplicate);

			NameValuePair params[] = {
					nvp("GlobalUserName",mGlobalUserName),
					nvp("GlobalPassword",mGlobalPassword),
					nvp("TransType",mTransType),
					nvp("CardNum",""),
					nvp("ExpDate", ""),
					nvp("MagData", ""),
					nvp("NameOnCard", ""),
					nvp("Amount",mAmount),
					nvp("InvNum", ""),
					nvp("PNRef", mPnrRef),
					nvp("Zip", ""),
					nvp("Street", ""),
					nvp("CVNum", ""),
					nvp("ExtData", mExtraData),
			};
			post.setRequestBody(params);
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			post.getRequestEntity().writeRequest(baos);
		} catch (IOException ioe) {
			
		}finally{
			baos.close();
		}

		try {
			responseCode = client.executeMethod(post);
			APIBLogs.e("ActivityProcessing", ":responseCode::"+responseCode);
			if(responseCode == RESPONSE_OK)
			{
				String charset = post.getResponseCharSet();
				byte[] body = post.getResponseBody();

				// The body is copied through a 512-byte buffer, decoded with the charset of the
				// response and encoded again as UTF-8 for the parser.
				InputStream is = new ByteArrayInputStream(body);

				APIBLogs.e("ActivityProcessing", "charset data is::: "+charset.toString());
				APIBLogs.e("ActivityProcessing", "input Stream data is:::"+is.toString());

				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp ;


				try 
				{

					sp = spf.newSAXParser();

					xr = sp.getXMLReader();
					// Do not resolve external entities from the response
					xr.setEntityResolver(new EntityResolver() {
						public InputSource resolveEntity(String publicId, String systemId) {
							return new InputSource(new StringReader(""));
						}
					});


					ExampleHandler xmlhandler = new ExampleHandler();
					xr.setContentHandler(xmlhandler);

					ByteArrayOutputStream sb = new ByteArrayOutputStream();
					byte[] buffer = new byte[512];
					int bytes_read;

					while((bytes_read = is.read(buffer, 0, buffer.length)) > 0)
					{
						sb.write(buffer, 0, bytes_read);
					}
					APIBLogs.i("ActivityProcessing", "response  data is:::"+sb.toString(charset)); 

					xr.parse(new InputSource(new ByteArrayInputStream(sb.toString(charset).getBytes("UTF-8"))));
					myParsedExampleDataSet= xmlhandler.getParsedData();

	
					// The AVS code is kept only for a reply whose first result is "0" and that has
					// an AVS entry; other results are only logged.
					if((((String) myParsedExampleDataSet.getExtractedResultArrayList().get(0)).toString().equals("0"))){
						
						
						if(myParsedExampleDataSet.getGetAVSResultArrayList().size()!=0){
							GetAVSResult = (((String) myParsedExampleDataSet.getGetAVSResultArrayList().get(0)).toString());
							APIBLogs.e("ActivityProcessing", "parseddata:::::::GetAVSResult========="+GetAVSResult);

						}
					}else{
					

						APIBLogs.e("ActivityProcessing", "parseddata::::::name========="+(((String) myParsedExampleDataSet.getExtractedResultArrayList().get(0)).toString()));
						APIBLogs.e("ActivityProcessing", "parseddata::::::::status========="+(((String) myParsedExampleDataSet.getExtractedResMsgArrayList().get(0)).toString()));

					}

					return myParsedExampleDataSet;

				} catch (Exception e) 
				{

					APIBLogs.e("ActivityProcessing", ":Error in getting the data::" + e.toString());
					e.printStackTrace();

				}
			}else
			{
				APIBLogs.e("ActivityProcessing", ":responseCode is failed::");
			}

		} catch (IOException ioe) 
		{

			APIBLogs.e("ActivityProcessing", ":Error in getting the data::" + ioe.toString());

		}finally{

			post.releaseConnection();		

		}

		return null;


	}

	
	/**
	 * The database update returns the new row key, which replaces index 8 of the detail list and
	 * then mDataSavedPosition. For example, a returned "42" makes later receipt requests use
	 * position 42. A non-numeric key makes parseInt throw.
	 */
	private void saveTransaction() {
		ArrayList<String> tempData = new ArrayList<String>();
		tempData.add("Sale");
		tempData.add(mAmount);
		tempData.add((((String) data.getExtractedAuthCodeArrayList().get(0)).toString()));
		tempData.add((((String) data.getExtractedPnrRefArrayList().get(0)).toString()));
		String newWhere = DatabaseTransactions.getInstance().updateAuthTransaction(this, tempData, ""+mDataSavedPosition);
		mDetailList.set(8, newWhere);
		mDataSavedPosition=Integer.parseInt(mDetailList.get(8));
	}
	

/**
 * trimToEmpty turns null into "" and trims the value, so " 5.00 " is sent as "5.00".
 */
private NameValuePair nvp (String name, String value)
{
	NameValuePair pair = new NameValuePair(name, StringUtils.trimToEmpty(value));
	return pair;
}

/**
 * Activity keeps each managed dialog after its first creation, so this runs once per id and later
 * showDialog calls reuse the same dialog. None can be dismissed with back. OK or NO calls finish()
 * without setResult, so the caller gets the default RESULT_CANCELED.
 */
@Override
protected Dialog onCreateDialog(int id) {
	AlertDialog dialog = null;
	String Message = null;
	switch(id) {
	case DUPLICATE:
		dialog = new AlertDialog.Builder(this)
		.setTitle(mCustomizeInstance.getApplicationName())
		.setMessage("Duplicate Transaction. Proceed?")
		.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// YES sends the request again with isduplicate still true, so request() builds the
				// forced resend.
				mProgressbar.setVisibility(View.VISIBLE);
				if(mAppUtilsInstance.checkNetworkStatus(ActivityTransactionAuth.this)){
					mRequestTask = null;
					mRequestTask = new RequestTask();
					mRequestTask.execute();
					setProcessingViews("processing.png", true, false);
				}else{
					showDialog(NO_NETWORK);
				}
			}
		})
		.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		}).setCancelable(false)
		.create();
		break;

	case ZIPCODE_VALID:
		dialog = new AlertDialog.Builder(this)
		.setTitle(mCustomizeInstance.getApplicationName())
		.setMessage("The zip code entered does not match the zip code on file. Do you still want to accept the transaction?")
		.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			// Accepting a zip mismatch marks the screen approved and saves the transaction, as a
			// matching zip would.
			public void onClick(DialogInterface dialog, int whichButton) {

				setProcessingViews("preauthapproved.png",false, true);
				saveTransaction();
			}
		})
		.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		}).setCancelable(false)
		.create();
		break;

	case INVALIDCARD:
		Message = (myParsedExampleDataSet.getExtractedResMsgArrayList()).toString().trim();
		dialog = new AlertDialog.Builder(this)
		.setTitle(mCustomizeInstance.getApplicationName())
		.setMessage(" "+Message)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		}).setCancelable(false)
		.create();
		break;

	case NO_NETWORK:
		dialog = new AlertDialog.Builder(this)
		.setTitle(mCustomizeInstance.getApplicationName())
		.setMessage("No network connection")
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		}).setCancelable(false)
		.create();
		break;
	case REQUEST_FAILED:
		dialog = new AlertDialog.Builder(this)
		.setTitle(mCustomizeInstance.getApplicationName())
		.setMessage("Unable to connect to server or Network not available.")
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
	        }
		}).setCancelable(false)
		.create();
		break;
}
	return dialog;
}

protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Only an OK result from the signature or email screen closes this screen with approvedAuth;
	// any other result leaves the result view showing.
	if(resultCode == RESULT_OK){
		if(requestCode == APIBRequestCodes.SIGNATURE_SCREEN || requestCode == APIBRequestCodes.EMAIL_RECEIPT_SCREEN){
			Intent intent = new Intent();
		    		  intent.setAction("approvedAuth");
		    		  setResult(RESULT_OK, intent);
			finish();
		}
	}
}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false skips the default key handling, so the back key does not close this
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) stops an unfinished request, and AsyncTask does not call onPostExecute
		// after a cancel, so no view or dialog is touched once the activity is gone.
		if(mRequestTask != null){
			if(mRequestTask.getStatus() != AsyncTask.Status.FINISHED){
				mRequestTask.cancel(true);
			}
		}
		mRequestTask = null;
	}

	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case APIBR.id.history_sub_title_back_iv:
				
				break;
			}
		}
	};
}
