/** 百度地图 SDK 替身（stand-in）：公交路线图层，只记住公交方案。 */
package com.baidu.mapapi;

import android.app.Activity;

public class TransitOverlay extends Overlay {

	private MKTransitRoutePlan plan;

	public TransitOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKTransitRoutePlan plan) {
		this.plan = plan;
	}

	public MKTransitRoutePlan getPlan() {
		return plan;
	}
}
