/** 百度地图 SDK 替身（stand-in）：联想词搜索结果（应用没有发起这类搜索，空类）。 */
package com.baidu.mapapi;

public class MKSuggestionResult {
}
