/*
 * Shows a per-channel popup and carries out the chosen action. The popup holds an add or remove
 * favourite entry, depending on menu type, plus a schedule entry. Clicks are mapped back to
 * actions by comparing the clicked label with the string resources, so those labels must stay
 * distinct. Adding runs as a task that checks the favourites store, inserts and caches a new
 * favourite, then updates MainActivity. Removing updates MainActivity and deletes the matching
 * favourite from both the database and the cache.
 */
package com.lanririo.dangtv.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lanririo.dangtv.R;
import com.lanririo.dangtv.activity.MainActivity;
import com.lanririo.dangtv.application.AppController;
import com.lanririo.dangtv.database.FavouriteChannel;
import com.lanririo.dangtv.http.ForegroundAsyncTask;
import com.lanririo.dangtv.model.Channel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Popup menu for a channel row. One instance is reused, and show swaps in the target channel each
 * time.
 */
public class ChannelMenu {
	private Activity activity;
	/**
	 * Starts as an empty Channel so the listener never reads null before the first show.
	 */
	private Channel channel = new Channel();
	private SimplePopupMenu menu;
	private int menuType;
	
	/**
	 * menuType 1 adds the add-favourite entry and 2 the remove entry; any other value leaves only
	 * the schedule entry. The popup is built once, here.
	 */
	public ChannelMenu(Activity activity, int menuType) {
		this.activity = activity;
		this.menuType = menuType;
		buildMenu();
	}

	/**
	 * The field is set before showing because the click listener reads it only when an item is
	 * tapped.
	 */
	public void show(Channel channel, View view){
		this.channel = channel;
		menu.showAt(view);
	}
	
	private void buildMenu(){
		final ArrayList<String> items = new ArrayList<String>();
		// 1: channel list menu, 2: favourite list menu
		if (menuType == 1) {
			items.add(activity.getString(R.string.txt_add_favourite));
		}
		
		if (menuType == 2) {
			items.add(activity.getString(R.string.txt_remove_favourite));
		}
		
		items.add(activity.getString(R.string.txt_view_tv_schedule));
		
		menu = new SimplePopupMenu(activity, items);
		menu.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				menu.dismiss();
				
				// Position indexes the label list directly, since the same list was handed to the
				// popup's adapter.
				String item = items.get(position);
				if (item.equalsIgnoreCase(activity.getString(R.string.txt_add_favourite))) {
					addToFavourite();
				}
				else if (item.equalsIgnoreCase(activity.getString(R.string.txt_view_tv_schedule))) {
					AppUtils.showChannelSchedule(activity, channel);
				}
				else if (item.equalsIgnoreCase(activity.getString(R.string.txt_remove_favourite))) {
					((MainActivity)activity).removeChannel(channel);
					// The database is opened before the favourites scan and closed only inside the
					// non-null branch below.
					AppController.getInstance().getDatabase().openDatabase();
					ArrayList<FavouriteChannel> list = ((MainActivity)activity).getFavourites();
					if (list != null) {
						for (int i = 0; i < list.size(); i++) {
							FavouriteChannel favourite = list.get(i);
							// Only the first favourite for this channel is deleted from the
							// database and the cache; the loop stops there.
							if (favourite.getChannelId() == channel.getId()) {
								AppController.getInstance().getDatabase().removeFavourite(favourite);
								AppController.getInstance().getDatabase().removeFromCache(favourite);
								break;
							}
						}
						
						AppController.getInstance().getDatabase().closeDatabase();
					}
				}
			}
		});
	}
	
	private void addToFavourite(){
		// The task keeps the channel it was started for, though show may swap the field meanwhile.
		final Channel channel = this.channel;
		ForegroundAsyncTask<Void, Boolean> task = new ForegroundAsyncTask<Void, Boolean>(false, activity) {

			@Override
			protected Boolean runInBackground(Void... params) throws Exception {
				AppController.getInstance().getDatabase().openDatabase();
				// An existing favourite for the channel makes the task return false, so no
				// duplicate row is inserted.
				if (AppController.getInstance().getDatabase().findByChannelId(channel.getId()) != null) {
					AppController.getInstance().getDatabase().closeDatabase();
					return false;
				}
				
				AppController.getInstance().getDatabase().openDatabase();
				FavouriteChannel favouriteChannel = new FavouriteChannel(channel.getId(), 1);
				long favouriteId = AppController.getInstance().getDatabase().insertFavourite(favouriteChannel);
				// The insert returns the new row id, which is copied onto the object before it is
				// cached and handed to MainActivity.
				favouriteChannel.setId(favouriteId);
				AppController.getInstance().getDatabase().addToCache(favouriteChannel);
				((MainActivity)activity).addFavourite(favouriteChannel);
				AppController.getInstance().getDatabase().closeDatabase();
				return true;
			}

			@Override
			protected void onResult(Boolean result) {
				// False means the channel was already a favourite; true means it was just stored.
				if (!result) {
					Toast.makeText(activity, activity.getString(R.string.txt_exist_favourite_channel), Toast.LENGTH_SHORT).show();
				}
				else {
					// Locale.ENGLISH makes the formatting of the message independent of the device
					// locale.
					String text = String.format(Locale.ENGLISH, activity.getString(R.string.txt_add_favourite_channel_successful), channel.getName());
					Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
					((MainActivity)activity).addChannel(channel);
				}
			}
		};
		
		// Adds run one at a time, so a second tap for the same channel finds the favourite the
		// first one stored.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		}
		else {
			task.execute();
		}
	}
}
