/*
 * Lets the signed-in user write a message of up to 40 characters tied to the gid and infoId
 * extras, then post it. A TextWatcher keeps the content field and the counter in step on each
 * edit. Either the send button or releasing Enter runs checkInfo, which requires non-empty content
 * and a network connection. send queues a background post on the shared thread pool, with the user
 * id and name taken from SharePerfenceUtil. It stores the parsed reply in callback and signals
 * message 11. The main-thread handler shows a toast for reply "1" or "2", finishes on "1", and
 * always hides the progress dialog.
 */
package com.renrorio.tkw.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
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

/**
 * 我要留言
 */
public class SendCommentActivity extends StsActivity {
	private ThreadPoolManager manager;
	/**
	 * Shared by the worker and the handler. The handler reads this field rather than msg.obj, and
	 * the worker resets it to null on each request.
	 */
	private String callback = "";
	String gid;
	private EditText contentEdt;
	String content;
	/**
	 * Character limit enforced by the text watcher and shown in the counter as count/40.
	 */
	int maxContent = 40;
	TextView show_count;
	LinearLayout back_img_id;
	TextView page_title;
	TextView send;
	String infoId;
	String memberId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.send_comment);
		getIntentData();
		init();
		initview();
	}

	private void init() {
		back_img_id = (LinearLayout) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		send = (TextView) findViewById(R.id.send);
		send.setVisibility(View.VISIBLE);
		page_title.setText(R.string.send_comment_title);
		contentEdt = (EditText) findViewById(R.id.editText_write_comment);

		show_count = (TextView) findViewById(R.id.show_count);
		back_img_id.setOnClickListener(backOnClickListener);
		setEvent();
	}

	private void getIntentData() {
		Intent in = getIntent();
		// Both extras are optional. A missing one leaves gid or infoId null, and it is still put
		// into the request map.
		if (in.hasExtra("gid")) {
			gid = in.getStringExtra("gid");
		}
		if (in.hasExtra("infoId")) {
			infoId = in.getStringExtra("infoId");
		}
	}

	private void initview() {
		back_img_id.setVisibility(View.VISIBLE);
		page_title.setVisibility(View.VISIBLE);

	}

	private void setEvent() {
		revampSoftKeyboardButton();
		// Seeds content with the field's starting text, so checkInfo has a value before any edit
		// happens.
		content = contentEdt.getText().toString();
		contentEdt.addTextChangedListener(editCommentTextWatcherListener);
		send.setOnClickListener(sendOnClickListener);
	}

	/**
	 * 根据软键盘按钮修改事件
	 */
	private void revampSoftKeyboardButton() {
		contentEdt.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key release triggers a send, so one Enter press sends once. Returning
				// false lets the EditText still handle the key itself.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					colseKey();
					checkInfo();
				}
				return false;
			}
		});
	}

	private void checkInfo() {
		// content is the watcher's cached copy, not a fresh read of the field. TextUtils.isEmpty
		// also covers null.
		if (!"".equals(content) && !TextUtils.isEmpty(content)) {
			if (isNetworkConnected(getApplicationContext())) {
				// The dialog is shown before the task is queued and is hidden only when the
				// handler receives message 11.
				startProgressDialog();
				send();
			} else {
				showToast(getString(R.string.net_work_not_use));
			}
		} else {
			showToast(getString(R.string.leave_msg_first));
			return;
		}
	}

	// 留言
	private void send() {
		manager.addTask(new Runnable() {

			@Override
			public void run() {
				callback = null;
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
				pram.put("type", "2");
				pram.put("type_id", gid);
				pram.put("infoId", infoId);
				pram.put("content", contentEdt.getText().toString());
				pram.put("name", SharePerfenceUtil.getUserInfo(getApplicationContext()).getName());
				String t = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.comment_url)), pram);
				Log.i("wowo", "call" + t);
				// A null or empty response leaves callback null. The handler then matches neither
				// code and only hides the dialog.
				if (t != null && !"".equals(t)) {
					try {
						callback = Utils.analyCheck(t);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj = callback;
				msg.what = 11;
				handler.sendMessage(msg);
			}
		});

	}

	private TextWatcher editCommentTextWatcherListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			content = contentEdt.getText().toString();
			show_count.setText(content.length() + "/" + maxContent);
			show_count.setTextColor(Color.BLACK);
			// Typing a 40th character: substring keeps the first 39, and setText fires this
			// watcher again, which shows 39/40 in black. The next two lines then overwrite the
			// counter with 40/40 in red.
			if (contentEdt.length() >= maxContent) {
				String str = content.substring(0, maxContent - 1);
				contentEdt.setText(str);
				show_count.setText(maxContent + "/" + maxContent);
				show_count.setTextColor(Color.RED);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

		}

		@Override
		public void afterTextChanged(Editable arg0) {
		}
	};

	/**
	 * 发布
	 */
	private View.OnClickListener sendOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			checkInfo();
		}
	};

	private View.OnClickListener backOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			finish();
		}
	};

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 11:
				// Only "1" finishes the screen. "2" shows the comment_fals toast, and any other
				// value shows no toast.
				if ("1".equals(callback)) {
					showToast(getString(R.string.comment_success));
					jump();
				} else if ("2".equals(callback)) {
					showToast(getString(R.string.comment_fals));
				}
				stopProgressDialog();
				break;

			default:
				break;
			}
		};
	};


	private void jump() {
		finish();
	}

	// 关闭键盘
	private void colseKey() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard attached to the comment field's window before the send checks
		// run.
		imm.hideSoftInputFromWindow(contentEdt.getWindowToken(), 0);
	}

}
