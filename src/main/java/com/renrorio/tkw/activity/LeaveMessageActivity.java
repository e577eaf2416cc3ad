/*
 * Feedback screen where the user types a message and submits it by tapping send or releasing the
 * Enter key. Both paths reject empty text and call fillData, which, when online, queues a POST of
 * the user id and text on the thread pool. The worker parses the reply into a code and posts it to
 * handler as message 1000. The handler toasts the outcome, clears the input, and closes the screen
 * only on success.
 */
package com.renrorio.tkw.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrorio.tkw.R;
import com.renrorio.tkw.utils.HttpUtil;
import com.renrorio.tkw.utils.SharePerfenceUtil;
import com.renrorio.tkw.utils.ThreadPoolManager;
import com.renrorio.tkw.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class LeaveMessageActivity extends StsActivity{
	private TextView title,send;
	private EditText contentEdt;
	private LinearLayout backImage;
	private ThreadPoolManager manager;

	String memberId;
	String content;
	private String callback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.leave_message);
		init();
	}
	/**
	 * 初始化控件
	 */
	private void init(){
		title = (TextView) findViewById(R.id.page_title5);
		backImage = (LinearLayout) findViewById(R.id.back_img_id5);
		send =(TextView) findViewById(R.id.commit_message);
		contentEdt = (EditText) findViewById(R.id.editText_write_comment);

		setEvent();
	}
	/**
	 * 为控件添加事件
	 */
	private void setEvent(){
		title.setText(getResources().getString(R.string.leave_message_title));
		contentEdt.setHint("请在这里填写您对" + getString(R.string.app_name) + "的意见或建议");
		memberId = SharePerfenceUtil.getUserInfo(getApplicationContext()).getId();
		// content is read once at setup, while the field is still empty; submission reads the
		// EditText again instead.
		content = contentEdt.getText().toString();
		send.setOnClickListener(sendOnClickListener);
		backImage.setVisibility(View.VISIBLE);
		backImage.setOnClickListener(backOnClickListener);
		// 软键盘回车键时调用发表评论功能
		revampSoftKeyboardButton();
	}
	private View.OnClickListener backOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * 提交留言事件响应
	 */
	private View.OnClickListener sendOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Only exactly empty text is rejected; whitespace-only text is sent.
			if ("".equals(contentEdt.getText().toString())) {
				showToast(getString(R.string.leave_msg_first));
			} else {
				fillData();
			}
		}
	};

	/**
	 * 软键盘回车按钮
	 */
	private void revampSoftKeyboardButton() {
		contentEdt.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting on ACTION_UP only keeps one Enter press from submitting twice; returning
				// false lets the EditText still handle the key itself.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						colseKey();
						if ("".equals(contentEdt.getText().toString())) {
							showToast(getString(R.string.leave_msg_first));
						} else {
							fillData();
						}
					}
				}
				return false;
			}

		});
	}

	/**
	 * 退出软键盘
	 */
	private void colseKey() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(contentEdt.getWindowToken(), 0);
	}

	/**
	 * 提交留言(网络访问)
	 */
	private void fillData() {
		// Offline, only a toast is shown and no request is queued.
		if (isNetworkConnected(getApplicationContext())) {
			if (manager != null) {
				manager.addTask(new Runnable() {

					@Override
					public void run() {
						// Cleared first so an empty, null or unparsable reply reaches the handler
						// as null and shows the failure toast.
						callback = null;
						HttpUtil httpUtil = new HttpUtil();
						Map<String, String> pram = new HashMap<String, String>();
						pram.put("platform_id", getString(R.string.platform_id));
						pram.put("business_id", getString(R.string.business_id));
						pram.put("uid", SharePerfenceUtil.getUserInfo(
								getApplicationContext()).getId());
						// The text is read on the worker thread at send time.
						pram.put("content", contentEdt.getText().toString());

						String res = httpUtil.doPost(
								getString(R.string.ip).concat(
										getString(R.string.feedback_url)), pram);

						if (null != res && !"".equals(res)) {
							try {
								callback = Utils.analyCheck(res);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						Message msg = Message.obtain();
						msg.obj = callback;
						msg.what = 1000;
						handler.sendMessage(msg);
					}
				});

			}
		} else {
			showToast(getString(R.string.net_work_not_use));
			stopProgressDialog();
		}
	}
	/**
	 * 消息处理
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				String code = (String) msg.obj;
				// "1" closes the screen after the success toast; "2", null or any other code shows
				// the failure toast and keeps the screen open, and the input is cleared in every
				// case.
				if ("1".equals(code)) {
					showToast(getString(R.string.commit_success));
					finish();
				} else if ("2".equals(code)) {
					showToast(getString(R.string.commit_fail));
				} else {
					showToast(getString(R.string.commit_fail));
				}
				contentEdt.setText("");
				stopProgressDialog();
				break;
			}
		}
	};
}
