/*
 * Settings screen that shows the cache size, a push-notification switch and a version check, with
 * rows that open other screens. onCreate binds views and listeners and, when a network is
 * available, queues versionUpdate on the inherited task manager. That background task stores the
 * parsed reply in versionBean and sends a result code to handler, which closes the progress
 * dialog. versionBean is shared between that task and the version row's click listener, so a click
 * before the reply arrives finds it null. The cache figure is recomputed when the screen is built,
 * after each clearing, and in onResume.
 */
package com.renrorio.tkw.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.renrorio.tkw.R;
import com.renrorio.tkw.beans.Version;
import com.renrorio.tkw.utils.ClearData;
import com.renrorio.tkw.utils.HttpUtil;
import com.renrorio.tkw.utils.SharePerfenceUtil;
import com.renrorio.tkw.utils.UpdateUtil;
import com.renrorio.tkw.utils.Utils;
import com.renrorio.tkw.widget.switchbutton.SwitchButton;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class MoreActivity extends StsActivity {
	/**
	 * Loop flag for logicProgress; handler clears it once the server reports the installed
	 * version.
	 */
	boolean islistening = true;
	/**
	 * Starts at 1, so logicProgress's loop can run at most three times.
	 */
	int count = 1;
	Version versionBean;//版本号对象
	LinearLayout back_img_id;//返回按钮
	private TextView title;//标题控件
	private SwitchButton setPush;//消息推送设置
	private RelativeLayout version, aboat,layout_more_set_user,
    layout_more_leave_message,layout_more_showdata;//版本号，关于我们，老用户
	TextView showdata;
	UpdateUtil updateUtil;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		init();
		if(isNetworkConnected(getApplicationContext())){
			versionUpdate();
		}else{
			showToast(getString(R.string.net_work_not_use));
		}
	}
	
	private void init() {
		back_img_id = (LinearLayout) findViewById(R.id.back_img_id);
		title = (TextView) findViewById(R.id.page_title);
		setPush = (SwitchButton) findViewById(R.id.set_push);
		version = (RelativeLayout) findViewById(R.id.layout_more_banben);
		aboat = (RelativeLayout) findViewById(R.id.layout_more_aboat);
        layout_more_set_user = (RelativeLayout) findViewById(R.id.layout_more_set_user);
        layout_more_leave_message = (RelativeLayout) findViewById(R.id.layout_more_leave_message);
        layout_more_showdata = (RelativeLayout) findViewById(R.id.layout_more_showdata);
        showdata = (TextView) findViewById(R.id.showdata);
		setEvent();
	}
	
	private void setEvent() {
		title.setText(getResources().getString(R.string.more_title));
		version.setOnClickListener(versionClick);
		back_img_id.setVisibility(View.GONE);
		aboat.setOnClickListener(aboatClick);
		layout_more_leave_message.setOnClickListener(leaveClick);
		layout_more_set_user.setOnClickListener(userSetClick);
		layout_more_showdata.setOnClickListener(showdataClick);
		// Divides ClearData.showLength by 1024 and rounds half-up to two places through
		// BigDecimal; e.g. 1000 gives 0.9765625, shown as "0.98MB", and 1536 gives "1.5MB" because
		// doubleValue drops the trailing zero.
		showdata.setText(new BigDecimal(ClearData.showLength(getApplicationContext()) / 1024d + "").setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "MB");
		// The stored state is applied before the listener is attached, so this setChecked neither
		// saves the state again nor starts or stops push.
		setPush.setChecked(SharePerfenceUtil.getPushState(getApplicationContext()));
		setPush.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// The choice is saved first, then the push service is resumed or stopped to match
				// it.
				SharePerfenceUtil.savePushState(getApplicationContext(),
						arg1);
				if(arg1){
					JPushInterface.resumePush(getApplicationContext());
				}else{
					JPushInterface.stopPush(getApplicationContext());
				}
			}
		});
	}
	
	
	/**
	 * Each pass increments count, sleeps, then re-requests only if islistening is still true and
	 * count is still below 4. Starting from 1, that gives at most two extra requests, and none
	 * once handler has seen code 201.
	 */
	private void logicProgress() {
		if(manager!=null){
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					while (islistening&&count<4) {
						count++;
						try {
							Thread.sleep(150000000);
							if(islistening&&count<4){
								versionUpdate();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	

	//关于我们
	private OnClickListener aboatClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MoreActivity.this, AboatWeActivity.class);
			startActivity(intent);
		}
	};
	
	//版本更新	
    private OnClickListener versionClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Offline clicks do nothing; no toast is shown.
			if(isNetworkConnected(getApplicationContext())){
				// versionBean is null until versionUpdate has parsed a reply, so early clicks get
				// the "no update" toast.
				if(!"".equals(versionBean)&&versionBean!=null){
					// Plain string equality, not an ordering, so any difference from the server's
					// version string opens UpdateUtil.
					if(!getClientVersion().equals(versionBean.getVersion())){
						updateUtil=new UpdateUtil(MoreActivity.this, versionBean);
					}else if(getClientVersion().equals(versionBean.getVersion())){
						showToast(getString(R.string.version_noupdate));
						// Only a previous click that built an UpdateUtil leads to the static
						// cancel call.
						if(updateUtil!=null){
							UpdateUtil.UserCancleDownload();
						}
					}else{
						showToast(getString(R.string.net_work_not_use));
						stopProgressDialog();
					}
				}else{
					showToast(getString(R.string.version_noupdate));
				}
			}
		}
	};
	
	
	//留言咨询
    private OnClickListener leaveClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MoreActivity.this, LeaveMessageActivity.class);
			startActivity(intent);
		}
	};
	
	
	//老用户设置
    private OnClickListener userSetClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// An empty or null stored name sends the user to LoginActivity; otherwise MyActivity
			// opens.
			String userName = SharePerfenceUtil.getUserInfo(getApplicationContext()).getName();
			if("".equals(userName)||userName==null){
				startActivity(new Intent(getApplicationContext(),LoginActivity.class));
			}else{
				startActivity(new Intent(getApplicationContext(),MyActivity.class));
			}
		}
	};
	
	

	//清理数据
	private OnClickListener showdataClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The toast reports the size measured before clearing; the label below is measured
			// again after cleanDatabases.
			if(ClearData.showLength(getApplicationContext())==0){
				showToast("暂无需要清除的缓存");
			}else{
				showToast("已为您清除缓存"+new BigDecimal(ClearData.showLength(getApplicationContext()) / 1024d + "").setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()+"MB");
			}
			// Runs even when the measured size is 0.
			ClearData.cleanDatabases(getApplicationContext());
			showdata.setText(new BigDecimal(ClearData.showLength(getApplicationContext()) / 1024d + "").setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "MB");
		}
	};
	
