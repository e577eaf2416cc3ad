/*
 * Caches the news list in the local SQLite file information_list.db. addInformationList opens the
 * writable database, deletes every existing row, inserts one row per bean with its seven fields,
 * then closes the database. The inner open helper creates the table on first open, at schema
 * version 1.
 */
package com.renrorio.tkw.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renrorio.tkw.beans.InformationBean;

import java.util.List;

/** 资讯列表缓存 */
public class InformationSqliteHelper {
	Context context;
	InformationSqlitOpenHelper infohelper;

	SQLiteDatabase infobase;

	public InformationSqliteHelper(Context context) {
		this.context = context;
		infohelper = new InformationSqlitOpenHelper(context,
				"information_list.db", null, 1);
	}

	/**
	 * 存入资讯列表
	 * @param info_list
	 * @return
	 */
	public int addInformationList(List<InformationBean> info_list) {
		// Remains -1 for an empty list or a caught exception; otherwise it holds the row id from
		// the last insert, or -1 if that insert failed.
		int result = -1;
		try {
			infobase = infohelper.getWritableDatabase();
			// Emptying the table first makes each call a full replacement of the cache.
			infobase.delete("information_list", null, null);
			for (int i = 0; i < info_list.size(); i++) {
				InformationBean bean = info_list.get(i);
				ContentValues values = new ContentValues();
				values.put("id", bean.getId());
				values.put("title", bean.getTitle());
				values.put("content", bean.getContent());
				values.put("time", bean.getTime());
				values.put("isnew", bean.getIsnew());
				values.put("path", bean.getPath());
				values.put("collect", bean.getCollect());

				result = (int) infobase.insert("information_list", null, values);
			}
			infobase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public class InformationSqlitOpenHelper extends SQLiteOpenHelper {

		public InformationSqlitOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Every stored field, isnew and collect included, is declared with the same txt type.
			db.execSQL("create table information_list(_id integer primary key autoincrement,id txt,"
					+ "title txt,content txt,time txt,isnew txt,path txt,collect txt)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}
}
