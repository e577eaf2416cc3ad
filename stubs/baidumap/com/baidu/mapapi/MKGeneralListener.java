/** 百度地图 SDK 替身（stand-in）：引擎状态回调接口（StsApplication.MyGeneralListener 实现它）。 */
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
