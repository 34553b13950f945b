/*
 * Binds channels to grid cells that show each name, reusing recycled cells through a view holder.
 * A tap or long press on a cell is forwarded with its channel to the ChannelActionListener, if one
 * is set.
 */
package com.lanririo.dangtv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanririo.dangtv.R;
import com.lanririo.dangtv.listeners.ChannelActionListener;
import com.lanririo.dangtv.model.Channel;

import java.util.List;

/**
 * Grid cells of channels. A tap on a cell calls onChannelSelected, a long press
 * onChannelLongClick. A null list shows no cells.
 */
public class ChannelAdapter extends BaseAdapter {
	private Context context;
	private List<Channel> channels;
	private ChannelActionListener listener;

	public ChannelAdapter(Context context, List<Channel> channels){
		this.context = context;
		this.channels = channels;
	}

	/**
	 * The listener is read at tap time, so it can be set after the cells exist.
	 */
	public void setChannelActionListener(ChannelActionListener listener){
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return channels == null ? 0 : channels.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this has no guard against a null list.
		return channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new cell is inflated only when none is passed in for reuse. The holder saves the name
		// lookup on later binds.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_channel_cell, parent, false);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.text_name);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Channel channel = channels.get(position);
		holder.nameText.setText(channel.getName());
		// Listeners are set again on each bind because a recycled cell still holds the previous
		// position's channel.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onChannelSelected(v, channel);
				}
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (listener != null) {
					listener.onChannelLongClick(v, channel);
				}
				// Returning true consumes the long press, so no tap follows it, with or without a
				// listener.
				return true;
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		TextView nameText;
	}
}
