/*
 * Shows a plain list of strings in a fixed-width dropdown. It handles no clicks itself: owners
 * such as ChannelMenu attach a listener through getListView and close it with dismiss.
 */
package com.lanririo.dangtv.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanririo.dangtv.R;
import com.lanririo.dangtv.adapter.StringListAdapter;

import java.util.List;

public class SimplePopupMenu {
	private PopupWindow popupWindow = null;
	private Activity activity = null;
	private List<String> items = null;
	private ListView listView = null;
	private StringListAdapter adapter = null;
	
	public SimplePopupMenu(Activity activity, List<String> items){
		this.activity = activity;
		this.items = items;
		initPopup();
		initAdapter();
	}

	public ListView getListView(){return listView;}
	
	private void initPopup(){
		
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup root = (ViewGroup)activity.findViewById(R.id.layout_root);
		LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.popup_channel_menu, root, false);
		// Width is a fixed 470 px whatever the screen size; height wraps the rows.
		popupWindow = new PopupWindow(layout, 470, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// Focus together with the background lets the back key and outside touches close the
		// popup.
		popupWindow.setFocusable(true);
		popupWindow.setContentView(layout);
		
		listView = (ListView)layout.findViewById(R.id.listview_menu);
	}
	
	private void initAdapter(){
		// The adapter renders the list given to the constructor.
		adapter = new StringListAdapter(activity, items);
		listView.setAdapter(adapter);
	}
	
	public void showAt(View anchor){
		popupWindow.showAsDropDown(anchor);
	}
	
	public void dismiss(){
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}
}
