/*
 * Uploads a transaction's receipt details to a SOAP receipt service on a background thread and
 * stores the receipt id it returns. onPreExecute starts a location lookup whose callback fills
 * latitude and longitude. doInBackground then runs ReceiptsRequest, which masks the card number,
 * builds the UploadReceipt envelope, posts it and pulls receipt_id out of the reply. onPostExecute
 * stops GPS, reports "Successful" or "Failed" to an optional Handler as message 1, and on success
 * saves the receipt id and coordinates at mDataSavedPosition through DatabaseTransactions.
 */
package com.jalrorex.sdkadvanced;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;

class EmailReceiptRequest extends AsyncTask<Void, Void, Integer> {
	private Context context = null;

	private String receipt_id;
	/**
	 * Row position of the saved transaction, used as the key when the receipt id is stored after a
	 * successful upload.
	 */
	private int mDataSavedPosition;
	private String cardnumber;
	private String invoicenum;
	private String nameonCard;
	private String auth_code;
	private String amount;
	private String transType;
	private String customer_name;
	/**
	 * Stay 0.0 until the location callback sets them; ReceiptsRequest sends whatever values they
	 * hold when it builds the envelope.
	 */
	private double latitude = 0.0;
	private double longitude = 0.0;

	private Handler mHandler = null;

	private MyLocation myLocation = null;

	private CustomizeSDKAdvanced mCustomizeInstance = null;
	private SharedAppUtils mAppUtilsInstance = null;

	EmailReceiptRequest(Context context, int mDataSavedPosition, String cardnumber, String invoicenum, String nameonCard, String auth_code,
			String amount, String transType, String customer_name) {
		this.receipt_id = "";
		this.context = context;
		this.mDataSavedPosition = mDataSavedPosition;
		this.cardnumber = cardnumber;
		this.invoicenum = invoicenum;
		this.nameonCard = nameonCard;
		this.auth_code = auth_code;
		this.amount = amount;
		this.transType = transType;
		this.customer_name = customer_name;

		APIBLogs.i("EmailReceiptRequest", "EmailReceiptRequest ---- mDataSavedPosition=" + mDataSavedPosition
				+ " invoicenum=" + invoicenum + " nameonCard=" + nameonCard + " auth_code=" + auth_code + " amount=" + amount + " transType="
				+ transType);

		mCustomizeInstance = CustomizeSDKAdvanced.getInstance(context);
		mAppUtilsInstance = SharedAppUtils.getInstance();
	}

