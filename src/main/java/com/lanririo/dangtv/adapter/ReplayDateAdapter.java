package com.lanririo.dangtv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanririo.dangtv.R;
import com.lanririo.dangtv.model.ReplayDate;

import java.util.List;

/**
 * Rows of replay dates (also the film categories).
 */
public class ReplayDateAdapter extends BaseAdapter {
	private Context context;
	private List<ReplayDate> dates;

	public ReplayDateAdapter(Context context, List<ReplayDate> dates){
		this.context = context;
		this.dates = dates;
	}

	@Override
	public int getCount() {
		return dates == null ? 0 : dates.size();
	}

	@Override
	public Object getItem(int position) {
		return dates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView nameText;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_text_row, parent, false);
			nameText = (TextView) convertView.findViewById(R.id.text_name);
			convertView.setTag(nameText);
		}
		else {
			nameText = (TextView) convertView.getTag();
		}

		nameText.setText(dates.get(position).getDate());
		return convertView;
	}
}
