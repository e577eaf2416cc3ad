package com.renrorio.tkw.constant;

import android.os.Environment;

import com.renrorio.tkw.beans.Order;

import java.util.ArrayList;
import java.util.List;

/** 全局常量与缓存 */
public class Constant {
	/** 首页广告表正在写入 */
	public static boolean dbadlocked = false;
	/** 商家列表表正在写入 */
	public static boolean dbmerchantlocked = false;

	/** 分享的文字内容（服务器下发） */
	public static String SHOW_CONTENT = "";
	/** 安装包下载地址（服务器下发） */
	public static String DOWN_APK_PATH = "";

	/** 图片缓存目录（以 / 结尾，后面直接接文件名） */
	public static String IMG_CACHE_PATH = Environment
			.getExternalStorageDirectory() + "/tkw/img/";
	/** 分享用的截屏图片 */
	public static String PRINTSCREEN_PATH = Environment
			.getExternalStorageDirectory() + "/tkw/PrintScreen.png";

	/** 缓存的订单（购物车、提交订单用） */
	public static List<Order> cacheOrderlist = new ArrayList<Order>();
	/** 缓存的购物车 */
	public static List<Order> cacheShopcarlist;

	/** 分类弹窗中选中的一级分类下标 */
	public static int chooseindex;
}
