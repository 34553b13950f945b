/*
 * Shows replay categories in thumbnail rows, with the category name as the title and its thumbnail
 * as the image.
 */
package com.lanririo.dangtv.adapter;

import android.content.Context;

import com.lanririo.dangtv.model.ReplayCategory;

import java.util.List;

/**
 * Rows of replay categories: thumbnail and name.
 */
public class ReplayCategoryAdapter extends ImageRowAdapter<ReplayCategory> {

	public ReplayCategoryAdapter(Context context, List<ReplayCategory> items){
		super(context, items);
	}

	@Override
	protected String getTitle(ReplayCategory item) {
		// The row's text is the name, not a title.
		return item.getName();
	}

	@Override
	protected String getImageUrl(ReplayCategory item) {
		return item.getThumbnail();
	}
}