	/**
	 * Optional; when it is null, onPostExecute still saves the receipt id but sends no message.
	 */
	void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	@Override
	protected void onPreExecute() {

		MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
			@Override
			public void gotLocation(Location location) {
				// A null location leaves the previous coordinates in place, which are 0.0 by
				// default.
				if (location != null) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();

				}
			}
		};

		myLocation = new MyLocation();
		myLocation.getLocation(context, locationResult);

	}

	@Override
	protected Integer doInBackground(Void... params) {
		// Any exception from ReceiptsRequest becomes result 1, including a reply without a receipt
		// id or a card number shorter than four characters.
		try {
			ReceiptsRequest();
		} catch (Exception e) {
			e.printStackTrace();
			APIBLogs.i("EmailReceiptRequest", "exception thrown" + "\n" + e.getMessage());
			return 1;
		}
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {

		// GPS is released before the result is handled, on both outcomes.
		if (myLocation != null)
			myLocation.removeGPS();

		if (result.intValue() == 0) {
			APIBLogs.i("EmailReceiptRequest", "EmailReceiptRequest ----- receipt id = " + receipt_id);
			if (mHandler != null) {
				mHandler.obtainMessage(1, "Successful").sendToTarget();
			}
			// Coordinates are stored as strings, so with no fix both are saved as "0.0".
			DatabaseTransactions.getInstance().saveEmailReceiptId(context, receipt_id, mDataSavedPosition, "" + latitude, "" + longitude);

		} else if (result.intValue() == 1) {
			if (mHandler != null) {
				mHandler.obtainMessage(1, "Failed").sendToTarget();
			}
			APIBLogs.i("EmailReceiptRequest", "EmailReceiptRequest ----- exception thrown while getting email receipt id");
		}
	}

	protected void ReceiptsRequest() throws IOException {

		// The date is formatted in local time with its zone, and then "GMT" is stripped, so a zone
		// shown as GMT+05:30 ends up as +05:30 in date_time.
		SimpleDateFormat emailDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.US);
		final String currentDateTimeString = emailDateFormat.format(new Date(System.currentTimeMillis())).replace("GMT", "");

		// Keeps only the last four characters, so "1234567890123456" becomes
		// "xxxx-xxxx-xxxx-3456".
		cardnumber = "xxxx-xxxx-xxxx-" + cardnumber.substring(cardnumber.length() - 4);

		APIBLogs.i("EmailReceiptRequest", "location coordinates are: latitude = " + latitude + " and longitude = " + longitude);

		// Every value except total, lat and lng passes through getXMLString; the card_type element
		// carries nameonCard.
		String xmlRequest = "<SOAP-ENV:Envelope  xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"http://northamericanbancard.com/JALROREX/SOAP/Receipts\"><SOAP-ENV:Body><ns1:UploadReceipt><ns1:auth_username>"
				+ mAppUtilsInstance.getXMLString("RECEIPT_AUTH_USERNAME".trim())
				+ "</ns1:auth_username>"
				+ "<ns1:auth_password>"
				+ mAppUtilsInstance.getXMLString("RECEIPT_AUTH_PASSWORD".trim())
				+ "</ns1:auth_password>"
				+ "<ns1:merchant_id>"
				+ mAppUtilsInstance.getXMLString(mCustomizeInstance.getMerchantId().trim())
				+ "</ns1:merchant_id>"
				+ "<ns1:gt_username>"
				+ mAppUtilsInstance.getXMLString(mCustomizeInstance.getUserName().trim())
				+ "</ns1:gt_username>"
				+ "<ns1:invoice_number>"
				+ mAppUtilsInstance.getXMLString(invoicenum.trim())
				+ "</ns1:invoice_number>"
				+ "<ns1:terminal_number></ns1:terminal_number>"
				+ "<ns1:card_type>"
				+ mAppUtilsInstance.getXMLString(nameonCard.trim())
				+ "</ns1:card_type>"
				+ "<ns1:card_number>"
				+ mAppUtilsInstance.getXMLString(cardnumber.trim())
				+ "</ns1:card_number>"
				+ "<ns1:auth_code>"
				+ mAppUtilsInstance.getXMLString(auth_code.trim())
				+ "</ns1:auth_code>"
				+ "<ns1:date_time>"
				+ mAppUtilsInstance.getXMLString(currentDateTimeString.trim())
				+ "</ns1:date_time>"
				+ "<ns1:cardholder_name>"
				+ mAppUtilsInstance.getXMLString(customer_name.trim())
				+ "</ns1:cardholder_name>"
				+ "<ns1:sub_total></ns1:sub_total>"
				+ "<ns1:discount></ns1:discount>"
				+ "<ns1:tax></ns1:tax>"
				+ "<ns1:tip></ns1:tip>"
				+ "<ns1:total>"
				+ amount.trim()
				+ "</ns1:total>"
				+ "<ns1:merchant_msg></ns1:merchant_msg>"
				+ "<ns1:transaction_type>"
				+ mAppUtilsInstance.getXMLString(transType.trim())
				+ "</ns1:transaction_type>"
				+ "<ns1:email_from>"
				+ mAppUtilsInstance.getXMLString("do-not-reply@receipts.example")
				+ "</ns1:email_from>"
				+ "<ns1:lat>"
				+ latitude
				+ "</ns1:lat>"
				+ "<ns1:lng>"
				+ longitude
				+ "</ns1:lng>"
				+ "<ns1:items></ns1:items>"
				+ "<ns1:dba_info><ns1:name></ns1:name><ns1:address></ns1:address><ns1:city></ns1:city><ns1:state></ns1:state><ns1:zip></ns1:zip><ns1:phone></ns1:phone><ns1:url></ns1:url><ns1:brand>payanywhere</ns1:brand></ns1:dba_info>"
				+ "<ns1:email_bcc>"
				+ mAppUtilsInstance.getXMLString("do-not-reply@receipts.example")
				+ "</ns1:email_bcc>"
				+ "</ns1:UploadReceipt></SOAP-ENV:Body></SOAP-ENV:Envelope>";

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost("https://receipts.example/pal/receipts2/soap-server.php");

		StringEntity se = new StringEntity(xmlRequest, "UTF-8");
		se.setContentType("text/xml");

		httppost.setHeader("Content-Type", "application/soap+xml; charset=utf-8");
		httppost.setEntity(se);

		BasicHttpResponse httpResponse = (BasicHttpResponse) httpclient.execute(httppost);

		InputStream is = httpResponse.getEntity().getContent();

		byte[] buffer = new byte[512];
		int bytes_read;
		StringBuilder sb = new StringBuilder();
		// Reads 512-byte chunks until read stops returning a positive count, and turns each chunk
		// into text before appending it.
		while ((bytes_read = is.read(buffer, 0, buffer.length)) > 0) {
			sb.append(new String(buffer, 0, bytes_read));
		}

		String respons = sb.toString();

		// Takes the text between the first receipt_id open tag and the next close tag, so
		// "<ns1:receipt_id>42</ns1:receipt_id>" yields "42". A reply without the open tag throws,
		// which makes doInBackground return 1.
		if (respons.contains("<ns1:receipt_id>")) {
			receipt_id = respons.split("<ns1:receipt_id>")[1].split("</ns1:receipt_id>")[0];
		} else {
			throw new IOException("No receipt id in the reply");
		}
	}

	/**
	 * Scales each axis on its own to reach newWidth by newHeight, with height as the first size
	 * parameter. For example, a 200x100 bitmap asked for height 50 and width 100 gets scale
	 * factors 0.5 and 0.5.
	 */
	Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		Matrix matrix = new Matrix();

		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
		return resizedBitmap;
	}

}
