/*
 * Shows replay dates in a dropdown three quarters of the screen wide, its height wrapping the
 * rows. Callers handle item taps through getListView and close it with dismiss.
 */
package com.lanririo.dangtv.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.lanririo.dangtv.R;
import com.lanririo.dangtv.adapter.ReplayDateAdapter;
import com.lanririo.dangtv.model.ReplayDate;

import java.util.List;

/**
 * Show replay dates
 *
 */
public class ReplayDatePopup {
	private PopupWindow popupWindow = null;
	private Activity activity = null;
	private List<ReplayDate> dates = null;
	private ListView listView = null;
	private ReplayDateAdapter adapter = null;
	
	public ReplayDatePopup(Activity activity, List<ReplayDate> dates){
		this.activity = activity;
		this.dates = dates;
		initPopup();
		initAdapter();
	}

	public ListView getListView(){return listView;}
	
	private void initPopup(){
		
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup root = (ViewGroup)activity.findViewById(R.id.layout_root);
		RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.popup_select_type, root, false);
		ScreenSize screenSize = new ScreenSize(activity);
		// Integer math sets the width. A 720 px screen gives 720 * 3 / 4 = 540, plus 20, so 560.
		popupWindow = new PopupWindow(layout, (screenSize.getWidth() * 3 / 4) + 20, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setTouchable(true);
		// Touches outside the popup close it, since a background drawable is set.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(layout);
		
		listView = (ListView)layout.findViewById(R.id.listview_menu);
		// Rows use this drawable as their pressed and selected highlight.
		listView.setSelector(R.drawable.bg_default_listview);
	}
	
	private void initAdapter(){
		adapter = new ReplayDateAdapter(activity, dates);
		listView.setAdapter(adapter);
	}
	
	public void showAt(View anchor){
		popupWindow.showAsDropDown(anchor);
	}
	
	public void dismiss(){
		// Does nothing when the popup was never built.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}
}
