/*
 * Lists film search results in a dropdown no taller than half the screen. The popup is shrunk to
 * the summed row heights when those fit. Construction order matters: initPopup creates the list
 * view and cap, sizeToContent fills and measures it, and initClickListener wires taps. A tap
 * closes the popup, hides the keyboard and opens the film detail screen, unless the film has no
 * link.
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
import com.lanririo.dangtv.adapter.FilmAdapter;
import com.lanririo.dangtv.activity.BaseActivity;
import com.lanririo.dangtv.activity.entertainment.FilmDetailActivity;
import com.lanririo.dangtv.application.AppController;
import com.lanririo.dangtv.model.Film;

import java.util.ArrayList;

public class FilmSearchPopup {
	private PopupWindow popupWindow = null;
	private Activity activity = null;
	private ArrayList<Film> films = null;
	private ListView listView = null;
	private FilmAdapter adapter = null;
	/**
	 * Height cap in pixels, half the screen height, filled in by initPopup.
	 */
	private int maxHeight = 0;
	
	public FilmSearchPopup(Activity activity, ArrayList<Film> films){
		this.activity = activity;
		this.films = films;
		initPopup();
		sizeToContent();
		initClickListener();
	}
	
	private void initPopup(){
		
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup root = (ViewGroup)activity.findViewById(R.id.layout_root);
		RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.popup_search, root, false);
		maxHeight = new ScreenSize(activity).getHeight() / 2;
		popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, maxHeight, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setContentView(layout);
		
		listView = (ListView)layout.findViewById(R.id.listview_menu);
		
		int sdkVersion = AppController.getInstance().getSdkVersion();
		// Only Honeycomb-era SDK levels get fast scroll disabled.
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
		adapter = new FilmAdapter(activity, films);
		listView.setAdapter(adapter);
		
		// Row heights are summed from unconstrained measurement, plus 10 px. For example, two 120
		// px rows give 250, used as is unless it reaches the cap.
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
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				popupWindow.dismiss();
				
				((BaseActivity)activity).hideKeyboard(activity);
				
				if (films != null) {
					// A tap on a position beyond the film list does nothing more.
					if (films.size() <= position) {
						return;
					}
					
					Film film = films.get(position);
					// A film whose link is null or blank shows the updating-data toast instead of
					// opening.
					if (film.getLink() == null || film.getLink().trim().equalsIgnoreCase("")) {
						Toast.makeText(activity, activity.getResources().getString(R.string.txt_updating_data), Toast.LENGTH_SHORT).show();
						return;
					}
					
					// The detail screen reads the film from the "film" key.
					Bundle bundle = new Bundle();
					bundle.putParcelable("film", film);
					
					((BaseActivity)activity).openActivity(activity, FilmDetailActivity.class, bundle);
				}
			}
		});
	}
	
	public void showAt(View anchor){
		popupWindow.showAsDropDown(anchor);
	}
}
