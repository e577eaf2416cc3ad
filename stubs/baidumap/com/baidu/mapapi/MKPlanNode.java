/** 百度地图 SDK 替身（stand-in）：路线搜索的起点/终点。 */
package com.baidu.mapapi;

public class MKPlanNode {

	public GeoPoint pt;
}
