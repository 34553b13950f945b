/*
 * Holds a news item's id, thumbnail, title and description, taken from the list. The content and
 * date text start as null and are filled later through the setters. Because the item is
 * Parcelable, it can be passed between screens either before or after those fields are set; both
 * are written and read as strings that may be null.
 */
package com.lanririo.dangtv.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A news item. Content and date come later, from the detail request.
 */
public class ItemNews implements Parcelable {
	private int id;
	private String thumbnail;
	private String title;
	private String description;
	/**
	 * Null until setContent is called, so readers must handle null.
	 */
	private String content;
	private String dateTime;

	public ItemNews(int id, String thumbnail, String title, String description) {
		this.id = id;
		this.thumbnail = thumbnail;
		this.title = title;
		this.description = description;
	}

	/**
	 * Reads in the exact order writeToParcel writes: id, thumbnail, title, description, content,
	 * date. The last two may come back as null.
	 */
	protected ItemNews(Parcel in) {
		id = in.readInt();
		thumbnail = in.readString();
		title = in.readString();
		description = in.readString();
		content = in.readString();
		dateTime = in.readString();
	}

	public int getId() {
		return id;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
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
		dest.writeString(content);
		dest.writeString(dateTime);
	}

	public static final Parcelable.Creator<ItemNews> CREATOR = new Parcelable.Creator<ItemNews>() {
		@Override
		public ItemNews createFromParcel(Parcel in) {
			return new ItemNews(in);
		}

		@Override
		public ItemNews[] newArray(int size) {
			return new ItemNews[size];
		}
	};
}
