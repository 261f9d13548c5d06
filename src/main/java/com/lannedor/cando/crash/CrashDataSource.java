/*
 * Keeps crash records in an SQLite table so reports survive until they are sent. CrashHandler
 * inserts each new crash; its send thread reads all rows back as CrashData and deletes each one
 * that was sent. init must run first to build the helper from CrashReporter's application. Each
 * insert, delete and getAll call opens the database, uses the shared db field and closes it again.
 */
package com.lannedor.cando.crash;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

class CrashDataSource {
	public static final String COLUMN_APPLICATION_VERSION_CODE = "AppVerCode";
	public static final String COLUMN_APPLICATION_VERSION_NAME = "AppVerName";
	public static final String COLUMN_PACKAGE_NAME = "Package_Name";
	public static final String COLUMN_ANDROID_VERSION = "AndridVersion";
	public static final String COLUMN_SDK_VERSION = "SDKVersion";
	public static final String COLUMN_PHONE_BRAND = "PhoneBrand";
	public static final String COLUMN_PHONE_MODEL = "PhoneModel";
	public static final String COLUMN_SCREEN_SIZE = "ScreenSize";
	public static final String COLUMN_DEVICE_ID = "DeviceID";
	public static final String COLUMN_PHONE_OPERATOR = "PhoneOperator";
	public static final String COLUMN_DATE = "CrashDate";
	public static final String COLUMN_STACK_TRACE = "StackTrace";
	public static final String TABLE_NAME = "Crash";
	public static final String COLUMN_ID = "Id";

	/**
	 * IF NOT EXISTS makes the statement harmless on a file that already holds the table; every
	 * data column is TEXT, matching the string fields of CrashData.
	 */
	private static final String CREATE_DB = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + COLUMN_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + COLUMN_PACKAGE_NAME + " TEXT, "
			+ COLUMN_APPLICATION_VERSION_CODE + " TEXT, " + COLUMN_APPLICATION_VERSION_NAME + " TEXT, "
			+ COLUMN_ANDROID_VERSION + " TEXT, " + COLUMN_SDK_VERSION + " TEXT, " + COLUMN_PHONE_BRAND + " TEXT, "
			+ COLUMN_PHONE_MODEL + " TEXT, " + COLUMN_SCREEN_SIZE + " TEXT, " + COLUMN_DEVICE_ID + " TEXT, "
			+ COLUMN_PHONE_OPERATOR + " TEXT, " + COLUMN_DATE + " TEXT, " + COLUMN_STACK_TRACE + " TEXT );";

	/**
	 * getAll reads cursor columns by position, so index 0 must stay Id and indices 1 to 12 must
	 * keep this order.
	 */
	private String[] allColumns = { COLUMN_ID, COLUMN_PACKAGE_NAME, COLUMN_APPLICATION_VERSION_CODE,
			COLUMN_APPLICATION_VERSION_NAME, COLUMN_ANDROID_VERSION, COLUMN_SDK_VERSION, COLUMN_PHONE_BRAND,
			COLUMN_PHONE_MODEL, COLUMN_SCREEN_SIZE, COLUMN_DEVICE_ID, COLUMN_PHONE_OPERATOR, COLUMN_DATE,
			COLUMN_STACK_TRACE };

	/**
	 * Schema version 1. onUpgrade drops and recreates the table, so raising DATABASE_VERSION
	 * discards any unsent crash rows.
	 */
	public class MySQLiteHelper extends SQLiteOpenHelper {
		private static final String DATABASE_NAME = "mbanking.db";
		private static final int DATABASE_VERSION = 1;

