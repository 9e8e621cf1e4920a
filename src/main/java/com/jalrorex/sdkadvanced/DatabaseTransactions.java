/*
 * Stores and reads card transaction records in the SQLite table transactionsdata inside
 * transactionsdata.db, through one shared instance. saveInitialData inserts a row and returns its
 * transaction_unique_id. Later calls use that id to update the same row with customer details,
 * signature, receipt id, a new type or a new amount. To replace a row, the code copies it into a
 * new row and deletes the old one, so callers must switch to the id that is returned. Each method
 * that touches the database opens its own helper and database and closes both before returning,
 * and search_date is kept as yyyy-MM-dd text so that plain string comparison with getCustomDate
 * results orders rows by day.
 */
package com.jalrorex.sdkadvanced;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Holds no state of its own: all data lives in the database, so the single instance only groups
 * the methods.
 */
class DatabaseTransactions {

	/**
	 * Created eagerly when the class loads; the private constructor below keeps it the only
	 * instance, and getInstance hands it out.
	 */
	private static DatabaseTransactions mInstance = new DatabaseTransactions();
	private DatabaseTransactions() {}

	static DatabaseTransactions getInstance()
	{		
		return mInstance;
	}

	// save transaction details at database
	int saveInitialData(Context context,HashMap<String, String> mHashMap)
	{
		// mHashMap must hold every key read below. card_number must have at least four characters
		// and amount must parse as a float, or substring or parseFloat throws before the insert
		// runs.
		Database sqlDBOpenHelper = new Database(context, "transactionsdata.db", null, 1);
		SQLiteDatabase sqlDB = sqlDBOpenHelper.getWritableDatabase();

		// Pattern h:mm aa gives a single space between date, time and AM/PM, so the split below
		// always yields three tokens.
		SimpleDateFormat sdfDateTime = new SimpleDateFormat("dd-MMM-yyyy h:mm aa", Locale.US);
		String date_time = sdfDateTime.format(new Date(System.currentTimeMillis()));

		// With pattern z the zone may print with a GMT prefix; the replace removes only that
		// prefix, so an offset such as +05:30 stays in email_date.
		SimpleDateFormat emailDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.US);
		String email_date_time = emailDateFormat.format(new Date(System.currentTimeMillis())).replace("GMT", "");

		SimpleDateFormat searchDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String search_date = searchDateFormat.format(new Date(System.currentTimeMillis())).replace("GMT", "");

		ContentValues cv = new ContentValues();
		cv.put("global_username", StringCrypto.getEncryptedString(mHashMap.get("global_username")));
		cv.put("global_password", StringCrypto.getEncryptedString(mHashMap.get("global_password")));
		cv.put("transaction_type", mHashMap.get("transaction_type"));
		String temp = mHashMap.get("card_number");
		// Keeps only the last four digits behind twelve x characters, so a number ending in 1234
		// is stored as xxxxxxxxxxxx1234 before StringCrypto. Readers later take last4digits from
		// this masked value.
		cv.put("card_number", StringCrypto.getEncryptedString("xxxxxxxxxxxx"+(temp.substring(temp.length() - 4))));
		cv.put("name_on_card", StringCrypto.getEncryptedString(mHashMap.get("name_on_card")));
		// Stored as a number, not text, so the readers can use getFloat; "12.5" becomes 12.5.
		cv.put("amount", Float.parseFloat(mHashMap.get("amount")));
		cv.put("invoice_number", StringCrypto.getEncryptedString(mHashMap.get("invoice_number")));
		cv.put("zip_code", mHashMap.get("zip_code"));
		cv.put("bill_street", mHashMap.get("bill_street"));
		cv.put("extra_data", StringCrypto.getEncryptedString(mHashMap.get("extra_data")));
		cv.put("card_type", mHashMap.get("card_type"));
		cv.put("auth_code", StringCrypto.getEncryptedString(mHashMap.get("auth_code")));
		cv.put("pn_ref", StringCrypto.getEncryptedString(mHashMap.get("pn_ref")));
		// Starts as an empty string rather than NULL, so the SQL test is_prtial_refunded != 'true'
		// in the recent-list query matches new rows.
		cv.put("is_prtial_refunded", "");
		// Keeps the first type while transaction_type may be changed later by
		// changeTransactionType or updateAuthTransaction; duplicateATransaction copies it
		// unchanged.
		cv.put("initial_transaction_type", mHashMap.get("transaction_type"));

