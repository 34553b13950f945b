/*
 * Builds a dropdown of server menu items whose width depends on the SDK level. Clicks are left to
 * callers. Construction inflates the layout before attaching the adapter, so the list view exists
 * when the adapter is set. setSelectedPosition only changes which row is highlighted, then
 * redraws.
 */
package com.lanririo.dangtv.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanririo.dangtv.R;
import com.lanririo.dangtv.adapter.MenuItemAdapter;
import com.lanririo.dangtv.application.AppController;
import com.lanririo.dangtv.model.ServerMenuItem;

import java.util.List;

/**
 * Dropdown of ServerMenuItem entries. It exposes the list view and the popup window so callers can
 * attach listeners.
 */
public class ItemPopupMenu {
	private PopupWindow popupWindow = null;
	private Activity activity = null;
	private List<ServerMenuItem> items = null;
	private ListView listView = null;
	private MenuItemAdapter adapter = null;
	
	public ItemPopupMenu(Activity activity, List<ServerMenuItem> items){
		this.activity = activity;
		this.items = items;
		initPopup();
		initAdapter();
	}

	public ListView getListView(){return listView;}
	public PopupWindow getPopupWindow(){return popupWindow;}
	
	private void initPopup(){
		
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup root = (ViewGroup)activity.findViewById(R.id.layout_root);
		LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.popup_menu, root, false);
		
		// Below Ice Cream Sandwich the width is a fixed 200 px. Otherwise it is half the screen
		// width plus 10, so a 1080 px wide screen gives 550.
		if (AppController.getInstance().getSdkVersion() < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			popupWindow = new PopupWindow(layout, 200, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}
		else {
			ScreenSize screenSize = new ScreenSize(activity);
			popupWindow = new PopupWindow(layout, screenSize.getWidth() / 2 + 10, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}
		
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setTouchable(true);
		// With a background set, touching outside this popup dismisses it, unlike the search
		// popups.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(layout);
		
		listView = (ListView)layout.findViewById(R.id.listview_menu);
	}
	
	private void initAdapter(){
		adapter = new MenuItemAdapter(activity, items);
		listView.setAdapter(adapter);
	}
	
	public void showAt(View anchor){
		popupWindow.showAsDropDown(anchor);
	}
	
	public void dismiss(){
		// Does nothing when the popup was never created.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}
	
	/**
	 * Marks item index as the current one (shown selected); the list is not shifted, so positions
	 * keep matching the server list.
	 */
	public void setSelectedPosition(int index){
		adapter.setSelectedPosition(index);
		// Without this notify the list would keep showing the old highlight until its next redraw.
		adapter.notifyDataSetChanged();
	}
}
