/*
 * Opens the local SQLite database mwoasft.db at version 1. On first creation it defines
 * sys_params, from which DaoUtil reads the stored session id and user JSON.
 */
package com.torrorio.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "mwoasft.db"; // 数据库名称
	private static final int VERSION = 1; // 数据库版本

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Every column is not null, so each row must supply key, value and userjson.
		String sql = "create table sys_params("
				+ "key varchar(20) not null,"
				+ "value text not null,"
				+ "userjson text not null);";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
