/*
 * A thin wrapper over the DBManager's writable database for inserts, deletes, row counts and
 * mapped queries. Every call fetches the database through db(), which starts a transaction when
 * the template was built with isTransaction and none is active yet. Query cursors are closed
 * before returning, even when a row mapper throws.
 */
package com.ralleno.photograph.xmpp.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作模板，参数均以占位符传入
 */
public class SQLiteTemplate {

	/** 把一行记录映射为对象 */
	public interface RowMapper<T> {
		/**
		 * index is the zero-based position of the row within the result, counted by queryForList.
		 */
		T mapRow(Cursor cursor, int index);
	}

	private final DBManager dBManager;
	private final boolean isTransaction;

	private SQLiteTemplate(DBManager dBManager, boolean isTransaction) {
		this.dBManager = dBManager;
		this.isTransaction = isTransaction;
	}

	public static SQLiteTemplate getInstance(DBManager dBManager, boolean isTransaction) {
		return new SQLiteTemplate(dBManager, isTransaction);
	}

	private SQLiteDatabase db() {
		SQLiteDatabase db = dBManager.getDatabase();
		if (isTransaction && !db.inTransaction()) {
			db.beginTransaction();
		}
		return db;
	}

	public long insert(String table, ContentValues values) {
		return db().insert(table, null, values);
	}

	public int deleteByCondition(String table, String whereClause, String[] whereArgs) {
		return db().delete(table, whereClause, whereArgs);
	}

	public int getCount(String sql, String[] args) {
		Cursor cursor = db().rawQuery(sql, args);
		try {
			// Counts the rows the query returns, so the SQL has to select the rows themselves; a
			// SELECT COUNT(*) query would always give 1.
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql, String[] args) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = db().rawQuery(sql, args);
		try {
			int index = 0;
			// The cursor starts before the first row, so an empty result returns an empty list,
			// not null.
			while (cursor.moveToNext()) {
				list.add(rowMapper.mapRow(cursor, index++));
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
