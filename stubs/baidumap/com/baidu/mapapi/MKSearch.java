/**
 * 百度地图 SDK 替身（stand-in）：搜索模块。
 * 逆地理编码转交给 Android 的 Geocoder（后台线程），路线搜索回答一条起点到终点的直线路线；
 * 结果都在主线程交给 MKSearchListener。
 */
package com.baidu.mapapi;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Route searches here ignore the city arguments and always report one straight segment from start
 * to end with error 0, unlike the Baidu SDK, which requests real routes from its service; reverse
 * geocoding fills only the city, using Android's Geocoder.
 */
public class MKSearch {

	/** 没有找到结果的错误码 */
	private static final int ERROR_RESULT_NOT_FOUND = 100;

	private Geocoder geocoder;
	private MKSearchListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.geocoder = manager.getGeocoder();
		this.listener = listener;
		return true;
	}

	/** 逆地理编码：由经纬度得到地址（城市） */
	public int reverseGeocode(final GeoPoint pt) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				MKAddrInfo info = null;
				try {
					List<Address> list = geocoder.getFromLocation(
							pt.getLatitudeE6() / 1e6, pt.getLongitudeE6() / 1e6, 1);
					if (list != null && list.size() > 0) {
						Address address = list.get(0);
						String city = address.getLocality();
						if (city == null) {
							city = address.getAdminArea();
						}
						info = new MKAddrInfo();
						info.addressComponents = new MKGeocoderAddressComponent();
						info.addressComponents.city = city;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final MKAddrInfo result = info;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onGetAddrResult(result, result == null ? ERROR_RESULT_NOT_FOUND : 0);
					}
				});
			}
		}).start();
		return 0;
	}

	/** 公交路线搜索 */
	public int transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		final MKTransitRouteResult result = new MKTransitRouteResult(
				new MKTransitRoutePlan(new MKRoute(start.pt, end.pt)));
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetTransitRouteResult(result, 0);
			}
		});
		return 0;
	}

	/** 驾车路线搜索 */
	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		final MKDrivingRouteResult result = new MKDrivingRouteResult(
				new MKRoutePlan(new MKRoute(start.pt, end.pt)));
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetDrivingRouteResult(result, 0);
			}
		});
		return 0;
	}

	/** 步行路线搜索 */
	public int walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		final MKWalkingRouteResult result = new MKWalkingRouteResult(
				new MKRoutePlan(new MKRoute(start.pt, end.pt)));
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetWalkingRouteResult(result, 0);
			}
		});
		return 0;
	}
}
