package com.lanririo.dangtv.listeners;

import android.view.View;

import com.lanririo.dangtv.model.Channel;

/**
 * A channel grid cell: tap and long press.
 */
public interface ChannelActionListener {
	public void onChannelSelected(View channelItemView, Channel channel);

	public void onChannelLongClick(View channelItemView, Channel channel);
}
