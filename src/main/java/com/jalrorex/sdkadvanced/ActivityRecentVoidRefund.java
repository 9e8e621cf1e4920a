package com.jalrorex.sdkadvanced;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * This activity is used to show the recent transactions and current pre auths
 * stored in the database. In case of Search, show the database entries filtered by the searching criteria.
 * 
 *
 */

public final class ActivityRecentVoidRefund extends Activity {

	private LinearLayout mParentLayoutRl		= null;
	private ListView	 mMostRecentList		= null;
	
	// Instance of SharedViewsUtils to fetch different views to be used
	private SharedViewsUtils mViewsUtilInstance 		   = null;
	// Instance of CustomizeSDKAdvanced to handle customization
	private CustomizeSDKAdvanced mCustomizeInstance		   = null;
	// Instance of APIBSharedPreferences for preferences
	private APIBSharedPreferences mPreferenceInstance	   = null;
	
	// 1 = recent, 2 = void, 3 = refund, 4 = current pre auth, 5 = search
	private int mFromWhichClick = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// requestWindowFeature must come before setContentView, which only runs later inside
		// initialTasks.
		super.onCreate(savedInstanceState);
		//Remove title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Checking the key which was exchanged with SdkBancard in order to validate if it has been called by SdkBancard only
		if(this.getIntent().getStringExtra(" ")!=null)
		{
			if(this.getIntent().getStringExtra(" ").equalsIgnoreCase("bancard@apia@na"))
			{
				initialTasks();
			}
			else
			{
				this.finish();
			}
		}
		else
		{
			this.finish();
		}
		
		
	}

	/**
	 * Method to perform the preliminary tasks and build the UI
	 */
	private void initialTasks()
	{
		// Getting the data received from previous class
		Intent i = getIntent();
		
		// Setting the value of mFromWhichClick to differentiate different database hit
		if(i.getStringExtra("fromWhichClick").equalsIgnoreCase("recent"))
		{
			mFromWhichClick = 1;
		}
		else if(i.getStringExtra("fromWhichClick").equalsIgnoreCase("void"))
		{
			mFromWhichClick = 2;
		}
		else if(i.getStringExtra("fromWhichClick").equalsIgnoreCase("refund"))
		{
			mFromWhichClick = 3;
		}
		else if(i.getStringExtra("fromWhichClick").equalsIgnoreCase("current_preauth"))
		{
			mFromWhichClick = 4;
		}
		else if(i.getStringExtra("fromWhichClick").equalsIgnoreCase("search"))
		{
			mFromWhichClick = 5;
		}
		
		// Initialising all the singleton instances
		initializeInstances();

		// Setting the orientation of the activity according to the preference set
		if(mCustomizeInstance.getScreenOrientation()==1)
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else if(mCustomizeInstance.getScreenOrientation()==2 || mCustomizeInstance.getScreenOrientation()==0)
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// Creating the UI
		addViewsToParentLayout();
		// Setting the content of the activity
		setContentView(mParentLayoutRl);
	}
	
	/**
	 * method to initialize all the singleton instances
	 */
	private void initializeInstances()
	{
		mViewsUtilInstance 	= SharedViewsUtils.getInstance(this);
		mCustomizeInstance 	= CustomizeSDKAdvanced.getInstance(this);
		mPreferenceInstance = APIBSharedPreferences.getInstance(this);
	}
	
	/**
	 * Method to add all views in parent layout and reuse it for all the jobs
	 */
	private void addViewsToParentLayout()
	{
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		mParentLayoutRl = new LinearLayout(this);
		mParentLayoutRl.setOrientation(LinearLayout.VERTICAL);
		mParentLayoutRl.setLayoutParams(mLayoutParams);
		// A drawable is used only when the colour is disabled and a portrait drawable exists.
		// Otherwise both remaining branches use the configured colour.
		if((!mCustomizeInstance.getBackgroundColorEnabled()) && mCustomizeInstance.getPortraitBackgroundDrawable()!=null)
		{
			if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
			{
				mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance.getPortraitBackgroundDrawable());
			}
			else
			{
				mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance.getLandscapeBackgroundDrawable());
			}
		}
		else if(mCustomizeInstance.getBackgroundColorEnabled())
		{
			mParentLayoutRl.setBackgroundColor(mCustomizeInstance.getBackgroundColor());
		}
		else
		{
			mParentLayoutRl.setBackgroundColor(mCustomizeInstance.getBackgroundColor());
		}
		
		// List to get the list of transactions
		final ArrayList<HashMap<String,String>> list;
		
		// If the request is for search then call another Database method else default method
		if(mFromWhichClick==5)
		{
			list = DatabaseTransactions.getInstance().getDatabaseDataForSearch(this, this.getIntent().getStringExtra("mDatabaseQuery"));
		}
		else
		{
			list = DatabaseTransactions.getInstance().getDatabaseDataForRecent(this, mFromWhichClick);
		}
		// creating the list for showing the transactions
		mMostRecentList = new ListView(this);
		mMostRecentList.setCacheColorHint(Color.TRANSPARENT);
		if(mFromWhichClick==5)
		{
			// In search mode the adapter gets the "transactionType" extra (0 if absent) instead of
			// mFromWhichClick.
			mMostRecentList.setAdapter(new ListAdapter(this, list,this.getIntent().getIntExtra("transactionType", 0)));
		}
		else
		{
			mMostRecentList.setAdapter(new ListAdapter(this, list, mFromWhichClick));
		}
		mMostRecentList.setBackgroundColor(Color.WHITE);
		mMostRecentList.setFadingEdgeLength(0);
		
		// Handling the list item clicks
		mMostRecentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) 
			{	
				// Starting a new activity to show details of transactions
				Intent i = new Intent(ActivityRecentVoidRefund.this, ActivityDetail.class);
				// Entries are positional, so adding or reordering items changes what each index
				// holds for the detail screen.
				ArrayList<String> al = new ArrayList<String>();
				al.add(list.get(arg2).get("customerName"));
				al.add(list.get(arg2).get("transactionType"));
				al.add(list.get(arg2).get("amount"));
				al.add(list.get(arg2).get("date")+" @ "+list.get(arg2).get("time"));
				al.add(list.get(arg2).get("cardNumber"));
				al.add(list.get(arg2).get("global_username"));
				al.add(list.get(arg2).get("global_password"));
				al.add(list.get(arg2).get("pn_ref"));
				al.add(list.get(arg2).get("transaction_unique_id"));
				al.add(list.get(arg2).get("customer_email"));
				al.add(list.get(arg2).get("invoice_number"));
				al.add(list.get(arg2).get("card_type"));
				// Saved here so that onActivityResult can pass them to callBackApproved. They are
				// cleared there after use.
				mPreferenceInstance.savePreference("invoice", list.get(arg2).get("invoice_number"));
				mPreferenceInstance.savePreference("card_type", list.get(arg2).get("card_type"));
				if(mFromWhichClick==1)
				{
					i.putExtra("fromWhich", "recent");
				}
				else if(mFromWhichClick==2)
				{
					i.putExtra("fromWhich", "void");
				}
				else if(mFromWhichClick==3)
				{
					i.putExtra("fromWhich", "refund");
				}
				else if(mFromWhichClick==4)
				{
					i.putExtra("fromWhich", "auth");
				}
				else if(mFromWhichClick==5)
				{
					i.putExtra("fromWhich", getIntent().getStringExtra("search_transaction_type"));
				}
				i.putStringArrayListExtra("fromMostRecent", al);
				// Throws NumberFormatException if the row's "transaction_unique_id" is missing or
				// not numeric.
				i.putExtra("signature", DatabaseTransactions.getInstance().getSignature(ActivityRecentVoidRefund.this, Integer.parseInt(list.get(arg2).get("transaction_unique_id"))));
				// exchanging the key between SdkBancard and SdkAdvanced	
				i.putExtra(" ", "bancard@apia@na");
				startActivityForResult(i, APIBRequestCodes.DETAIL_SCREEN);
			}
		});
		
		// Creating sub title bar to show the views
		RelativeLayout rl = null;
		if(mFromWhichClick==1)
		{
			rl = mViewsUtilInstance.getHistorySubTitleLayout("MOST RECENT",0);
			rl.findViewById(APIBR.id.history_sub_title_back_iv).setOnClickListener(clickListener);
		}
		else if(mFromWhichClick==2 || mFromWhichClick==3) 
		{
			// The search icon is shown and listened to only when there are rows to search.
			if(list.size()>0)
			{
				rl = mViewsUtilInstance.getHistorySubTitleLayout("RECENT",1);
				rl.findViewById(APIBR.id.history_sub_title_back_iv).setOnClickListener(clickListener);
				rl.findViewById(APIBR.id.history_sub_title_search_iv).setOnClickListener(clickListener);
			}
			else
			{
				rl = mViewsUtilInstance.getHistorySubTitleLayout("RECENT",0);
				rl.findViewById(APIBR.id.history_sub_title_back_iv).setOnClickListener(clickListener);
			}
			
		}
		else if(mFromWhichClick==4)
		{
			if(list.size()>0)
			{
				rl = mViewsUtilInstance.getHistorySubTitleLayout("CURRENT PRE AUTHS",1);
				rl.findViewById(APIBR.id.history_sub_title_back_iv).setOnClickListener(clickListener);
				rl.findViewById(APIBR.id.history_sub_title_search_iv).setOnClickListener(clickListener);
			}
			else
			{
				rl = mViewsUtilInstance.getHistorySubTitleLayout("CURRENT PRE AUTHS",0);
				rl.findViewById(APIBR.id.history_sub_title_back_iv).setOnClickListener(clickListener);
			}
			
		}
		else if(mFromWhichClick==5)
		{
			// In search mode the "search_transaction_type" extra must be present. "Auth", in any
			// case, picks the pre auth title.
			if(this.getIntent().getStringExtra("search_transaction_type").equalsIgnoreCase("Auth"))
			{
				rl = mViewsUtilInstance.getHistorySubTitleLayout("CURRENT PRE AUTHS",0);
				rl.findViewById(APIBR.id.history_sub_title_back_iv).setOnClickListener(clickListener);
			}
			else
			{
				rl = mViewsUtilInstance.getHistorySubTitleLayout("RECENT",0);
				rl.findViewById(APIBR.id.history_sub_title_back_iv).setOnClickListener(clickListener);
			}
		}
		
		
		// Add order sets the vertical stacking: title bar, sub title, then the list.
		mParentLayoutRl.addView(mViewsUtilInstance.getTitleBar(getResources().getConfiguration().orientation));
		mParentLayoutRl.addView(rl);
		mParentLayoutRl.addView(mMostRecentList);
		
	}
	
	/**
	 * Listener to handle click of buttons (33 = back, 34 = search)
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			switch(v.getId())
			{
			
			// Case labels require APIBR.id values to be compile-time constants.
			case APIBR.id.history_sub_title_search_iv:
				// starting Activity Search from here to search the database
				Intent i = new Intent(ActivityRecentVoidRefund.this, ActivitySearch.class);
				// Sent as a string, for example 2 becomes "2".
				i.putExtra("transaction_type", mFromWhichClick+"");
				i.putExtra(" ", "bancard@apia@na");
				startActivityForResult(i, APIBRequestCodes.SEARCH_SCREEN);
			break;
			case APIBR.id.history_sub_title_back_iv:
				{
					// A search screen only returns to the list that opened it. The user callback
					// fires from that list, not from here.
					if(mFromWhichClick==5)
					{
						//finish activity
						finish();
					}
					else
					{
						mCustomizeInstance.callBackNormalDeclined();
						//finish activity
						finish();
					}
				}
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK)
		{
			// In search mode, detail results are forwarded unchanged to the launching list, which
			// then fires the user callback. Other actions leave this screen open.
			if(mFromWhichClick==5)
			{
				if(requestCode==APIBRequestCodes.DETAIL_SCREEN)
				{
					// Assumes that RESULT_OK always comes with an Intent that has an action.
					if(data.getAction().equalsIgnoreCase("approvedRecent"))
					{
						Intent i = new Intent();
						i.setAction("approvedRecent");
						setResult(RESULT_OK, i);
						finish();
					}
					else if(data.getAction().equalsIgnoreCase("approvedVoidOrRefund"))
					{
						Intent i = new Intent();
						i.setAction("approvedVoidOrRefund");
						setResult(RESULT_OK, i);
						finish();
					}
					else if(data.getAction().equalsIgnoreCase("declined"))
					{
						Intent i = new Intent();
						i.setAction("declined");
						setResult(RESULT_OK, i);
						finish();
					}
					else if(data.getAction().equalsIgnoreCase("approvedAuth"))
					{
						Intent i = new Intent();
						i.setAction("approvedAuth");
						setResult(RESULT_OK, i);
						finish();
					}
				}
			}
			else if(requestCode==APIBRequestCodes.DETAIL_SCREEN || requestCode==APIBRequestCodes.SEARCH_SCREEN)
			{
				if(data.getAction().equalsIgnoreCase("approvedRecent"))
				{
					// Finishing this Activity
					finish();
					// Calling call back from here after Approved for user callback
					mCustomizeInstance.callBackRecent("Approved");
				}
				else if(data.getAction().equalsIgnoreCase("declined"))
				{
					// Finishing this Activity
					finish();
					// Calling call back from here after Declined for user callback
					mCustomizeInstance.callBackDeclined("Declined", mPreferenceInstance.getPreference("declinedReasonForRecentOrVoid", ""));
					// Cleared so that a later decline does not report this reason.
					mPreferenceInstance.savePreference("declinedReasonForRecentOrVoid", "");
				}
				else if(data.getAction().equalsIgnoreCase("approvedVoidOrRefund"))
				{
					// Finishing this Activity
					finish();
					// Calling call back from here after Approved for user callback
					mCustomizeInstance.callBackApproved("Approved", mPreferenceInstance.getPreference("voidOrRefundPnr", ""), mPreferenceInstance.getPreference("voidOrRefund", ""), mPreferenceInstance.getPreference("invoice", ""),mPreferenceInstance.getPreference("card_type", ""));
					// Cleared so that values from this transaction cannot leak into the next
					// callback.
					mPreferenceInstance.savePreference("voidOrRefundPnr", "");
					mPreferenceInstance.savePreference("invoice", "");
					mPreferenceInstance.savePreference("card_type", "");
				}
				else if(data.getAction().equalsIgnoreCase("approvedAuth"))
				{
					// Finishing this Activity
					finish();
					// Calling call back from here after Approved for user callback
					mCustomizeInstance.callBackApproved("Approved", mPreferenceInstance.getPreference("pnr", ""), "Auth", mPreferenceInstance.getPreference("invoice", ""),mPreferenceInstance.getPreference("card_type", ""));
					mPreferenceInstance.savePreference("pnr", "");			//resetting pnr once used
					mPreferenceInstance.savePreference("invoice", "");
					mPreferenceInstance.savePreference("card_type", "");
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		//use back button to go back; outside of search the call back is set to Declined
		if(keyCode == KeyEvent.KEYCODE_BACK) 
		{
			if(mFromWhichClick==5)
			{
				finish();
			}
			else
			{
				// No finish() here because super.onKeyDown handles back and closes the activity.
				mCustomizeInstance.callBackNormalDeclined();
			}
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
	protected void onDestroy() 
	{
		super.onDestroy();
	}
	
}
