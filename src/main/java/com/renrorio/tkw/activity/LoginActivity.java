/*
 * Login screen that supports phone and password login as well as social login. Password login
 * posts the form on the shared thread pool and passes the parsed LoginInfo back to the main thread
 * as message 1000. There, a callback value of "1" saves the user to preferences and closes the
 * screen; anything else shows a failure toast. Social login uses Frontia authorization for Weibo
 * or QZone, then fetches the profile, saves it as a LoginInfo and closes the screen. The back key
 * sets result code 101 before finishing.
 */
package com.renrorio.tkw.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.FrontiaUser;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaAuthorizationListener;
import com.renrorio.tkw.R;
import com.renrorio.tkw.beans.LoginInfo;
import com.renrorio.tkw.utils.HttpUtil;
import com.renrorio.tkw.utils.SharePerfenceUtil;
import com.renrorio.tkw.utils.ThreadPoolManager;
import com.renrorio.tkw.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 登陆界面
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends StsActivity {

	private ImageView backImageView;
	private EditText userName, passWord;
	private TextView loginButton;
	private ImageView qqButton, sinaButton;
	/**
	 * Written by the pool thread in loginVer and by the social profile callback, and read by the
	 * handler. If parsing fails, it keeps its previous value (null on the first attempt).
	 */
	private LoginInfo loginInfo;
	private TextView title;
	private String clientID, social_uid, tinyurl;
	private LinearLayout registerButton;
	ThreadPoolManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.login);
		// The authorization object must be ready before init wires the social buttons to it.
		mAuthorization = Frontia.getAuthorization();
		init();
	}

	private void init() {
		title = (TextView) findViewById(R.id.page_title2);
		backImageView = (ImageView) findViewById(R.id.search_img_id2);
		userName = (EditText) findViewById(R.id.user_name_edit);
		passWord = (EditText) findViewById(R.id.user_pass_edit);
		loginButton = (TextView) findViewById(R.id.login_button_id);
		sinaButton = (ImageView) findViewById(R.id.sina_login_user);
		qqButton = (ImageView) findViewById(R.id.qq_login_user);
		registerButton = (LinearLayout) findViewById(R.id.register_word);
		setEvent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only drops this activity's reference; the pool comes from getInstance and is shared.
		manager = null;
	}

	private void setEvent() {
		title.setText(getResources().getString(R.string.my_order_login));
		backImageView.setOnClickListener(backOnClickListener);
		userName.addTextChangedListener(editUserTextWatcherListener);
		passWord.addTextChangedListener(passWordWatcherListener);
		loginButton.setOnClickListener(loginOnClickListener);
		sinaButton.setOnClickListener(sinaButtonOnClickListener);
		qqButton.setOnClickListener(qqButtonOnClickListener);
		registerButton.setOnClickListener(registerClickListener);
	}

	String name;
	String type;
	private String pWd;
	private FrontiaAuthorization mAuthorization;
	private String uName;// 用户名
	/**
	 * Copies the field text into uName after each edit; loginVer reads the EditText directly
	 * instead.
	 */
	private TextWatcher editUserTextWatcherListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			uName = s.toString();
		}
	};

	private TextWatcher passWordWatcherListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			pWd = s.toString();
		}
	};

	private View.OnClickListener registerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	};
	private View.OnClickListener sinaButtonOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			startSinaWeiboLogin();
		}
	};

	private View.OnClickListener qqButtonOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			startQQZone();
		}
	};

	private View.OnClickListener loginOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			if (isNetworkConnected(getApplicationContext())) {
				// Only the user name is checked for emptiness; an empty password is sent as it is.
				if ("".equals(userName.getText().toString())) {// 判断用户名是否为空
					showToast(getString(R.string.username_not_null));
				} else {
					loginVer(); // 登录验证
				}
			} else {
				showToast(getString(R.string.net_work_not_use));
				stopProgressDialog(); // 如果此时没有网络则调用关闭进度条方法
			}
		}
	};

	private View.OnClickListener backOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			finish();
		}
	};

	/**
	 * Built on the main thread, so handleMessage runs there and can show toasts and call finish.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				loginInfo = (LoginInfo) msg.obj;
				// A null result, from an empty response or a parse failure on the first attempt,
				// shows the failure toast; success needs a callback value of exactly "1".
				if (!"".equals(loginInfo) && loginInfo != null) {
					if ("1".equals(loginInfo.getCallback())) {
						showToast(getString(R.string.login_succeed));
						// Storage errors are printed, and the screen still closes.
						try{
						SharePerfenceUtil.setUserInfo(LoginActivity.this,
								loginInfo);
						}
						catch(Exception e){
							e.printStackTrace();
						}
						jumpPage();
					} else {
						showToast(getString(R.string.login_fial));
					}
				} else {
					showToast(getString(R.string.login_fial));
				}
				stopProgressDialog();
				break;
			}
		}

	};

	/**
	 * 开启新浪微博登陆
	 */
	private void startSinaWeiboLogin() {
		// The client key is handed to enableSSO so that Weibo authorization can use single
		// sign-on.
		String clientIdString = "YOUR_SINA_WEIBO_APP_KEY";
		mAuthorization.enableSSO(FrontiaAuthorization.MediaType.SINAWEIBO.toString(), clientIdString); 
		// On success, the authorized account becomes Frontia's current account before the profile
		// is fetched. Failure and cancel do nothing, so the screen stays open.
		mAuthorization.authorize(LoginActivity.this, FrontiaAuthorization.MediaType.SINAWEIBO
				.toString(), new FrontiaAuthorizationListener.AuthorizationListener() {

			@Override
			public void onSuccess(FrontiaUser result) {
				Frontia.setCurrentAccount(result);
				userinfo(FrontiaAuthorization.MediaType.SINAWEIBO.toString());
			}

			@Override
			public void onFailure(int errCode, String errMsg) {
			}

			@Override
			public void onCancel() {
			}
		});
	}

	private void startQQZone() {
		// Follows the same flow as Weibo but without enabling SSO.
		mAuthorization.authorize(LoginActivity.this, FrontiaAuthorization.MediaType.QZONE
				.toString(), new FrontiaAuthorizationListener.AuthorizationListener() {

			@Override
			public void onSuccess(FrontiaUser result) {
				Frontia.setCurrentAccount(result);
				userinfo(FrontiaAuthorization.MediaType.QZONE.toString());
			}

			@Override
			public void onFailure(int errCode, String errMsg) {
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * Builds a LoginInfo from the social profile's name, id and avatar URL with no callback code,
	 * saves it and closes the screen. Failures are ignored.
	 */
	public void userinfo(String mediaType) {
		mAuthorization.getUserInfo(mediaType, new FrontiaAuthorizationListener.UserInfoListener() {

			@Override
			public void onSuccess(FrontiaUser.FrontiaUserDetail result) {
				loginInfo = new LoginInfo();
				loginInfo.setName(result.getName());
				loginInfo.setId(result.getId());
				loginInfo.setImg(result.getHeadUrl());
				SharePerfenceUtil.setUserInfo(LoginActivity.this, loginInfo);
				jumpPage();
			}

			@Override
			public void onFailure(int errCode, String errMsg) {
			}
		});
	}

	/**
	 * 登陆接口
	 */
	private void loginVer() {
		// The dialog starts on the main thread before the task is queued and is closed by the
		// handler once the result arrives.
		startProgressDialog(); // 开启进度条
		manager.addTask(new Runnable() {
			
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String,String> pram = new HashMap<String, String>();
				pram.put("platform_id",getString(R.string.platform_id));
				pram.put("business_id",getString(R.string.business_id));
				// The worker thread reads the current text of both fields at the time it runs.
				pram.put("tel",userName.getText().toString());
				pram.put("pwd",passWord.getText().toString());
				String res = httpUtil.doPost(getString(R.string.ip)
						.concat(getString(R.string.login_url)), pram);
				Log.i("wowo", "x" + res);
				// A null or empty response skips parsing, so loginInfo keeps its earlier value.
				if (res != null && !"".equals(res)) {

					try {
						loginInfo = Utils.analyLoginInfo(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Message.obtain takes a message from the pool; code 1000 is the only case the
				// handler handles.
				Message msg = Message.obtain();
				msg.obj = loginInfo;
				msg.what = 1000;
				handler.sendMessage(msg);
				
			}
		});
	}
	
	/**
	 * 登陆后跳转页面
	 */
	private void jumpPage() {
		// Just closes the screen and returns to whichever activity started it.
		finish();
	}

	/* 键盘返回按键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets result 101 with an intent naming MyActivity, finishes, and still passes the
		// key to super.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent();
			intent.setClass(this, MyActivity.class);
			setResult(101, intent);
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
