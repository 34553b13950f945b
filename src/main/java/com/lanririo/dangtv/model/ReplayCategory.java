/*
 * Holds a category's id, thumbnail, title and description, and passes it between components as a
 * Parcelable. getName returns the title field. The Parcel constructor and writeToParcel must keep
 * the same order, one int followed by three strings; otherwise the strings come back in the wrong
 * fields.
 */
package com.lanririo.dangtv.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A replay, TV show, cartoon or football category.
 */
public class ReplayCategory implements Parcelable {
	private int id;
	private String thumbnail;
	private String title;
	private String description;

	public ReplayCategory(int id, String thumbnail, String title, String description) {
		this.id = id;
		this.thumbnail = thumbnail;
		this.title = title;
		this.description = description;
	}

	protected ReplayCategory(Parcel in) {
		id = in.readInt();
		thumbnail = in.readString();
		title = in.readString();
		description = in.readString();
	}

	public int getId() {
		return id;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getName() {
		return title;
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
		dest.writeString(thumbnail);
		dest.writeString(title);
		dest.writeString(description);
	}

	public static final Parcelable.Creator<ReplayCategory> CREATOR = new Parcelable.Creator<ReplayCategory>() {
		@Override
		public ReplayCategory createFromParcel(Parcel in) {
			return new ReplayCategory(in);
		}

		@Override
		public ReplayCategory[] newArray(int size) {
			return new ReplayCategory[size];
		}
	};
}
