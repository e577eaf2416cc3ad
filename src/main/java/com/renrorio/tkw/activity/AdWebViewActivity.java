/*
 * Displays a web page whose URL arrives in the "adurl" intent extra, inside a WebView with
 * JavaScript enabled. Links clicked in the page open in the same view, and the back row closes the
 * screen.
 */
package com.renrorio.tkw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrorio.tkw.R;

public class AdWebViewActivity extends StsActivity {
	String adurl;
	TextView page_title;
	WebView webView1;
	LinearLayout back_img_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adwebview);
		
		// Reading the intent must come before initBaseView, which loads adurl.
		getIntentData();
		findViewById();
		initBaseView();
		initListener();
	}
	
	private void getIntentData(){
		Intent in = this.getIntent();
		if(in.hasExtra("adurl")){
			adurl = in.getStringExtra("adurl");
		}
		
	}
	
	private void findViewById() {
		page_title = (TextView) this.findViewById(R.id.page_title);
		back_img_id = (LinearLayout) this.findViewById(R.id.back_img_id);
		webView1 = (WebView) this.findViewById(R.id.webView1);
	}

	private void initBaseView() {
		webView1.getSettings().setJavaScriptEnabled(true);
		// A missing or empty extra leaves the WebView blank.
		if (adurl != null && !adurl.equals("")) {
			webView1.loadUrl(adurl);
		}
		webView1.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps navigation inside this WebView
				// instead of handing links to another app.
				view.loadUrl(url);
				return true;
			}
		});
	}
	
	private void initListener() {
		back_img_id.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AdWebViewActivity.this.finish();
			}
		});
	}
}
