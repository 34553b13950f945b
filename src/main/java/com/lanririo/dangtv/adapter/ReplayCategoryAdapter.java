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
import com.lanririo.dangtv.model.ReplayCategory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Rows of replay categories: thumbnail and name.
 */
public class ReplayCategoryAdapter extends BaseAdapter {
	private Context context;
	private List<ReplayCategory> categories;

	public ReplayCategoryAdapter(Context context, List<ReplayCategory> categories){
		this.context = context;
		this.categories = categories;
	}

	@Override
	public int getCount() {
		return categories == null ? 0 : categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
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

		ReplayCategory item = categories.get(position);
		holder.titleText.setText(item.getName());
		ImageLoader.getInstance().displayImage(item.getThumbnail(), holder.thumbnailImage, AppController.getInstance().getDisplayImageOptions());
		return convertView;
	}

	private static class ViewHolder {
		ImageView thumbnailImage;
		TextView titleText;
	}
}
