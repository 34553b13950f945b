package com.lanririo.dangtv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanririo.dangtv.R;
import com.lanririo.dangtv.model.Radio;

import java.util.List;

/**
 * Rows of radio stations. The row set by setSelectedPosition (the playing one) is shown selected.
 */
public class RadioAdapter extends BaseAdapter {
	private Context context;
	private int selectedPosition = -1;
	private List<Radio> radios;

	public RadioAdapter(Context context, List<Radio> radios){
		this.context = context;
		this.radios = radios;
	}

	public void setSelectedPosition(int position){
		this.selectedPosition = position;
	}

	@Override
	public int getCount() {
		return radios == null ? 0 : radios.size();
	}

	@Override
	public Object getItem(int position) {
		return radios.get(position);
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

		nameText.setText(radios.get(position).getName());
		convertView.setBackgroundResource(position == selectedPosition ? R.color.adapters_row_selected : 0);
		return convertView;
	}
}
