/*
 * Keeps a url-to-path cache table in a named SQLite database and stamps each saved row with the
 * time it was written. Each static helper opens a new helper, does one delete or replace, and
 * closes the database. The schema is version 2, and any upgrade drops and recreates the table, so
 * every cached row is lost.
 */
package com.symeto.lib.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DataBaseHelper extends SQLiteOpenHelper {
	public DataBaseHelper(Context context, String db_name) {
		// Raising this version number makes existing databases go through onUpgrade.
		super(context, db_name, null, 2);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table file_cache(url VARCHAR(255) PRIMARY KEY, path VARCHAR(255), date DATETIME)";
		db.execSQL(sql);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists file_cache");
		onCreate(db);
	}
	
	public static void removeUrlFromDataBase(Context context, String db_name, String url) {
		if(url == null || url.length() == 0) {
			return;
		}
		DataBaseHelper _Helper = new DataBaseHelper(context, db_name);
		SQLiteDatabase db = _Helper.getWritableDatabase();
		db.delete("file_cache", "url = ?", new String[]{url});
		db.close();
	}
	
	public static void saveToDataBase(Context context, String db_name, String newUrl, String path, String oldUrl) {
		if(context == null || newUrl == null || newUrl.length() == 0 || path == null || path.length() == 0) {
			return;
		}
		DataBaseHelper _Helper = new DataBaseHelper(context, db_name);
		SQLiteDatabase db = _Helper.getWritableDatabase();
		// Removing the oldUrl row first lets a cached path move from one url key to another.
		if(oldUrl != null) {
			db.delete("file_cache", "url = ?", new String[]{oldUrl});
		}
		ContentValues values = new ContentValues();
		values.put("url", newUrl);
		values.put("path", path);
		// The date is stored as text with milliseconds and a numeric zone offset.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ",Locale.CHINA);
		values.put("date", df.format(new Date()));
		try {
			// replaceOrThrow overwrites any row with the same url primary key. An SQLException is
			// only printed, and the database is closed either way.
			db.replaceOrThrow("file_cache", null, values);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		db.close();
	}
}
