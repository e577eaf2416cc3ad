/*
 * Loads bitmaps with a file cache. loadImage decodes the given local file when it exists and
 * decodes. Otherwise it starts a new thread for that call, which downloads the URL, writes the
 * bytes to that file and hands the result to the callback on the main looper through the shared
 * static handler. Callers choose localPath; md5 can produce a file name from a string.
 */
package com.renrorio.tkw.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/** 图片加载：先读本地缓存，没有再下载并存入缓存 */
public class ImageUtil {
	/**
	 * Bound to the main looper, so callbacks run on the UI thread whichever thread posts them.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());

	/** 图片下载完成的回调（在主线程执行） */
	public interface ImageCallback {
		void loadImage(Bitmap bitmap, String imagePath);
	}

	/**
	 * md5 加密（用作缓存文件名）
	 * @param str
	 * @return 32 位小写十六进制
	 */
	public static String md5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff keeps each signed byte in 0..255 before two-digit hex
				// formatting: -1 becomes "ff" and 10 becomes "0a". The 16 digest bytes give 32
				// characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the input is returned unchanged, so the name used is the raw string.
			return str;
		}
	}

	/**
	 * 加载图片
	 * @param localPath 本地缓存文件
	 * @param url 图片地址
	 * @param callback 下载完成后回调
	 * @return 有缓存时直接返回图片，否则返回 null 并在后台下载
	 */
	public static Bitmap loadImage(final String localPath, final String url,
			final ImageCallback callback) {
		// A file that exists but cannot be decoded falls through to a download, which overwrites
		// it.
		if (new File(localPath).exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(localPath);
			if (bitmap != null) {
				return bitmap;
			}
		}
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = download(localPath, url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The callback receives null when the download fails, and its second
						// argument is the url, not the local path.
						callback.loadImage(bitmap, url);
					}
				});
			}
		}.start();
		// On a cache miss the caller gets null immediately; the image arrives only through the
		// callback.
		return null;
	}

	/** 下载图片并存入缓存文件，返回解码后的图片（失败为 null） */
	private static Bitmap download(String localPath, String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// 5 s to connect and 10 s for each read; a timeout throws and the outer catch returns
			// null.
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(10 * 1000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			in.close();
			byte[] data = bos.toByteArray();
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			// Bytes are written to the cache only when they decode as a bitmap, so an undecodable
			// body is never cached.
			if (bitmap != null) {
				// 存入缓存，存不了也不影响显示
				try {
					File file = new File(localPath);
					// Creates any missing cache directories before the file is opened.
					file.getParentFile().mkdirs();
					try (FileOutputStream out = new FileOutputStream(file)) {	// 写不进也关掉文件
						out.write(data);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return bitmap;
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
