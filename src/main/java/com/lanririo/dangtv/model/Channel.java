/*
 * Holds one channel's id, name, link, category id and thumbnail, and passes it between components
 * as a Parcelable. The Parcel constructor reads fields in the order writeToParcel writes them:
 * int, string, string, int, string. If one of the two changes without the other, every field read
 * after the change gets the wrong value.
 */
package com.lanririo.dangtv.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A TV channel (or a live event), filled by Gson from the catalogue's "channel" and "event" JSON.
 * Its link is the app-encoded, comma-separated server list.
 */
public class Channel implements Parcelable {
	private int id;
	private String name;
	private String link;
	/**
	 * Maps the JSON key category_id to this field. The other fields match their JSON keys by name.
	 */
	@SerializedName("category_id")
	private int categoryId;
	private String thumbnail;

	/**
	 * No-argument constructor that Gson can use to create instances before filling the fields.
	 */
	public Channel() {
	}

	protected Channel(Parcel in) {
		id = in.readInt();
		name = in.readString();
		link = in.readString();
		categoryId = in.readInt();
		thumbnail = in.readString();
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLink() {
		return link;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(link);
		dest.writeInt(categoryId);
		dest.writeString(thumbnail);
	}

	public static final Parcelable.Creator<Channel> CREATOR = new Parcelable.Creator<Channel>() {
		@Override
		public Channel createFromParcel(Parcel in) {
			return new Channel(in);
		}

		@Override
		public Channel[] newArray(int size) {
			return new Channel[size];
		}
	};
}
