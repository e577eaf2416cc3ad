/*
 * Stores a shopping-cart order list in two separate SQLite database files. Each order becomes one
 * row in Shopcar, and each of its sub-items becomes a row in ShopcarItem, linked by the order's
 * e_uid. addOrderList clears both tables and rewrites them from the given orders. getOrder reads
 * back every Shopcar row and rebuilds each order's item list by querying ShopcarItem on that
 * e_uid. The two inner open helpers create each table on the first open, and every public method
 * reopens and closes the shared database fields itself.
 */
package com.renrorio.tkw.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.renrorio.tkw.beans.Order;

import java.util.ArrayList;
import java.util.List;

/** 商品订单数据  */
public class ShopcarSqliteHelper {
		
		ShopcarSqlitOpenHelper shopcarhelper;
		ShopcarItemSqlitOpenHelper itemhelper;
		/**
		 * These handles are reassigned at the start of each public method rather than kept open
		 * between calls.
		 */
		SQLiteDatabase shopcarbase ;
		SQLiteDatabase itembase ;
		
		public ShopcarSqliteHelper(Context context){
			// Both helpers use version 1, and their tables are only created when a database is
			// first opened by one of the methods below.
			shopcarhelper =new ShopcarSqlitOpenHelper(context, "Shopcar.db", null, 1);
			itemhelper =new ShopcarItemSqlitOpenHelper(context, "ShopcarItem.db", null, 1);
		}
		/**
		 * Replaces everything stored, and returns the row id from the last Shopcar insert. It
		 * returns -1 for an empty list, when an exception is caught, or when that last insert
		 * itself fails.
		 */
		public int addOrderList(List<Order> productsList){
			int result=-1;
			try {
				shopcarbase =shopcarhelper.getWritableDatabase();
				itembase=itemhelper.getWritableDatabase();
				// Deleting both tables first makes each call a full replace, so earlier orders
				// never mix with the new list.
				shopcarbase.delete("Shopcar", null, null);
				itembase.delete("ShopcarItem", null, null);
				// One ContentValues object is reused for every order, and each put overwrites the
				// same keys. This works only because every column is put again on each pass.
				ContentValues values=new ContentValues();
				Order bean;
				
				for (int i = 0; i < productsList.size(); i++) {//总订单
					 bean =productsList.get(i);
					 
					 values.put("name", bean.getName());
							values.put("time", bean.getTime());
							values.put("e_uid", bean.getE_uid());
							// Items are saved only when the order has an e_uid and a non-empty
							// sub-list. Each item row takes the parent's e_uid, which is the key
							// getOrder later searches on.
							if (bean.getE_uid()!=null&&bean.getOrderList().size()>0) {
								Order b;
								
								ContentValues values2=null;
								for (int j = 0; j < bean.getOrderList().size(); j++) {//生成子订单
								
									b =bean.getOrderList().get(j);
									values2=new ContentValues();
									values2.put("gid", b.getGid());
									values2.put("id", b.getId());
									values2.put("comment", b.getComment());
									values2.put("goodsName", b.getGoodsName());
									// The item count is stored under the column number, and
									// getOrder reads it back from there.
									values2.put("number", b.getCount());
									values2.put("time", b.getTime());
									values2.put("state", b.getState());
									values2.put("infoId", b.getInfoId());
									values2.put("path", b.getIcon());
									values2.put("e_uid", bean.getE_uid());
									values2.put("nature", b.getNature());
									values2.put("price", b.getPrice());
									Log.i("wowo", "price"+b.getPrice());
									values2.put("className", b.getClassName());
									itembase.insert("ShopcarItem", null,
											values2);
								}						
								
							}
							values.put("tel", bean.getTel());
							values.put("address", bean.getAddress());
							values.put("orderNum", bean.getOrderNum());
							// Freight is stored under the column postage.
							values.put("postage", bean.getFreight());
							values.put("pay", bean.getPay());
							values.put("totalPrice", bean.getTotalPrice());
							// The result is overwritten on every pass, so only the last order's
							// row id survives.
							result =(int) shopcarbase.insert("Shopcar", null, values);
				}
				itembase.close();
				shopcarbase.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return result;
		}
		
		/**
		 * 根据_id查询订单
		 * @param id
		 * @return true 存在 ，false不存在
		 */
		public boolean checkOrderbyId(String id){
			boolean flag = false;
			try {
				shopcarbase=shopcarhelper.getReadableDatabase();
				Cursor c=null;
				
				try {
					c =shopcarbase.rawQuery("select * from Shopcar where _id=?", new String[]{id});
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(c.getCount()>0){
					flag=true;
				}else{
					flag=false;
					c.close();
				}
				shopcarbase.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return flag;
		}
		
		/**
		 * Returns an empty list when Shopcar has no rows or when reading throws.
		 */
		public List<Order> getOrder(){
			List<Order> productsList =new ArrayList<Order>();
         try {
         	shopcarbase=shopcarhelper.getReadableDatabase();
         	itembase=itemhelper.getReadableDatabase();
         	Order bean;
         	Cursor c = shopcarbase.query("Shopcar", null, null, null, null, null, null);
         	Cursor cu = null;
         	
         	if (c.getCount() > 0) {
					
					while (c.moveToNext()) {
						bean =new Order();
						bean.setName(c.getString(c.getColumnIndex("name")));
						bean.setE_uid(c.getString(c.getColumnIndex("e_uid")));
						bean.setTime(c.getString(c.getColumnIndex("time")));
						// Orders with an e_uid get their items from ShopcarItem rows carrying that
						// same e_uid. If none match, the order gets an empty list.
						if (bean.getE_uid()!="" && bean.getE_uid() != null) {
							cu =itembase.query("ShopcarItem", null, "e_uid=?", new String[] { bean.getE_uid() },
									null, null, null, null);
							Order o;
							List<Order> orderList=new ArrayList<Order>();
							if (cu.getCount() > 0) {
								
								while (cu.moveToNext()) {
									o = new Order();
									o.setId(cu.getString(cu.getColumnIndex("id")));
									o.setGid(cu.getString(cu.getColumnIndex("gid")));
									o.setComment(cu.getString(cu.getColumnIndex("comment")));
									o.setGoodsName(cu.getString(cu.getColumnIndex("goodsName")));
									// The count comes back from the number column as a string.
									o.setCount(cu.getString(cu.getColumnIndex("number")));
									o.setTime(cu.getString(cu.getColumnIndex("time")));
									o.setState(cu.getString(cu.getColumnIndex("state")));
									o.setInfoId(cu.getString(cu.getColumnIndex("infoId")));
									o.setIcon(cu.getString(cu.getColumnIndex("path")));
									o.setPrice(cu.getString(cu.getColumnIndex("price")) + "");
									o.setE_uid(cu.getString(cu.getColumnIndex("e_uid")));
									o.setClassName(cu.getString(cu.getColumnIndex("className")));
									o.setNature(cu.getString(cu.getColumnIndex("nature")));
									orderList.add(o);
								}
								
							}
							bean.setOrderList(orderList);
							
						}
						bean.setTel(c.getString(c.getColumnIndex("tel")));
						bean.setAddress(c.getString(c.getColumnIndex("address")));
						bean.setOrderNum(c.getString(c.getColumnIndex("orderNum")));
						bean.setFreight(c.getString(c.getColumnIndex("postage")));
						bean.setPay(c.getString(c.getColumnIndex("pay")));
						bean.setTotalPrice(c.getString(c.getColumnIndex("totalPrice")));
						
						productsList.add(bean);
					}
         		}
         
         	if (cu !=null) {
					cu.close();
				}if (itembase !=null) {
					itembase.close();
				}
         	c.close();		
         	shopcarbase.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
         return productsList;
		}
		
		public class ShopcarSqlitOpenHelper extends SQLiteOpenHelper{

			public ShopcarSqlitOpenHelper(Context context, String name,
					SQLiteDatabase.CursorFactory factory, int version) {
				super(context, name, factory, version);
			}

			@Override
			public void onCreate(SQLiteDatabase db) {
				// The _id column is the key that checkOrderbyId queries. All the other columns are
				// text.
				db.execSQL("create table Shopcar(_id integer primary key autoincrement,name txt,totalPrice txt,"
						+ "e_uid txt,tel txt,time txt"
						+ ",postage txt,pay txt,orderNum txt,nature txt,orderInfo txt,address txt)");
			}

			/**
			 * With the version fixed at 1 in the constructor, there is no upgrade path for this
			 * helper to run.
			 */
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion,
					int newVersion) {
				
			}
			
		}
		public class ShopcarItemSqlitOpenHelper extends SQLiteOpenHelper{

			public ShopcarItemSqlitOpenHelper(Context context, String name,
					SQLiteDatabase.CursorFactory factory, int version) {
				super(context, name, factory, version);
			}

			@Override
			public void onCreate(SQLiteDatabase db) {
				// The e_uid column here holds the parent order's e_uid, not a value from the item
				// itself.
				db.execSQL("create table ShopcarItem(_id integer primary key autoincrement,id txt,gid txt"
						+",uid txt,comment txt,goodsName txt,number txt,time txt,state txt,infoId txt,"
						+ "path txt,price varchar(32),e_uid txt,className txt,nature txt)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion,
					int newVersion) {
				
			}
			
		}

}
