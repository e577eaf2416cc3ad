/*
 * Reads and writes app settings in one private SharedPreferences file named tkw_share. It holds
 * the logged-in user, the located and chosen cities, the push switch, the version check time,
 * per-list refresh times and the popup ad close time. Each setter builds an edit and commits it
 * synchronously. Getters supply fixed defaults, so the user and city getters return an object even
 * when nothing was saved.
 */
package com.renrorio.tkw.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrorio.tkw.beans.City;
import com.renrorio.tkw.beans.LoginInfo;

/** 本地保存（SharedPreferences） */
public class SharePerfenceUtil {
	private static final String NAME = "tkw_share";

	private static SharedPreferences getShare(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 获取登录用户，未登录时各字段为 null
	 * @param context
	 * @return 不会为 null
	 */
	public static LoginInfo getUserInfo(Context context) {
		SharedPreferences sp = getShare(context);
		LoginInfo info = new LoginInfo();
		// Defaults are null, so a logged-out state shows as a LoginInfo whose id is null.
		info.setId(sp.getString("user_id", null));
		info.setName(sp.getString("user_name", null));
		info.setTel(sp.getString("user_tel", null));
		info.setImg(sp.getString("user_img", null));
		info.setCallback(sp.getString("user_callback", null));
		return info;
	}

	/**
	 * 保存登录用户，传 null 为注销
	 * @param context
	 * @param info
	 */
	public static void setUserInfo(Context context, LoginInfo info) {
		SharedPreferences.Editor editor = getShare(context).edit();
		// Removing the five keys is what logs the user out; getUserInfo then returns every field
		// as null.
		if (info == null) {
			editor.remove("user_id");
			editor.remove("user_name");
			editor.remove("user_tel");
			editor.remove("user_img");
			editor.remove("user_callback");
		} else {
			editor.putString("user_id", info.getId());
			editor.putString("user_name", info.getName());
			editor.putString("user_tel", info.getTel());
			editor.putString("user_img", info.getImg());
			editor.putString("user_callback", info.getCallback());
		}
		editor.commit();
	}

	/**
	 * 获取定位城市，经纬度没有时为空串
	 * @param context
	 * @return 不会为 null
	 */
	public static City getLocationInfo(Context context) {
		SharedPreferences sp = getShare(context);
		City city = new City();
		city.setName(sp.getString("location_name", null));
		city.setLat(sp.getString("location_lat", ""));
		city.setLon(sp.getString("location_lon", ""));
		return city;
	}

	/**
	 * 保存定位城市
	 * @param context
	 * @param city
	 */
	public static void setLocationInfo(Context context, City city) {
		SharedPreferences.Editor editor = getShare(context).edit();
		// city must not be null. A null field removes its key, so the getter's default comes back
		// for it.
		editor.putString("location_name", city.getName());
		editor.putString("location_lat", city.getLat());
		editor.putString("location_lon", city.getLon());
		editor.commit();
	}

	/**
	 * 获取手动选择的城市，没有选过为 null
	 * @param context
	 * @return
	 */
	public static String getChooseTargetCity(Context context) {
		return getShare(context).getString("choose_city", null);
	}

	/**
	 * 保存手动选择的城市
	 * @param context
	 * @param cityName
	 */
	public static void setChooseTargetCity(Context context, String cityName) {
		getShare(context).edit().putString("choose_city", cityName).commit();
	}

	/** 清除手动选择的城市 */
	public static void clearChooseTargetCity(Context context) {
		getShare(context).edit().remove("choose_city").commit();
	}

	/** 是否接收推送，默认接收 */
	public static boolean getPushState(Context context) {
		return getShare(context).getBoolean("push_state", true);
	}

	/** 保存是否接收推送 */
	public static void savePushState(Context context, boolean state) {
		getShare(context).edit().putBoolean("push_state", state).commit();
	}

	/**
	 * 保存版本检查结果：已是最新版本时记下检查时间（一周内首页不再自动检查），否则清掉时间
	 * @param context
	 * @param isNewest 是否已是最新版本
	 */
	public static void saveState(Context context, boolean isNewest) {
		// Writing 0 when the version is not the newest matches getVersionTime's default, so
		// callers cannot tell it apart from never checked.
		getShare(context).edit()
				.putLong("version_time", isNewest ? System.currentTimeMillis() : 0)
				.commit();
	}

	/** 上次确认是最新版本的时间（毫秒），没有为 0 */
	public static long getVersionTime(Context context) {
		return getShare(context).getLong("version_time", 0);
	}

	/**
	 * 获取列表上次刷新时间（毫秒），没有为 0
	 * @param context
	 * @param key 哪个列表
	 * @return
	 */
	public static long getUpdateTime(Context context, String key) {
		// Keys are prefixed per list, e.g. key news is stored as update_time_news, so each list
		// keeps its own time.
		return getShare(context).getLong("update_time_" + key, 0);
	}

	/**
	 * 保存列表刷新时间
	 * @param context
	 * @param time 毫秒
	 * @param key 哪个列表
	 */
	public static void setUpdateTime(Context context, long time, String key) {
		getShare(context).edit().putLong("update_time_" + key, time).commit();
	}

	/**
	 * 关闭弹出广告时记下时间，hour 小时内不再显示
	 * @param context
	 * @param hour
	 */
	public static void saveAdTime(Context context, int hour) {
		getShare(context).edit()
				.putLong("ad_close_time", System.currentTimeMillis())
				.putInt("ad_hour", hour).commit();
	}

	/** 弹出广告现在是否可以显示 */
	public static boolean getShouldAdShow(Context context) {
		SharedPreferences sp = getShare(context);
		long closeTime = sp.getLong("ad_close_time", 0);
		// No saved close time means the ad was never dismissed, so it may show.
		if (closeTime == 0) {
			return true;
		}
		// Read into a long, so hour * 60 * 60 * 1000 is computed in long. For example, 2 hours
		// gives 7,200,000 ms, and the ad shows again once that much time has passed since closing;
		// 0 hours allows it at once.
		long hour = sp.getInt("ad_hour", 0);
		return System.currentTimeMillis() - closeTime >= hour * 60 * 60 * 1000;
	}

	/**
	 * 退出程序时清除本次使用的临时数据（手动选择的城市）；
	 * 登录、推送设置、定位、版本检查、广告和刷新时间都保留
	 * @param context
	 */
	public static void clear(Context context) {
		// Removes the same single key as clearChooseTargetCity.
		getShare(context).edit().remove("choose_city").commit();
	}
}
