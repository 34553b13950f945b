/*
 * The application object, created before any screen. onCreate sets up Universal Image Loader with
 * in-memory and disk caching and stores the static instance that screens reach through
 * getInstance. For the life of the process it holds values the screens share, such as the channel
 * catalogue, the live channels, the channel links, the update info and the logged-in account,
 * through plain getters and setters. It also offers device and network facts and the favourites
 * database, which is created on first use.
 */
package com.lanririo.dangtv.application;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.lanririo.dangtv.database.FavouriteChannelManager;
import com.lanririo.dangtv.gcm.GcmRegistrationHelper;
import com.lanririo.dangtv.model.AppUpdateInfo;
import com.lanririo.dangtv.model.Channel;
import com.lanririo.dangtv.model.ProgramInfo;
import com.lanririo.dangtv.model.network.KeyValuePair;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * The application: image loader set-up and the values the screens share.
 */
public class AppController extends Application {

	/**
	 * Set in onCreate; before that getInstance returns null and getAppContext cannot work.
	 */
	private static AppController instance;

	private DisplayImageOptions displayImageOptions;

	/**
	 * Read through isShowFullChannels. When false, MainActivity's search skips category 9.
	 */
	private boolean showAll;
	/** config response: null on connect_fail, "" when empty, else the JSON */
	private String channelCategoryJSON;
	/** the server's update info */
	private AppUpdateInfo user;
	/** the logged-in account */
	private ProgramInfo settings;
	/** channel id -> stream link */
	private ArrayList<KeyValuePair> channelLinks;
	private ArrayList<Channel> channelsForTotalView;
	private ArrayList<Channel> liveChannels;
	private String myKey;
	private String channelScheduleLink;
	/** comma-separated domains */
	private String domainNameList;
	private FavouriteChannelManager database;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// These options are also the loader's defaults, and ImageRowAdapter passes them
		// explicitly.
		displayImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(displayImageOptions).build();
		ImageLoader.getInstance().init(config);
	}

	public static AppController getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return instance.getApplicationContext();
	}

	public DisplayImageOptions getDisplayImageOptions() {
		return displayImageOptions;
	}

	public int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public String getDeviceModel() {
		return Build.MODEL;
	}

	public String getAndroidId() {
		return Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one not yet connected, counts as offline.
		return info != null && info.isConnected();
	}

	public void setShowAll(boolean showAll) {
		this.showAll = showAll;
	}

	public boolean isShowFullChannels() {
		return showAll;
	}

	public void setVersion(String channelCategoryJSON) {
		this.channelCategoryJSON = channelCategoryJSON;
	}

	public String getChannelCategoryJSON() {
		return channelCategoryJSON;
	}

	public void setUser(AppUpdateInfo user) {
		this.user = user;
	}

	/**
	 * What setUser stored. Not named getUser(): Context.getUser() (returning UserHandle) exists in
	 * the SDK this builds against.
	 */
	public AppUpdateInfo getAppUpdateInfo() {
		return user;
	}

	public void setSettings(ProgramInfo settings) {
		this.settings = settings;
	}

	public ProgramInfo getSettings() {
		return settings;
	}

	public void setChannelLinks(ArrayList<KeyValuePair> channelLinks) {
		this.channelLinks = channelLinks;
	}

	public ArrayList<KeyValuePair> getChannelLinks() {
		return channelLinks;
	}

	/**
	 * Keeps a copy: the caller goes on removing channels from its own list.
	 */
	public void setChannelsForTotalView(ArrayList<Channel> channels) {
		// Null clears the catalogue, and getChannelsByType then returns an empty list.
		if (channels == null)
			channelsForTotalView = null;
		else
			channelsForTotalView = new ArrayList<Channel>(channels);
	}

	public ArrayList<Channel> getChannelsForTotalView() {
		return channelsForTotalView;
	}

	/**
	 * Always returns a new list, empty when nothing matches or no catalogue is set, so callers may
	 * change it freely. Example: a catalogue whose channels are in categories 1, 9 and 1 gives two
	 * channels for category 1.
	 */
	public ArrayList<Channel> getChannelsByType(int categoryId) {
		ArrayList<Channel> result = new ArrayList<Channel>();
		if (channelsForTotalView != null) {
			for (Channel channel : channelsForTotalView) {
				if (channel.getCategoryId() == categoryId)
					result.add(channel);
			}
		}
		return result;
	}

	public void setLiveChannels(ArrayList<Channel> liveChannels) {
		this.liveChannels = liveChannels;
	}

	public ArrayList<Channel> getLiveChannels() {
		return liveChannels;
	}

	public void setMyKey(String myKey) {
		this.myKey = myKey;
	}

	public void setChannelScheduleLink(String channelScheduleLink) {
		this.channelScheduleLink = channelScheduleLink;
	}

	public String getChannelScheduleLink() {
		return channelScheduleLink;
	}

	public void setDomainNameList(String domainNameList) {
		this.domainNameList = domainNameList;
	}

	/**
	 * True when the link contains one of the domains of the comma-separated domain list.
	 */
	public boolean matchesKeyword(String link) {
		if (link == null || domainNameList == null)
			return false;
		// Example: "aa, ,bb" splits into "aa", " " and "bb". After trimming, the blank entry is
		// skipped, so a link containing "bb" matches. The test is a case-sensitive substring
		// check, so an entry also matches inside a longer host or path.
		String[] domains = domainNameList.split(",");
		for (int i = 0; i < domains.length; i++) {
			String domain = domains[i].trim();
			if (domain.length() > 0 && link.contains(domain))
				return true;
		}
		return false;
	}

	public FavouriteChannelManager getDatabase() {
		// Created on the first call; the same manager is returned afterwards.
		if (database == null)
			database = new FavouriteChannelManager();
		return database;
	}

	/**
	 * The push registration id GcmRegistrationHelper saved; empty until registered.
	 */
	public String getDeviceToken() {
		// Reads the private shared preferences on each call, so a newly saved id is seen at once.
		return getSharedPreferences(GcmRegistrationHelper.PREFS_NAME, Context.MODE_PRIVATE)
				.getString(GcmRegistrationHelper.KEY_REGISTRATION_ID, "");
	}
}