		public MySQLiteHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_DB);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}

	}

	static CrashDataSource instance = new CrashDataSource();

	public static CrashDataSource getInstance() {
		return instance;
	}

	public void init() {
		openHelper = new MySQLiteHelper(CrashReporter.getInstance().getApplication().getApplicationContext());
	}

	/**
	 * Stays null until init runs; open then throws a NullPointerException, which open's catch does
	 * not cover.
	 */
	MySQLiteHelper openHelper = null;

	SQLiteDatabase db = null;

	/**
	 * Reuses the connection while it is open. If getWritableDatabase throws an SQLiteException, db
	 * keeps its previous value, which may be null or closed, and the caller's next db call fails.
	 */
	public void open() {
		try {
			if (db == null || !db.isOpen()) {
				db = openHelper.getWritableDatabase();
			}
		} catch (SQLiteException sqex) {
		}
	}

	public void close() {
		try {
			if (db != null && db.isOpen())
				db.close();
		} catch (SQLiteException sqex) {
		}
	}

	/**
	 * Returns the new row id, or -1 if SQLiteDatabase.insert fails or any exception is thrown.
	 * CrashHandler deletes a row only when this id is 0 or more.
	 */
	public long insert(CrashData crashData) {
		try {
			open();
			ContentValues cv = new ContentValues();
			cv.put(COLUMN_PACKAGE_NAME, crashData.getField(ReportField.PACKAGE_NAME));
			cv.put(COLUMN_APPLICATION_VERSION_CODE, crashData.getField(ReportField.APPLICATION_VERSION_CODE));
			cv.put(COLUMN_APPLICATION_VERSION_NAME, crashData.getField(ReportField.APPLICATION_VERSION_NAME));
			cv.put(COLUMN_ANDROID_VERSION, crashData.getField(ReportField.ANDROID_VERSION));
			cv.put(COLUMN_SDK_VERSION, crashData.getField(ReportField.SDK_VERSION));
			cv.put(COLUMN_PHONE_BRAND, crashData.getField(ReportField.PHONE_BRAND));
			cv.put(COLUMN_PHONE_MODEL, crashData.getField(ReportField.PHONE_MODEL));
			cv.put(COLUMN_SCREEN_SIZE, crashData.getField(ReportField.SCREEN_SIZE));
			cv.put(COLUMN_DEVICE_ID, crashData.getField(ReportField.DEVICE_ID));
			cv.put(COLUMN_PHONE_OPERATOR, crashData.getField(ReportField.PHONE_OPERATOR));
			cv.put(COLUMN_DATE, crashData.getField(ReportField.CRASH_DATE));
			cv.put(COLUMN_STACK_TRACE, crashData.getField(ReportField.STACK_TRACE));

			long res =  db.insert(TABLE_NAME, null, cv);
			close();
			
			return res;

		} catch (Exception ex) {
			ex.printStackTrace();
			// Closes on failure too, so the database is not left open between calls.
			close();
		}

		return -1;
	}

	/**
	 * Unlike insert and getAll, delete catches nothing, so an open or delete failure propagates to
	 * the caller. In the send thread, that ends the loop over saved crashes.
	 */
	public void delete(long id) {
		open();
		// The id is bound as a string argument to the placeholder, e.g. id 7 gives "Id=?" with
		// {"7"}.
		db.delete(TABLE_NAME, COLUMN_ID + "=?", new String[] { id + "" });
		close();
	}

	/**
	 * Returns an empty list for an empty table and null when any exception occurs; callers must
	 * check for null.
	 */
	public List<CrashData> getAll() {
		try {
			open();
			List<CrashData> list = new ArrayList<CrashData>();
			Cursor c = db.query(TABLE_NAME, allColumns, null, null, null, null, null);
			if (c != null) {
				while (c.moveToNext()) {
					Bundle data = new Bundle();
					data.putString(ReportField.PACKAGE_NAME.toString(), c.getString(1));
					data.putString(ReportField.APPLICATION_VERSION_CODE.toString(),  c.getString(2));
					data.putString(ReportField.APPLICATION_VERSION_NAME.toString(),  c.getString(3));
					data.putString(ReportField.ANDROID_VERSION.toString(), c.getString(4));
					data.putString(ReportField.SDK_VERSION.toString(),  c.getString(5));
					data.putString(ReportField.PHONE_BRAND.toString(),  c.getString(6));
					data.putString(ReportField.PHONE_MODEL.toString(),  c.getString(7));
					data.putString(ReportField.SCREEN_SIZE.toString(),  c.getString(8));
					data.putString(ReportField.DEVICE_ID.toString(),  c.getString(9));
					data.putString(ReportField.PHONE_OPERATOR.toString(),  c.getString(10));
					data.putString(ReportField.CRASH_DATE.toString(),  c.getString(11));
					data.putString(ReportField.STACK_TRACE.toString(),  c.getString(12));
					
					// The row id is kept so the send thread can delete exactly this row after a
					// successful send.
					list.add(new CrashData(c.getLong(0),  data ));
				}
				c.close();
			}
			close();

			return list;
		} catch (Exception ex) {
			ex.printStackTrace();
			close();
		}

		return null;
	}
}