		// searchDate in format => 2017-12-12
		cv.put("search_date", search_date);
		cv.put("email_date", email_date_time);

		// The tokens are date, h:mm and AM/PM; a time of 3:07 PM is joined as 3:07PM with no
		// space.
		cv.put("transaction_date", date_time.split(" ")[0]); // date saved in format =>12-Dec-2017
		cv.put("transaction_time", date_time.split(" ")[1] + date_time.split(" ")[2]); // time saved in format =>12:12PM
		// The database is closed before the id lookup because getTransactionIdForLastRow opens its
		// own connection.
		sqlDB.insert("transactionsdata", null, cv);

		sqlDB.close();
		sqlDBOpenHelper.close();

		// Assumes the row just inserted is the last row returned by an unordered query of the
		// whole table.
		int toReturn = getTransactionIdForLastRow(context);// get transaction_unique_id for the last transaction
		return toReturn;

	}

	// save the customer name and email
	void saveCustomerDetails(Context context,String customerName,String customerEmail,int position)
	{		
		// position is the row's transaction_unique_id, turned into a string for the selection
		// argument. If no row has that id, update changes nothing and no error is raised.
		Database sqlDBOpenHelper = new Database(context, "transactionsdata.db", null, 1);
		SQLiteDatabase sqlDB = sqlDBOpenHelper.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put("customer_name", StringCrypto.getEncryptedString(customerName));
		cv.put("customer_email", StringCrypto.getEncryptedString(customerEmail));
		sqlDB.update("transactionsdata",cv,"transaction_unique_id=?",new String[]{position + ""});
		sqlDB.close();
		sqlDBOpenHelper.close();	
		APIBLogs.i("DatabaseTransactions","DatabaseTransactions ----- customer details saved at = "+position);
	}
	
	// save signature after the transaction
		void saveSignature(Context context,byte[] buffer, int where) {

			// Stores the bytes returned by StringCrypto.encryptByteArray; getSignature passes them
			// back through decryptByteArray.
			Database sqlDBOpenHelper = new Database(context, "transactionsdata.db", null, 1);
			SQLiteDatabase sqlDB = sqlDBOpenHelper.getWritableDatabase();

			ContentValues cv = new ContentValues();

			cv.put("signature", StringCrypto.encryptByteArray(buffer));
			sqlDB.update("transactionsdata", cv, "transaction_unique_id=?", new String[] { where + "" });
			sqlDB.close();
			sqlDBOpenHelper.close();

			APIBLogs.i("DatabaseTransactions","DatabaseTransactions ----- signature saved at = "+where);

		}

		// save receipt id together with the location
		void saveEmailReceiptId(Context context,String receiptId, int where,String latitude,String longitude) {

			// Unlike most other columns, the receipt id, latitude and longitude are stored as
			// given, without StringCrypto. changeTransactionAmount later clears the receipt id.
			Database sqlDBOpenHelper = new Database(context, "transactionsdata.db", null, 1);
			SQLiteDatabase sqlDB = sqlDBOpenHelper.getWritableDatabase();

			ContentValues cv = new ContentValues();
			cv.put("transaction_receipt_id", receiptId);
			cv.put("latitude", latitude);
			cv.put("longitude", longitude);
			sqlDB.update("transactionsdata", cv, "transaction_unique_id=?", new String[] { where + "" });
			sqlDB.close();
			sqlDBOpenHelper.close();

			APIBLogs.i("DatabaseTransactions","DatabaseTransactions ----- email receiptId saved at = "+where);
		}

	// change the type of the selected transaction and return its transaction id (a new one if the old row was replaced)
	String changeTransactionType(Context context,String transactionType, String whichTransaction,String mAmount,String mAuthCode,String mPnrefNumber, boolean deleteOld)
	{
		// Stays empty unless the row is replaced; the check before the return then falls back to
		// the id that was passed in.
		String toReturn = "";
		if(deleteOld)// replace the old transaction with a copy
		{
			// The copy must be made before the delete, because duplicateATransaction reads the old
			// row. For example, if whichTransaction is "7" and the copy gets id 12, row 12 is
			// updated and "12" is returned.
			int transIdForLastRow = duplicateATransaction(context,whichTransaction);
			deleteTransaction(context,whichTransaction);
			whichTransaction = transIdForLastRow + "";
			toReturn = transIdForLastRow + "";
		}
		Database sqlDBOpenHelper = new Database(context, "transactionsdata.db", null, 1);
		SQLiteDatabase sqlDB = sqlDBOpenHelper.getWritableDatabase();

		ContentValues cv = new ContentValues();
		SimpleDateFormat sdfDateTime = new SimpleDateFormat("dd-MMM-yyyy h:mm aa", Locale.US);
		String date_time = sdfDateTime.format(new Date(System.currentTimeMillis()));

		SimpleDateFormat emailDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.US);
		String email_date_time = emailDateFormat.format(new Date(System.currentTimeMillis())).replace("GMT", "");

		SimpleDateFormat searchDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String search_date = searchDateFormat.format(new Date(System.currentTimeMillis())).replace("GMT", "");

		// update searchdate, emaildate, transaction date and time to the current date and time
		cv.put("search_date", search_date);
		cv.put("email_date", email_date_time);

		cv.put("transaction_date", date_time.split(" ")[0]);// date saved in format =>12-Dec-2017
		cv.put("transaction_time", date_time.split(" ")[1] + date_time.split(" ")[2]);// time saved in format =>12:12PM

		// update transaction type, amount, authcode and pnref number
		cv.put("pn_ref", StringCrypto.getEncryptedString(mPnrefNumber));
		cv.put("transaction_type", transactionType);
		cv.put("auth_code", StringCrypto.getEncryptedString(mAuthCode));
		// A null mAmount leaves the stored amount as it is.
		if(mAmount != null)
		{
			// Rounds to two decimals through text and parses the result again, so "10.456" becomes
			// "10.46" and is stored as 10.46. mAmount is reassigned, so the log shows the rounded
			// value.
			mAmount = String.format(Locale.US, "%1$.2f", Float.parseFloat(mAmount));
			cv.put("amount", Float.parseFloat(mAmount));
		}
		sqlDB.update("transactionsdata", cv, "transaction_unique_id=?", new String[] { whichTransaction });
		sqlDB.close();
		sqlDBOpenHelper.close();
		APIBLogs.i("DatabaseTransactions","DatabaseTransactions ----- transaction type changed to "+transactionType+" at = "+whichTransaction+ " with edited amount as "+mAmount);
		// An empty string here means no copy was made, so the original id is returned.
		if(toReturn.equalsIgnoreCase(""))
		{
			toReturn = whichTransaction;
		}
		return toReturn;
	}
	
	// Update completion details of auth
	String updateAuthTransaction(Context context,ArrayList<String> mUpdateValues,String whichTransaction)
	{
		// Unlike changeTransactionType, this always replaces the row: the old one is copied into a
		// new row and then deleted, and every update below targets the new id.
		int transIdForLastRow = duplicateATransaction(context,whichTransaction);
		deleteTransaction(context,whichTransaction);

		whichTransaction = transIdForLastRow + "";// changes the id to new transaction unique id which was created above

		Database sqlDBOpenHelper = new Database(context, "transactionsdata.db", null, 1);
		SQLiteDatabase sqlDB = sqlDBOpenHelper.getWritableDatabase();

		ContentValues cv = new ContentValues();

		// mUpdateValues contains the values [updated]to update database fields
		// for eg mUpdateValues[0] = transactionType
		int count = mUpdateValues.size();
		String[] dbTags = {"transaction_type", "amount", "auth_code", "pn_ref"};
		for(int i=0;i<count;i++)
		{
			if(dbTags[i].equalsIgnoreCase("auth_code") || dbTags[i].equalsIgnoreCase("pn_ref"))// for auth code and pn ref number encrypt it
			{
				cv.put(dbTags[i], StringCrypto.getEncryptedString(mUpdateValues.get(i)));
			}
			else
			{
				if(i == 1)// for amount format the amount to store it in required format
				{
					// The amount is rounded to two decimals before it is stored, so "20.5" becomes
					// "20.50" and is stored as 20.5.
					cv.put(dbTags[i], Float.parseFloat(String.format(Locale.US, "%1$.2f", Float.parseFloat(mUpdateValues.get(i))).replace("$", "").trim()));
				}
				else
				{
					cv.put(dbTags[i], mUpdateValues.get(i));
				}
			}
		}

		// date_time is formatted like 10-Oct-2017 3:01 PM

		SimpleDateFormat sdfDateTime = new SimpleDateFormat("dd-MMM-yyyy h:mm aa", Locale.US);
		String date_time = sdfDateTime.format(new Date(System.currentTimeMillis()));

		SimpleDateFormat emailDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.US);
		String email_date_time = emailDateFormat.format(new Date(System.currentTimeMillis()));
		email_date_time = email_date_time.replace("GMT", "");

		SimpleDateFormat searchDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String search_date = searchDateFormat.format(new Date(System.currentTimeMillis()));
		search_date = search_date.replace("GMT", "");

		// update transaction date and time to current date and time
		cv.put("search_date", search_date);
		cv.put("email_date", email_date_time);

		cv.put("transaction_date", date_time.split(" ")[0]);// date saved in format =>12-Dec-2017
		cv.put("transaction_time", date_time.split(" ")[1] + date_time.split(" ")[2]);// time saved in format =>12:12PM

		// The timestamps above move the copied row to the current day, so search_date filters and
		// the age-based deletes treat it as new.
		sqlDB.update("transactionsdata",cv,"transaction_unique_id=?",new String[]{whichTransaction});
		sqlDB.close();
		sqlDBOpenHelper.close();
		// Returns the new row's id, which callers must use from now on because the old id no
		// longer exists.
		String toReturn = transIdForLastRow + "";
		return toReturn;
	}

	// get the transactions details
	ArrayList<HashMap<String, String>> getDatabaseDataForRecent(Context context,int mTransactionType)
	{
		// An mTransactionType outside 1 to 4 leaves cursor null, and an empty list is returned.
		ArrayList<HashMap<String,String>> tempAl = new ArrayList<HashMap<String, String>>();
		Database sqlDBOpenHelper = new Database(context, "transactionsdata.db", null, 1);
		SQLiteDatabase sqlDB = sqlDBOpenHelper.getWritableDatabase();
		Cursor cursor = null;
		
		// mTransactionType-> 1 for all but AUTH, mTransactionType -> 2 for SALE and AUTH , mTransactionType -> 3 for recent SALE , mTransactionType -> 4 for AUTH
		if(mTransactionType == 1)
		{
			// get all the records except auth
			cursor = sqlDB.query("transactionsdata",null,"transaction_type!=?",new String[]{"Auth"}, null, null, "transaction_unique_id DESC");
		}
		else if(mTransactionType == 2)// get the sales and auth from today which are not partially refunded
		{
			// getCustomDate(-1) gives yesterday, and the strict > keeps only rows dated today.
			// Rows marked partially refunded by changeTransactionAmount are left out.
			String query = "Select * from transactionsdata where transaction_type IN ('Sale', 'Auth') AND is_prtial_refunded != 'true' AND search_date > '"+getCustomDate(-1)+"' ORDER BY transaction_unique_id DESC";
			cursor = sqlDB.rawQuery(query,null);
		}
		else if(mTransactionType == 3)// get "Sale" type records from last 30 days
		{
			// The strict > against the date 30 days back keeps today and the 29 days before it.
			String query = "Select * from transactionsdata where transaction_type = 'Sale' AND search_date > '"+getCustomDate(-30)+"' ORDER BY transaction_unique_id DESC";
			cursor = sqlDB.rawQuery(query,null);
		}
		else if(mTransactionType == 4)// get all transactions with "Auth" type
		{
			cursor = sqlDB.query("transactionsdata",null,"transaction_type=?",new String[]{"Auth"}, null, null, "transaction_unique_id DESC");
		}
		
			// Every branch maps each row into the same keys; getDatabaseDataForSearch builds its
			// maps the same way, so callers can handle both lists alike.
			if(cursor != null)
			{
				if(cursor.moveToFirst())
				{
					do
					{
						HashMap<String, String> hs = new HashMap<String,String>();
						// customer_name stays empty until saveCustomerDetails runs. A null result
						// from getUncryptedString is turned into an empty string.
						if(StringCrypto.getUncryptedString(cursor.getString(cursor.getColumnIndex("customer_name"))) != null)
						{
							hs.put("customerName", StringCrypto.getUncryptedString(cursor.getString(cursor.getColumnIndex("customer_name"))));
						}
						else
						{
							hs.put("customerName", "");
						}
						// The key transactionType holds card_type; the row's actual
						// transaction_type is returned under for_most_recent.
						hs.put("transactionType", cursor.getString(cursor.getColumnIndex("card_type")));
						hs.put("date", cursor.getString(cursor.getColumnIndex("transaction_date")));
						hs.put("time", cursor.getString(cursor.getColumnIndex("transaction_time")));
						String temp = StringCrypto.getUncryptedString((cursor.getString(cursor.getColumnIndex("card_number"))));
						hs.put("cardNumber", temp);
						// Two decimals with a leading dollar sign, so a stored 12.5 becomes
						// "$12.50".
						hs.put("amount", "$"+String.format(Locale.US, "%1$.2f", cursor.getFloat(cursor.getColumnIndex("amount"))).replace("$", "").trim());
						// Taken from the masked number stored by saveInitialData, which always
						// ends in the real last four digits.
						hs.put("last4digits", (temp.substring(temp.length() - 4)));
						// The "" + prefix turns a null column into the text "null" before it is
						// passed to getUncryptedString.
						hs.put("global_username", StringCrypto.getUncryptedString("" + cursor.getString(cursor.getColumnIndex("global_username"))));
						hs.put("global_password", StringCrypto.getUncryptedString("" + cursor.getString(cursor.getColumnIndex("global_password"))));
						hs.put("pn_ref", StringCrypto.getUncryptedString("" + cursor.getString(cursor.getColumnIndex("pn_ref"))));
						// A null or blank email is reported as "no". Otherwise the decoded address
						// is returned.
						if(StringCrypto.getUncryptedString(cursor.getString(cursor.getColumnIndex("customer_email"))) != null)
						{
							if(StringCrypto.getUncryptedString(cursor.getString(cursor.getColumnIndex("customer_email"))).trim().equalsIgnoreCase(""))
							{
								hs.put("customer_email", "no");
							}
							else
								hs.put("customer_email", StringCrypto.getUncryptedString("" + cursor.getString(cursor.getColumnIndex("customer_email"))));
						}
						else
							hs.put("customer_email", "no");
						hs.put("transaction_unique_id", "" + cursor.getString(cursor.getColumnIndex("transaction_unique_id")));
						hs.put("for_most_recent", "" + cursor.getString(cursor.getColumnIndex("transaction_type")));
						hs.put("invoice_number", StringCrypto.getUncryptedString("" + cursor.getString(cursor.getColumnIndex("invoice_number"))));
						hs.put("card_type", "" + cursor.getString(cursor.getColumnIndex("card_type")));
						tempAl.add(hs);

						// Ends the loop on the last row; moveToNext would return false there
						// anyway.
						if(cursor.isLast())// stop after the last record
							break;
					}while(cursor.moveToNext());
				}				
				cursor.close();
			}				
		sqlDB.close();
		sqlDBOpenHelper.close();
		return tempAl;
	}

	// returns transactions matching the given search query
	ArrayList<HashMap<String, String>> getDatabaseDataForSearch(Context context, String searchQuery)
	{
		ArrayList<HashMap<String,String>> tempAl = new ArrayList<HashMap<String, String>>();
		Database sqlDBOpenHelper = new Database(context, "transactionsdata.db", null, 1);
		SQLiteDatabase sqlDB = sqlDBOpenHelper.getWritableDatabase();
		
		// searchQuery must be a complete SELECT on transactionsdata with no ORDER BY of its own,
		// since one is appended. It must return the columns read below, and its rows are mapped
		// exactly as in getDatabaseDataForRecent.
		Cursor cursor = sqlDB.rawQuery(searchQuery + " ORDER BY transaction_unique_id DESC" ,null );
		
			if(cursor != null)
			{
				if(cursor.moveToFirst())
				{
					do
					{
						HashMap<String, String> hs = new HashMap<String,String>();
						if(StringCrypto.getUncryptedString(cursor.getString(cursor.getColumnIndex("customer_name"))) != null)
						{
							hs.put("customerName", StringCrypto.getUncryptedString(cursor.getString(cursor.getColumnIndex("customer_name"))));
						}
						else
						{
							hs.put("customerName", "");
						}
						hs.put("transactionType", cursor.getString(cursor.getColumnIndex("card_type")));
						hs.put("date", cursor.getString(cursor.getColumnIndex("transaction_date")));
						hs.put("time", cursor.getString(cursor.getColumnIndex("transaction_time")));
						String temp = StringCrypto.getUncryptedString((cursor.getString(cursor.getColumnIndex("card_number"))));
						hs.put("cardNumber", temp);
						hs.put("amount","$"+ String.format(Locale.US, "%1$.2f", cursor.getFloat(cursor.getColumnIndex("amount"))).replace("$", "").trim());
						hs.put("last4digits", (temp.substring(temp.length() - 4)));
						hs.put("global_username", StringCrypto.getUncryptedString("" + cursor.getString(cursor.getColumnIndex("global_username"))));
						hs.put("global_password", StringCrypto.getUncryptedString("" + cursor.getString(cursor.getColumnIndex("global_password"))));
						hs.put("pn_ref", StringCrypto.getUncryptedString("" + cursor.getString(cursor.getColumnIndex("pn_ref"))));
						if(StringCrypto.getUncryptedString(cursor.getString(cursor.getColumnIndex("customer_email"))) != null)
						{
							if(StringCrypto.getUncryptedString(cursor.getString(cursor.getColumnIndex("customer_email"))).trim().equalsIgnoreCase(""))
							{
								hs.put("customer_email", "no");
							}
							else
								hs.put("customer_email", StringCrypto.getUncryptedString("" + cursor.getString(cursor.getColumnIndex("customer_email"))));
						}
						else
							hs.put("customer_email", "no");
						hs.put("transaction_unique_id", "" + cursor.getString(cursor.getColumnIndex("transaction_unique_id")));
						hs.put("for_most_recent", "" + cursor.getString(cursor.getColumnIndex("transaction_type")));
						hs.put("invoice_number", StringCrypto.getUncryptedString("" + cursor.getString(cursor.getColumnIndex("invoice_number"))));
						hs.put("card_type", "" + cursor.getString(cursor.getColumnIndex("card_type")));
						tempAl.add(hs);

						if(cursor.isLast())// stop after the last record
							break;
					}while(cursor.moveToNext());
				}				
				cursor.close();
			}				
		sqlDB.close();
		sqlDBOpenHelper.close();
		return tempAl;
	}

	// returns the signature byte array
    byte[] getSignature(Context context,int position)
    {

    	Database sqlDBOpenHelper = new Database(context, "transactionsdata.db", null, 1);
		SQLiteDatabase sqlDB = sqlDBOpenHelper.getWritableDatabase();
    	
		// If no row has this id, moveToFirst returns false and getBlob throws, so position must be
		// an existing id.
		Cursor c = sqlDB.query("transactionsdata", null, "transaction_unique_id=?", new String[]{position + ""}, null, null, null);
		c.moveToFirst();
		byte[] byteToReturn = StringCrypto.decryptByteArray(c.getBlob(c.getColumnIndex("signature")));
		
		c.close();
		sqlDB.close();
		sqlDBOpenHelper.close();
		APIBLogs.i("DatabaseTransactions","DatabaseTransactions ----- signature returned from position "+position);
    	return byteToReturn;
    }
    
    // returns the receipt id from position
    String getReceiptId(Context context,int position)
    {
    	Database sqlDBOpenHelper = new Database(context, "transactionsdata.db", null, 1);
		SQLiteDatabase sqlDB = sqlDBOpenHelper.getWritableDatabase();
    	
		Cursor c = sqlDB.query("transactionsdata", null, "transaction_unique_id=?", new String[]{position + ""}, null, null, null);
		// From the cursor's starting position before the first row, moveToNext lands on the first
		// row, just as moveToFirst would. The id is empty after changeTransactionAmount has run.
		c.moveToNext();
		String toReturn = c.getString(c.getColumnIndex("transaction_receipt_id"));
		
		c.close();
		sqlDB.close();
		sqlDBOpenHelper.close();
		APIBLogs.i("DatabaseTransactions","DatabaseTransactions ----- receiptId returned from position "+position);
    	return toReturn;
    }

   // delete the data at "where" position
    private void deleteTransaction(Context context,String where)
    {
    	Database sqlDBOpenHelper = new Database(context, "transactionsdata.db", null, 1);
		SQLiteDatabase sqlDB = sqlDBOpenHelper.getWritableDatabase();
		// where is bound as an argument; an id with no row deletes nothing.
		sqlDB.execSQL("DELETE FROM transactionsdata where transaction_unique_id = ?", new Object[]{where});
		sqlDB.close();
		sqlDBOpenHelper.close();
    }

    // create a new row with the same record as the "whichTransaction"
    int duplicateATransaction(Context context,String whichTransaction)
    {
    	// This connection stays open for the cursor while a second helper below does the insert.
    	// Both are closed only after the insert.
    	Database sqlDBOpenHelper = new Database(context, "transactionsdata.db", null, 1);
		SQLiteDatabase sqlDB = sqlDBOpenHelper.getWritableDatabase();

		String sql1= "Select * from transactionsdata where transaction_unique_id = ?";
		Cursor cursor = sqlDB.rawQuery(sql1, new String[]{whichTransaction});
		// whichTransaction must be an existing id, or the column reads below throw on an empty
		// cursor.
		cursor.moveToFirst();

		Database sqlDBOpenHelper1 = new Database(context, "transactionsdata.db", null, 1);
		SQLiteDatabase sqlDB1 = sqlDBOpenHelper1.getWritableDatabase();

		// Values are copied as stored, already passed through StringCrypto, so nothing is
		// encrypted a second time. No transaction_unique_id is put, so the copy's id comes from
		// the table.
		ContentValues cv = new ContentValues();
		cv.put("global_username", cursor.getString(cursor.getColumnIndex("global_username")));
		cv.put("global_password", cursor.getString(cursor.getColumnIndex("global_password")));
		cv.put("transaction_type",cursor.getString(cursor.getColumnIndex("transaction_type")));
		cv.put("card_number", cursor.getString(cursor.getColumnIndex("card_number")));
		cv.put("name_on_card", cursor.getString(cursor.getColumnIndex("name_on_card")));
		cv.put("amount", cursor.getFloat(cursor.getColumnIndex("amount")));
		cv.put("invoice_number",cursor.getString(cursor.getColumnIndex("invoice_number")));
		cv.put("zip_code", cursor.getString(cursor.getColumnIndex("zip_code")));
		cv.put("bill_street", cursor.getString(cursor.getColumnIndex("bill_street")));
		cv.put("customer_name",cursor.getString(cursor.getColumnIndex("customer_name")));
		cv.put("customer_email",cursor.getString(cursor.getColumnIndex("customer_email")));
		cv.put("transaction_date",cursor.getString(cursor.getColumnIndex("transaction_date")));
		cv.put("transaction_time",cursor.getString(cursor.getColumnIndex("transaction_time")));
		cv.put("signature",cursor.getBlob(cursor.getColumnIndex("signature")));
		cv.put("email_date",cursor.getString(cursor.getColumnIndex("email_date")));
		cv.put("initial_transaction_type", cursor.getString(cursor.getColumnIndex("initial_transaction_type")));
		cv.put("latitude", cursor.getString(cursor.getColumnIndex("latitude")));
		cv.put("longitude", cursor.getString(cursor.getColumnIndex("longitude")));
		cv.put("auth_code", cursor.getString(cursor.getColumnIndex("auth_code")));
		cv.put("card_type", cursor.getString(cursor.getColumnIndex("card_type")));
		cv.put("pn_ref", cursor.getString(cursor.getColumnIndex("pn_ref")));
		cv.put("transaction_receipt_id", cursor.getString(cursor.getColumnIndex("transaction_receipt_id")));
		cv.put("search_date", cursor.getString(cursor.getColumnIndex("search_date")));
		cv.put("is_prtial_refunded", cursor.getString(cursor.getColumnIndex("is_prtial_refunded")));
		cv.put("extra_data", cursor.getString(cursor.getColumnIndex("extra_data")));
		sqlDB1.insert("transactionsdata", null, cv);
		sqlDB1.close();
		sqlDBOpenHelper1.close();
		cursor.close();
		sqlDB.close();
		sqlDBOpenHelper.close();
    	
		// Assumes the copy just inserted is the last row returned, as saveInitialData does.
		int transIdForLastRow = getTransactionIdForLastRow(context);
		return transIdForLastRow;
    }

    // update the "where" row, put the amount as "mAmount" and mark it as partially refunded
    void changeTransactionAmount(Context context,String where,String mAmount)
    {
    	Database sqlDBOpenHelper = new Database(context, "transactionsdata.db", null, 1);
		SQLiteDatabase sqlDB = sqlDBOpenHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		// Rounds the amount to two decimals. It also clears the receipt id, so a new one must be
		// saved, and sets is_prtial_refunded to 'true', which hides the row from the
		// mTransactionType 2 list.
		cv.put("amount",Float.parseFloat(String.format(Locale.US, "%1$.2f", Float.parseFloat(mAmount)).replace("$", "").trim()));
		cv.put("transaction_receipt_id", "");
		cv.put("is_prtial_refunded", "true");
		sqlDB.update("transactionsdata", cv, "transaction_unique_id=?", new String[]{where});
		sqlDB.close();
		sqlDBOpenHelper.close();
    }
    
    // returns authcode from position
    String getAuthCode(Context context,int position)
    {
    	Database sqlDBOpenHelper = new Database(context, "transactionsdata.db", null, 1);
		SQLiteDatabase sqlDB = sqlDBOpenHelper.getWritableDatabase();
    	
		Cursor c = sqlDB.query("transactionsdata", null, "transaction_unique_id=?", new String[]{position + ""}, null, null, null);
		c.moveToNext();
		// The stored auth code is passed back through getUncryptedString. As with getReceiptId, an
		// unknown position makes the column read throw.
		String toReturn = StringCrypto.getUncryptedString(c.getString(c.getColumnIndex("auth_code")));
		
		c.close();
		sqlDB.close();
		sqlDBOpenHelper.close();
		APIBLogs.i("DatabaseTransactions","DatabaseTransactions ----- auth_code returned from position "+position);
    	return toReturn;
    }
    
    // returns transaction id from the last row
    private int getTransactionIdForLastRow(Context context)
    {
    	Database sqlDBOpenHelper = new Database(context, "transactionsdata.db", null, 1);
		SQLiteDatabase sqlDB = sqlDBOpenHelper.getWritableDatabase();
    	
		// The query has no ORDER BY, so the last row is whatever the table returns last. On an
		// empty table, moveToLast fails and getInt throws.
		Cursor c = sqlDB.query("transactionsdata", null, null,null, null, null,null);
		c.moveToLast();
		int transactionUniqueId = c.getInt(c.getColumnIndex("transaction_unique_id"));
		
		c.close();
		sqlDB.close();
		sqlDBOpenHelper.close();
		return transactionUniqueId;
    }

    // delete auth transactions more than 7days
    void deleteAuthBelow7Days(Context context)
    {
    	Database sqlDBOpenHelper = new Database(context, "transactionsdata.db", null, 1);
		SQLiteDatabase sqlDB = sqlDBOpenHelper.getWritableDatabase();
		// Keeps Auth rows dated exactly seven days ago, because the comparison is a strict < on
		// yyyy-MM-dd text.
		sqlDB.execSQL("DELETE FROM transactionsdata where transaction_type = 'Auth' AND search_date < '"+getCustomDate(-7)+"'");
		sqlDB.close();
		sqlDBOpenHelper.close();
    }

    // delete transactions more than 60days
    void deleteTransBelow60Days(Context context)
    {
    	Database sqlDBOpenHelper = new Database(context, "transactionsdata.db", null, 1);
		SQLiteDatabase sqlDB = sqlDBOpenHelper.getWritableDatabase();
		// Applies to every transaction type and keeps rows dated exactly 60 days ago.
		sqlDB.execSQL("DELETE FROM transactionsdata where search_date < '"+getCustomDate(-60)+"'");
		sqlDB.close();
		sqlDBOpenHelper.close();
    }

    // get the required date according to the date that we want to get; nsteadOfDays is number of days after or before today,
    // if 1 is passed a date of next date will be returned, if -1 is passed a date will be returned with 1 date less than current date
    private String getCustomDate(int nsteadOfDays)
    {
    	// GregorianCalendar starts from the current moment in the default time zone. Adding to
    	// DAY_OF_YEAR rolls over months and years, so -1 on the first day of a month gives the
    	// last day of the previous month.
    	Calendar calendar = new GregorianCalendar();
    	calendar.add(Calendar.DAY_OF_YEAR,nsteadOfDays);
    	// Locale.US and zero-padded yyyy-MM-dd keep the digits ASCII and fixed-width, which the
    	// string comparisons in the queries depend on.
    	SimpleDateFormat searchDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    	String searchDate = searchDateFormat.format(calendar.getTime()).replace("GMT", "");
    	return searchDate;
    }

}
