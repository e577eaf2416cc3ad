/** 百度地图 SDK 替身（stand-in）：地图 View，只记住图层、缩放级别和中心点，不画地图。 */
package com.baidu.mapapi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	private List<Overlay> overlays = new ArrayList<Overlay>();
	private MapController controller = new MapController();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 内置缩放按钮（替身不画） */
	public void setBuiltInZoomControls(boolean on) {
	}

	/** 实时路况图层（替身不画） */
	public void setTraffic(boolean on) {
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public int getZoomLevel() {
		return controller.zoom;
	}

	/**
	 * Null until animateTo has been called, while the SDK always reports the map's current center.
	 */
	public GeoPoint getMapCenter() {
		return controller.center;
	}
}
