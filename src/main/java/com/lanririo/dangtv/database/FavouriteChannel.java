/*
 * Plain data holder for one favourite row: a nullable id, the channel id and a display order,
 * filled by FavouriteChannelDao from a cursor or by callers who leave the id null until it is
 * inserted.
 */
package com.lanririo.dangtv.database;

public class FavouriteChannel {

	/**
	 * ID for favourite item (auto-increment)
	 */
	private Long id;

	/**
	 * Id of channel in favourite
	 */
	private int channelId;
	
	/**
	 * Order display 
	 */
	private int orderDisplay;
	
	public FavouriteChannel() {

	}
	
	/**
	 * Leaves id null, so insertion lets SQLite assign the key and the DAO writes it back through
	 * setId.
	 */
	public FavouriteChannel(int channelId, int orderDisplay) {
		this.channelId = channelId;
		this.orderDisplay = orderDisplay;
	}
	
	/**
	 * Used by FavouriteChannelDao.readEntity; id is null when the _id column is NULL.
	 */
	public FavouriteChannel(Long id, int channelId, int orderDisplay) {
		this.id = id;
		this.channelId = channelId;
		this.orderDisplay = orderDisplay;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public int getChannelId() {
		return channelId;
	}

	public void setOrderDisplay(int orderDisplay) {
		this.orderDisplay = orderDisplay;
	}

	public int getOrderDisplay() {
		return orderDisplay;
	}

}
