package com.lanririo.dangtv.model;

/**
 * A replay date (or a film category, in FilmListActivity): an id and its title.
 */
public class ReplayDate {
	private int id;
	private String title;

	public ReplayDate(int id, String title) {
		this.id = id;
		this.title = title;
	}

	public int getId() {
		return id;
	}

	public String getDate() {
		return title;
	}
}
