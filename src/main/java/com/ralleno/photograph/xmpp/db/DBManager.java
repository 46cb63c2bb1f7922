/*
 * Keeps one static helper for a named SQLite database and creates the chat message table and the
 * studio info table the first time the file is created. getInstance returns the cached instance
 * while the requested name matches and builds a new one when a different name is requested. Other
 * classes in the package reach the database only through getDatabase.
 */
package com.ralleno.photograph.xmpp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 聊天数据库：聊天记录表与影楼信息表
 */
public class DBManager {

	private static final int VERSION = 1;
	/**
	 * Shared across calls and replaced whenever getInstance is given a different databaseName, so
	 * only one database is held here at a time.
	 */
	private static DBManager dBManager;
	private final DatabaseHelper mHelper;
	private final String databaseName;

	private DBManager(Context context, String databaseName) {
		this.databaseName = databaseName;
		// Keeps the application context rather than the caller's, so a static instance does not
		// hold on to an Activity that was passed in.
		mHelper = new DatabaseHelper(context.getApplicationContext(), databaseName);
	}

	public static synchronized DBManager getInstance(Context context, String databaseName) {
		// Synchronized so that two threads cannot both find null and each build a helper.
		if (dBManager == null || !dBManager.databaseName.equals(databaseName)) {
			dBManager = new DBManager(context, databaseName);
		}
		return dBManager;
	}

	SQLiteDatabase getDatabase() {
		// The first call opens or creates the file, which runs onCreate. SQLiteOpenHelper then
		// returns the same open handle on later calls.
		return mHelper.getWritableDatabase();
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context, String name) {
			super(context, name, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// With IF NOT EXISTS, these statements do nothing when the tables are already present.
			db.execSQL("CREATE TABLE IF NOT EXISTS IM_MSG_TABLES (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " content TEXT, msg_from TEXT, msg_to TEXT, msg_lat TEXT, msg_lon TEXT,"
					+ " msg_type INTEGER, msg_time TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS STUDIO_INFO (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " studioid INTEGER, logo TEXT, name TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
