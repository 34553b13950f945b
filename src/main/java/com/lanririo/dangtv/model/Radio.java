package com.lanririo.dangtv.model;

/**
 * A radio station, filled by Gson from the "radio" JSON.
 */
public class Radio {
	private String name;
	private String link;

	public String getName() {
		return name;
	}

	public String getLink() {
		return link;
	}
}
