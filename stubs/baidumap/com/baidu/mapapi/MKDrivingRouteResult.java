/** 百度地图 SDK 替身（stand-in）：驾车路线搜索结果（一个方案）。 */
package com.baidu.mapapi;

public class MKDrivingRouteResult {

	private MKRoutePlan plan;

	MKDrivingRouteResult(MKRoutePlan plan) {
		this.plan = plan;
	}

	/** 替身只有一个方案（下标 0） */
	public MKRoutePlan getPlan(int index) {
		return plan;
	}
}
