/*
 * Shows a two-image swipeable splash pager with a row of indicator dots, and opens MainActivity
 * when the jump image is tapped or when the user flings left on the last page. initviewpage builds
 * the pages and a page listener that recolours the dots and sets isLast. setPoint fills the dot
 * array that this listener reads. The pager's touch listener passes events to the gesture detector
 * only while isLast is true, so onFling can only act on the last page.
 */
package com.renrorio.tkw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.renrorio.tkw.R;
import com.renrorio.tkw.adapter.MypageAdapter;

import java.util.ArrayList;

/**
 * @describe 广告闪页activity
 *
 */
public class AdActivity extends StsActivity implements OnGestureListener {

	//显示广告的viewpager
	ViewPager ad_viewpager_id;
	//广告页面的集合
	ArrayList<View> viewlist;
	//存放白点的容器
	ViewGroup group;
	//判断是否是最后一页的字段
	boolean isLast;
	/**
	 * Tapping this image opens MainActivity directly, on any page.
	 */
	ImageView jump;
	ImageView imageView;
	/**
	 * Indicator dots whose index matches the pager position; filled by setPoint and recoloured in
	 * onPageSelected.
	 */
	ImageView[] imageViews;
	int total;
	
	/**
	 * The detector reports gestures back to this activity's OnGestureListener methods below.
	 */
	private GestureDetector gestureDetector = new GestureDetector(AdActivity.this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad);
		
		group = (ViewGroup) findViewById(R.id.viewGroup);
		jump = (ImageView) findViewById(R.id.imageView_jump);
		ad_viewpager_id = (ViewPager) findViewById(R.id.ad_viewpager_id);
		initviewpage();
		setPoint();
		
		// Returning false lets the ViewPager handle the touch itself; on the last page the
		// detector's result is returned, and a true result consumes the event.
		ad_viewpager_id.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(isLast){
					return gestureDetector.onTouchEvent(event);
				}
				return false;
			}
		});
		
		jump.setOnClickListener(new OnClickListener() {//跳转主页
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AdActivity.this, MainActivity.class));
			}
		});
		
	}
	
	private void setPoint() {
		// Always three dots; the first starts as the selected one (point3_img) and the rest as
		// unselected (point2_icon).
		imageViews = new ImageView[3] ;
		for(int i=0;i<3;i++){
			imageView = new ImageView(this);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			imageView.setLayoutParams(lp);
			// The 8 pixel right padding separates neighbouring dots in the group.
			imageView.setPadding(0, 0, 8, 0);
			imageViews[i] = imageView;
			
			/*
			 * 默认i=0,所以第一张图片的白点默认显示绿色，
			 * 其他的图片的白点默认为白色
			 */
			if(i==0){
				imageViews[i].setImageResource(R.drawable.point3_img);
			}else{
				imageViews[i].setImageResource(R.drawable.point2_icon);
			}
			group.addView(imageViews[i]);
		}
	}

	
	/**
	 * 初始化viewpage
	 */
	@SuppressWarnings("deprecation")
	private void initviewpage() {
		viewlist = new ArrayList<View>();
		ImageView image = null;
		// Exactly two pages are built: ad_1 at position 0 and ad_2 at position 1.
		for(int i=0;i<2;i++){
			image = new ImageView(getApplicationContext());
			LayoutParams layout = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			image.setScaleType(ScaleType.FIT_XY);//设置图片填充父控件
			image.setLayoutParams(layout);//设置image的layoutparams
			if(i==0){
				image.setImageResource(R.drawable.ad_1);//放入资源文件中的图片
			}else if(i==1){
				image.setImageResource(R.drawable.ad_2);
			}
			viewlist.add(image);
		}
		MypageAdapter adapter = new MypageAdapter(viewlist);
		ad_viewpager_id.setAdapter(adapter);
		ad_viewpager_id.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				/**
				 * 页面被选中之后其他所有图片的小白点变成白色
				 * 选中的页面的小白点变成绿色
				 */
				for(int i=0;i<imageViews.length;i++){
					// The selected dot gets point3_img and every other dot gets point2_icon; for
					// example arg0 = 1 leaves dot 1 selected and dots 0 and 2 unselected.
					imageViews[arg0].setImageResource(R.drawable.point3_img);
					if (arg0 != i) {  
			               imageViews[i].setImageResource(R.drawable.point2_icon);  
			            } 
				}
				// Position 1 is the last of the two pages, so only there are touches passed to the
				// gesture detector.
				if(arg0 == 1){
					isLast = true;
					total = arg0;
					Log.i("wowo", 1+""+isLast);
				}else {
					isLast = false;
					Log.i("wowo", 2+""+isLast);
				}
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	@Override
	public boolean onDown(MotionEvent arg0) {
		// Returning true on the down event lets the detector keep tracking the gesture so that it
		// can report a fling.
		return true;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// e1 is the down event and e2 the up event; a start X of 300 and an end X of 200 gives 100
		// > 40, a leftward fling, which opens MainActivity only when isLast is true.
		if (e1.getX() - e2.getX() > 40&&isLast) {
			/*如果向左边滑 && 只有是最后一页才进入主页
			 * 否则手势不生效
			 */
            startActivity(new Intent(AdActivity.this, MainActivity.class));
        }else if (e2.getX() - e1.getX() > 40) {
        	// A rightward fling of more than 40 pixels returns false; every other fling returns
        	// true.
        	return false;
        }
		return true;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
