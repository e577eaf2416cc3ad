/*
 * Runs an app update. Creating the object immediately shows a notice dialog with the version's
 * content, and "立即更新" opens a non-cancelable progress dialog and starts a thread that streams
 * version.getPath() into tkw.apk. The thread reports through the main-looper handler with the four
 * DOWN_ codes: a progress percentage, completion (which opens the package installer for the file),
 * failure (a toast) or cancellation. Cancelling goes through the static volatile interceptFlag,
 * which the copy loop checks before every read.
 */
package com.renrorio.tkw.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.renrorio.tkw.beans.Version;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** 版本更新：提示、下载安装包、安装 */
public class UpdateUtil {
	private static final int DOWN_UPDATE = 1;// 下载进度
	private static final int DOWN_OVER = 2;// 下载完成
	private static final int DOWN_FAIL = 3;// 下载失败
	private static final int DOWN_CANCEL = 4;// 取消下载

	/** 用户取消下载 */
	private static volatile boolean interceptFlag = false;

	private Activity activity;
	private Version version;
	private ProgressDialog progressDialog;
	private File apkFile;

	/**
	 * Bound to the main looper, so dialog and toast calls run on the UI thread even though the
	 * download thread sends the messages.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				// arg1 carries the percentage, from 0 to 100, that the download loop computed.
				progressDialog.setProgress(msg.arg1);
				break;
			case DOWN_OVER:
				progressDialog.dismiss();
				installApk();
				break;
			case DOWN_FAIL:
				progressDialog.dismiss();
				Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
				break;
			case DOWN_CANCEL:
				progressDialog.dismiss();
				break;
			}
		}
	};

	/**
	 * 弹出更新提示
	 * @param activity
	 * @param version 新版本信息
	 */
	public UpdateUtil(Activity activity, Version version) {
		this.activity = activity;
		this.version = version;
		// The notice appears during construction; there is no separate show call.
		showNoticeDialog();
	}

	/** 取消下载 */
	public static void UserCancleDownload() {
		// The flag is static and volatile, so a call from the UI thread is seen by the running
		// download thread whichever instance started it.
		interceptFlag = true;
	}

	/** 更新提示对话框 */
	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("软件版本更新");
		builder.setMessage(version.getContent());
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/** 下载进度对话框，并开始下载 */
	private void showDownloadDialog() {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle("正在下载");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UserCancleDownload();
					}
				});
		progressDialog.show();

		// 存到应用的外部文件目录，没有时用缓存目录
		File dir = activity.getExternalFilesDir(null);
		// getExternalFilesDir returns null when external storage is unavailable, so the file goes
		// to the internal cache directory instead.
		if (dir == null) {
			dir = activity.getCacheDir();
		}
		// The name is fixed, so each download overwrites the previous file.
		apkFile = new File(dir, "tkw.apk");
		// Cleared before the thread starts, so a cancel from an earlier download does not stop
		// this one.
		interceptFlag = false;
		new Thread(downApkRunnable).start();
	}

	/** 下载安装包 */
	private Runnable downApkRunnable = new Runnable() {
		@Override
		public void run() {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(version.getPath()).openConnection();
				conn.setConnectTimeout(5 * 1000);
				conn.setReadTimeout(10 * 1000);
				// When the server sends no length, getContentLength returns -1; no progress
				// messages are sent and the bar stays at 0 until the end.
				int length = conn.getContentLength();
				apkFile.getParentFile().mkdirs();
				// 读写出错时也关掉两个流
				try (InputStream in = conn.getInputStream();
						FileOutputStream out = new FileOutputStream(apkFile)) {
					int count = 0;
					int lastProgress = -1;
					byte[] buffer = new byte[1024];
					int len;
					// The flag is checked before each read, so a cancel stops the copy within one
					// 1 KB buffer.
					while (!interceptFlag && (len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						count += len;
						if (length > 0) {
							// Example: 512000 of 1024000 bytes gives 50. The cast to long keeps
							// count * 100 from overflowing int once more than about 21 MB have
							// been read.
							int progress = (int) ((long) count * 100 / length);
							// A message is sent only when the percentage changes, so at most 101
							// are sent instead of one per buffer.
							if (progress != lastProgress) {
								lastProgress = progress;
								handler.sendMessage(handler.obtainMessage(DOWN_UPDATE, progress, 0));
							}
						}
					}
				}
				// The try-with-resources block has already closed both streams, so the partial
				// file can be deleted here.
				if (interceptFlag) {
					// 用户取消，删掉没下完的文件
					apkFile.delete();
					handler.sendEmptyMessage(DOWN_CANCEL);
				} else {
					handler.sendEmptyMessage(DOWN_OVER);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, whether from the URL, the connection or the I/O, is reported as
				// DOWN_FAIL.
				handler.sendEmptyMessage(DOWN_FAIL);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	};

	/** 安装下载好的安装包 */
	private void installApk() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(apkFile),
					"application/vnd.android.package-archive");
			// If no activity can handle the install intent, the catch shows the file's path in a
			// long toast instead.
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, "无法安装，安装包在：" + apkFile.getAbsolutePath(),
					Toast.LENGTH_LONG).show();
		}
	}
}
