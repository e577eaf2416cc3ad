/** 百度地图 SDK 替身（stand-in）：地图控制器，记住缩放级别和中心点。 */
package com.baidu.mapapi;

public class MapController {

	int zoom = 12;
	GeoPoint center;

	MapController() {
	}

	public int setZoom(int zoomLevel) {
		// Stored and returned unclamped, while the SDK keeps the zoom within its supported range.
		zoom = zoomLevel;
		return zoom;
	}

	/** 把地图中心移到该点 */
	public void animateTo(GeoPoint point) {
		center = point;
	}
}
