package com.lanririo.dangtv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanririo.dangtv.R;
import com.lanririo.dangtv.application.AppController;
import com.lanririo.dangtv.model.Film;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Rows of films: thumbnail and title. Also the film search results.
 */
public class FilmAdapter extends BaseAdapter {
	private Context context;
	private List<Film> films;

	public FilmAdapter(Context context, List<Film> films){
		this.context = context;
		this.films = films;
	}

	@Override
	public int getCount() {
		return films == null ? 0 : films.size();
	}

	@Override
	public Object getItem(int position) {
		return films.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_image_row, parent, false);
			holder = new ViewHolder();
			holder.thumbnailImage = (ImageView) convertView.findViewById(R.id.image_thumbnail);
			holder.titleText = (TextView) convertView.findViewById(R.id.text_title);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		Film item = films.get(position);
		holder.titleText.setText(item.getTitle());
		ImageLoader.getInstance().displayImage(item.getImageUrl(), holder.thumbnailImage, AppController.getInstance().getDisplayImageOptions());
		return convertView;
	}

	private static class ViewHolder {
		ImageView thumbnailImage;
		TextView titleText;
	}
}
