/*
 * Shows an about-us screen. On creation it binds views and wires the back, phone and email rows,
 * then posts platform and business ids to a server on a pooled background thread. The parsed
 * result goes, in a message with code 1000, to a main-thread handler. That handler fills the text
 * and image views or shows a no-data toast, and it closes the progress dialog that the request
 * opened. The phone and email rows act only once that result holds a non-empty value.
 */
package com.renrorio.tkw.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.afinal.FinalBitmap;
import com.renrorio.tkw.R;
import com.renrorio.tkw.beans.AboatWe;
import com.renrorio.tkw.utils.HttpUtil;
import com.renrorio.tkw.utils.ThreadPoolManager;
import com.renrorio.tkw.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class AboatWeActivity extends StsActivity{
	private TextView title;
	private LinearLayout backImage;
	AboatWe aboatWe;
	TextView content;
	ImageView img;
	TextView user;
	TextView tel;
	TextView email;
	RelativeLayout layoutEmail;
	RelativeLayout layoutTel;
	ThreadPoolManager manager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before getdataformnet runs, because that method queues its request on this
		// pool.
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.about_us);
		// Views are bound before the request starts, so the handler has targets by the time
		// results arrive.
		init();
		getdataformnet();
	}

	private void init() {
		title = (TextView) findViewById(R.id.page_title3);
		backImage = (LinearLayout) findViewById(R.id.back_img_id1);
		
		content = (TextView) findViewById(R.id.aboat_content);
		img = (ImageView) findViewById(R.id.aboat_we_img);
		
		user = (TextView) findViewById(R.id.contact_user);
		tel = (TextView) findViewById(R.id.contact_tel);
		email = (TextView) findViewById(R.id.contact_email);
		
		layoutEmail = (RelativeLayout) findViewById(R.id.layout_contact_email);
		layoutTel = (RelativeLayout) findViewById(R.id.layout_contact_tel);
		// Listeners are attached last because setEvent dereferences the views found above.
		setEvent();
	}

	private void setEvent() {
		title.setText(getResources().getString(R.string.app_name));
		backImage.setVisibility(View.VISIBLE);
		backImage.setOnClickListener(backOnClickListener);
		layoutTel.setOnClickListener(telOnClickListener);
		layoutEmail.setOnClickListener(emailOnClickListener);
	}
	
	/**
	 * Returns the package's version name, or an empty string when it is null or empty; if
	 * getPackageInfo throws, the error is logged and the initial empty string is returned.
	 */
	public static String getAppVersionName(Context context) {
	    String versionName = "";
	    try {
	      // ---get the package info---
	      PackageManager pm = context.getPackageManager();
	      PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
	      versionName = pi.versionName;
	      if(versionName==null || versionName.length()<=0){
	        return "";
	      }
	    } catch (Exception e) {
	      Log.e("VersionInfo", "Exception", e);
	    }
	    return versionName;
	}

	


	private View.OnClickListener backOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			finish();
		}
	};
	
	/**
	 * Does nothing until data has loaded with a non-empty phone; otherwise opens the dialer
	 * prefilled, e.g. tel "12345" becomes "tel:12345", without placing the call.
	 */
	private View.OnClickListener telOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if(aboatWe!=null && aboatWe.getTel()!=null && !"".equals(aboatWe.getTel())){
				Intent intent=new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:"+aboatWe.getTel()));
				startActivity(intent);
			}
		}
	};
	
	private View.OnClickListener emailOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if(aboatWe!=null && aboatWe.getEmail()!=null && !"".equals(aboatWe.getEmail())){
				if(aboatWe.getEmail()==null || "".equals(aboatWe.getEmail()) || TextUtils.isEmpty(aboatWe.getEmail())){
					
				}else{
					// SENDTO with a mailto: URI limits handlers to mail apps; subject and body
					// start empty.
					Intent data=new Intent(Intent.ACTION_SENDTO);
					data.setData(Uri.parse("mailto:"+aboatWe.getEmail()));
					data.putExtra(Intent.EXTRA_SUBJECT,"");
					data.putExtra(Intent.EXTRA_TEXT,"");
					startActivity(data);
				}
			}
		}
	};
	
	/**
	 * Built on the main thread, so handleMessage runs there, where view updates are allowed.
	 */
	@SuppressLint("HandlerLeak") Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1000) {
				// Kept in the field so the phone and email listeners can read the loaded values.
				aboatWe = (AboatWe) msg.obj;
				if(aboatWe!=null && !"".equals(aboatWe)){
					user.setText(aboatWe.getContact());
					tel.setText(aboatWe.getTel());
					email.setText(aboatWe.getEmail());
					// Four leading spaces indent the first line of the text.
					content.setText("    "+aboatWe.getContent());
					String imageUrl = aboatWe.getPath();
					// A null or empty image path shows the placeholder drawable; otherwise
					// FinalBitmap loads the URL into the view.
					if(imageUrl == null || "".equals(imageUrl)){
						img.setImageResource(R.drawable.nopicture);
					}else{
						FinalBitmap.create(getApplicationContext()).display(img, imageUrl);
					}
				}else{
					showToast(getString(R.string.not_hint_data));
				}
				// Runs in both branches, so the dialog opened by getdataformnet always closes once
				// message 1000 arrives.
				stopProgressDialog();
			}
		};
	};
	private void getdataformnet() {
		// Opened here and closed only by the handler, which relies on the task always sending its
		// message.
		startProgressDialog();
		manager.addTask(new Runnable() {

			@Override
			public void run() {
				HttpUtil h = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				// Endpoint is the server address resource followed by the path resource.
				String res = h.doPost(getString(R.string.ip)
						.concat(getString(R.string.regarding_url)), pram);
				// If the response is null or empty, or parsing throws, aboatWe keeps its previous
				// value, null on first load, and the handler then shows the no-data toast.
				if (res != null) {
					try {
						if (!"".equals(res)) {
							aboatWe = Utils.analyAboatWe(res);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The message is sent whether or not the request succeeded, moving the result onto
				// the main thread.
				Message msg = Message.obtain();
				msg.obj = aboatWe;
				msg.what = 1000;
				handler.sendMessage(msg);
			}
		});
	}
}
