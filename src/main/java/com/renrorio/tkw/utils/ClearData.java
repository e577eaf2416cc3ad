/*
 * Measures and wipes three storage locations: the app cache directory, the image cache path from
 * Constant, and the app's databases directory. showLength sums file sizes recursively.
 * cleanDatabases deletes everything inside the same directories but keeps the directories
 * themselves.
 */
package com.renrorio.tkw.utils;

import android.content.Context;

import com.renrorio.tkw.constant.Constant;

import java.io.File;

/** 缓存大小与清除：应用缓存目录、图片缓存目录、数据库目录 */
public class ClearData {

	/**
	 * 缓存大小
	 * @param context
	 * @return 单位 KB
	 */
	public static long showLength(Context context) {
		long length = 0;
		for (File dir : getDirs(context)) {
			length += getLength(dir);
		}
		// Integer division truncates, so 1,536 bytes reports as 1 KB.
		return length / 1024;
	}

	/**
	 * 清除缓存（showLength 统计的文件）
	 * @param context
	 */
	public static void cleanDatabases(Context context) {
		for (File dir : getDirs(context)) {
			deleteFiles(dir);
		}
	}

	/** 要统计和清除的目录 */
	private static File[] getDirs(Context context) {
		// The parent of a database path is the databases directory, so the SQLite cache files kept
		// there are counted and deleted too.
		return new File[] { context.getCacheDir(),
				new File(Constant.IMG_CACHE_PATH),
				context.getDatabasePath("tkw").getParentFile() };
	}

	/** 目录下所有文件的大小（字节） */
	private static long getLength(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long length = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				length += getLength(f);
			}
		}
		return length;
	}

	/** 删除目录下的所有文件（保留目录本身） */
	private static void deleteFiles(File dir) {
		if (dir == null || !dir.exists() || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteFiles(f);
				}
				// Runs after the recursive call, so a subdirectory is emptied before its own
				// delete; deleting a non-empty directory fails.
				f.delete();
			}
		}
	}
}
