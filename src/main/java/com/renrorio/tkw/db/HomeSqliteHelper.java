/*
 * Caches the home page ad list in a local SQLite file so it can be shown without a network. addAd
 * replaces the whole table with the given list, and getAd reads every row back into beans. Both
 * open the database through the inner open helper and close it when done. While addAd writes, the
 * shared Constant.dbadlocked flag is true.
 */
package com.renrorio.tkw.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renrorio.tkw.beans.AdvertisementBean;
import com.renrorio.tkw.constant.Constant;

import java.util.ArrayList;
import java.util.List;

/** 首页广告缓存（没有网络时显示） */
public class HomeSqliteHelper {
	Context context;
	AdSqlitOpenHelper adhelper;

	SQLiteDatabase adbase;

	public HomeSqliteHelper(Context context) {
		this.context = context;
		// Database file home_ad.db at schema version 1; AdSqlitOpenHelper.onCreate creates the
		// table the first time the file is opened.
		adhelper = new AdSqlitOpenHelper(context, "home_ad.db", null, 1);
	}

	/**
	 * 存入首页广告
	 * @param ad_list
	 * @return
	 */
	public int addAd(List<AdvertisementBean> ad_list) {
		// Stays -1 if the list is empty or an exception is caught; otherwise it holds the row id
		// from the last insert, which is itself -1 if that insert failed.
		int result = -1;
		Constant.dbadlocked = true;
		try {
			adbase = adhelper.getWritableDatabase();
			// Old rows are cleared first, so the table holds only the latest list and never a mix
			// of old and new.
			adbase.delete("home_ad", null, null);
			for (int i = 0; i < ad_list.size(); i++) {
				AdvertisementBean bean = ad_list.get(i);
				ContentValues values = new ContentValues();
				values.put("id", bean.getId());
				values.put("path", bean.getPath());
				values.put("type", bean.getType());
				values.put("title", bean.getTitle());

				result = (int) adbase.insert("home_ad", null, values);
			}
			adbase.close();
		} catch (Exception e) {
			e.printStackTrace();

		}
		// Reset after the catch, so the flag is cleared even when the write threw.
		Constant.dbadlocked = false;
		return result;
	}

	/**
	 * 获取首页广告
	 * @return
	 */
	public List<AdvertisementBean> getAd() {
		List<AdvertisementBean> ad_list = new ArrayList<AdvertisementBean>();
		try {
			adbase = adhelper.getReadableDatabase();
			Cursor c = adbase.query("home_ad", null, null, null, null, null,
					null);
			if (c.getCount() > 0) {
				while (c.moveToNext()) {
					AdvertisementBean bean = new AdvertisementBean();
					bean.setId(c.getString(c.getColumnIndex("id")));
					bean.setPath(c.getString(c.getColumnIndex("path")));
					bean.setType(c.getString(c.getColumnIndex("type")));
					bean.setTitle(c.getString(c.getColumnIndex("title")));
					ad_list.add(bean);
				}
			}
			c.close();
			adbase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ad_list;
	}

	public class AdSqlitOpenHelper extends SQLiteOpenHelper {

		public AdSqlitOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table home_ad(_id integer primary key autoincrement,id txt,"
					+ "path txt,type txt,title txt)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}
}
