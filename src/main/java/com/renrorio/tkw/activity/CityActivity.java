/*
 * Shows a city picker that loads city names from a server on a pooled background thread and hands
 * them to the main thread through a Handler message. Each Chinese name is turned into a key built
 * from the first pinyin letter of each character, and the keys feed a sorted list plus a
 * right-hand A–Z index. A floating letter overlay tracks scrolling. The user can pick a row or
 * search for an exact name. The chosen name is saved to preferences and returned with result code
 * 1 before the screen closes.
 */
package com.renrorio.tkw.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrorio.tkw.R;
import com.renrorio.tkw.adapter.ListAdapter;
import com.renrorio.tkw.beans.City;
import com.renrorio.tkw.utils.HttpUtil;
import com.renrorio.tkw.utils.SharePerfenceUtil;
import com.renrorio.tkw.utils.ThreadPoolManager;
import com.renrorio.tkw.utils.Utils;
import com.renrorio.tkw.view.CusGroupListView;
import com.renrorio.tkw.view.RightCharacterListView;
import com.renrorio.tkw.view.RightCharacterListView.OnTouchingLetterChangedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONException;

/**
 * stringArr first holds the Chinese city names, then the pinyin keys. map turns each key back into
 * its name, so the list, the index and the click handlers all rely on the two staying in step.
 */
