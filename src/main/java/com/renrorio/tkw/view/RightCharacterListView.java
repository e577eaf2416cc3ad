/*
 * Vertical letter index drawn as equal-height cells, one per entry of b. Touch events map the
 * finger's y position to a cell, highlight it in red, and report the letter to the listener
 * whenever the cell changes. Releasing or cancelling clears the highlight. The view consumes every
 * touch event it receives.
 */
package com.renrorio.tkw.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 城市列表右侧的字母索引
 */
public class RightCharacterListView extends View {

	/** 要显示的字母 */
	private String[] b = new String[0];
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/** 当前触摸的字母位置 */
	private int choose = -1;
	private Paint paint = new Paint();

	public RightCharacterListView(Context context) {
		super(context);
	}

	public RightCharacterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置索引字母
	 */
	public void setB(String[] b) {
		this.b = b;
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (b.length == 0) {
			return;
		}
		int height = getHeight();
		int width = getWidth();
		// Integer division, so leftover pixels stay unused at the bottom.
		int singleHeight = height / b.length;
		for (int i = 0; i < b.length; i++) {
			paint.reset();
			paint.setAntiAlias(true);
			paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
			if (i == choose) {
				paint.setColor(Color.RED);
			} else {
				paint.setColor(Color.GRAY);
			}
			// 每个字母居中画在自己的格子里
			float xPos = width / 2 - paint.measureText(b[i]) / 2;
			// The baseline sits at the cell's bottom edge: with 20 px cells, the letter at index 2
			// is drawn at y 60.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(b[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Example: 26 letters in a 260 px view with a touch at y 55 gives 55 / 260 * 26 = 5.5,
		// truncated to cell 5.
		int c = (int) (event.getY() / getHeight() * b.length);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// The range check drops touches above or below the view, and the listener fires only
			// when the cell changes.
			if (c != choose && c >= 0 && c < b.length) {
				choose = c;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(b[c]);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			invalidate();
			break;
		}
		return true;
	}

	/**
	 * 触摸字母变化的监听
	 */
	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
