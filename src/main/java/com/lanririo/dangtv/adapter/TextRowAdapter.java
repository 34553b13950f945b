/*
 * Shared binding for one-line text rows. Subclasses give each item's text, and the row whose
 * position equals selectedPosition gets the selected colour as its background.
 */
package com.lanririo.dangtv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanririo.dangtv.R;

import java.util.List;

/**
 * Rows of one text line each. The row at selectedPosition is shown selected.
 */
public abstract class TextRowAdapter<T> extends BaseAdapter {
	private Context context;
	private List<T> items;
	/**
	 * -1 matches no position, so no row is highlighted until a subclass sets this. A new value
	 * shows only when rows are next bound.
	 */
	protected int selectedPosition = -1;

	public TextRowAdapter(Context context, List<T> items){
		this.context = context;
		this.items = items;
	}

	/** The text shown for an item */
	protected abstract String getText(T item);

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
			// The tag holds the TextView itself, since the row has only one field.
			convertView.setTag(nameText);
		}
		else {
			nameText = (TextView) convertView.getTag();
		}

		nameText.setText(getText(items.get(position)));
		// Background 0 clears the colour, so a recycled row that was selected loses it. Example:
		// with selectedPosition 2, only the row bound at position 2 is coloured.
		convertView.setBackgroundResource(position == selectedPosition ? R.color.adapters_row_selected : 0);
		return convertView;
	}
}
