/*
 * Keeps an in-memory list of favourite channels next to the SQLite table. openDatabase builds the
 * open helper, DAO master, session and DAO in that order, and the DAO field stays null until it
 * runs. loadFavourites opens the database, reads every row ordered by display order, then closes
 * it and clears the session. getFavourites and findByChannelId read the cached list and reload
 * only when it is null or empty; addToCache and removeFromCache change the list without touching
 * the database.
 */
package com.lanririo.dangtv.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lanririo.dangtv.application.AppController;

import java.util.ArrayList;

/**
 * Handle database for favourite channel
 * 
 */

public class FavouriteChannelManager {

	/**
	 * Null or empty means getFavourites will read the table again.
	 */
	private ArrayList<FavouriteChannel> favourites = null;

	private Context context = null;

	private SQLiteDatabase database = null;
	private FavouriteDaoMaster daoMaster = null;
	private FavouriteDaoSession daoSession = null;
	private FavouriteChannelDao favouriteChannelDao = null;

	public FavouriteChannelManager() {
		context = AppController.getAppContext();
	}

	/**
	 * Load favourite list channel
	 * @return favourite
	 */
	public ArrayList<FavouriteChannel> loadFavourites() {
		openDatabase();
		
		favourites = new ArrayList<FavouriteChannel>();
		// Ordered ascending by ORDER_DISPLAY, so the list shows display order; this result
		// replaces the list allocated just above.
		favourites = (ArrayList<FavouriteChannel>) favouriteChannelDao.queryBuilder()
				.orderAsc(FavouriteChannelDao.Properties.ORDER_DISPLAY).list();

		// Closing also clears the session's identity scope, so a later load builds new entity
		// objects instead of returning ones cached by key.
		closeDatabase();
		
		// Callers never get null back from this method.
		if (favourites == null) {
			favourites = new ArrayList<FavouriteChannel>();
		}

		return favourites;
	}

	/**
	 * Insert Favourite channel
	 * 
	 * @param channel
	 * @return row id
	 */
	public long insertFavourite(FavouriteChannel channel) {
		return favouriteChannelDao.insert(channel);
	}

	/**
	 * Remove Favourite
	 * 
	 * @param favourite
	 */
	public void removeFavourite(FavouriteChannel favourite) {
		try {
			openDatabase();
			favouriteChannelDao.delete(favourite);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Get all favourite item
	 * @return cached favourites, loaded from the database when the cache is empty
	 */
	public ArrayList<FavouriteChannel> getFavourites() {

		// An empty cache counts as not loaded, so when no favourites are saved every call queries
		// the table again.
		if (favourites == null || favourites.size() == 0) {
			return loadFavourites();
		} else {
			return favourites;
		}
	}

	public void addToCache(FavouriteChannel favouriteChannel) {
		if (favourites == null) {
			favourites = new ArrayList<FavouriteChannel>();
		}

		try {
			favourites.add(favouriteChannel);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	public boolean removeFromCache(FavouriteChannel favouriteChannel) {
		if (favourites != null) {
			// Matches by id value, not object identity, so a freshly loaded copy with the same id
			// removes the cached entry; only the first match is removed.
			for (int i = 0; i < favourites.size(); i++) {
				FavouriteChannel tempFavourite = favourites.get(i);
				if (favouriteChannel.getId().longValue() == tempFavourite.getId().longValue()) {
					favourites.remove(tempFavourite);
					return true;
				}
			}
		}

		return false;
	}

	public void closeDatabase() {

		// The session is cleared before close so cached entities are not kept for a closed
		// database.
		if (database != null && database.isOpen()) {
			clearSession();
			database.close();
		}
	}

	public void clearSession() {
		daoSession.clearIdentityScope();
	}

	public void openDatabase() {

		// Reopens only when there is no database or it was closed; otherwise the existing session
		// and DAO are kept.
		if (database == null || !database.isOpen()) {
			// Opens the database named "dangtv"; UpgradeOpenHelper drops and recreates the tables
			// when the stored schema version differs.
			FavouriteDaoMaster.UpgradeOpenHelper helper = new FavouriteDaoMaster.UpgradeOpenHelper(context,
					"dangtv", null);

			database = helper.getWritableDatabase();
			daoMaster = new FavouriteDaoMaster(database);
			daoSession = daoMaster.createSession();
			favouriteChannelDao = daoSession.getFavouriteChannelDao();
		}
	}
	
	public FavouriteChannel findByChannelId(int id) {

		// Can trigger a database load; returns the first favourite whose channelId equals id, or
		// null when none matches.
		favourites = getFavourites();
		if(favourites != null) {
			for (int i=0; i<favourites.size(); i++) {
				
				FavouriteChannel tmpItem = favourites.get(i);
				if(tmpItem.getChannelId() == id) {
					return tmpItem;
				}
				
			}
		} else {
			return null;
		}
		
		return null;
	}

}
