package com.lanririo.dangtv.listeners;

import android.view.View;

import com.lanririo.dangtv.model.Channel;

/**
 * A channel row's menu button.
 */
public interface ChannelClickListener {
	public void onChannelClick(View view, Channel channel);
}
