package com.lanririo.dangtv.model;

/**
 * One entry of the player's server popup: its label and its link.
 */
public class ServerMenuItem {
	private String name;
	private String url;

	public ServerMenuItem(String name, String url) {
		this.name = name;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}
