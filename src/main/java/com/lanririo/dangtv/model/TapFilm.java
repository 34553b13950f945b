/*
 * Holds one episode's display name and play link. It travels inside a Film's parcel as an entry of
 * a typed list, which is rebuilt through CREATOR.
 */
package com.lanririo.dangtv.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One episode of a series film ("link_filmbo" entry).
 */
public class TapFilm implements Parcelable {
	private String name;
	private String link;

	public TapFilm(String name, String link) {
		this.name = name;
		this.link = link;
	}

	/**
	 * Reads name and then link, the order writeToParcel writes them.
	 */
	protected TapFilm(Parcel in) {
		name = in.readString();
		link = in.readString();
	}

	public String getName() {
		return name;
	}

	public String getLink() {
		return link;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(link);
	}

	public static final Parcelable.Creator<TapFilm> CREATOR = new Parcelable.Creator<TapFilm>() {
		@Override
		public TapFilm createFromParcel(Parcel in) {
			return new TapFilm(in);
		}

		@Override
		public TapFilm[] newArray(int size) {
			return new TapFilm[size];
		}
	};
}
