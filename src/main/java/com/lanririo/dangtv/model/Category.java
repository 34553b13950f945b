package com.lanririo.dangtv.model;

/**
 * A channel category, filled by Gson from the catalogue's "category" JSON.
 */
public class Category {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
