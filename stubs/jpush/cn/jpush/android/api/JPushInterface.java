/** 极光推送 JPush 替身（stand-in）：不重建推送服务，只记住推送是否已停止。 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	private static boolean stopped = false;

	/** 初始化推送（替身里没有推送服务） */
	public static void init(Context context) {
	}

	/** 停止推送 */
	public static void stopPush(Context context) {
		stopped = true;
	}

	/** 恢复推送 */
	public static void resumePush(Context context) {
		stopped = false;
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}
}
