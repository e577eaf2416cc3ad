/**
 * afinal 图片加载器 FinalBitmap 的替代（replacement）：
 * 后台线程用 HttpURLConnection 下载图片、BitmapFactory 解码，在主线程设到 ImageView 上；按 URL 缓存在内存里。
 */
package com.renrorio.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Unlike afinal's FinalBitmap, this stub keeps images only in a 40-entry memory cache with no disk
 * cache, and create() ignores its context.
 */
public class FinalBitmap {

	private static FinalBitmap instance;
	private static ExecutorService executor = Executors.newFixedThreadPool(3);
	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(40);
	// ImageView -> 最后一次要显示的 URL（只在主线程读写），防止复用的 View 被旧图片覆盖
	private Map<ImageView, String> viewUrls = new WeakHashMap<ImageView, String>();

	private FinalBitmap() {
	}

	public static synchronized FinalBitmap create(Context context) {
		if (instance == null) {
			instance = new FinalBitmap();
		}
		return instance;
	}

	/** 把 url 的图片显示到 imageView 上 */
	public void display(final ImageView imageView, final String url) {
		final URL u;
		try {
			u = new URL(url);
		} catch (MalformedURLException e) {
			return;// null、空串或无效地址不处理
		}
		viewUrls.put(imageView, url);
		Bitmap cached = cache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(u);
				if (bitmap == null) {
					return;
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						cache.put(url, bitmap);
						if (url.equals(viewUrls.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/** 下载并解码图片，失败返回 null */
	private Bitmap load(URL u) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) u.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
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
