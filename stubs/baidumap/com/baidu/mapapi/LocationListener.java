/** 百度地图 SDK 替身（stand-in）：位置更新回调接口。 */
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {

	void onLocationChanged(Location location);
}
