/*
 * Builds a signature-capture screen in code and turns the drawn signature into the result sent
 * back to the caller. onCreate finishes at once unless the intent carries the expected extra;
 * otherwise initialTasks creates the shared helpers, the parent layout, the price sticker and the
 * SignatureView. OK either stores the signature as PNG and opens ActivityEmailReceipt, whose
 * result onActivityResult passes back, or starts an EmailReceiptRequest and finishes. The clear
 * button repaints the canvas and resets the isSign flag that OK checks.
 */
package com.jalrorex.sdkadvanced;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * <p>
 * This class is responsible for creating the UI of signature screen. On confirm
 * it saves the signature and either starts ActivityEmailReceipt or sends the
 * receipt request, and then returns the result to the calling application.
 */
@SuppressWarnings("deprecation")
public final class ActivitySignatureScreen extends Activity {
	/**
	 * RelativeLayout parentlayout
	 */
	private RelativeLayout mParentLayoutRl = null;
	/**
	 * RelativeLayout for Sticker View
	 */
	private RelativeLayout mStickerRl = null;
	
	
	
	/**
	 * paint object used in this class
	 */
	private Paint textPaint = null;
	/**
	 * Instance of SignatureView class
	 */
	private SignatureView mSignatureView = null;
	/**
	 * Instance of SharedViewsUtils class
	 */
	private SharedViewsUtils mViewsUtilInstance = null;
	/**
	 * Instance of Customization class
	 */
	private CustomizeSDKAdvanced mCustomizeInstance = null;
	/**
	 * Instance of SharedPreference class
	 */
	private APIBSharedPreferences mPreferenceInstance = null;
	/**
	 * SharedUtils instance
	 */
	private SharedAppUtils mAppUtilsInstance = null;
	/**
	 * Integer containing saved data position
	 */
	private int mDataSavedPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, which initialTasks calls later; Android rejects window
		// features requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The extra under the single-space key must equal this value, ignoring case. A missing or
		// different value finishes before any field is set, and an activity finished inside
		// onCreate goes straight to onDestroy, so onResume never reads the null mStickerRl.
		if (getIntent().getStringExtra(" ") == null) {
			finish();
		} else if (getIntent().getStringExtra(" ").equalsIgnoreCase(
				"bancard@apia@na") == false) {
			finish();
		} else {
			initialTasks();
		}
	}

	/**
	 * Method to start all the initial activity tasks
	 */
	private void initialTasks() {
		// Order matters: the helpers must exist before initializeVariables asks mViewsUtilInstance
		// for the sticker, and mStickerRl must exist before the parent adds it. The SignatureView
		// is added last, so it draws above earlier children and gets touches first where they
		// overlap.
		initializeInstances();
		initializeVariables();
		addViewsToParentLayout();
		setIdsForViews();
		addViewsToStickerLayout();

		setContentView(mParentLayoutRl);

	}

	/**
	 * Method to initialize all instances objects of this class
	 */
	private void initializeInstances() {
		mViewsUtilInstance = SharedViewsUtils.getInstance(this);
		mCustomizeInstance = CustomizeSDKAdvanced.getInstance(this);
		mPreferenceInstance = APIBSharedPreferences.getInstance(this);
		mAppUtilsInstance = SharedAppUtils.getInstance();
		
		// Precondition: "savedposition" must be a decimal integer string, or parseInt throws
		// NumberFormatException. This index is later used to save the signature and for the
		// receipt request.
		mDataSavedPosition = Integer.parseInt(getIntent().getStringExtra("savedposition"));
		
	}

	/**
	 * Method to initialize all UI variables
	 */
	private void initializeVariables() {
		mParentLayoutRl = new RelativeLayout(this);
		// 240 is in pixels, like every fixed size and margin passed to LayoutParams in this class,
		// so none of them scale with screen density.
		mStickerRl = mViewsUtilInstance.getStickerLayout(LayoutParams.FILL_PARENT, 240);
		textPaint = new TextPaint();
		textPaint.setColor(Color.GRAY);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(25);
	}

	
	/**
	 * Method to set ids to all UI variables
	 */
	private void setIdsForViews() {
		mParentLayoutRl.setId(APIBR.id.parent_layout_rl);
		
	}

	
	/**
	 * Method to add variables to parent layout
	 */
	private void addViewsToParentLayout() {

		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		mParentLayoutRl.setLayoutParams(mLayoutParams);

		// When the background colour is disabled and a portrait drawable exists, that portrait
		// drawable is the one applied.
		if (!mCustomizeInstance.getBackgroundColorEnabled()
				&& mCustomizeInstance.getPortraitBackgroundDrawable() != null) {
			mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance
					.getPortraitBackgroundDrawable());
		} else if (mCustomizeInstance.getBackgroundColorEnabled()) {
			mParentLayoutRl.setBackgroundColor(mCustomizeInstance.getBackgroundColor());
		} else {
			mParentLayoutRl.setBackgroundColor(mCustomizeInstance.getBackgroundColor());
		}
		
		
		// The OK image is 312 by 56 pixels at the bottom centre; its id routes clicks to the OK
		// case of clickListener.
		RelativeLayout.LayoutParams mLayoutParams1 = new RelativeLayout.LayoutParams(312, 56);
		mLayoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mLayoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		ImageView mOkSmallIv = new ImageView(this);
		mOkSmallIv.setId(APIBR.id.signature_screen_ok_button);
		mOkSmallIv.setMaxWidth(312);
		mOkSmallIv.setMaxHeight(56);
		mOkSmallIv.setBackgroundDrawable(mCustomizeInstance.getOkButtonDrawable());
		mOkSmallIv.setOnClickListener(clickListener);
		mOkSmallIv.setLayoutParams(mLayoutParams1);
		mParentLayoutRl.addView(mOkSmallIv);

		mParentLayoutRl.addView(mStickerRl);

	}

	
	/**
	 * Method to add views to sticker layout
	 */
	private void addViewsToStickerLayout() {

		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mLayoutParams.setMargins(0, 4, 15, 0);

		TextView priceTv = new TextView(this);
		// The edited amount from the intent wins. Otherwise the stored "priceAmount" preference is
		// shown, or "0.00" if none is stored.
		if (getIntent().getStringExtra("editedAmountForAuth") != null) {
			priceTv.setText(getIntent().getStringExtra("editedAmountForAuth"));
		} else {
			priceTv.setText(mPreferenceInstance.getPreference(
					"priceAmount", "0.00"));
		}
		priceTv.setTextColor(Color.BLACK);
		priceTv.setTextSize(25);
		priceTv.setTypeface(Typeface.DEFAULT_BOLD);
		priceTv.setLayoutParams(mLayoutParams);
		mStickerRl.addView(priceTv);

		RelativeLayout.LayoutParams mLayoutParams1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Sticker children are stacked by fixed top offsets: total label 12, first divider 44,
		// prompt 52, clear icon 40 at the right, second divider 190, and terms 14 above the
		// bottom.
		mLayoutParams1.setMargins(270, 12, 0, 0);

		TextView totalTv = new TextView(this);
		totalTv.setText("TOTAL $");
		totalTv.setTextColor(Color.rgb(128, 131, 132));
		totalTv.setTextSize(10);
		totalTv.setTypeface(Typeface.DEFAULT_BOLD);
		totalTv.setLayoutParams(mLayoutParams1);
		mStickerRl.addView(totalTv);

		RelativeLayout.LayoutParams mLayoutParams2 = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 2);
		mLayoutParams2.setMargins(15, 44, 15, 0);

		View tempView = new View(this);
		// ARGB colour: alpha 0x44, about 27% opaque, over grey 0x99, which gives a faint divider.
		tempView.setBackgroundColor(0x44999999);
		tempView.setLayoutParams(mLayoutParams2);
		mStickerRl.addView(tempView);

		RelativeLayout.LayoutParams mLayoutParams3 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mLayoutParams3.setMargins(15, 52, 15, 0);

		TextView pleaseSignSmallTv = new TextView(this);
		pleaseSignSmallTv.setText("PLEASE SIGN:");
		pleaseSignSmallTv.setTextColor(Color.rgb(128, 131, 132));
		pleaseSignSmallTv.setTextSize(10);
		pleaseSignSmallTv.setTypeface(Typeface.DEFAULT_BOLD);
		pleaseSignSmallTv.setLayoutParams(mLayoutParams3);
		mStickerRl.addView(pleaseSignSmallTv);

		RelativeLayout.LayoutParams mLayoutParams4 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mLayoutParams4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mLayoutParams4.setMargins(0, 40, 8, 0);

		ImageView deleteIv = new ImageView(this);
		deleteIv.setId(APIBR.id.signature_screen_clear_canvas_iv);
		deleteIv.setOnClickListener(clickListener);
		deleteIv.setBackgroundDrawable(mAppUtilsInstance.getDrawable(this, "clear_canvas.png"));
		deleteIv.setLayoutParams(mLayoutParams4);
		mStickerRl.addView(deleteIv);

		RelativeLayout.LayoutParams mLayoutParams5 = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 2);
		mLayoutParams5.setMargins(15, 190, 15, 0);

		View mView = new View(this);
		mView.setBackgroundColor(0x44999999);
		mView.setLayoutParams(mLayoutParams5);
		mStickerRl.addView(mView);

		RelativeLayout.LayoutParams mLayoutParams6 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mLayoutParams6.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mLayoutParams6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mLayoutParams6.bottomMargin = 14;

		TextView termsTv = new TextView(this);
		termsTv.setText("CARDHOLDER WILL PAY CARD ISSUER ABOVE AMOUNT PURSUANT TO THE CARDHOLDER AGREEMENT");
		termsTv.setTextColor(Color.rgb(128, 131, 132));
		termsTv.setTextSize(9);
		termsTv.setTypeface(Typeface.DEFAULT);
		termsTv.setLayoutParams(mLayoutParams6);
		mStickerRl.addView(termsTv);

		
		RelativeLayout.LayoutParams mLayoutParams7 = 
			new RelativeLayout.LayoutParams(450, 108);
		mLayoutParams7.setMargins(0, 77, 0, 0);
		mLayoutParams7.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		// The signature_bg asset must load as a BitmapDrawable or this cast throws. The view goes
		// into the parent, 77 pixels from its top, not into the sticker.
		mSignatureView = new SignatureView(this,
				((BitmapDrawable)mAppUtilsInstance.getDrawable(this, "signature_bg.png")).
				getBitmap());
		mSignatureView.setLayoutParams(mLayoutParams7);
		mParentLayoutRl.addView(mSignatureView);
		mSignatureView.invalidate();

	}

	/**
	 * Click listener for the clear signature and OK buttons
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case APIBR.id.signature_screen_clear_canvas_iv:

				// Drawing the background bitmap at 0,0 on the SignatureView canvas covers every
				// stroke. Clearing isSign then makes OK ask for a signature again.
				mSignatureView.mCanvas.drawBitmap(((BitmapDrawable)mAppUtilsInstance.
						getDrawable(ActivitySignatureScreen.this, 
								"signature_bg.png")).getBitmap(), 0, 0, null);
				mSignatureView.invalidate();
				mSignatureView.isSign = false;
				break;

			case APIBR.id.signature_screen_ok_button:

				// With no signature, OK only shows the "Please Sign" toast and the screen stays
				// open.
				if (mSignatureView.isSign == true) {

					if (mCustomizeInstance.getEmailReceiptEnable()) {

						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						// PNG is lossless, so the quality argument 0 is ignored.
						mSignatureView.mBitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
						byte[] baf = bos.toByteArray();
						try {
							bos.flush();
							bos.close();
						} catch (IOException e) {
							
						}

						// The PNG bytes are stored at the savedposition row before the receipt
						// screen starts.
						DatabaseTransactions.getInstance().saveSignature(
								ActivitySignatureScreen.this, baf, mDataSavedPosition);

						Intent intent = new Intent(ActivitySignatureScreen.this,
								ActivityEmailReceipt.class);
						// Forwards the original string extra, not the parsed int, as well as the
						// amount only when present, the receipt list, and the same single-space
						// pair this screen's onCreate checks.
						intent.putExtra("savedposition", getIntent().getStringExtra("savedposition"));
						
						if (getIntent().getStringExtra("editedAmountForAuth") != null) {
							intent.putExtra("editedAmountForAuth", 
									getIntent().getStringExtra("editedAmountForAuth"));
						}

						intent.putStringArrayListExtra("forReceiptRequest",
								getIntent().getStringArrayListExtra("forReceiptRequest"));

						intent.putExtra(" ", "bancard@apia@na");
						startActivityForResult(intent, APIBRequestCodes.EMAIL_RECEIPT_SCREEN);

					} else {

						// Precondition: the list needs at least seven entries, since indexes 1 to
						// 6 are read. Index 0 is not passed on.
						ArrayList<String> temp = 
								getIntent().getStringArrayListExtra("forReceiptRequest");

						EmailReceiptRequest task = new EmailReceiptRequest(
								ActivitySignatureScreen.this,
								mDataSavedPosition,
								temp.get(1),
								temp.get(2),
								temp.get(3),
								temp.get(4),
								temp.get(5),
								temp.get(6),
								"");
						// finish follows execute without checking the request's outcome. No
						// signature is saved on this branch.
						task.execute();
						Intent i = new Intent();
						i.setAction("approvedSale");
						// -1 equals Activity.RESULT_OK; the caller gets an intent whose action is
						// "approvedSale".
						setResult(-1, i);
						finish();

					}

				} else {
					APIBToast.getInstance().makeText(ActivitySignatureScreen.this, "Please Sign");
				}

				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a RESULT_OK from EMAIL_RECEIPT_SCREEN with action "approvedSale" or "declined" ends
		// this screen. Either action sends back the same RESULT_OK "approvedSale" result; any
		// other result leaves the screen open.
		if (resultCode == RESULT_OK) {

			if (requestCode == APIBRequestCodes.EMAIL_RECEIPT_SCREEN && data.getAction().equalsIgnoreCase("approvedSale")) {

				Intent i = new Intent();
				i.setAction("approvedSale");
				setResult(-1, i);
				finish();

			} else if (requestCode == APIBRequestCodes.EMAIL_RECEIPT_SCREEN && data.getAction().equalsIgnoreCase("declined")) {

				Intent i = new Intent();
				i.setAction("approvedSale");
				setResult(-1, i);
				finish();

			}

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		
		// Back never reaches super.onKeyDown, which is where the Activity starts its default back
		// handling, so the screen is left through the OK flow.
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
		// Runs on every resume, including the first one after onCreate, so the sticker background
		// is applied after the layout is built and again whenever the screen returns.
		mStickerRl.setBackgroundDrawable(mAppUtilsInstance.getDrawable(
				this, "sticker_manual_entry.png"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
