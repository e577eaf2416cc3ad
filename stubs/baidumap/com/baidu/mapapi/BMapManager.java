/**
 * 百度地图 SDK 替身（stand-in）：地图引擎管理类，提供定位管理器；
 * 搜索模块的逆地理编码用这里的 Android Geocoder（测试可通过 getGeocoder() 给它喂数据）。
 */
package com.baidu.mapapi;

import android.app.Application;
import android.location.Geocoder;

public class BMapManager {

	private MKLocationManager locationManager;
	private Geocoder geocoder;

	public BMapManager(Application app) {
		locationManager = new MKLocationManager(app);
		geocoder = new Geocoder(app);
	}

	/** 初始化引擎，替身里没有授权校验，总是成功 */
	public boolean init(String key, MKGeneralListener listener) {
		// Key and listener are ignored; the listener never gets a callback.
		return true;
	}

	/** 启动引擎（替身里没有需要启动的东西） */
	public boolean start() {
		return true;
	}

	/** 停止引擎 */
	public boolean stop() {
		return true;
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}

	/** 逆地理编码转交的 Android Geocoder（替身自己的成员） */
	public Geocoder getGeocoder() {
		return geocoder;
	}
}
