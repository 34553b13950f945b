/*
 * Shared row binding for the thumbnail-and-title lists. Subclasses supply each item's title and
 * thumbnail URL. This class recycles rows through a view holder and hands the image to Universal
 * Image Loader with the app's shared display options.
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
import com.lanririo.dangtv.application.AppController;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Rows of a thumbnail and a title.
 */
public abstract class ImageRowAdapter<T> extends BaseAdapter {
	private Context context;
	private List<T> items;

	public ImageRowAdapter(Context context, List<T> items){
		this.context = context;
		this.items = items;
	}

	/** The title shown for an item */
	protected abstract String getTitle(T item);

	/** The thumbnail's URL of an item */
	protected abstract String getImageUrl(T item);

	@Override
	public int getCount() {
		// A null list shows no rows.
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

		T item = items.get(position);
		holder.titleText.setText(getTitle(item));
		// The loader must already be initialised, which AppController.onCreate does at start. The
		// options cache images in memory and on disk, so a row that comes back reuses its loaded
		// thumbnail.
		ImageLoader.getInstance().displayImage(getImageUrl(item), holder.thumbnailImage, AppController.getInstance().getDisplayImageOptions());
		return convertView;
	}

	private static class ViewHolder {
		ImageView thumbnailImage;
		TextView titleText;
	}
}
