/** 百度地图 SDK 替身（stand-in）：定位管理器，把定位请求转交给 Android 的 LocationManager（GPS 和网络定位）。 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MKLocationManager {

	private LocationManager lm;
	private Handler handler = new Handler(Looper.getMainLooper());
	// 百度监听 -> 转交给 Android 的监听
	private Map<LocationListener, android.location.LocationListener> listeners = new HashMap<LocationListener, android.location.LocationListener>();
	private long minTime = 0;// 最小更新间隔（毫秒）

	MKLocationManager(Context context) {
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** 开始接收位置更新：注册可用的 GPS 和网络定位，并先交回最后一次已知位置 */
	public void requestLocationUpdates(final LocationListener listener) {
		android.location.LocationListener al = listeners.get(listener);
		if (al == null) {
			al = new android.location.LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					listener.onLocationChanged(location);
				}
			};
			listeners.put(listener, al);
		}
		Location last = null;
		try {
			List<String> providers = lm.getProviders(true);
			for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				if (providers.contains(provider)) {
					lm.requestLocationUpdates(provider, minTime, 0, al, Looper.getMainLooper());
					Location l = lm.getLastKnownLocation(provider);
					if (l != null && (last == null || l.getTime() > last.getTime())) {
						last = l;
					}
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (last != null) {
			final Location location = last;
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onLocationChanged(location);
				}
			});
		}
	}

	/** 停止接收位置更新 */
	public void removeUpdates(LocationListener listener) {
		android.location.LocationListener al = listeners.remove(listener);
		if (al != null) {
			lm.removeUpdates(al);
		}
	}

	/** 打开定位方式（0 GPS，1 网络）；替身里由 Android 决定哪些定位可用 */
	public boolean enableProvider(int provider) {
		return true;
	}

	/** 设置位置更新周期（秒），最小间隔用于之后的注册 */
	public void setNotifyInternal(int max, int min) {
		// Ignores max, unlike the SDK, which takes both bounds; min seconds become Android minTime
		// milliseconds, 5 → 5000.
		minTime = min * 1000L;
	}
}
