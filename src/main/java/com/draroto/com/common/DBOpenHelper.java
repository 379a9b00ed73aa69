/*
 * Opens EHRAndroid.db at schema version 3. Creation defines no tables, and any upgrade only reruns
 * that empty creation step.
 */
package com.draroto.com.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper{

	
	private static final String DBNAME = "EHRAndroid.db";
	//修改版本号后，打开数据库时会调用onUpgrade
	private static final int version = 3;
	public DBOpenHelper(Context context) {
		super(context, DBNAME,null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

}
