/*
 * Carries one film's thumbnail, title, description, play link, content text and an optional
 * episode list, and passes them between screens as a Parcelable. hasEpisodes returns only the
 * series flag; it does not check whether the episode list is null or empty. Parceling writes the
 * fields in a fixed order. The episodes go as a typed TapFilm list and the flag as a single byte,
 * and the Parcel constructor reads them back in the same order.
 */
package com.lanririo.dangtv.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A film (or a football video). A series (is_film_bo) plays from its episodes.
 */
public class Film implements Parcelable {
	private int id;
	private String thumbnail;
	private String title;
	private String description;
	private String link;
	private String content;
	private ArrayList<TapFilm> episodes;
	private boolean isFilmBo;

	public Film(int id, String thumbnail, String title, String description, String link,
			String content, ArrayList<TapFilm> episodes, boolean isFilmBo) {
		this.id = id;
		this.thumbnail = thumbnail;
		this.title = title;
		this.description = description;
		this.link = link;
		this.content = content;
		this.episodes = episodes;
		this.isFilmBo = isFilmBo;
	}

	protected Film(Parcel in) {
		id = in.readInt();
		thumbnail = in.readString();
		title = in.readString();
		description = in.readString();
		link = in.readString();
		content = in.readString();
		// createTypedArrayList returns null when a null list was written, so a null episode list
		// stays null after unparceling.
		episodes = in.createTypedArrayList(TapFilm.CREATOR);
		// The flag is stored as a byte, 1 for true and 0 for false. Any nonzero byte reads as
		// true.
		isFilmBo = in.readByte() != 0;
	}

	/**
	 * Returns the thumbnail field; the class has no separate image URL.
	 */
	public String getImageUrl() {
		return thumbnail;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getLink() {
		return link;
	}

	public String getContent() {
		return content;
	}

	public ArrayList<TapFilm> getEpisodes() {
		return episodes;
	}

	/** The server's "is_film_bo": a series, played from its episodes. */
	public boolean hasEpisodes() {
		return isFilmBo;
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
		dest.writeString(link);
		dest.writeString(content);
		dest.writeTypedList(episodes);
		dest.writeByte((byte) (isFilmBo ? 1 : 0));
	}

	public static final Parcelable.Creator<Film> CREATOR = new Parcelable.Creator<Film>() {
		@Override
		public Film createFromParcel(Parcel in) {
			return new Film(in);
		}

		@Override
		public Film[] newArray(int size) {
			return new Film[size];
		}
	};
}
