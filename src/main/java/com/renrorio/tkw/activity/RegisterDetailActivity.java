/*
 * Collects a username and a password typed twice for the phone number passed in the launching
 * Intent, checks them, and posts a registration request. onCreate reads the tel extra, then binds
 * views and listeners. A commit click runs checkInfo, which stops at the first failing check with
 * a toast and otherwise calls register. register shows a progress dialog and queues a task on the
 * shared thread pool. That task posts the form, parses the reply with Utils.analyCheck and sends
 * it as message 1000 to the main-thread handler, which turns the code into a toast and hides the
 * dialog.
 */
package com.renrorio.tkw.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrorio.tkw.R;
import com.renrorio.tkw.utils.HttpUtil;
import com.renrorio.tkw.utils.ThreadPoolManager;
import com.renrorio.tkw.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class RegisterDetailActivity extends StsActivity {

	private TextView title;
	private LinearLayout backImage;
	private TextView commit;
	private EditText pwd;
	private EditText repeatPwd;
	private EditText userName;

	/**
	 * Reply code from the server. The background task resets it to null on each attempt, so a
	 * failed request or a failed parse leaves it null.
	 */
	private String callback;
	private String pwdText;
	private String rePwdText;
	private String userText;
	ThreadPoolManager manager;
	private String tel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.register_detail);

		// tel has to be read here because register sends it with the form.
		getIntentDate();
		init();
	}

	private void init() {
		title = (TextView) findViewById(R.id.page_title);
		backImage = (LinearLayout) findViewById(R.id.back_img_id);
		commit = (TextView) findViewById(R.id.register_button_commit_id);
		pwd = (EditText) findViewById(R.id.register_edit_pwd);
		repeatPwd = (EditText) findViewById(R.id.register_reedit_pwd);
		userName = (EditText) findViewById(R.id.register_user_name);

		setEvent();
	}

	private void setEvent() {
		title.setText(getResources().getString(R.string.complete_massage));
		backImage.setOnClickListener(backOnClickListener);
		commit.setOnClickListener(commitOnClickListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// register checks manager for null, so once the activity is destroyed it queues no more
		// tasks.
		manager = null;
	}

	private View.OnClickListener commitOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			checkInfo();
		}
	};

	public void checkInfo() {
		userText = userName.getText().toString();
		if ("".equals(userText)) {
			showToast(getResources().getString(R.string.username_not_null));
			return;

		} else if ("".equals(pwd.getText().toString())) {
			showToast(getResources().getString(R.string.userpwd_not_null));
			return;
		} else {
			pwdText = pwd.getText().toString();
			rePwdText = repeatPwd.getText().toString();
			userText = userName.getText().toString();

			// Username must be one or more letters, digits, underscores or characters in the CJK
			// unified ideograph range. The ^ and $ anchors make find() test the whole string, so
			// "ab c" fails on its space.
			Pattern p = Pattern.compile("^[\u4e00-\u9fa5_a-zA-Z0-9]+$");

			Matcher matcher = p.matcher(userText);
			if (matcher.find()) {

			} else {

				showToast(getResources().getString(R.string.register_user_tip));
				return;
			}
			// 6~16位数字、字母或特殊字符组成
			Pattern pn = Pattern.compile("^[\\@A-Za-z0-9\\!\\#\\$\\%\\^\\&\\*\\.\\_\\~]{6,16}$");
			Matcher mcher = pn.matcher(pwdText);
			if (mcher.find()) {

			} else {
				showToast(getResources().getString(R.string.register_pwd_tip));
				return;
			}

			// Passwords are compared only after both format checks pass. The network is checked
			// here and again inside register.
			if (pwdText.equals(rePwdText)) {
				if (isNetworkConnected(getApplicationContext())) {
					register();
				} else {
					showToast(getString(R.string.net_work_not_use));
				}
			} else {
				showToast(getResources().getString(R.string.register_pwd));
				return;
			}
		}

	}

	private View.OnClickListener backOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			finish();
		}
	};

	private void register() {
		startProgressDialog();
		if (isNetworkConnected(getApplicationContext())) {

			if (manager != null) {
				manager.addTask(new Runnable() {

					@Override
					public void run() {
						callback = null;
						HttpUtil httpUtil = new HttpUtil();
						Map<String, String> pram = new HashMap<String, String>();
						pram.put("platform_id", getString(R.string.platform_id));
						pram.put("business_id", getString(R.string.business_id));
						pram.put("name", userText);
						// rePwdText is sent, and it equals pwdText at this point because checkInfo
						// only calls register after the equals check succeeds.
						pram.put("pwd", rePwdText);
						pram.put("tel", tel);
						String t = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.register_url)), pram);
						Log.i("wowo", "t" + t);
						// A null or empty response skips parsing, so callback stays null and the
						// handler shows the failure toast.
						if (t != null && !"".equals(t)) {
							try {
								callback = Utils.analyCheck(t);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						Message msg = Message.obtain();
						msg.obj = callback;
						msg.what = 1000;
						// The result goes through the handler so the toasts and finish run on the
						// main thread.
						handler.sendMessage(msg);
					}
				});
			}
		} else {
			showToast(getString(R.string.net_work_not_use));
			stopProgressDialog();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				String c = (String) msg.obj;
				// "1" shows the username_is_uesd message, "2" the register_tel_notuse message, and
				// "3" success. "4" and any other value, including null, fall through to
				// register_fial.
				if ("1".equals(c)) {
                    showToast(getString(R.string.username_is_uesd));
				} else if ("2".equals(c)) {
                    showToast(getString(R.string.register_tel_notuse));
				} else if ("3".equals(c)) {
                    showToast(getString(R.string.register_succeed));
					// Result code 200 is set before finishing, so the launching activity receives
					// it.
					setResult(200);
					jump();
				} else if ("4".equals(c)) {
                    showToast(getString(R.string.register_fial));
				} else {
                    showToast(getString(R.string.register_fial));
				}
				stopProgressDialog();
				break;

			default:
				break;
			}
		};
	};

	private void getIntentDate() {
		tel = getIntent().getStringExtra("tel");
		Log.i("www", "---" + tel);
	}

	private void jump() {
		finish();
	}
}
