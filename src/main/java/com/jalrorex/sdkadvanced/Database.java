/*
 * Opens the SQLite database through SQLiteOpenHelper and, when the database file is first created,
 * builds the one transactionsdata table that holds each saved transaction's card, customer,
 * receipt, signature and location fields.
 */
package com.jalrorex.sdkadvanced;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class Database extends SQLiteOpenHelper {

	public Database(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// search_date is the only column declared not null, so every insert must supply it;
		// transaction_unique_id is filled in by autoincrement.
		String tableCreationString = "create table transactionsdata("
				+ "transaction_unique_id integer primary key autoincrement, "
				+ "global_username text, "
				+ "global_password text, "
				+ "transaction_type text, "
				+ "card_number text, "
				+ "name_on_card text, "
				+ "amount float, "
				+ "invoice_number text, "
				+ "zip_code text, "
				+ "bill_street text, "
				+ "extra_data text, "
				+ "customer_name text, "
				+ "customer_email text, "
				+ "transaction_date text, "
				+ "transaction_time text, "
				+ "signature blob, "
				+ "email_date text, "
				+ "initial_transaction_type text, "
				+ "latitude text, "
				+ "longitude text, "
				+ "auth_code text, "
				+ "card_type text, "
				+ "pn_ref text, "
				+ "transaction_receipt_id text, "
				+ "search_date date not null, "
				+ "is_prtial_refunded text);";

		db.execSQL(tableCreationString);
	
	}

	/**
	 * Left empty, so raising the version passed to the constructor leaves an existing table
	 * unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
