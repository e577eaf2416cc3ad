/** 百度地图 SDK 替身（stand-in）：公交线路详情搜索结果（应用没有发起这类搜索，空类）。 */
package com.baidu.mapapi;

public class MKBusLineResult {
}
