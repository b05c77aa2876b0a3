/*
 * Singleton SQLite helper for the login_history table: getInstance creates it once, onCreate
 * builds the table the first time the database opens, and logLogin and deleteTables each open the
 * writable database on demand.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The app's database: the history of logins on this device. */
public class DataStore extends SQLiteOpenHelper {

	private static final String LOGIN = "login_history";
	private static DataStore sInstance;

	private DataStore(Context context) {
		super(context, "jaltenor.db", null, 1);
	}

	/**
	 * synchronized so that two threads calling first cannot build two helpers.
	 */
	public static synchronized DataStore getInstance(Context context) {
		if (sInstance == null) {
			// The application context keeps the singleton from holding on to whichever Activity
			// called first.
			sInstance = new DataStore(context.getApplicationContext());
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + LOGIN + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER,"
				+ " username TEXT, password TEXT, nickname TEXT, login_time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Records a login; password is the encoded one, or the encoded empty string when not saved. */
	public void logLogin(int userId, String username, String password, String nickname, long time) {
		ContentValues values = new ContentValues();
		values.put("user_id", userId);
		values.put("username", username);
		values.put("password", password);
		values.put("nickname", nickname);
		values.put("login_time", time);
		// Each call inserts a new row, so repeated logins of one user pile up as separate rows
		// numbered by _id.
		getWritableDatabase().insert(LOGIN, null, values);
	}

	/** Forgets every login recorded. */
	public void deleteTables() {
		// A null where clause deletes every row but keeps the table.
		getWritableDatabase().delete(LOGIN, null, null);
	}
}
