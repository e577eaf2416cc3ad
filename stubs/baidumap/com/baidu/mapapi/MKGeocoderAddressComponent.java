/** 百度地图 SDK 替身（stand-in）：地址组成部分（这里只有城市）。 */
package com.baidu.mapapi;

public class MKGeocoderAddressComponent {

	public String city;
}
