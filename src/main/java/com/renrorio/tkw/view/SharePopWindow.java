/*
 * Shows a full-screen popup of share targets and shares a screen image through the Frontia social
 * share SDK. When a target is clicked, the bitmap passed in is written to a PNG file, or the
 * current window is captured first if none was passed. The image is then packed with a title, text
 * and link and handed to the SDK. The constructor registers client ids and builds the window, and
 * each share result is reported through PopCallback and a toast.
 */
package com.renrorio.tkw.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization.MediaType;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;
import com.renrorio.tkw.R;
import com.renrorio.tkw.constant.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SharePopWindow extends PopupWindow implements OnClickListener {

	Activity activity;
	private int width;
	private int hight;
	public ImageView btn_share_cancel_id;
	LinearLayout llay_wx_id, llay_qq_id, llay_tenxun_id, llay_sina_id;
	File file;

	Bitmap bitmap = null;
	private View mMenuView;
	private FrontiaSocialShare mSocialShare;
	String path;
	/**
	 * Stays empty unless the constructor receives a non-null, non-empty name, so setTitle is never
	 * given null.
	 */
	String apkName = "";
	/**
	 * One content object is reused for every click; initFrontia overwrites its fields each time.
	 */
	private FrontiaSocialShareContent mImageContent = new FrontiaSocialShareContent();
	PopCallback callback;

	public SharePopWindow(Activity act, Bitmap map, String apkName, String path,
			PopCallback callback) {
		super(act);
		this.activity = act;
		this.path = path;
		this.bitmap = map;
		if (apkName != null && !apkName.equals("")) {
			this.apkName = apkName;
		}
		mSocialShare = Frontia.getSocialShare();
		mSocialShare.setContext(activity);
		mSocialShare.setClientId(MediaType.SINAWEIBO.toString(),
				"YOUR_SINA_APP_ID");
		mSocialShare.setClientId(MediaType.QZONE.toString(), "YOUR_QQ_APP_ID");
		mSocialShare.setClientId(MediaType.QQFRIEND.toString(), "YOUR_QQ_APP_ID");
		mSocialShare
				.setClientName(MediaType.QQFRIEND.toString(), "健康管理网");
		mSocialShare.setClientId(MediaType.WEIXIN.toString(),
				"YOUR_WEIXIN_APP_ID");
		this.callback = callback;
		// The order is required: initpopwindow inflates mMenuView, initfindviewbyid searches it,
		// and initlistener uses the views that were found.
		initpopwindow();
		initfindviewbyid();
		initlistener();
	}

	private void initFrontia() {
		// saveIMG has to run first because it assigns file, which the check below reads.
		saveIMG();
		mImageContent.setTitle(apkName);
		mImageContent.setContent(Constant.SHOW_CONTENT);
		mImageContent.setLinkUrl(path);
		// Raw image data is attached only if the file exists. If creating it threw, the content
		// keeps only the URI set in saveIMG.
		if (file.exists()) {
			mImageContent.setImageData(bitmap);
		}
	}

	private void initlistener() {
		llay_qq_id.setOnClickListener(this);
		llay_tenxun_id.setOnClickListener(this);
		llay_sina_id.setOnClickListener(this);
		llay_wx_id.setOnClickListener(this);
		// 取消：关闭弹窗
		btn_share_cancel_id.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void initfindviewbyid() {
		btn_share_cancel_id = (ImageView) mMenuView
				.findViewById(R.id.btn_share_cancel_id);
		llay_wx_id = (LinearLayout) mMenuView.findViewById(R.id.llay_wx_id);
		llay_qq_id = (LinearLayout) mMenuView.findViewById(R.id.llay_qq_id);
		llay_tenxun_id = (LinearLayout) mMenuView
				.findViewById(R.id.llay_tenxun_id);
		llay_sina_id = (LinearLayout) mMenuView.findViewById(R.id.llay_sina_id);
	}

	private void initpopwindow() {
		LayoutInflater inflater = LayoutInflater.from(activity);
		WindowManager wm = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);
		mMenuView = inflater.inflate(R.layout.share, null);

		// The popup takes the default display's full pixel size, so it covers the whole screen.
		width = wm.getDefaultDisplay().getWidth();
		hight = wm.getDefaultDisplay().getHeight();

		this.setContentView(mMenuView);

		this.setWidth(width);

		this.setHeight(hight);

		this.setFocusable(true);

		// An empty ColorDrawable is still a background, which PopupWindow needs on older Android
		// versions to handle outside touches and the back key.
		ColorDrawable dw = new ColorDrawable();
		this.setBackgroundDrawable(dw);
	}

	public boolean isSDCardAvailable() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public void saveIMG() {
		if (isSDCardAvailable()) {
			// With external storage mounted, the image goes to a fixed constant path; otherwise it
			// goes to PrintScreen.png in the app's private files directory. Either way, the URI is
			// parsed from a plain path with no scheme.
			file = new File(Constant.PRINTSCREEN_PATH);
			mImageContent.setImageUri(Uri.parse(Constant.PRINTSCREEN_PATH));
		} else {
			String path = activity.getFilesDir().getAbsolutePath() + "/PrintScreen.png";
			file = new File(path);
			mImageContent.setImageUri(Uri.parse(path));
		}
		try {
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			// No bitmap given: capture the current screen instead
			if(bitmap == null){
				View view = activity.getWindow().getDecorView();
				Display display = activity.getWindowManager().getDefaultDisplay();
				// Laying the decor view out at display size before reading its drawing cache makes
				// the capture cover the full screen. createBitmap copies the cache before caching
				// is turned off.
				view.layout(0, 0, display.getWidth(), display.getHeight()); 
				view.setDrawingCacheEnabled(true);
				bitmap = Bitmap.createBitmap(view.getDrawingCache());
				view.setDrawingCacheEnabled(false);
			}
			FileOutputStream fos = new FileOutputStream(file);
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Each target click re-saves the image and rebuilds the content. The cancel button has its
		// own listener, so it never reaches this method.
		initFrontia();
		switch (v.getId()) {
		case R.id.llay_sina_id:
			mSocialShare.share(mImageContent, MediaType.SINAWEIBO.toString(),
					new ShareListener(), true);
			break;
		case R.id.llay_wx_id:
			mSocialShare.share(mImageContent, MediaType.WEIXIN.toString(),
					new ShareListener(), true);
			break;
		case R.id.llay_tenxun_id:
			mSocialShare.share(mImageContent, MediaType.QQWEIBO.toString(),
					new ShareListener(), true);
			break;
		case R.id.llay_qq_id:
			mSocialShare.share(mImageContent, MediaType.QZONE.toString(),
					new ShareListener(), true);
			break;
		}
		// The popup closes right after the share call is made; the result arrives later through
		// ShareListener.
		dismiss();
	}

	private void toast(String string) {
		Toast.makeText(activity, string, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The caller implements this to hear when a share attempt has ended.
	 */
	public interface PopCallback {
		public void isDone(boolean isDown);
	}

	/**
	 * Success, failure and cancel all call isDone(true); only the toast text differs between them.
	 */
	private class ShareListener implements FrontiaSocialShareListener {
		@Override
		public void onSuccess() {
			callback.isDone(true);
			toast("分享成功");
		}

		@Override
		public void onFailure(int errCode, String errMsg) {
			callback.isDone(true);
			toast("分享失败");

		}

		@Override
		public void onCancel() {
			callback.isDone(true);
			toast("取消分享");
		}
	}
}
