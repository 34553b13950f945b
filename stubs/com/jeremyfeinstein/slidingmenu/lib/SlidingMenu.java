/*
 * A small working replacement for the SlidingMenu library, not the real library.
 * attachToActivity moves the activity's content views into this layout and puts it in their
 * place; the menu (setMenu) lies over the content's side (LEFT or RIGHT, setBehindWidth wide),
 * hidden until toggle() shows it. toggle() shows or hides it and calls the opened/closed
 * listener. There is no sliding by touch, no shadow and no fade.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_WINDOW = 0;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private FrameLayout contentFrame;
	private FrameLayout menuFrame;
	private int mode = LEFT;
	private OnOpenedListener openedListener;
	private OnClosedListener closedListener;

	public SlidingMenu(Context context) {
		super(context);
		contentFrame = new FrameLayout(context);
		addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		menuFrame = new FrameLayout(context);
		menuFrame.setBackgroundColor(Color.BLACK);
		menuFrame.setClickable(true);
		menuFrame.setVisibility(View.GONE);
		addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
	}

	public void setMode(int mode) {
		this.mode = mode;
		LayoutParams lp = (LayoutParams) menuFrame.getLayoutParams();
		lp.gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
		menuFrame.setLayoutParams(lp);
	}

	/* no touch sliding: the menu opens and closes through toggle() */
	public void setTouchModeAbove(int touchMode) {
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setFadeDegree(float degree) {
	}

	/* the menu leaves this much of the content uncovered */
	public void setBehindOffsetRes(int resId) {
		int offset = getResources().getDimensionPixelSize(resId);
		LayoutParams lp = (LayoutParams) menuFrame.getLayoutParams();
		lp.width = LayoutParams.MATCH_PARENT;
		lp.leftMargin = mode == RIGHT ? offset : 0;
		lp.rightMargin = mode == RIGHT ? 0 : offset;
		menuFrame.setLayoutParams(lp);
	}

	public void setBehindWidth(int width) {
		LayoutParams lp = (LayoutParams) menuFrame.getLayoutParams();
		lp.width = width;
		lp.leftMargin = 0;
		lp.rightMargin = 0;
		menuFrame.setLayoutParams(lp);
	}

	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			contentFrame.addView(child, child.getLayoutParams());
		}
		content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutId) {
		menuFrame.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutId, menuFrame, true);
	}

	public boolean isMenuShowing() {
		return menuFrame.getVisibility() == View.VISIBLE;
	}

	public void toggle() {
		if (isMenuShowing()) {
			menuFrame.setVisibility(View.GONE);
			if (closedListener != null)
				closedListener.onClosed();
		} else {
			menuFrame.setVisibility(View.VISIBLE);
			if (openedListener != null)
				openedListener.onOpened();
		}
	}

	public void setOnOpenedListener(OnOpenedListener l) {
		openedListener = l;
	}

	public void setOnClosedListener(OnClosedListener l) {
		closedListener = l;
	}
}
