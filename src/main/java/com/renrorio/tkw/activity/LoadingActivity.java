/*
 * Splash screen that sends the app to MainActivity after a short delay while it resets startup
 * state, records the current city and fetches shared content. onCreate clears global lock flags
 * and the chosen target city, then starts location updates on the application's map manager. With
 * a network connection, it queues the share-content request on the thread pool and calls jump,
 * which opens MainActivity once at least five seconds have passed since onCreate. Without a
 * connection, it shows a toast and opens MainActivity after three seconds. Each location fix
 * starts a reverse geocode, and a result that contains a city is saved with its coordinates before
 * jump is called again. The isClose flag lets only the first of these paths launch MainActivity.
 */
package com.renrorio.tkw.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKGeocoderAddressComponent;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.renrorio.tkw.R;
import com.renrorio.tkw.application.StsApplication;
import com.renrorio.tkw.beans.City;
import com.renrorio.tkw.beans.Version;
import com.renrorio.tkw.constant.Constant;
import com.renrorio.tkw.utils.HttpUtil;
import com.renrorio.tkw.utils.SharePerfenceUtil;
import com.renrorio.tkw.utils.ThreadPoolManager;
import com.renrorio.tkw.utils.UpdateUtil;
import com.renrorio.tkw.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

public class LoadingActivity extends StsActivity{

	/**
	 * Time at which onCreate ran; jump measures the five-second minimum display from it.
	 */
	long currenttime = 0;
	private String cityLocation;
	ThreadPoolManager manager;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		manager = ThreadPoolManager.getInstance();
		currenttime = System.currentTimeMillis();
		// Resets the flags and the saved target city before the location and network work starts.
		initData();
		initLocation();
		if(isNetworkConnected(getApplicationContext())){
			getdataformnet();

		}else{
			showToast(getString(R.string.net_work_not_use));
			// Each Timer runs its own thread, and the task cancels the timer after it fires so
			// that thread ends.
			final Timer time = new Timer();
			time.schedule(new TimerTask() {
				@Override
				public void run() {
					// Only the first caller to switch isClose from false to true starts
					// MainActivity, so a late timer or geocode callback cannot open it a second
					// time.
					if(isClose.compareAndSet(false, true)){
						startActivity(new Intent(LoadingActivity.this,MainActivity.class));
						finish();
					}
					time.cancel();	// 结束定时器线程
				}
			}, 3000);
		}
	}




	private void initData(){
		try{
			Constant.dbadlocked = false;
			Constant.dbmerchantlocked = false;
			SharePerfenceUtil.clearChooseTargetCity(getApplicationContext());

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Queues the share-content request on the pool and calls jump straight away, so the splash
	 * time does not depend on the response.
	 */
	private void getdataformnet(){

		manager.addTask(new Runnable() {
			
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String,String> pram = new HashMap<String, String>();
				pram.put("platform_id",getString(R.string.platform_id));
				pram.put("business_id",getString(R.string.business_id));
				String res = httpUtil.doPost(getString(R.string.ip)
						.concat(getString(R.string.share_url)), pram);
				try {
					// A JSON error is only printed, and navigation goes ahead either way.
					Utils.analyShareContent(res);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		jump();
	}

	/** 只跳转一次：主线程和各个定时器线程都会来检查 */
	AtomicBoolean isClose = new AtomicBoolean();
	public void jump(){
		// If more than five seconds have passed, MainActivity opens at once on the calling thread.
		// Otherwise the delay tops the wait up to five seconds: with 1200 ms elapsed, the timer
		// fires after 5000 - 1200 = 3800 ms.
		if(System.currentTimeMillis()-currenttime>5000){
			if(isClose.compareAndSet(false, true)){
				startActivity(new Intent(LoadingActivity.this,MainActivity.class));
				finish();
			}
		}else{
			final Timer time = new Timer();
			time.schedule(new TimerTask() {
				@Override
				public void run() {
					if(isClose.compareAndSet(false, true)){
						startActivity(new Intent(LoadingActivity.this,MainActivity.class));
						finish();
					}
					time.cancel();	// 结束定时器线程
				}
			}, 5000-System.currentTimeMillis()+currenttime);
		}
	}


	/**
	 * Set by the location listener and read by onGetAddrResult when it builds the saved City.
	 */
	private Double latitude ,longitude;
	public void initLocation(){

		// The map manager lives on the application object, so it is created and initialised once
		// and reused on later visits.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(getString(R.string.baidu_key), new StsApplication.MyGeneralListener());
		}
		app.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
		app.mBMapMan.start();
	}
	LocationListener mLocationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			// Fixes that are null, or that arrive without a network connection, are ignored.
			if (location != null) {
				if (isNetworkConnected(getApplicationContext())) {
					MKSearch mSearch = new MKSearch();
					mSearch.init(app.mBMapMan, new MySearchListener());
					// GeoPoint takes integer micro-degrees: a latitude of 31.234567 becomes
					// 31234567, with the fraction cut off by the cast.
					mSearch.reverseGeocode(new GeoPoint(
							(int) (location.getLatitude() * 1E6), (int) (location
									.getLongitude() * 1E6)));
					latitude = location.getLatitude();
					longitude = location.getLongitude();
				}
			}
		}
	};


	/**
	 * Only the address result is handled; the other search callbacks are left empty.
	 */
	class MySearchListener implements MKSearchListener {

		@Override
		public void onGetAddrResult(MKAddrInfo result, int iError) {//地址编码
			// On an error code or a null result nothing is saved, and the timers already scheduled
			// still decide when MainActivity opens.
			if (iError != 0 || result == null) {
				return ;//参数错误
			}
			MKGeocoderAddressComponent kk = result.addressComponents;
			cityLocation = kk.city;
			// Coordinates are stored as strings. The extra jump call either opens MainActivity at
			// once or schedules another timer, and isClose keeps the launch to one.
			if(cityLocation!=null&&!"".equals(cityLocation)&&latitude!=0&&longitude!=0){
				City city = new City();
				city.setName(cityLocation);
				city.setLat(""+latitude);
				city.setLon(""+longitude);
				SharePerfenceUtil.setLocationInfo(getApplicationContext(),city);			
				jump();
			}else{
				// Closes the splash when no city name came back; a timer already scheduled by jump
				// can still start MainActivity, because isClose is still false.
				finish();
			}
		}
		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {
		}
		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res,
				int error) {
		}
		@Override
		public void onGetPoiDetailSearchResult(int type, int iError) {
		}
		@Override
		public void onGetPoiResult(MKPoiResult res, int arg1, int error) {
		}
		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res,
				int error) {
		}
		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res,
				int error) {
		}
		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {
		}
		@Override
		public void onGetRGCShareUrlResult(String str, int error) {
		}
	}

	@Override
	protected void onPause() {
		// Stops location updates while the splash is not in the foreground. mBMapMan is non-null
		// here because initLocation created it during onCreate.
		app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		app.mBMapMan.stop();
		super.onPause();
	}

	UpdateUtil updateUtil;
	Version versionBean;
	




}
