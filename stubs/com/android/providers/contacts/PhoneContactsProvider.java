/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * lacks: one table of display name, sort key and number in an in-memory database. Tests and the
 * start register it with Robolectric.setupContentProvider.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

public class PhoneContactsProvider extends ContentProvider {
	public static final String AUTHORITY = "com.android.contacts";

	SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, display_name TEXT, sort_key TEXT, data1 TEXT)");
		return true;
	}

	/**
	 * data/phones takes projection, selection and sort order as they come; phone_lookup/NUMBER
	 * gives the rows whose number is that number.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if ("phone_lookup".equals(uri.getPathSegments().get(0))) {
			String number = uri.getLastPathSegment();
			Cursor all = db.query("data", projection, null, null, null, null, null);
			Cursor numbers = db.query("data", new String[] { "data1" }, null, null, null, null, null);
			MatrixCursor result = new MatrixCursor(all.getColumnNames());
			while (all.moveToNext() && numbers.moveToNext()) {
				if (PhoneNumberUtils.compare(number, numbers.getString(0))) {
					Object[] row = new Object[all.getColumnCount()];
					for (int i = 0; i < row.length; i++)
						row[i] = all.getString(i);
					result.addRow(row);
				}
			}
			all.close();
			numbers.close();
			return result;
		}
		return db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return Uri.withAppendedPath(uri, String.valueOf(db.insert("data", null, values)));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete("data", selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update("data", values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// Null for every URI in this stub; the real contacts provider gives a MIME type for each
		// URI it serves.
		return null;
	}
}
