/** 百度地图 SDK 替身（stand-in）：地图图层基类。 */
package com.baidu.mapapi;

public class Overlay {
}
