/** 百度地图 SDK 替身（stand-in）：公交路线搜索结果（一个方案）。 */
package com.baidu.mapapi;

public class MKTransitRouteResult {

	private MKTransitRoutePlan plan;

	MKTransitRouteResult(MKTransitRoutePlan plan) {
		this.plan = plan;
	}

	public int getNumPlan() {
		// Fixed at 1; the SDK returns the real plan count.
		return 1;
	}

	/** 替身只有一个方案（下标 0） */
	public MKTransitRoutePlan getPlan(int index) {
		return plan;
	}

	/** 起终点地址有歧义时的地址结果；替身的起终点都是坐标，没有歧义 */
	public MKAddrInfo getAddrResult() {
		return null;
	}
}
