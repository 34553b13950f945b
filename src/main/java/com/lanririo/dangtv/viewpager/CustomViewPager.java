package com.lanririo.dangtv.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swipe paging can be turned off with setSwipeEnable(false); pages then change
 * only through setCurrentItem.
 */
public class CustomViewPager extends ViewPager {
	private boolean swipeEnable = true;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipeEnable(boolean swipeEnable){
		this.swipeEnable = swipeEnable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return swipeEnable && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return swipeEnable && super.onTouchEvent(event);
	}
}
