/** 百度地图 SDK 替身（stand-in）：搜索结果回调接口。 */
package com.baidu.mapapi;

public interface MKSearchListener {

	void onGetAddrResult(MKAddrInfo result, int iError);

	void onGetBusDetailResult(MKBusLineResult result, int iError);

	void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError);

	void onGetPoiDetailSearchResult(int type, int iError);

	void onGetPoiResult(MKPoiResult result, int type, int iError);

	void onGetTransitRouteResult(MKTransitRouteResult result, int iError);

	void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError);

	void onGetSuggestionResult(MKSuggestionResult result, int iError);

	void onGetRGCShareUrlResult(String url, int iError);
}
