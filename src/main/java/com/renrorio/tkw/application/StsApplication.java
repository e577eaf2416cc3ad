/*
 * Starts the push and Frontia SDKs when the process starts and keeps a list of open activities so
 * exitSystem can close them all. Activities have to call register when they open and unregister
 * when they close for the list to stay accurate. The list is a plain ArrayList with no locking.
 */
package com.renrorio.tkw.application;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.baidu.frontia.Frontia;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.renrorio.tkw.R;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

public class StsApplication extends Application {

	/** 百度地图管理（用到地图的页面第一次用时创建） */
	public BMapManager mBMapMan = null;
	/** 打开着的页面 */
	private List<Activity> activityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化推送
		JPushInterface.init(this);
		// 初始化百度 Frontia（第三方登录、分享）
		Frontia.init(this, getString(R.string.baidu_key));
	}

	/**
	 * 登记打开的页面
	 * @param activity
	 */
	public void register(Activity activity) {
		// Duplicates are allowed: registering the same activity twice adds two entries, and one
		// unregister removes only one of them.
		activityList.add(activity);
	}

	/**
	 * 页面关闭时移除
	 * @param activity
	 */
	public void unregister(Activity activity) {
		// This removes the first equal entry. An activity that was never registered is ignored.
		activityList.remove(activity);
	}

	/**
	 * 退出系统：关闭所有登记的页面
	 * @param activity
	 */
	public void exitSystem(Activity activity) {
		// The loop runs over a copy, because a closing activity that calls unregister would
		// otherwise change activityList mid-iteration and throw ConcurrentModificationException.
		List<Activity> list = new ArrayList<Activity>(activityList);
		for (Activity a : list) {
			if (!a.isFinishing()) {
				a.finish();
			}
		}
		// The list is cleared after the loop so no entries linger, even for activities that never
		// unregister.
		activityList.clear();
	}

	/** 百度地图的网络与授权回调 */
	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			// Errors are only logged, with the code passed through unchanged.
			Log.d("MyGeneralListener", "网络出错：" + iError);
		}

		@Override
		public void onGetPermissionState(int iError) {
			Log.d("MyGeneralListener", "授权 Key 出错：" + iError);
		}
	}
}
