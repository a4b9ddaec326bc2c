/*
 * Defines the SQLite schema for the app's local database: one table stores Wlm text keyed by
 * Userid and Uuid, the other stores WDjson text with a Userid, company name, company id and check
 * code. SQLiteOpenHelper runs onCreate the first time the database file is opened.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDBHelper extends SQLiteOpenHelper {
	public static final String WD = "wangdian";
	public static final String WLM ="bdwlmtable";
	private static final String dbname = "lyy_cg_database";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs instead of
	 * onCreate.
	 */
	private static final int version = 1;

	/**
	 * 传入数据库名和版本号
	 *让系统去创建数据库
	 * **/
	public MyDBHelper(Context context) {
		super(context, dbname, null, version);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS keeps the statement harmless when the table is already present.
		String sql_wlmsql = "CREATE TABLE IF NOT EXISTS "+WLM
				+" (_id integer primary key autoincrement, Userid varchar,Uuid varchar,Wlm text)";
		String sql_wdsql = "CREATE TABLE IF NOT EXISTS "+WD
				+" (_id integer primary key autoincrement, Userid varchar,GSname varchar,GSid varchar,CheckCode varchar,WDjson text)";

		db.execSQL(sql_wlmsql);
		db.execSQL(sql_wdsql);
	}
	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
			final int newVersion) {
	}
}
