/*
 * Sends void and return (refund) requests for an earlier transaction to a remote card-processing
 * endpoint as form-encoded HTTP POSTs, and turns the XML reply into a ParsedExampleDataSet. Both
 * public methods take the same path: they build fourteen fixed parameters through nvp, execute the
 * post with the shared HttpClient, and on status 200 read the body. They then decode it in the
 * response charset, re-encode it as UTF-8 and parse it with SAX and an ExampleHandler, with
 * external entities turned off. The reader, the last parsed set and the status live in fields that
 * each call overwrites. Each method returns null on a non-200 status, an I/O error or any parsing
 * or extraction failure.
 */
package com.jalrorex.sdkadvanced;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.lang.StringUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * This is TransactionVoidAndRefund CLass which has methods to void, Refund Transaction
 *
 */

class TransactionVoidAndRefund {
	/**
	 * Reassigned on every request, so it only ever refers to the reader of the latest call.
	 */
	XMLReader xr;
	/**
	 * One client is reused for every request this instance makes.
	 */
	private final HttpClient client = new HttpClient();

	/**
	 * Holds the set from the most recent parse; the next call replaces it.
	 */
	private ParsedExampleDataSet myParsedExampleDataSet;
	/**
	 * Set from the first Result entry of the latest parsed reply, for example "0".
	 */
	private String requeststatus = null;
	/**
	 * Never reassigned in this class, so the MagData field is sent empty on both request types.
	 */
	private String MagData = "";

	/**
	 * Constructor for TransactionVoidAndRefund 
	 */
	 public TransactionVoidAndRefund() {

	
	}

	/**
	 * Performs Void Transaction
	 * @param GlobalUserName
	 * @param GlobalPassword
	 * @param PNRef
	 * @return ParsedExampleDataSet
	 * @throws IOException
	 */
	public ParsedExampleDataSet voidTransaction(String GlobalUserName,
			String GlobalPassword, String PNRef) throws IOException
	{
		APIBLogs.d("TransactionVoidAndRefund", "============" +PNRef);
		PostMethod post = new PostMethod(
				"https://secure.dataxchange.biz/ws/transact.asmx/ProcessCreditCard");

		// A void names the original transaction by PNRef alone; the card and amount fields are
		// still sent, but empty.
		NameValuePair[] params =
		{
				nvp("GlobalUserName", GlobalUserName),
				nvp("GlobalPassword", GlobalPassword),
				nvp("TransType", "Void"),
				nvp("CardNum", ""),
				nvp("ExpDate", ""),
				nvp("MagData", MagData),
				nvp("NameOnCard", ""),
				nvp("Amount", ""),
				nvp("InvNum", ""), 
				nvp("PNRef", PNRef),
				nvp("Zip", ""), 
				nvp("Street", ""),
				nvp("CVNum", ""), 
				nvp("ExtData", ""), 

		};

		// The array order is the order of the fields in the encoded body.
		post.setRequestBody(params);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			post.getRequestEntity().writeRequest(baos);
		} catch (IOException e) {}
		finally
		{
			baos.close();
		}

