/** 百度地图 SDK 替身（stand-in）：逆地理编码结果。 */
package com.baidu.mapapi;

public class MKAddrInfo {

	public MKGeocoderAddressComponent addressComponents;
}