public class CityActivity extends StsActivity implements OnScrollListener,
		OnItemClickListener, OnClickListener {
	private static final String TAG = "CityActivity";
	private TextView LocationCity;
	private ProgressDialog dialog;
	private String name = "正在定位";
	private ListView listMain;
	private TextView titleTextview;
	private TextView cityNames;
	private TextView txtOverlay;
	private LinearLayout backButton;
	private String mainName;
	private WindowManager windowManager;
	private HashMap<String, Integer> selector = new HashMap<String, Integer>();
	private int height;
	private int scrollState;
	private RightCharacterListView letterListView;
	/**
	 * Starts empty so that toArray in initpingy allocates an array sized to the letter list.
	 */
	private String[] stringArr3 = new String[0];
	/**
	 * Pinyin keys in load order; a key that repeats gets its loop index appended, so every key
	 * stays unique.
	 */
	private ArrayList arrayList;
	/**
	 * Distinct lowercase first letters of the keys; arrayList3 holds the same letters upper-cased
	 * for the index.
	 */
	private ArrayList arrayList2;
	private ArrayList arrayList3;
	/**
	 * Pinyin key to Chinese name; search checks its values, and list clicks look up its keys.
	 */
	private Map<String, String> map;
	private CusGroupListView listView;
	private EditText search;
	private ListAdapter listAdapter;

	private TextView tvShow;// 显示选中的文字的View

	ThreadPoolManager manager;
	private String searchName;

	ListView listView_search;
	private Handler mhandler;
	private DisapearThread disapearThread;
	RelativeLayout showCityList;
	private List<City> citys;
	private String[] stringArr;
	private ArrayAdapter aadapter;
	private String[] data;
	
	private String []nData;
	private String[] sstr;
	private LinearLayout linearLayout;

	/**
	 * 加载布局并初始化控件，网络可用时请求城市列表
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		map = new HashMap<String, String>();
		arrayList  = new ArrayList<String>();
        arrayList2 = new ArrayList<String>();
        arrayList3 = new ArrayList<String>();
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.city_list);
		//进入此界面的时候显示dialog
		startProgressDialog();
		getData();
		init();
		//判断当前网络是否可用
		if (isNetworkConnected(getApplicationContext())) {
			getCityList();
		} else {
			showToast(getString(R.string.net_work_not_use));
			stopProgressDialog();
		}
	}

	private void getData() {
		// 获取城市名称（当前指定城市的名称）
		Bundle bundle = getIntent().getExtras();
		// Assumes the launching intent carries extras; the key is itself a string resource.
		mainName = bundle.getString(getString(R.string.city_name));
	}

	private void init() {
		// 获取返回按钮
		backButton = (LinearLayout) findViewById(R.id.back_img_id);
		titleTextview = (TextView) findViewById(R.id.page_title);
		LocationCity=(TextView)findViewById(R.id.city_location);
		titleTextview.setText("当前城市-" + mainName);
		search = (EditText) findViewById(R.id.edittext_main_search_id);
		tvShow = (TextView) findViewById(R.id.tv);
		tvShow.setVisibility(View.INVISIBLE);
		linearLayout=(LinearLayout)findViewById(R.id.layout_title_show);
		//从配置文件中得到位置信息
		LocationCity.setText(SharePerfenceUtil.getLocationInfo(getApplicationContext()).getName());
		// 返回按钮可见
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(backButtonOnClickListener);
		// 获取ListView
		listMain = (ListView) findViewById(R.id.listView_city);
		// city列表
		showCityList = (RelativeLayout) findViewById(R.id.showCityList);
		listView_search = (ListView) findViewById(R.id.listView_search);
		// 搜索展示的城市
		listView_search.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				// Returns searchName, the text last confirmed with Enter, because the search list
				// only ever holds that one entry.
				Intent intent=new Intent();
				intent.putExtra(getString(R.string.city_name),searchName);
				SharePerfenceUtil.setChooseTargetCity(getApplicationContext(), searchName);
				intent.setClass(CityActivity.this,HomeActivity.class);
				setResult(1,intent);
				finish();
			}
		});
		mhandler = new Handler();
		revampSoftKeyboardButton();
	}

	// 得到城市列表
	private void getCityList() {
		if (manager != null) {
			manager.addTask(new Runnable() {

				@Override
				public void run() {
					// 提交的服务器参数
					HttpUtil httpUtil = new HttpUtil();
					// Runs on a pool thread, so nothing here touches views; the result is passed
					// to the main thread below.
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("business_id", getString(R.string.business_id));
					pram.put("platform_id", getString(R.string.platform_id));
					// 提交的参数
					String res = httpUtil.doPost(
							getString(R.string.ip)
									.concat(getString(R.string.getCityList_url)),
							pram);
					Log.i("wowo","c"+res);
					// On an empty or null reply, or a JSON error, citys keeps its previous value,
					// which is null on the first load.
					if (res != null && !"".equals(res)) {
						try {
							citys = Utils.analygetCityList(res);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Message 1000 is sent even when the request failed, so the handler can always
					// close the progress dialog.
					Message msg = Message.obtain();
					msg.obj = citys;
					msg.what = 1000;
					handler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * 重写搜索键的监听
	 */
	private void revampSoftKeyboardButton() {
		search.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						if (event.getAction() != KeyEvent.ACTION_UP) {	// 按下和抬起只搜一次
							break;
						}
						// 关闭软键盘
						colseKey();
						// A match must equal a full Chinese city name exactly; partial text or
						// pinyin input is not found.
						searchName = search.getText().toString();
						if (map.containsValue(searchName)) {
							linearLayout.setVisibility(View.GONE);
							String[] tipContent = new String[] { searchName };
							ArrayAdapter<String> aadapter = new ArrayAdapter<String>(CityActivity.this,
									R.layout.searchcity_item, tipContent);
							showCityList.setVisibility(View.GONE);
							listView_search.setVisibility(View.VISIBLE);
							listView_search.setAdapter(aadapter);
						} else {
							showCityList.setVisibility(View.VISIBLE);
							listView_search.setVisibility(View.GONE);
							showToast("您搜索的城市不在");
						}
						break;
					default:
						break;
				}
				// Returning false leaves the key event to the EditText's default handling.
				return false;
			}
		});
	}


	/*
	 * 当前页面停止时，关闭dialog
	 */
	@Override
	protected void onPause() {
		// 消除对话框
		stopProgressDialog();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Brings back the title bar that a successful search hides.
		linearLayout.setVisibility(View.VISIBLE);
		super.onResume();
	}



	private void colseKey() {
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
	}

	// 标题栏的返回按钮
		private android.view.View.OnClickListener backButtonOnClickListener = new android.view.View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		};

	/**
	 * Runs on the main thread. Code 11 only replaces name with a string payload. Code 1000 builds
	 * the list when cities arrived. Every message ends by closing the progress dialog.
	 */
	private Handler handler = new Handler() {// 判断是否有name
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 11:
					
					if (msg.obj != null) {
						name = (String) msg.obj;
					}
					break;
				case 1000:
					// Also covers a failed first load, when citys is still null.
					if (citys == null || "".equals(citys) || citys.size() == 0) {
						Toast.makeText(CityActivity.this,
								getString(R.string.not_hint_data),
								Toast.LENGTH_LONG).show();
					} else {
						// 将所有的list传入stirngArr字符数组中
						stringArr=new String[citys.size()];
						for(int i=0;i<citys.size();i++){
							stringArr[i]= citys.get(i).getName();
						}
						// initpingy reads stringArr, so the names must be copied in first.
						initpingy();
					}
					break;
			}
			stopProgressDialog();
		}
	};
	/**
	 * 中文转拼音方法
	 * chinese是传入的字符串
	 *
	 */
	public String converterToPinYin(String chinese) {
		// Returns null for null or empty input, and also when the pinyin format throws.
		String str = null;
		if (chinese == null || "".equals(chinese)) {
			return null;
		}
		str = "";
		char[] arrChar = chinese.toCharArray();
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		try {
			for (int i = 0; i < arrChar.length; i++) {
				// Characters above 128 take the first letter of their first pinyin reading, and
				// the rest are copied as is; for example, 北京 gives "bj" and "A北" gives "Ab".
				if (arrChar[i] > 128) {
					str += PinyinHelper.toHanyuPinyinStringArray(arrChar[i],
							format)[0].charAt(0);
				} else {
					str += arrChar[i];
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
			str = null;
		}
		return str;
	}

	/**
	 * Builds the keys, letters and map, then wires up the index, the overlay and the adapter.
	 * Because arrayList has exactly stringArr.length entries, toArray writes the keys into the
	 * same array and replaces the names. It appends to the lists without clearing them, so it
	 * expects one call per screen.
	 */
	public void initpingy() {
		Log.i("wowo","a"+stringArr.length);
		for (int i = 0; i < stringArr.length; i++) {
						//将中文转化为拼音
			String py = converterToPinYin(stringArr[i]);
						//如果转化后的拼音与list中的拼音相同就在后面加上i，否则直接加入list中
			if (arrayList.contains(py)) {
				// For example, if "bj" is already present and i is 5, this city's key becomes
				// "bj5", so the map keeps both names.
				py = py + i;
				arrayList.add(py);
			} else {
				arrayList.add(py);
			}
						//把所有拼音的不重复的首字母收集到arrayList2中
			if (!arrayList2.contains(py.substring(0, 1))) {
				arrayList2.add(py.substring(0, 1));
			}
						//将拼音与对应的中文放入map中
			map.put(py, stringArr[i].toString());
		}
		//将arrayList中所有的拼音放入stringArr字符数组中
		stringArr = (String[]) arrayList.toArray(stringArr);
		//将arrayList2中的字符小写转化为大写
		for (int i = 0; i < arrayList2.size(); i++) {
			String letter = (String) arrayList2.get(i);
			arrayList3.add(letter.toUpperCase());
		}
		//将arrayList3中的字母放入stringArr3字符数据中
		stringArr3 = (String[]) arrayList3.toArray(stringArr3);
		//排序
		Arrays.sort(stringArr3, String.CASE_INSENSITIVE_ORDER);
		// Logs the array reference, not its letters.
		Log.i("wowo","a"+stringArr3);
		//右侧A~Z的定位集合
		letterListView = (RightCharacterListView) findViewById(R.id.rightCharacterListView);
				//将首字母数组设置给右侧索引
		letterListView.setB(stringArr3);
		letterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
		// 初始化overlay
		LayoutInflater inflater = LayoutInflater.from(CityActivity.this);
		// Inflated without a parent because it is added straight to the window below.
		txtOverlay = (TextView) inflater.inflate(R.layout.popup_char, null);
		txtOverlay.setVisibility(View.VISIBLE);

		// The overlay window can neither be touched nor focused, so scroll and taps still reach
		// the list beneath it.
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(txtOverlay, layoutParams);
		//排序
		Arrays.sort(stringArr, String.CASE_INSENSITIVE_ORDER);
		//吧上面转化的拼音字母放入stringArr字符数组中放入listAdapter中
		listAdapter = new ListAdapter(CityActivity.this, stringArr, CityActivity.this,map);
		//设置条目点击监听
		listMain.setOnItemClickListener(this);
		// 设置滑动监听
		listMain.setOnScrollListener(this);//添加firstVisibleItem
		// The adapter gets the sorted keys, and row positions index into this same sorted
		// stringArr, which onScroll and onItemClick also read.
		listMain.setAdapter(listAdapter);//这里用上转化后的数组和map数据
		disapearThread = new DisapearThread();
	}



	/**
	 * 滑动时在浮层中显示第一个可见条目的首字母
	 * */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		//屏幕滑动
		txtOverlay.setText(String.valueOf(stringArr[firstVisibleItem].charAt(0)));
	}
	/**
	 * 停止滑动一秒后隐藏浮层，滑动时显示浮层
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// Each stop cancels any pending hide and starts a fresh one-second timer, so only the
			// last stop counts.
			mhandler.removeCallbacks(disapearThread);
			mhandler.postDelayed(disapearThread, 1000);
		} else {
			txtOverlay.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 对ListVIew中条目点击时触发此方法点击字符对应的位置信息
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		//获取条目的内容
		String cityName = map.get(stringArr[position]);
		// Position indexes the sorted key array, and map turns the key back into the Chinese name
		// that is saved and returned.
		Intent intent = new Intent();
		intent.putExtra(getString(R.string.city_name), cityName);
		SharePerfenceUtil.setChooseTargetCity(getApplicationContext(), cityName);
		intent.setClass(CityActivity.this, HomeActivity.class);
		//返回结果,应用于startActivityForResult(Intent intent, int requestCode)
		setResult(1, intent);
		finish();
	}

	@Override
	public void onClick(View v) {

	}

	 /**
	  * 根据右侧索引触摸的字母定位列表
	  */
	public class LetterListViewListener implements
			OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(final String s) {
			// Counts keys whose first character code is below the touched letter's lowercase code,
			// found by adding 32. Because the keys are sorted, that count is the first row for the
			// letter; for example, "C" gives 67+32=99, so all keys starting with "a" or "b" are
			// counted. When s is "a", num is left at 0.
			int num=0;
			for (int i = 0; i < stringArr.length; i++) {
					if("a".equals(s)){
						num=0;
					}
					else if (character2ASCII(stringArr[i].substring(0, 1)) < character2ASCII(s)+32) {
						num++;
					}
				}
			// Puts row num at the top edge of the list.
			listMain.setSelectionFromTop(num, 0);
			}
			}


	// 返回界面的清理
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// If initpingy never ran, txtOverlay and windowManager are still null, and the
			// exception from removeView is caught here.
			if (txtOverlay != null) {
				txtOverlay.setVisibility(View.INVISIBLE);
			}
			windowManager.removeView(txtOverlay);
			manager = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * String转换
	 * */
	public static int character2ASCII(String chars) {
		// Joins the decimal codes of the characters as text and parses the result; one letter "b"
		// gives 98, while "ab" gives 9798.
		char[] tempchar = chars.toCharArray();
		StringBuilder tempstr = new StringBuilder();//一个可变长的字符串
		for (char s : tempchar) {
			tempstr.append((int) s);//char强制转化为int(字符编码)
		}
		String ss = tempstr.toString();
		int value = Integer.parseInt(ss);
		//将ss转换为int类型的值返回
		return value;
	}

	// 滑动线程
	private class DisapearThread implements Runnable {
		public void run() {
			// Checks the state at run time, so the overlay stays visible if scrolling restarted
			// within the delay.
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				txtOverlay.setVisibility(View.INVISIBLE);
			}
		}
	}
}
