/*
 * Caches merchant categories, areas and merchant records on the device in three separate SQLite
 * database files, with one table in each, and reads them back as lists of beans. Each add method
 * replaces its table's whole contents: it deletes every row and then inserts one row per list
 * element. Each get method opens the same database, maps every row to a new bean in table order,
 * and closes the database on its normal path. The three nested open helpers create the tables the
 * first time each file is opened.
 */
package com.renrorio.tkw.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renrorio.tkw.beans.ClassBeans;
import com.renrorio.tkw.beans.MerchantListBean;
import com.renrorio.tkw.constant.Constant;

import java.util.ArrayList;
import java.util.List;

public class MerchantSqliteHelper {
	Context context;
	/**
	 * Each helper is bound to its own file name, so the three tables never share a database or
	 * connection.
	 */
	MerchantSqlitOpenHelper merchanthelper;
	ClassSqlitOpenHelper classhelper;
	AreaSqlitOpenHelper areahelper;

	/**
	 * These are reassigned by every add or get call and closed at the end of a successful call, so
	 * no connection is held open between calls.
	 */
	SQLiteDatabase merchantbase, merchantclassbase,merchantareabase;

	public MerchantSqliteHelper(Context context) {
		this.context = context;
		// All three files use version 1. Raising the version would reach the onUpgrade methods
		// below, which change nothing.
		merchanthelper = new MerchantSqlitOpenHelper(context,
				"merchant_list.db", null, 1);
		classhelper = new ClassSqlitOpenHelper(context, "merchant_class.db",
				null, 1);
		areahelper = new AreaSqlitOpenHelper(context, "merchant_area.db",
				null, 1);
	}

	
	/**
	 * 存入商家分类
	 * @param class_list
	 * @return
	 */
	public int addMerchantsClass(List<ClassBeans> class_list) {
		// The result is the row id of the last insert, cast from long. It stays -1 for an empty
		// list and is also -1 if that last insert fails. For example, saving two categories into a
		// table that has never held rows returns 2.
		int result = -1;
		try {
			merchantclassbase = classhelper.getWritableDatabase();
			// Clearing the table first makes each save a full replacement rather than a merge. A
			// repeated id in the list still gets its own row, because id is not a key.
			merchantclassbase.delete("merchants_class", null, null);
			for (int i = 0; i < class_list.size(); i++) {
				ContentValues values = new ContentValues();
				ClassBeans bean = class_list.get(i);
				values.put("id", bean.getId());
				values.put("name", bean.getName());
				values.put("count", bean.getCount());
				result = (int) merchantclassbase.insert("merchants_class", null,
						values);

			}

			merchantclassbase.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public int addArea(List<ClassBeans> area_list) {
		int result = -1;
		try {
			merchantareabase = areahelper.getWritableDatabase();
			merchantareabase.delete("merchant_area", null, null);
			for (int i = 0; i < area_list.size(); i++) {
				ClassBeans bean = area_list.get(i);
				// Unlike the category save, this loop skips entries that are null or have a null
				// id instead of stopping at them.
				if (bean != null && bean.getId() != null) {
					ContentValues values = new ContentValues();
					values.put("id", bean.getId());
					values.put("name", bean.getName());
					values.put("count", bean.getCount());
					if (values != null) {
						result = (int) merchantareabase.insert("merchant_area", null,
								values);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The close runs outside the try, so it is reached both after success and after a caught
		// exception.
		merchantareabase.close();
		return result;
	}
	/**地区列表
	 * @return
	 */
	public List<ClassBeans> getArea(){
		List<ClassBeans> list =new ArrayList<ClassBeans>();
		try {
			merchantareabase = areahelper.getReadableDatabase();
			Cursor c = merchantareabase.query("merchant_area", null, null, null, null, null,
					null);
			// An empty table gives an empty list. A failing query also gives an empty list, never
			// null.
			if (c.getCount() > 0) {
				while (c.moveToNext()) {
					ClassBeans bean = new ClassBeans();
					// Columns are found by name, so their order in the table does not matter. The
					// autoincrement _id column is never read.
					bean.setId(c.getString(c.getColumnIndex("id")));
					bean.setName(c.getString(c.getColumnIndex("name")));
					bean.setCount(c.getString(c.getColumnIndex("count")));
					list.add(bean);
				}
				
			}
			c.close();
			
			merchantareabase.close();
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * 获取商家分类
	 * @return
	 */
	public List<ClassBeans> getMerchantsClass() {
		List<ClassBeans> class_list = new ArrayList<ClassBeans>();

		try {
			merchantclassbase = classhelper.getReadableDatabase();
			Cursor c = merchantclassbase.query("merchants_class", null, null, null,
					null, null, null);
			if (c.getCount() > 0) {
				while (c.moveToNext()) {
					ClassBeans bean = new ClassBeans();
					bean.setId(c.getString(c.getColumnIndex("id")));
					bean.setName(c.getString(c.getColumnIndex("name")));
					bean.setCount(c.getString(c.getColumnIndex("count")));
					class_list.add(bean);
				}
			}
			c.close();
			merchantclassbase.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return class_list;
	}

	/**
	 * 存入商家列表
	 * @param merchant_list
	 * @return
	 */
	public int addMerchantList(List<MerchantListBean> merchant_list) {
		int result = -1;
		// This shared flag in Constant is raised while the table is being rewritten. It is cleared
		// afterwards even when an exception was caught, because the catch does not rethrow.
		Constant.dbmerchantlocked = true;
		try {
			merchantbase = merchanthelper.getWritableDatabase();
			merchantbase.delete("merchant_list", null, null);
			for (int i = 0; i < merchant_list.size(); i++) {
				MerchantListBean bean = merchant_list.get(i);
				ContentValues values = new ContentValues();
				values.put("id", bean.getId());
				values.put("platform_id", bean.getPlatform_id());
				values.put("business_id", bean.getBusiness_id());
				values.put("address", bean.getAddress());
				values.put("company", bean.getCompany());
				values.put("tel", bean.getTel());
				values.put("intro", bean.getIntro());
				values.put("admin", bean.getAdmin());
				// The icon is stored under the path column, and getMerchantList maps it back with
				// setIcon.
				values.put("path", bean.getIcon());

				result = (int) merchantbase.insert("merchant_list", null, values);
			}
			merchantbase.close();
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		Constant.dbmerchantlocked = false;
		return result;
	}

	public List<MerchantListBean> getMerchantList() {
		List<MerchantListBean> merchant_list = new ArrayList<MerchantListBean>();
		try {
			merchantbase = merchanthelper.getReadableDatabase();
			Cursor c = merchantbase.query("merchant_list", null, null, null, null,
					null, null);
			if (c.getCount() > 0) {
				while (c.moveToNext()) {
					MerchantListBean bean = new MerchantListBean();
					bean.setId(c.getString(c.getColumnIndex("id")));
					bean.setPlatform_id(c.getString(c
							.getColumnIndex("platform_id")));
					bean.setBusiness_id(c.getString(c
							.getColumnIndex("business_id")));
					bean.setAddress(c.getString(c.getColumnIndex("address")));
					bean.setCompany(c.getString(c.getColumnIndex("company")));
					bean.setTel(c.getString(c.getColumnIndex("tel")));
					bean.setIntro(c.getString(c.getColumnIndex("intro")));
					bean.setAdmin(c.getString(c.getColumnIndex("admin")));
					bean.setIcon(c.getString(c.getColumnIndex("path")));
					merchant_list.add(bean);
				}
			}
			c.close();
			merchantbase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return merchant_list;
	}

	public class ClassSqlitOpenHelper extends SQLiteOpenHelper {

		public ClassSqlitOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// _id is the table's own key, and the bean's id is a separate column. The declared
			// type txt is not a type name SQLite recognizes as text, so these columns get numeric
			// affinity, and number-like strings may be stored as numbers.
			db.execSQL("create table merchants_class(_id integer primary key autoincrement,id txt,"
					+ "name txt,count txt)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}

	public class AreaSqlitOpenHelper extends SQLiteOpenHelper {

		public AreaSqlitOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// This uses the same layout as the category table, so both lists map onto ClassBeans
			// the same way.
			db.execSQL("create table merchant_area(_id integer primary key autoincrement,id txt,"
					+ "name txt,count txt)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}

	public class MerchantSqlitOpenHelper extends SQLiteOpenHelper {

		public MerchantSqlitOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Each column matches one key written in addMerchantList and read in getMerchantList.
			// Renaming a column here means changing both methods.
			db.execSQL("create table merchant_list(_id integer primary key autoincrement,id txt,"
					+ "platform_id txt,business_id txt,address txt,company txt,tel txt,"
					+ "intro txt,admin txt,path txt)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}
}