		try {
			// Blocks until the server answers; an IOException here goes to the outer catch, and
			// the method returns null.
			int responseCode = client.executeMethod(post);
			APIBLogs.e("TransactionVoidAndRefund", ":responseCode::" +
					responseCode);
			// Only status 200 is parsed; any other code is logged and the method falls through to
			// return null.
			if (responseCode == 200) {
				String charset = post.getResponseCharSet();
				byte[] body = post.getResponseBody();
				InputStream is = new ByteArrayInputStream(body);
				APIBLogs.e("TransactionVoidAndRefund", "charset data is::: "+ charset.toString());
				APIBLogs.e("TransactionVoidAndRefund", "input Stream data is:::"+ is.toString());
				SAXParserFactory spf = SAXParserFactory.newInstance();
				try
				{
					SAXParser sp = spf.newSAXParser();
					xr = sp.getXMLReader();
					ExampleHandler xmlhandler = new ExampleHandler();
					xr.setContentHandler(xmlhandler);

					final int BUFLENGTH = 512;
					byte[] buffer = new byte[BUFLENGTH];
					int bytes_read;
					ByteArrayOutputStream sb = new ByteArrayOutputStream();

					// Copies the in-memory body in 512-byte chunks; the read returns -1 at the
					// end, and the <= 0 test stops the loop.
					while (true)
					{
						bytes_read = is.read(buffer, 0, buffer.length);



						if (bytes_read <= 0)
						{
							break;
						}

						// The bytes are gathered whole and decoded once, in the response's
						// charset, before they are re-encoded as UTF-8.
						sb.write(buffer, 0, bytes_read);
					}

					APIBLogs.i("TransactionVoidAndRefund", "response  data is:::"+ sb.toString(charset));
					// Must run before parse; if the parser does not recognise a feature,
					// setFeature throws, and the catch below returns null.
					disableExternalEntities(xr);
					// For example, with charset ISO-8859-1 the byte 0xE9 decodes to é and is
					// re-encoded as the two UTF-8 bytes C3 A9, which the parser reads with its
					// default encoding.
					xr.parse(new InputSource(new ByteArrayInputStream(sb.toString(charset).getBytes("UTF-8")))); 

					// A new handler is made for each call, so lists from an earlier reply never
					// mix into this one.
					myParsedExampleDataSet = xmlhandler.getParsedData();
					// A first Result of "0" is treated as success, and the message and auth code
					// lists are read too; get(0) on an empty list throws, and the catch then
					// returns null.
					if(myParsedExampleDataSet.getExtractedResultArrayList().get(0).toString().equals("0") == true){
						APIBLogs.e("TransactionVoidAndRefund", "---1---"+myParsedExampleDataSet.toString());
						APIBLogs.e("TransactionVoidAndRefund", "parseddata::::::name=========" + myParsedExampleDataSet.getExtractedResultArrayList().get(0).toString());
						APIBLogs.e("TransactionVoidAndRefund", "parseddata::::::::status=========" + myParsedExampleDataSet.getExtractedResMsgArrayList().get(0).toString());
						APIBLogs.e("TransactionVoidAndRefund", "parseddata::::::::name=========" +myParsedExampleDataSet.getExtractedMessageArrayList().get(0).toString());
						APIBLogs.e("TransactionVoidAndRefund", "parseddata:::::::AuthCode=========" + myParsedExampleDataSet.getExtractedAuthCodeArrayList().get(0).toString());
					}
					else {
						APIBLogs.e("TransactionVoidAndRefund", "parseddata::::::name=========" + myParsedExampleDataSet.getExtractedResultArrayList().get(0).toString());
						APIBLogs.e("TransactionVoidAndRefund", "parseddata::::::::status=========" + myParsedExampleDataSet.getExtractedResMsgArrayList().get(0).toString());
					}
					requeststatus = myParsedExampleDataSet.getExtractedResultArrayList().get(0).toString();
				    APIBLogs.w("TransactionVoidAndRefund", "-------"+requeststatus);
				}
				catch(Exception e){
					// Any failure in parsing or list access ends the call with null, even though a
					// 200 reply arrived.
					APIBLogs.e("TransactionVoidAndRefund", ":Error in getting the data::" + e.toString());
					return null;
				}
				return myParsedExampleDataSet;
			} else {
				APIBLogs.e("TransactionVoidAndRefund", ":responseCode is failed::");
			}
		} catch (IOException ioe) {
			APIBLogs.e("TransactionVoidAndRefund", ":Error in getting the data::" +ioe.toString());
		} finally {
			// Runs on every path, including the returns inside the try, so the connection is
			// always handed back.
			post.releaseConnection();
		}
		return null;
	}
	/**
	 * Performs Refund Transaction
	 * @param GlobalUserName
	 * @param GlobalPassword
	 * @param PNRef
	 * @param amount
	 * @return ParsedExampleDataSet
	 * @throws IOException
	 */
	public ParsedExampleDataSet returnTransaction(String GlobalUserName,
			String GlobalPassword, String PNRef, String amount) throws IOException
	{

		// Same flow as voidTransaction; only TransType and Amount differ.
		PostMethod post = new PostMethod(
				"https://secure.dataxchange.biz/ws/transact.asmx/ProcessCreditCard");

		// Amount goes through nvp like every other field, so a null amount is sent as an empty
		// value.
		NameValuePair[] params =
		{
				nvp("GlobalUserName", GlobalUserName),
				nvp("GlobalPassword", GlobalPassword),
				nvp("TransType", "Return"),
				nvp("CardNum", ""),
				nvp("ExpDate", ""),
				nvp("MagData", MagData),
				nvp("NameOnCard", ""),
				nvp("Amount", amount),
				nvp("InvNum", ""), 
				nvp("PNRef", PNRef),
				nvp("Zip", ""), 
				nvp("Street", ""),
				nvp("CVNum", ""), 
				nvp("ExtData", ""), 

		};

		post.setRequestBody(params);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			post.getRequestEntity().writeRequest(baos);
		} catch (IOException e) {}
		finally
		{
			baos.close();
		}

		try {
			int responseCode = client.executeMethod(post);
			APIBLogs.e("TransactionVoidAndRefund", ":responseCode::" +
					responseCode);
			if (responseCode == 200) {
				String charset = post.getResponseCharSet();
				byte[] body = post.getResponseBody();
				InputStream is = new ByteArrayInputStream(body);
				APIBLogs.e("TransactionVoidAndRefund", "charset data is::: "+ charset.toString());
				APIBLogs.e("TransactionVoidAndRefund", "input Stream data is:::"+ is.toString());
				SAXParserFactory spf = SAXParserFactory.newInstance();
				try
				{
					SAXParser sp = spf.newSAXParser();
					xr = sp.getXMLReader();
					ExampleHandler xmlhandler = new ExampleHandler();
					xr.setContentHandler(xmlhandler);

					final int BUFLENGTH = 512;
					byte[] buffer = new byte[BUFLENGTH];
					int bytes_read;
					ByteArrayOutputStream sb = new ByteArrayOutputStream();

					while (true)
					{
						bytes_read = is.read(buffer, 0, buffer.length);



						if (bytes_read <= 0)
						{
							break;
						}

						sb.write(buffer, 0, bytes_read);
					}

					APIBLogs.i("TransactionVoidAndRefund", "response  data is:::"+ sb.toString(charset));
					disableExternalEntities(xr);
					// As in voidTransaction, the decoded text is re-encoded as UTF-8 so that the
					// parser sees one known encoding.
					xr.parse(new InputSource(new ByteArrayInputStream(sb.toString(charset).getBytes("UTF-8")))); 

					myParsedExampleDataSet = xmlhandler.getParsedData();
					// The success branch also reads the message and auth code lists; if either is
					// empty, the catch returns null.
					if(myParsedExampleDataSet.getExtractedResultArrayList().get(0).toString().equals("0") == true){
						APIBLogs.e("TransactionVoidAndRefund", "---1---"+myParsedExampleDataSet.toString());
						APIBLogs.e("TransactionVoidAndRefund", "parseddata:::::name=========" + myParsedExampleDataSet.getExtractedResultArrayList().get(0).toString());
						APIBLogs.e("TransactionVoidAndRefund", "parseddata:::::::status=========" + myParsedExampleDataSet.getExtractedResMsgArrayList().get(0).toString());
						APIBLogs.e("TransactionVoidAndRefund", "parseddata::::::::name=========" +myParsedExampleDataSet.getExtractedMessageArrayList().get(0).toString());
						APIBLogs.e("TransactionVoidAndRefund", "parseddata:::::::AuthCode=========" + myParsedExampleDataSet.getExtractedAuthCodeArrayList().get(0).toString());
					}
					else {
						APIBLogs.e("TransactionVoidAndRefund", "parseddata::::::name=========" + myParsedExampleDataSet.getExtractedResultArrayList().get(0).toString());
						APIBLogs.e("TransactionVoidAndRefund", "parseddata::::::::status=========" + myParsedExampleDataSet.getExtractedResMsgArrayList().get(0).toString());
					}
					requeststatus = myParsedExampleDataSet.getExtractedResultArrayList().get(0).toString();
					APIBLogs.w("TransactionVoidAndRefund", "-------"+requeststatus);
				}
				catch(Exception e){
					APIBLogs.e("TransactionVoidAndRefund", ":Error in getting the data::" + e.toString());
					return null;
				}
				return myParsedExampleDataSet;
			} else {
				APIBLogs.e("TransactionVoidAndRefund", ":responseCode is failed::");
			}
		} catch (IOException ioe) {
			APIBLogs.e("TransactionVoidAndRefund", ":Error in getting the data::" +ioe.toString());
		} finally {
			// Releases the connection whether the call returned data, null, or threw.
			post.releaseConnection();
		}
		return null;



	}

	/**
	 * Creates NameValuePair
	 * @param name
	 * @param value
	 * @return NameValuePair
	 */
	private NameValuePair nvp(String name, String value)
	{
		// trimToEmpty turns null into "" and "  12.50 " into "12.50", so no pair ever holds a null
		// value.
		NameValuePair nvps = new NameValuePair(name,
				StringUtils.trimToEmpty(value));
		return nvps;
	}

	/**
	 * Turns off loading of external entities and external DTDs for the reader
	 * @param reader
	 * @throws SAXException
	 */
	private static void disableExternalEntities(XMLReader reader) throws SAXException
	{
		// Stops the parser from fetching entities declared outside the reply body.
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// This Apache feature name also stops the parser from loading an external DTD, even though
		// it does not validate.
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	}
}
