/*
 * Shows news items in thumbnail rows, taking the title and the thumbnail URL from each item.
 */
package com.lanririo.dangtv.adapter;

import android.content.Context;

import com.lanririo.dangtv.model.ItemNews;

import java.util.List;

/**
 * Rows of news items: thumbnail and title.
 */
public class ItemNewsAdapter extends ImageRowAdapter<ItemNews> {

	public ItemNewsAdapter(Context context, List<ItemNews> items){
		super(context, items);
	}

	@Override
	protected String getTitle(ItemNews item) {
		return item.getTitle();
	}

	@Override
	protected String getImageUrl(ItemNews item) {
		// The item's thumbnail field serves as the image URL.
		return item.getThumbnail();
	}
}
