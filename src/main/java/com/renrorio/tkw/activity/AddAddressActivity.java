/*
 * Collects a contact name, phone, area and detailed address, checks them, and posts them to the
 * add-address endpoint on a ThreadPoolManager worker. cheakInfo reads and validates the fields.
 * commit clears canclick and queues the request; the worker stores the parsed server status in the
 * shared callback field and sends message 11. handler then re-enables clicks on the UI thread,
 * shows a toast chosen by that status, and closes the screen on success. The submit button and the
 * Enter key on the detail field both lead to cheakInfo.
 */
package com.renrorio.tkw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * @describe 添加地址界面
 */
public class AddAddressActivity extends StsActivity implements View.OnClickListener {

	LinearLayout back_img_id;
	TextView page_title;
	TextView add_commit;
	
	/**
	 * Set only when the launching intent carries a "type" extra.
	 */
	String type;
	String name;
	String tel;
	String info;
	String area;
	/**
	 * Status parsed by Utils.analyCheck; the worker thread writes it and handler reads it. It
	 * stays null when the response is null or empty or fails to parse.
	 */
	String callback;
	/**
	 * Obtained in onCreate and cleared in onDestroy.
	 */
	ThreadPoolManager manager;
	
	EditText add_address_name;
	EditText add_address_tel;
	//具体地址
	EditText add_address_info;
	//收货地址 区域
	EditText add_address_area;
	
	/**
	 * Created with no Looper argument, so it runs on the thread that builds the activity; it reads
	 * the callback field rather than msg.obj.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what == 11){
				canclick = true;
				// "1" means success and closes the screen; "3" means the address already exists;
				// "2" and any other value, null included, show the failure toast.
				if("1".equals(callback)){
					showToast(getString(R.string.do_succeed));
					finish();
				}else if("2".equals(callback)){
					showToast(getString(R.string.do_fial));
				}else if("3".equals(callback)){
					showToast(getString(R.string.this_address_have));
				}else{
					showToast(getString(R.string.do_fial));
				}
				
				stopProgressDialog();
			}
		};
	};
	/**
	 * Guards against repeated submits: false from commit until handler receives message 11.
	 */
	boolean canclick = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.add_address);
		// Must run before initview and initlistener, which use the view fields assigned here.
		findViewById();
		getIntentData();
		initview();
		initlistener();
	}
	
	private void initlistener() {
		back_img_id.setOnClickListener(this);
		add_commit.setOnClickListener(this);
		//对软键盘的按钮进行自定义
		revampSoftKeyboardButton();
	}
	
	private void getIntentData() {
		Intent in=this.getIntent();
		if(in.hasExtra("type")){
			type = in.getExtras().getString("type");
		}
	}
	
	private void initview() {
		back_img_id.setVisibility(View.VISIBLE);
		page_title.setVisibility(View.VISIBLE);
	}
	
	@SuppressWarnings({ "deprecation"})
	private void findViewById() {
		back_img_id = (LinearLayout) this.findViewById(R.id.back_img_id);
		page_title = (TextView) this.findViewById(R.id.page_title);
		add_commit = (TextView) this.findViewById(R.id.add_commit);
		add_address_name = (EditText) this.findViewById(R.id.add_address_name);
		add_address_tel = (EditText) this.findViewById(R.id.add_address_tel);
		add_address_info = (EditText) this.findViewById(R.id.add_address_info);
		add_address_area = (EditText) this.findViewById(R.id.add_address_area);
		
		/*
		 * 手机号默认为当前登陆用户的手机号
		 */
		
		String utel = SharePerfenceUtil.getUserInfo(this.getApplicationContext()).getTel();
		// Puts the logged-in user's phone number in the phone field when it is non-empty;
		// otherwise the field is cleared.
		if(!"".equals(utel) && utel!=null){
			add_address_tel.setText(utel+"");
		}else{
			add_address_tel.setText("");
		}
		
		page_title.setText(getString(R.string.address_title_1));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager = null;
	}

	/**
	 *统一的提交方法
	 */
	private void commit() {
		// Cleared before the task is queued, so taps made while the request is in flight are
		// ignored.
		canclick = false;
		manager.addTask(new Runnable() {
			
			@Override
			public void run() {
				// Reset so that a status left over from an earlier attempt is not shown again.
				callback = null;
				HttpUtil h = new HttpUtil();
				Map<String, String> pram=new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
				pram.put("area", area);
				pram.put("contact", name);
				pram.put("address", info);
				pram.put("tel", tel);
				// The endpoint URL is the ip string followed directly by the addAddress_url
				// string.
				String res=h.doPost(
						getString(R.string.ip).concat(
						getString(R.string.addAddress_url)),pram
						);
				Log.i("wowo", "call"+res);
				if(res!=null){
					try {
						if(!"".equals(res)){
							callback=Utils.analyCheck(res);
							Log.i("wowo", "call"+callback);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Message 11 is sent even when the request returned nothing, so the button is
				// always re-enabled.
				Message msg=Message.obtain();
				msg.obj=callback;
				msg.what=11;
				handler.sendMessage(msg);
			}	
		});
	}
	
	public void cheakInfo(){
		/**
		 * 按钮防范抖动点击
		 */
		if(canclick){
			name = add_address_name.getText().toString().trim();
			tel = add_address_tel.getText().toString().trim();
			info = add_address_info.getText().toString().trim();
			area = add_address_area.getText().toString().trim();

			/*
			 * 添加收货地址：分收货人姓名，手机号码，具体地址，收货地址
			 * 4项
			 */
			if("".equals(name) || "".equals(area) || "".equals(tel) || "".equals(info)){
				showToast(getString(R.string.add_address_not_null));
			}else{
				// Accepts exactly 11 digits that start with 1 followed by 3 to 9: "13812345678"
				// passes, "12812345678" fails on its second digit, and a 10-digit number fails on
				// length.
				Pattern p = Pattern.compile("^[1][3-9]\\d{9}$");  
				Matcher m = p.matcher(tel);  
				if(m.find()){
					commit();
				}else{
					showToast("请输入正确的手机号码");
				}
			}
		}
	}

	/**
	 * 为软键盘的ENTER键提供监听事件
	 */
	private void revampSoftKeyboardButton() {
		add_address_info.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				//66为键盘的ENTER键
				if(keyCode == KeyEvent.KEYCODE_ENTER){
					colseKey();
					cheakInfo();
				}
				// Returning false leaves the key event to the field's default handling.
				return false;
			}
		});
	}
	
	private void colseKey(){
		// Hides the soft keyboard before validation so that the toast or the closing screen is not
		// covered.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(add_address_info.getWindowToken(), 0);
	}

	/**
	 * 不同按钮的click事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img_id:
			finish();
			break;
		case R.id.add_commit:
			cheakInfo();
			break;
		}
	}
}
