/*
 * Defines the schema of the app's single SQLite database file and lets Android create or migrate
 * it. onCreate runs on the first open and creates eight tables. onUpgrade runs when the stored
 * version is lower than the declared one: it drops tables and calls onCreate again, so rows in the
 * dropped tables are lost.
 */
package com.synorio.wwp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 数据库帮助类，负责创建所有表，升级时删除旧表后重建
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	private static final String name = "wwp.db";

	/**
	 * Raising this number makes the framework call onUpgrade the next time an existing database is
	 * opened.
	 */
	private static final int version = 7;

	public DBOpenHelper(Context context){
		// Passing null as the cursor factory makes queries return the platform's default cursors.
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.e("DBOpenHelper", "DBOpenHelper-DBOpenHelper-DBOpenHelper-DBOpenHelper");
		db.execSQL("CREATE TABLE IF NOT EXISTS ad (title TEXT, link TEXT,img TEXT)");
		// guid is the primary key, so a second insert with the same guid throws SQLException.
		// DatabaseService therefore looks the guid up before choosing between insert and update.
		db.execSQL("CREATE TABLE IF NOT EXISTS news (guid TEXT NOT NULL primary key , leibie TEXT, type varchar(10)," +
				"title TEXT,pubdate TEXT, image TEXT, imgdes TEXT,smallimg TEXT,content BLOB,shareurl TEXT,desc TEXT )");
		db.execSQL("CREATE TABLE IF NOT EXISTS setting (offline varchar(2), sinakey TEXT,sinasec TEXT,facebook TEXT,facebookexp TEXT)");
		// id has no declared type, so SQLite gives it no type affinity and stores whatever value
		// is bound.
		db.execSQL("CREATE TABLE IF NOT EXISTS weather " +
				"(id primary key, week TEXT, date TEXT,condition TEXT,centigrade TEXT,humidity TEXT," +
				"icon TEXT,lowCentigrade TEXT,highCentigrade TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS weath (id primary key,date TEXT,centigrade TEXT,weaam TEXT,weapm TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS token( access_token TEXT NOT NULL primary key,access_sec  TEXT )");
		db.execSQL("CREATE TABLE IF NOT EXISTS sinatoken( access_token TEXT NOT NULL primary key,expires  TEXT )");
		db.execSQL("CREATE TABLE IF NOT EXISTS scnews (guid TEXT NOT NULL primary key , leibie TEXT, type varchar(10)," +
				"title TEXT,pubdate TEXT, image TEXT, imgdes TEXT,smallimg TEXT,content BLOB,shareurl TEXT,desc TEXT )");
		System.out.println("创建token表");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e("DBOpenHelper", "onUpgradeonUpgradeonUpgradeonUpgrade");
		db.execSQL("DROP TABLE IF EXISTS ad");
		db.execSQL("DROP TABLE IF EXISTS news");
		db.execSQL("DROP TABLE IF EXISTS setting");
		db.execSQL("DROP TABLE IF EXISTS weather");
		db.execSQL("DROP TABLE IF EXISTS token");
		db.execSQL("DROP TABLE IF EXISTS sinatoken");
		// weath and scnews are not dropped above, so the IF NOT EXISTS statements in onCreate
		// leave those tables and their rows as they were.
		onCreate(db);
	}
}