/**
 * 获取--版本更新
 */	
Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes come from versionUpdate: 200 means no version was parsed, 201 means it matches
			// the installed one, and 202 means it differs.
			switch (msg.what) {
			case 200:
				stopProgressDialog();
				break;
			case 201://已是最新版本
				// Stops logicProgress's retry loop and saves a true state flag.
				islistening = false;
				SharePerfenceUtil.saveState(getApplicationContext(), true);
				stopProgressDialog();
				break;
			case 202://有新版本
				stopProgressDialog();
				break;
			}
		}

	};

	/**
	 * On a task-manager thread, posts platform_id and business_id to the ip plus get_version_url
	 * address and parses the reply with Utils.analyversion. A JSONException leaves versionBean at
	 * its earlier value. Nothing is queued when manager is null.
	 */
	private void versionUpdate() {
		if(manager!=null){
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					HttpUtil req = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					String result = req.doPost(getString(R.string.ip)
							.concat(getString(R.string.get_version_url)), pram);
					try {
						versionBean = Utils.analyversion(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if("".equals(versionBean)||versionBean==null){
						handler.sendEmptyMessage(200);
					}else if(getClientVersion().equals(versionBean.getVersion())){
						handler.sendEmptyMessage(201);
					}else{
						handler.sendEmptyMessage(202);
					}
				}
			});
		}
	}
	
	//获取当前客户端版本
	public String getClientVersion() {  
	     // Returns this app's versionName from its own PackageInfo, which the version checks
	     // compare with the server's string.
	     PackageManager packageManager = getPackageManager();  
	              // getPackageName()是当前应用的包名
	        PackageInfo packInfo = null;
			try {
				packInfo = packageManager.getPackageInfo(getPackageName(),0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}  
	         return packInfo.versionName;  
	    } 

	//监听返回键退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on key-down calls exitSystem and returns true, so the key is not passed on to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			exitSystem();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the cache figure each time the screen returns to the foreground.
		showdata.setText(new BigDecimal(ClearData.showLength(getApplicationContext()) / 1024d + "").setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "MB");
	}
	
}
