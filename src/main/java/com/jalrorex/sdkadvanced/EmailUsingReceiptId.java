/*
 * Emails a stored receipt and reports the outcome in a dialog. onPreExecute reads the receipt id
 * saved for a transaction row and shows a blocking spinner. doInBackground posts an UpdateReceipt
 * SOAP request with that id, the stored signature and the recipient address, and keeps the reply's
 * status line and body. onPostExecute picks one of three messages. Pressing OK saves the
 * customer's name and email for the row, then finishes the calling activity chosen by
 * whichActivity with an Intent action that tells success from failure.
 */
package com.jalrorex.sdkadvanced;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;

import net.iharder.Base64;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;

class EmailUsingReceiptId extends AsyncTask<String, Void, Integer> {

	private Context context = null;
	private ProgressDialog postDialog = null;
	/**
	 * Filled in onPreExecute on the UI thread, before doInBackground passes it to
	 * ReceiptsRequest2.
	 */
	private String mReceiptId = "";
	/**
	 * Set only after execute returns; if the request throws, they stay "" and result 1 decides the
	 * outcome.
	 */
	private String mEmailResponseStatus = "";
	private String mEmailResponseBody = "";
	private int mDataSavedPosition = 0;
	private String email_id = "";
	private String name = "";
	/*
	 * Tells the task which activity started it, i.e. 1 : email receipt
	 * activity, 2 : detail activity, 3 : transaction detail page activity
	 */
	private int whichActivity = 0;
	CustomizeSDKAdvanced mCustomizeInstance = null;
	SharedAppUtils mAppUtilsInstance = null;

	/**
	 * which must be 1, 2 or 3 and context must be the matching activity (ActivityEmailReceipt,
	 * ActivityDetail or ActivityTransactionDetailPage), because alertOkButton casts context to it;
	 * with any other value nothing is finished.
	 */
	EmailUsingReceiptId(Context context, int mDataSavedPosition, String name, String email_id, int which) {
		this.context = context;
		this.mDataSavedPosition = mDataSavedPosition;
		this.name = name;
		this.email_id = email_id;
		this.whichActivity = which;

		APIBLogs.i("EmailUsingReceiptId", "EmailUsingReceiptId ---- mDataSavedPosition=" + mDataSavedPosition + " name=" + name + " email_id="
				+ email_id + " which=" + which);
		mCustomizeInstance = CustomizeSDKAdvanced.getInstance(context);
		mAppUtilsInstance = SharedAppUtils.getInstance();
	}

	@Override
	protected void onPreExecute() {

		mReceiptId = DatabaseTransactions.getInstance().getReceiptId(context, mDataSavedPosition);

		APIBLogs.i("EmailUsingReceiptId", "EmailUsingReceiptId ---- getReceiptId=" + mReceiptId);

		postDialog = new ProgressDialog(context);
		postDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		postDialog.setMessage("Sending mail...");
		// Not cancelable, so the user waits until onPostExecute dismisses it.
		postDialog.setCancelable(false);
		postDialog.show();
	}

	@Override
	protected Integer doInBackground(String... params) {
		try {
			ReceiptsRequest2(mReceiptId);
		} catch (Exception e) {
			APIBLogs.i("EmailUsingReceiptId", "exception thrown" + "\n" + e.getMessage());
			e.printStackTrace();
			return 1;
		}
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (result.intValue() == 0) {
			// The whole status line is compared, so a 200 reply with another protocol version or
			// reason phrase takes the connection-failure branch.
			if (mEmailResponseStatus.equalsIgnoreCase("HTTP/1.1 200 OK")) {
				String response = mEmailResponseBody;
				if (SearchError(response).equalsIgnoreCase("ERROR")) {
					APIBLogs.i("EmailUsingReceiptId", "Response data is::: ERROR ");
					// The result dialog appears only while the spinner is still showing; otherwise
					// no dialog is shown and the activity is not finished.
					if (postDialog.isShowing()) {
						postDialog.dismiss();
						showEmailDialog("E-mail was unable to send. Try again.");
					}
				} else {
					if (postDialog.isShowing()) {
						postDialog.dismiss();
						showEmailDialog("Email sent successfully");
					}
				}
			} else {
				APIBLogs.i("EmailUsingReceiptId", "Response data is::: ERROR ");
				if (postDialog.isShowing()) {
					postDialog.dismiss();
					showEmailDialog("Unable to connect to server or Network not available.");
				}
			}
		} else if (result.intValue() == 1) {
			if (postDialog.isShowing()) {
				postDialog.dismiss();
				showEmailDialog("Unable to connect to server or Network not available.");
			}
		}

	}

	// checks if the response contains Error or success
	String SearchError(String inputString) {
		boolean found = false;
		String sName = "";

		// The check is case-sensitive: "Error" anywhere in the body means failure, while "ERROR"
		// or "error" alone count as success.
		int myint = inputString.indexOf("Error");
		if (myint == -1) {
			found = false;
		} else {
			found = true;
		}
		if (!found) {
			sName = "SUCCESS";
		} else {
			sName = "ERROR";
		}
		return sName;
	}

