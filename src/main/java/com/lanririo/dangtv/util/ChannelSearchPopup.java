/*
 * Lists channel search results in a dropdown at most half the screen tall, shrinking to fit when
 * there are fewer rows. The constructor must call initPopup before sizeToContent, because sizing
 * uses the list view and maxHeight that initPopup sets. initClickListener then attaches to that
 * same list view. Tapping a result closes the popup, hides the keyboard and opens the player, or
 * shows an updating-data toast when the channel has no link.
 */
package com.lanririo.dangtv.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanririo.dangtv.R;
import com.lanririo.dangtv.adapter.ChannelListAdapter;
import com.lanririo.dangtv.activity.BaseActivity;
import com.lanririo.dangtv.activity.PlayerActivity;
import com.lanririo.dangtv.application.AppController;
import com.lanririo.dangtv.model.Channel;

import java.util.ArrayList;

public class ChannelSearchPopup {
	private PopupWindow popupWindow = null;
	private Activity activity = null;
	private ArrayList<Channel> channels = null;
	private ListView listView = null;
	private ChannelListAdapter adapter = null;
	/**
	 * Cap on the popup height, set to half the screen height in initPopup.
	 */
	private int maxHeight = 0;
	
	public ChannelSearchPopup(Activity activity, ArrayList<Channel> channels){
		this.activity = activity;
		this.channels = channels;
		initPopup();
		sizeToContent();
		initClickListener();
	}
	
	public PopupWindow getPopupWindow(){return popupWindow;}
	
	private void initPopup(){
		
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup root = (ViewGroup)activity.findViewById(R.id.layout_root);
		RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.popup_search, root, false);
		maxHeight = new ScreenSize(activity).getHeight() / 2;
		// The popup starts at the cap height; sizeToContent then shrinks it if the rows need less.
		popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, maxHeight, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setContentView(layout);
		
		listView = (ListView)layout.findViewById(R.id.listview_menu);
		int sdkVersion = AppController.getInstance().getSdkVersion();
		// Fast scroll is off only on the three Honeycomb releases and on for every other SDK
		// level.
		if (sdkVersion == Build.VERSION_CODES.HONEYCOMB
				|| sdkVersion == Build.VERSION_CODES.HONEYCOMB_MR1
				|| sdkVersion == Build.VERSION_CODES.HONEYCOMB_MR2) {
			listView.setFastScrollEnabled(false);
		}
		else {
			listView.setFastScrollEnabled(true);
		}
	}
	
	private void sizeToContent(){
		adapter = new ChannelListAdapter(activity, channels);
		listView.setAdapter(adapter);
		
		// Every row is measured with unspecified constraints to get its natural height. For
		// example, three rows of 60 px plus the 10 px margin give 190; with a 400 px cap the popup
		// is 190 tall, while eight such rows (490) clamp to 400.
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, listView);
			v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += v.getMeasuredHeight();
		}
		
		height += 10;
		
		if (height >= maxHeight) {
			popupWindow.setHeight(maxHeight);
		}
		else {
			popupWindow.setHeight(height);
		}
	}
	
	private void initClickListener(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				popupWindow.dismiss();
				
				((BaseActivity)activity).hideKeyboard(activity);
				
				if (channels != null) {
					// A position past the end of the channel list is ignored after the popup has
					// closed.
					if (position >= channels.size()) {
						return;
					}
					
					Channel channel = channels.get(position);
					// A null channel, or one whose link is null, empty or only spaces, is not
					// opened.
					if (channel == null || channel.getLink() == null || channel.getLink().trim().length() == 0) {
						Toast.makeText(activity, activity.getResources().getString(R.string.txt_updating_data), Toast.LENGTH_SHORT).show();
						return;
					}
					
					// The player gets the channel under "channel" with is_event set to false.
					Bundle bundle = new Bundle();
					bundle.putParcelable("channel", channel);
					bundle.putBoolean("is_event", false);
					
					((BaseActivity)activity).openActivity(activity, PlayerActivity.class, bundle);
				}
			}
		});
	}
	
	public void showAt(View anchor){
		popupWindow.showAsDropDown(anchor);
	}
}
