package com.lanririo.dangtv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanririo.dangtv.R;
import com.lanririo.dangtv.model.TapFilm;

import java.util.List;

/**
 * Rows of a film's episodes.
 */
public class TapFilmAdapter extends BaseAdapter {
	private Context context;
	private List<TapFilm> tapFilms;

	public TapFilmAdapter(Context context, List<TapFilm> tapFilms){
		this.context = context;
		this.tapFilms = tapFilms;
	}

	@Override
	public int getCount() {
		return tapFilms == null ? 0 : tapFilms.size();
	}

	@Override
	public Object getItem(int position) {
		return tapFilms.get(position);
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

		nameText.setText(tapFilms.get(position).getName());
		return convertView;
	}
}
