package com.lanririo.dangtv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanririo.dangtv.R;
import com.lanririo.dangtv.model.MenuItem2;

import java.util.List;

/**
 * Rows of menu items. The row set by removeItem (the current one) is shown selected.
 */
public class MenuItemAdapter extends BaseAdapter {
	private Context context;
	private int selectedPosition = -1;
	private List<MenuItem2> items;

	public MenuItemAdapter(Context context, List<MenuItem2> items){
		this.context = context;
		this.items = items;
	}

	/**
	 * Marks item i as the current one (shown selected). Nothing is removed: positions keep
	 * matching the list given, which callers index by them.
	 */
	public void removeItem(int i){
		this.selectedPosition = i;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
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

		nameText.setText(items.get(position).getName());
		convertView.setBackgroundResource(position == selectedPosition ? R.color.adapters_row_selected : 0);
		return convertView;
	}
}
