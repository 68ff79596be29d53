/*
 * Opens the writable database for each save or delete and closes it straight after, so no
 * connection stays open between calls. The name, factory and version pass unchanged to
 * SQLiteOpenHelper.
 */
package com.symeto.lib.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper with one-call save and remove; subclasses create their tables in onCreate.
 */
public abstract class MySQLiteOpenHelper extends SQLiteOpenHelper {
	public MySQLiteOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Left empty: a higher version number leaves existing tables as they are, and onCreate runs
	 * only for a new database.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Inserts the row, replacing one with the same primary key; returns its row id, or -1.
	 */
	public long saveData(String table, ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		// replace inserts with conflict resolution REPLACE, so an old row with the same key is
		// deleted first.
		long id = db.replace(table, null, values);
		db.close();
		return id;
	}

	/**
	 * Returns the number of rows removed.
	 */
	public long removeData(String table, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = getWritableDatabase();
		// A null whereClause deletes every row of the table.
		long count = db.delete(table, whereClause, whereArgs);
		db.close();
		return count;
	}
}
