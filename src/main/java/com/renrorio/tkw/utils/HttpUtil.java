/*
 * Sends a form-encoded POST with HttpURLConnection and returns the response body as a UTF-8
 * string. doPost builds the encoded body first and writes it with a fixed length. It returns null
 * for any status other than 200 or on any exception, and disconnects in the finally block.
 */
package com.renrorio.tkw.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/** 网络请求 */
public class HttpUtil {
	/** 连接与读取超时（毫秒） */
	private static final int TIME_OUT = 5 * 1000;

	public HttpUtil() {
	}

	/**
	 * 以表单方式 POST 提交（UTF-8）
	 * @param url 地址
	 * @param params 参数，值为 null 时按空串提交
	 * @return 返回内容；出错或状态码不是 200 时返回 null
	 */
	public String doPost(String url, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			// 拼接参数
			StringBuilder sb = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (sb.length() > 0) {
						sb.append("&");
					}
					// Example: {a="x y", b=null} yields a=x+y&b=, in the map's iteration order.
					String value = entry.getValue() == null ? "" : entry.getValue();
					sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
							.append("=").append(URLEncoder.encode(value, "UTF-8"));
				}
			}
			// Encoded before connecting, because the fixed-length streaming mode below needs the
			// exact byte count.
			byte[] data = sb.toString().getBytes("UTF-8");

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();

			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// 读取返回内容
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the response declares.
			return new String(bos.toByteArray(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
