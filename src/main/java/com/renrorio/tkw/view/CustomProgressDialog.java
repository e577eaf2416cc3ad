/*
 * Loading dialog with no title bar, built by createDialog from the custom_progress_dialog layout;
 * setMessage changes its text.
 */
package com.renrorio.tkw.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.renrorio.tkw.R;

/**
 * 加载中的对话框：一个转圈和一行提示文字
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context);
	}

	/**
	 * 创建对话框
	 */
	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_progress_dialog);
		return dialog;
	}

	/**
	 * 设置提示文字
	 */
	public void setMessage(String strMessage) {
		// Views exist only after setContentView. On a dialog not made by createDialog this finds
		// nothing, and the null check turns the call into a no-op.
		TextView tvMsg = (TextView) findViewById(R.id.loadingmsg_tvid);
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
	}
}
