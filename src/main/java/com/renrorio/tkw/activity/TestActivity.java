/*
 * Shows six fixed icons in a grid: onCreate sets the layout, init finds the grid view, and getDate
 * builds one map per drawable and binds them through a SimpleAdapter.
 */
package com.renrorio.tkw.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.SimpleAdapter;

import com.renrorio.tkw.R;
import com.renrorio.tkw.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestActivity extends Activity{
	
	MyGridView gridView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.test_activity);
		// init must run before getDate, because getDate calls setAdapter on gridView, which is
		// null until init assigns it.
		init();
		getDate();
	}

	private void init() {
		gridView = (MyGridView) findViewById(R.id.test_gridView1);
	}
	
	private void getDate(){
		
		int[] images = new int[] { R.drawable.icon_food,
				R.drawable.icon_clothes, R.drawable.icon_house,
				R.drawable.icon_walk, R.drawable.icon_lives,
				R.drawable.icon_phone };
		
		
		List<Map<String, Object>> imagelist = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < images.length; i++) {
			// 每个格子使用独立的 map
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", images[i]);
			imagelist.add(map);
		}
		// SimpleAdapter copies each map's "image" value into imageView1 of a test_cell row; an
		// Integer value is applied as a drawable resource id.
		gridView.setAdapter(new SimpleAdapter(getApplicationContext(),
				imagelist, R.layout.test_cell, new String[] { "image" },
				new int[] { R.id.imageView1 }));
	}
	

}
