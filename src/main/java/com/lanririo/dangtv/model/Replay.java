/*
 * Holds a playable entry's id, title, link, thumbnail and description, and passes it between
 * components as a Parcelable. The id has no getter, so its only use here is to be carried through
 * parceling. The Parcel constructor reads the fields in the order writeToParcel writes them: id,
 * title, link, thumbnail, description.
 */
package com.lanririo.dangtv.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A replay (or a TV show episode).
 */
public class Replay implements Parcelable {
	private int id;
	private String title;
	private String link;
	private String thumbnail;
	private String description;

	public Replay(int id, String title, String link, String thumbnail, String description) {
		this.id = id;
		this.title = title;
		this.link = link;
		this.thumbnail = thumbnail;
		this.description = description;
	}

	protected Replay(Parcel in) {
		id = in.readInt();
		title = in.readString();
		link = in.readString();
		thumbnail = in.readString();
		description = in.readString();
	}

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(link);
		dest.writeString(thumbnail);
		dest.writeString(description);
	}

	public static final Parcelable.Creator<Replay> CREATOR = new Parcelable.Creator<Replay>() {
		@Override
		public Replay createFromParcel(Parcel in) {
			return new Replay(in);
		}

		@Override
		public Replay[] newArray(int size) {
			return new Replay[size];
		}
	};
}
