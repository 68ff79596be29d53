/*
 * Stores per-user records of Wi-Fi and mobile volume in a SQLite table named lost_volumn, with one
 * database file per user named after the user id plus ".db". Each static method builds a fresh
 * helper for that file. It then saves one row, reads all rows into ReportVolumn objects, or
 * deletes the row for a given time.
 */
package com.drasavia.trafficshare.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drasavia.trafficshare.data.ReportVolumn;
import com.symeto.lib.tools.MySQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class VolumnSQLiteOpenHelper extends MySQLiteOpenHelper
{
	/**
	 * Every column is text. time is the primary key, so it identifies the single row that
	 * removeLostVolumn deletes.
	 */
	private String CREATE_lost_volumn_V1 = "create table if not exists lost_volumn"
			+ "(" + "time VARCHAR(32) PRIMARY KEY,"
			+ "user_id VARCHAR(32)," + "ssid VARCHAR(32)," + "bssid VARCHAR(32)," 
			+ "wifi_volumn VARCHAR(32)," + "mobile_volumn VARCHAR(32)" + ")";

	public VolumnSQLiteOpenHelper(Context context, java.lang.String db_name)
	{
		// Version 1 with no cursor factory; onCreate runs only when the database file is first
		// created.
		super(context, db_name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(CREATE_lost_volumn_V1);
	}
	
	public static long saveLostVolumn(Context context, String userId,
			String time, String SSID, String BSSID, String wifiVolumn, String mobileVolumn)
	{
		// Returns -1 without opening the database when context, user id or time is null; the other
		// columns may be null.
		if (context == null || userId == null || time == null)
		{
			return -1;
		}
		
		ContentValues content = new ContentValues();
		content.put("time", time);
		content.put("user_id", userId);
		content.put("ssid", SSID);
		content.put("bssid", BSSID);
		content.put("wifi_volumn", wifiVolumn);
		content.put("mobile_volumn", mobileVolumn);
				
		return new VolumnSQLiteOpenHelper(context, userId + ".db").saveData(
				"lost_volumn", content);
	}

	public static List<ReportVolumn> loadLostVolumnList(Context context, String userId)
	{
		if (context == null || userId == null)
		{
			return null;
		}
		
		VolumnSQLiteOpenHelper sqlHelper = new VolumnSQLiteOpenHelper(context,
				userId + ".db");
		
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		
		Cursor cursor = db.query("lost_volumn", null, null, null, null, null, null);
		// Returns null rather than an empty list, both here and for null arguments, so callers
		// must check for null.
		if (cursor.getCount() == 0)
		{
			cursor.close();
			db.close();
			return null;
		}
		
		List<ReportVolumn> list = new ArrayList<ReportVolumn>();
		
		while (cursor.moveToNext())
		{
			ReportVolumn info = new ReportVolumn();
			// Column indexes are looked up by name on every row.
			info.mTime = cursor.getString(cursor.getColumnIndex("time"));
			info.mUserId = cursor.getString(cursor.getColumnIndex("user_id"));
			info.mSSID = cursor.getString(cursor.getColumnIndex("ssid"));
			info.mBSSID = cursor.getString(cursor.getColumnIndex("bssid"));
			info.mWifiVolumn = cursor.getString(cursor.getColumnIndex("wifi_volumn"));
			info.mMobileVolumn = cursor.getString(cursor.getColumnIndex("mobile_volumn"));
			
			list.add(info);
		}
		
		cursor.close();
		db.close();
		
		return list;
	}
	
	public static long removeLostVolumn(Context context, String userId, String time)
	{
		if (context == null || userId == null || time == null)
		{
			return -1;
		}
		
		String whereClause = "time = ?";
		String[] whereArgs = {time};
		
		return new VolumnSQLiteOpenHelper(context, userId + ".db").removeData(
				"lost_volumn", whereClause, whereArgs);
	}
}
