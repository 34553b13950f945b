/*
 * Immutable grid cell: an id, a title, and int resource ids for its icon and its background.
 */
package com.lanririo.dangtv.model;

/**
 * One cell of the entertainment grid.
 */
public class EntertainmentItem {
	private int id;
	private String title;
	private int iconRes;
	private int backgroundRes;

	public EntertainmentItem(int id, String title, int iconRes, int backgroundRes) {
		this.id = id;
		this.title = title;
		this.iconRes = iconRes;
		this.backgroundRes = backgroundRes;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getIconRes() {
		return iconRes;
	}

	public int getBackgroundRes() {
		return backgroundRes;
	}
}