	void ReceiptsRequest2(String email_receipt_id) throws IOException {

		String sign = "";

		byte[] temp = DatabaseTransactions.getInstance().getSignature(context, mDataSavedPosition);

		if (temp != null) {
			try {
				// A failed encoding is logged and leaves sign empty, so the request still goes out
				// without a signature.
				sign = Base64.encodeBytes(temp);
			} catch (Exception e) {
				APIBLogs.e("EmailUsingReceiptId", "Error in--" + e.toString());
				sign = "";
			}

		}

		// A valid signature string is at least 100 characters long, otherwise
		// an empty string is sent
		if (sign != null) {
			// With standard padded Base64, a 72-byte signature gives 96 characters and is dropped,
			// while 75 bytes give 100 characters and are kept.
			if (sign.length() < 100) {
				sign = "";
			}
		} else {
			sign = "";
		}

		// The receipt id and signature are inserted as they are; the credentials and email_to pass
		// through getXMLString.
		String xmlRequest = "<SOAP-ENV:Envelope  xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"http://northamericanbancard.com/JALROREX/SOAP/Receipts\"><SOAP-ENV:Body><ns1:UpdateReceipt><ns1:auth_username>"
				+ mAppUtilsInstance.getXMLString("RECEIPT_AUTH_USERNAME".trim())
				+ "</ns1:auth_username>"
				+ "<ns1:auth_password>"
				+ mAppUtilsInstance.getXMLString("RECEIPT_AUTH_PASSWORD".trim())
				+ "</ns1:auth_password>" + "<ns1:receipt_id>" + email_receipt_id + "</ns1:receipt_id>" + "<ns1:signature_image>" + sign
				+ "</ns1:signature_image>" + "<ns1:email_to>" + mAppUtilsInstance.getXMLString(email_id) + "</ns1:email_to>"
				+ "</ns1:UpdateReceipt></SOAP-ENV:Body></SOAP-ENV:Envelope>";

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost("https://receipts.example/pal/receipts2/soap-server.php");

		StringEntity se = new StringEntity(xmlRequest, "UTF-8");
		se.setContentType("text/xml");

		httppost.setHeader("Content-Type", "application/soap+xml; charset=utf-8");
		httppost.setEntity(se);

		BasicHttpResponse httpResponse = (BasicHttpResponse) httpclient.execute(httppost);

		mEmailResponseStatus = httpResponse.getStatusLine().toString();

		InputStream is = httpResponse.getEntity().getContent();

		byte[] buffer = new byte[512];
		int bytes_read;
		StringBuilder sb2 = new StringBuilder();
		while ((bytes_read = is.read(buffer, 0, buffer.length)) > 0) {
			sb2.append(new String(buffer, 0, bytes_read));
		}
		mEmailResponseBody = sb2.toString();

	}

	/**
	 * The OK handler routes on the message text itself. The exact text "Email sent successfully"
	 * means success, and texts containing "Unable to connect" or "Try again." mean failure. Any
	 * other message closes the dialog without finishing the activity.
	 */
	void showEmailDialog(final String mAlertDialogMessage) {
		new AlertDialog.Builder(context).setIcon(mAppUtilsInstance.getDrawable(context, "ps_icon.png")).setTitle(mCustomizeInstance.getApplicationName())
				.setMessage(mAlertDialogMessage).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						if (mAlertDialogMessage.equalsIgnoreCase("Email sent successfully")) {
							alertOkButton(1);
						} else {
							if (mAlertDialogMessage.contains("Unable to connect")) {
								// The failure reason is stored in preferences under
								// declinedReasonForRecentOrVoid only when whichActivity is 2.
								if (whichActivity == 2) {
									APIBSharedPreferences.getInstance(context).savePreference("declinedReasonForRecentOrVoid",
											"Unable to connect to server or Network not available.");
								}
								alertOkButton(2);
							} else if (mAlertDialogMessage.contains("Try again.")) {
								if (whichActivity == 2) {
									APIBSharedPreferences.getInstance(context).savePreference("declinedReasonForRecentOrVoid", "E-mail was unable to send. Try again.");
								}
								alertOkButton(2);
							}
						}
					}
				}).setCancelable(false).create().show();
	}

	/**
	 * value 1 means success and any other value sends the action "declined". Customer details are
	 * saved on both outcomes, and RESULT_OK is used either way, so callers tell the outcomes apart
	 * by the action. For example, whichActivity 3 with value 1 yields "approvedVoidOrRefund".
	 */
	private void alertOkButton(int value) {
		APIBLogs.i("EmailUsingReceiptId", "EmailUsingReceiptId ---- mDataSavedPosition=" + mDataSavedPosition + " name=" + name + " email_id="
				+ email_id);
		DatabaseTransactions.getInstance().saveCustomerDetails(context, name, email_id, mDataSavedPosition);

		Intent i = new Intent();
		if (value == 1) {
			if (whichActivity == 1) {
				i.setAction("approvedSale");
				((ActivityEmailReceipt) context).setResult(Activity.RESULT_OK, i);
				((ActivityEmailReceipt) context).finish();
			} else if (whichActivity == 2) {
				i.setAction("approvedRecent");
				((ActivityDetail) context).setResult(Activity.RESULT_OK, i);
				((ActivityDetail) context).finish();
			} else if (whichActivity == 3) {
				i.setAction("approvedVoidOrRefund");
				((ActivityTransactionDetailPage) context).setResult(Activity.RESULT_OK, i);
				((ActivityTransactionDetailPage) context).finish();
			}
		} else {
			if (whichActivity == 1) {
				i.setAction("declined");
				((ActivityEmailReceipt) context).setResult(Activity.RESULT_OK, i);
				((ActivityEmailReceipt) context).finish();
			} else if (whichActivity == 2) {
				i.setAction("declined");
				((ActivityDetail) context).setResult(Activity.RESULT_OK, i);
				((ActivityDetail) context).finish();
			} else if (whichActivity == 3) {
				i.setAction("declined");
				((ActivityTransactionDetailPage) context).setResult(Activity.RESULT_OK, i);
				((ActivityTransactionDetailPage) context).finish();
			}
		}

	}
}
