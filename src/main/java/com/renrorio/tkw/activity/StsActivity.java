/*
 * Common screen behaviour: each instance registers with the application object in onCreate and
 * unregisters in onDestroy, and the class offers helpers for network checks, rounding, toasts, a
 * progress dialog, exit and login prompts, dropdown popups and a background request that removes a
 * saved item. onCreate sets app and manager, so it must run before the exit, popup-dismiss and
 * removal helpers are used. Each popup helper sends the same broadcast action, carrying its type,
 * when its window closes, so listeners elsewhere can react. The removal request runs on the shared
 * thread pool and returns its outcome to the caller through a Handler message.
 */
package com.renrorio.tkw.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.renrorio.tkw.R;
import com.renrorio.tkw.application.StsApplication;
import com.renrorio.tkw.beans.ClassBeans;
import com.renrorio.tkw.utils.HttpUtil;
import com.renrorio.tkw.utils.SharePerfenceUtil;
import com.renrorio.tkw.utils.ThreadPoolManager;
import com.renrorio.tkw.utils.Utils;
import com.renrorio.tkw.view.ChoicePopWindow;
import com.renrorio.tkw.view.ClassPopWindow;
import com.renrorio.tkw.view.CustomProgressDialog;
import com.renrorio.tkw.view.SubClassPopWindow;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class StsActivity extends Activity {

	public StsApplication app;
	public CustomProgressDialog dialog;
	/**
	 * Time in milliseconds of the last press that showed the exit hint; zero means no press yet,
	 * so the first call always shows the hint.
	 */
	private long exitTime = 0;
	String callback;
	/**
	 * Shared pool from ThreadPoolManager.getInstance(); delcollect does nothing while this is
	 * null.
	 */
	ThreadPoolManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		app = (StsApplication) getApplication();
		app.register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.unregister(this);
	}

	/**
	 * 判断是否联网(mobile network & wifi)
	 * 
	 * @param context
	 * @return boolean
	 */
	public boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				// A network can be active but not available; only the availability flag decides
				// the result, and a null context or no active network gives false.
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// exit
		case KeyEvent.KEYCODE_HOME:
			// Starts the home screen, then shows the exit confirmation on this activity; the key
			// is still passed on to the superclass afterwards.
			backHome();
			BackAlertDialog();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void backHome() {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
	}

	/**
	 * double保留两位小数
	 * 
	 * @param num
	 *            num保留两位小数（四舍五入）
	 * @return
	 */
	public Double subTwoNum(Double num) {
		// Building from the decimal string avoids the binary expansion of the double: 2.345
		// becomes "2.345" and rounds half up to 2.35. A null num turns into "null", and the
		// BigDecimal constructor then throws NumberFormatException.
		BigDecimal b = new BigDecimal("" + num);
		return b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 弹出分类页面菜单
	 */
	public void showClassPop(View v, List<ClassBeans> list, final String type,
			int index) {

		ClassPopWindow morePopWindow = new ClassPopWindow(
				getApplicationContext(), list, type, index);
		morePopWindow.setOutsideTouchable(false);
		// 显示窗口，设置layout在PopupWindow中显示的位置
		morePopWindow.showAsDropDown(v, 0, 0);
		morePopWindow.setOutsideTouchable(false);
		morePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// On close, sends the broadcast with the popup's type so a receiver can refresh
				// its display.
				Intent it = new Intent();
				it.setAction("com.renrorio.tkw.merchant_show");
				it.putExtra("type", type);
				sendBroadcast(it);
			}
		});
		morePopWindow.update();
	}

	/**
	 * 弹出选择菜单
	 */
	public void showChoicePop(View v, List<ClassBeans> list, final String type,
			int index) {

		ChoicePopWindow choicePopWindow = new ChoicePopWindow(
				getApplicationContext(), list, type, index);
		choicePopWindow.setOutsideTouchable(false);
		// 显示窗口，设置layout在PopupWindow中显示的位置
		choicePopWindow.showAsDropDown(v, 0, 0);
		choicePopWindow.setOutsideTouchable(false);
		choicePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Intent it = new Intent();
				it.setAction("com.renrorio.tkw.merchant_show");
				it.putExtra("type", type);
				sendBroadcast(it);
			}
		});
		choicePopWindow.update();
	}

	/**
	 * 退出系统对话框
	 */
	public void BackAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认退出系统吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Hands this activity to the application's exit routine before finishing
						// it.
						app.exitSystem(StsActivity.this);
						finish();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 退出程序
	 */
	public void exitSystem() {
		// Two presses within 2000 ms exit. A press at 10000 ms stores exitTime and shows the hint,
		// and a press at 11500 ms gives 1500, so the app exits and the saved preferences are
		// cleared.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast toast = Toast.makeText(getApplicationContext(),
					getString(R.string.exit_back), Toast.LENGTH_SHORT);
			toast.show();
			exitTime = System.currentTimeMillis();
		} else {
			app.exitSystem(this);
			SharePerfenceUtil.clear(getApplicationContext());
			finish();
		}
	}

	/**
	 * 开始Dialog加载效果
	 */
	public void startProgressDialog() {
		// The dialog is created once and reused until stopProgressDialog clears it, so repeated
		// calls show the same instance.
		if (dialog == null) {
			dialog = CustomProgressDialog.createDialog(this);
			dialog.setMessage(getString(R.string.load_ing));
		}
		dialog.show();
	}

	/**
	 * 开始Dialog加载效果
	 */
	public void startProgressDialog(Context c) {
		if (dialog == null) {
			// The given context is used only when no dialog exists yet; otherwise the existing
			// dialog is shown.
			dialog = CustomProgressDialog.createDialog(c);
			dialog.setMessage(getString(R.string.load_ing));
		}
		dialog.show();
	}

	/**
	 * 结束Dialog加载
	 */
	public void stopProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			// Clearing the reference makes the next start call build a new dialog.
			dialog = null;
		}
	}

	/**
	 * toast提示
	 */
	public void showToast(String content) {
		Toast toast = Toast.makeText(StsActivity.this, content,
				Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * 取消收藏
	 * 
	 * @param type
	 * @param id
	 * @param handler
	 */
	public void delcollect(final String type, final String id,
			final Handler handler) {
		if (manager != null) {
			Runnable task = new Runnable() {
				@Override
				public void run() {
					// Stays null when the response is null or empty or cannot be parsed, so the
					// handler gets a null object in those cases.
					String result = null;	// 各次请求各自的结果
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					// Reads the stored user's id on the worker thread; the request is only sent
					// after all five parameters are set.
					pram.put("uid",
							SharePerfenceUtil.getUserInfo(
									getApplicationContext()).getId());
					pram.put("id", id);
					pram.put("type", type);
					String res = httpUtil.doPost(getString(R.string.ip)
							.concat(getString(R.string.delete_collect_url)),
							pram);
					if (res != null) {
						try {
							if (!"".equals(res)) {
								result = Utils.analyCheck(res);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Always posts message code 600 to the handler, whether or not the request
					// succeeded, so the handler's thread receives the outcome.
					Message.obtain(handler, 600, result).sendToTarget();
				}
			};
			manager.addTask(task);
		}
	}

	/**
	 * 登录提示框
	 */
	public void loginAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您还未登录，现在去登录吗？");
		builder.setPositiveButton("现在就去",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent it = new Intent(getApplicationContext(),
								LoginActivity.class);
						// The "1" extra is passed to the login screen as its type.
						it.putExtra("type", "1");
						startActivity(it);
					}
				});
		builder.setNegativeButton("稍后再说",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 大选项选中并展示SubClassPopWindow
	 * 
	 * @param v
	 * @param chooseindex
	 *            选中的大选项列表位置
	 */
	public void SubClassPop(View v, List<ClassBeans> list, final String type,
			int chooseindex) {
		// Unlike the other popup helpers, update runs before the dismiss listener is attached and
		// outside touch is set only once.
		SubClassPopWindow morePopWindow = new SubClassPopWindow(
				getApplicationContext(), list, type, chooseindex);
		morePopWindow.setOutsideTouchable(false);
		// 显示窗口，设置layout在PopupWindow中显示的位置
		morePopWindow.showAsDropDown(v, 0, 0);
		// 如果窗口存在刷新ppwindow状态
		morePopWindow.update();
		morePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Intent it = new Intent();
				it.setAction("com.renrorio.tkw.merchant_show");
				it.putExtra("type", type);
				sendBroadcast(it);
			}
		});

	}
}
