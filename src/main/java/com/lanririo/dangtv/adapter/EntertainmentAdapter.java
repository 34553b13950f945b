/*
 * Binds entertainment items to grid cells showing a background and an icon from the item's
 * resource ids, plus its title. Cells are recycled through a view holder, and the adapter handles
 * no clicks.
 */
package com.lanririo.dangtv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanririo.dangtv.R;
import com.lanririo.dangtv.model.EntertainmentItem;

import java.util.List;

/**
 * Grid cells of the entertainment tab: the item's background, icon and title.
 */
public class EntertainmentAdapter extends BaseAdapter {
	private Context context;
	private List<EntertainmentItem> items;

	public EntertainmentAdapter(Context context, List<EntertainmentItem> items){
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// No null check here, unlike getCount.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated only when no recycled cell is passed in.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_entertainment, parent, false);
			holder = new ViewHolder();
			holder.iconImage = (ImageView) convertView.findViewById(R.id.image_icon);
			holder.titleText = (TextView) convertView.findViewById(R.id.text_title);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		EntertainmentItem item = items.get(position);
		// Background, icon and title are all set on every bind, so a recycled cell keeps nothing
		// of its previous item.
		convertView.setBackgroundResource(item.getBackgroundRes());
		holder.iconImage.setImageResource(item.getIconRes());
		holder.titleText.setText(item.getTitle());
		return convertView;
	}

	private static class ViewHolder {
		ImageView iconImage;
		TextView titleText;
	}
}
