/*
 * Owns the app's single SQLite file and creates its six tables, one per Dao, the first time the
 * database is opened. Every Dao gets the same instance from getInstance, so they all share one
 * underlying database.
 */
package com.zenlavex.rf.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库,保存从网关读取的各张表。各Dao共用一个实例
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "zenlavex.db";
	private static final int DB_VERSION = 1;
	private static DBHelper instance;
	private final Context appContext;

	private DBHelper(Context appContext) {
		super(appContext, DB_NAME, null, DB_VERSION);
		this.appContext = appContext;
	}

	/**
	 * Synchronized so that two threads cannot each build an instance. It stores the application
	 * context rather than the caller's, so an activity passed in is never held. A new helper is
	 * made only when the application context differs from the stored one.
	 */
	public static synchronized DBHelper getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (instance == null || instance.appContext != appContext) {
			instance = new DBHelper(appContext);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not yet exist. Each table's integer primary key is
		// the column that the Daos' CONFLICT_REPLACE inserts match on.
		db.execSQL("create table deviceInfo (deviceInfoNo integer primary key, roomNo integer, deviceType integer, deviceName text)");
		db.execSQL("create table room (roomNo integer primary key, name text)");
		db.execSQL("create table scene (sceneNo integer primary key, picId integer, sceneName text)");
		// order and index are quoted here and in every Dao statement because both are SQL
		// keywords.
		db.execSQL("create table deviceInfrared (deviceInfraredNo integer primary key, deviceIndex integer, irNo integer, \"order\" text)");
		db.execSQL("create table crontab (crontabNo integer primary key, deviceInfoNo integer, action integer, hour integer, minute integer, week integer, name text)");
		db.execSQL("create table camera (\"index\" integer primary key, roomNo integer, type integer, port integer, name text, url text, ip text, user text, password text, uid text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
