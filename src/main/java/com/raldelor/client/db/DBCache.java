/*
 * Stores and reads cached strings by key through SQLiteOpenHelper. set writes with
 * replace-on-conflict, and get filters entries by their age in milliseconds.
 */
package com.raldelor.client.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Key-value cache of server replies in a small SQLite table. Each set stamps the entry with the
 * current time, so get(key, effectiveSeconds) can drop entries that are too old. Callers make
 * instances freely and never close them, so each call closes the database when it is done.
 */
public class DBCache extends SQLiteOpenHelper {

	private static final String DB_NAME = "cache.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "cache";

	public DBCache(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE
				+ " (cache_key TEXT PRIMARY KEY, cache_value TEXT, cache_time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading discards every cached entry and recreates the empty table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/** Stores value under key, replacing any earlier entry, stamped with the current time. */
	public void set(String key, String value) {
		ContentValues values = new ContentValues();
		values.put("cache_key", key);
		values.put("cache_value", value);
		// Stored in milliseconds, to match the age test in get.
		values.put("cache_time", System.currentTimeMillis());
		try {
			getWritableDatabase().insertWithOnConflict(TABLE, null, values,
					SQLiteDatabase.CONFLICT_REPLACE);
		} finally {
			close();
		}
	}

	/** The value under key whatever its age, or null when there is none. */
	public String get(String key) {
		return get(key, -1);
	}

	/**
	 * The value under key, or null when there is none or it was set more than effectiveSeconds
	 * ago. A negative effectiveSeconds accepts any age.
	 */
	public String get(String key, int effectiveSeconds) {
		Cursor cursor = getReadableDatabase().query(TABLE,
				new String[] { "cache_value", "cache_time" }, "cache_key = ?",
				new String[] { key }, null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			// cache_time is column 1 of the projection and cache_value is column 0.
			long age = System.currentTimeMillis() - cursor.getLong(1);
			// Example: effectiveSeconds 600 and an entry set 700 s ago give an age of 700000,
			// which is more than 600000, so null. The 1000L keeps the product a long, so a large
			// limit does not overflow int.
			if (effectiveSeconds >= 0 && age > effectiveSeconds * 1000L) {
				return null;
			}
			return cursor.getString(0);
		} finally {
			// The cursor is closed before the database it reads from.
			cursor.close();
			close();
		}
	}
}
