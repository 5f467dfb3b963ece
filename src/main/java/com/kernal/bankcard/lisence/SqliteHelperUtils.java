package com.kernal.bankcard.lisence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 旧版授权记录数据库 (table old_lsc: _id, the encrypted record)。
 */
public class SqliteHelperUtils extends SQLiteOpenHelper {

	public SqliteHelperUtils(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists old_lsc (_id integer primary key, lsc text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	/** the record's text (second column) of the first row the query gives, or null */
	public String queryData(String sql, String[] args) {
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		try {
			return cursor.moveToFirst() ? cursor.getString(1) : null;
		} finally {
			cursor.close();
		}
	}
}
