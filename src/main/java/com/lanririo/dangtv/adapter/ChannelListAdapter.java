/*
 * Binds channels to list rows, each showing the name and a menu button, and recycles rows through
 * a view holder. The button passes its view and channel to the ChannelClickListener, which
 * MainActivity uses to open a channel menu. Rows are meant to work with the list's own item click.
 */
package com.lanririo.dangtv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanririo.dangtv.R;
import com.lanririo.dangtv.listeners.ChannelClickListener;
import com.lanririo.dangtv.model.Channel;

import java.util.List;

/**
 * Rows of channels. Each row's menu button calls the ChannelClickListener; without a listener the
 * button is hidden. Row taps are left to the list's own item click.
 */
public class ChannelListAdapter extends BaseAdapter {
	private Context context;
	private List<Channel> channels;
	private ChannelClickListener listener;

	public ChannelListAdapter(Context context, List<Channel> channels){
		this.context = context;
		this.channels = channels;
	}

	/**
	 * Set this before rows are drawn, because whether the button shows is decided when each row is
	 * bound.
	 */
	public void setOnChannelClickListener(ChannelClickListener listener){
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return channels == null ? 0 : channels.size();
	}

	@Override
	public Object getItem(int position) {
		return channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_channel_row, parent, false);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.text_name);
			holder.menuButton = (ImageButton) convertView.findViewById(R.id.button_menu);
			// An ImageButton makes itself focusable, which would stop the row's item click.
			holder.menuButton.setFocusable(false);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Channel channel = channels.get(position);
		holder.nameText.setText(channel.getName());
		// Visibility is set on every bind because a recycled row keeps its last state. The click
		// listener is also set again so the button reports this row's channel.
		holder.menuButton.setVisibility(listener != null ? View.VISIBLE : View.GONE);
		holder.menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onChannelClick(v, channel);
				}
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		TextView nameText;
		ImageButton menuButton;
	}
}
