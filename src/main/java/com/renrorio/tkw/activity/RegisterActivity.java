/*
 * First step of registration: checks a mobile number, asks the server to send it a code, then
 * checks the entered code before opening the detail screen. getCode and checkTelInfo validate
 * input on the main thread and post a request on the shared thread pool. Each worker writes its
 * parsed result to a field, callback or codecallback, and sends message 100 or 200, and the
 * handler reads that field to choose a toast. A confirmed code ("1") leads to jumpToRegister, and
 * a result code of 200 from a started screen closes this one.
 */
package com.renrorio.tkw.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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

public class RegisterActivity extends StsActivity {
	private TextView title;
	private LinearLayout backImage;
	private EditText telEdit,code_edit;
	/**
	 * tel holds the last validated number and is read by the worker threads when they build
	 * requests.
	 */
	private String userText, pwdText, rePwdText,tel;
	/**
	 * Written by the send-code worker and read by the handler for message 100; reset to null
	 * before each request.
	 */
	private String callback;
	String codecallback;
	Button next_btn,get_code_btnid;//下一步
	ThreadPoolManager manager;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared in onDestroy, after which no new request is queued.
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.register);
		init();
	}
	
	private void init() {
		title = (TextView) findViewById(R.id.page_title);
		backImage = (LinearLayout) findViewById(R.id.back_img_id);
		next_btn = (Button) findViewById(R.id.next_btn);
		get_code_btnid = (Button) findViewById(R.id.get_code_btnid);
		telEdit = (EditText) findViewById(R.id.user_name_edit);
		code_edit = (EditText) findViewById(R.id.code_edit);
		setEvent();
	}

	private void setEvent() {
		title.setText(getResources().getString(R.string.register_title));
		backImage.setVisibility(View.VISIBLE);
		backImage.setOnClickListener(backOnClickListener);
		next_btn.setOnClickListener(nextOnClicListener);
		get_code_btnid.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getCode();
			}
		});
	}
	
	/**
	 * 发送验证码
	 */
	private void getCode(){
		if("".equals(telEdit.getText().toString())){
			showToast(getString(R.string.tel_not_null));
		}else{
			tel = telEdit.getText().toString();
			// The number must be exactly a 1, then 3 to 9, then nine more digits; "13912345678"
			// passes and "12912345678" fails at the second digit.
			Pattern p = Pattern.compile("^[1][3-9]\\d{9}$");
			Matcher matcher = p.matcher(tel);
		   if (matcher.find()) {
			   if (isNetworkConnected(getApplicationContext())) {
				  connectNet();
			   }else{
				   showToast(getString(R.string.net_work_not_use));
			   }
		   }else{
			   showToast(getString(R.string.tel_wrong));
		   }
		}
	}
	
	private  void connectNet(){
		 startProgressDialog();
		if(manager!=null){
			manager.addTask(new Runnable() {
				public void run() {
					// Cleared first so that a null, empty or unparsable reply leaves null, and the
					// handler shows no toast rather than an old result.
					callback = null;
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					pram.put("tel",tel); 
					String b = httpUtil.doPost(getString(R.string.ip)
						.concat(getString(R.string.sendcode_url)),pram); //连接服务器
					if( b != null && !"".equals(b)){
						try {
							callback = Utils.analyCheck(b);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.obj = callback;
					// 100 marks the send-code result; the handler reads the field, not msg.obj.
					msg.what = 100;
					handler.sendMessage(msg);
					
				}
		    });	

		}

	}
	
	
	private View.OnClickListener commitOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			
		}
	};

	private View.OnClickListener backOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			finish();
		}
	};
	
	private View.OnClickListener nextOnClicListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			checkTelInfo();//验证电话和验证码
		}
	};
	

	/**
	 *验证手机号和验证码
	 */  
	public void checkTelInfo() {
		// Checks run in order: empty number, empty code, number pattern, then network, and the
		// first failure shows its toast.
		if("".equals(telEdit.getText().toString())){
			showToast(getString(R.string.tel_not_null));
		}else  if (TextUtils.isEmpty(code_edit.getText())) {
			showToast(getString(R.string.code_not_null));
		} else {
			Pattern p = Pattern.compile("^[1][3-9]\\d{9}$");
			tel = telEdit.getText().toString();
			Matcher matcher = p.matcher(tel);
			if (matcher.find()) {
				if (isNetworkConnected(getApplicationContext())) {
					makeSureCode();
				} else {
					showToast(getString(R.string.net_work_not_use));
				}
			} else {
				showToast(getString(R.string.tel_wrong));
			}
		}
	}
	
   private void makeSureCode(){
	   startProgressDialog();
	   if(manager!= null){
		   manager.addTask(new Runnable() {
			
			@Override
			public void run() {
					codecallback = null;
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					pram.put("tel",tel); 
					// The code field is read on the worker thread when the request is built.
					pram.put("code",code_edit.getText().toString()); 
					String b = httpUtil.doPost(getString(R.string.ip)
							.concat(getString(R.string.checkcode_url)),pram); //连接服务器
							if( b != null && !"".equals(b)){
								try {
									codecallback = Utils.analyCheck(b);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							Message msg = Message.obtain();
							msg.obj = codecallback;
							// 200 marks the code-check result.
							msg.what = 200;
							handler.sendMessage(msg);
				}
		});
	   }

   }
	private void jumpToRegister() {
		// Reads the number from the field again, so the number passed on is whatever the field
		// holds now.
		tel = telEdit.getText().toString();
		Pattern p = Pattern.compile("^[1][3-9]\\d{9}$");
		Matcher matcher = p.matcher(tel);
		if (matcher.find()) {
			if (isNetworkConnected(getApplicationContext())) {
				Intent intent = new Intent(this, RegisterDetailActivity.class);
				intent.putExtra("tel", tel);
				// Request code 101; onActivityResult does not compare it.
				startActivityForResult(intent, 101);
			} else {
				showToast(getString(R.string.net_work_not_use));
			}
		} else {
			showToast(getString(R.string.tel_wrong));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 200 closes this screen, whatever request it answers.
		if(resultCode == 200) {
			finish();
		}
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				// Only "1", "2" and "3" produce a toast; other values just close the dialog.
				if( callback != null && !callback.equals("")){
			    	if(callback.equals("1")) {
			    		showToast(getString(R.string.register_tip));
			    	}else if(callback.equals("2")) {
			    		showToast(getString(R.string.register_fail_tip));
			    	}else if(callback.equals("3")){
			    		showToast(getString(R.string.register_reget_code));
			    	}
				}
				stopProgressDialog();
				break;
			case 200:
				  if( codecallback != null && !codecallback.equals("")){
				    	// "1" confirms and moves on, and "100" shows a separate message. Any other
				    	// non-empty value shows the wrong-code message, while null or empty shows
				    	// none.
				    	if(codecallback.equals("1")) {
				    		showToast(getString(R.string.check_succeed));
				    		jumpToRegister(); //跳转
				    	}else if(codecallback.equals("100")) {
				    		showToast(getString(R.string.code_is_wrong_istest));
				    	}else{
				    		showToast(getString(R.string.code_is_wrong));
				    	}
					}
				stopProgressDialog();
				break;
		
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Queued work already running still completes and posts to the handler.
		manager = null;
	}
	
	@SuppressLint("HandlerLeak")
	private void jump() {
		this.finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
