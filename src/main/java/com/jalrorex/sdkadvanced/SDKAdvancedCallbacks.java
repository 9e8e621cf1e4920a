/*
 * Lets a host receive a transaction's outcome: approved, declined or cancelled, or an email
 * address for the most recent one.
 */
package com.jalrorex.sdkadvanced;

/**
 * 
 * Callbacks reporting the outcome of a transaction
 *
 */
public interface SDKAdvancedCallbacks {
	
	public void approvedTransaction(String authCode, String pnrRef, String extrdata, String result_msg,String AVSResult);
	
	public void declinedTransaction(String reason, String ResponseCode);
	
	public void cancelledTransaction();
	
	public void mostRecentEmailTransaction(String emailAddress);

}
