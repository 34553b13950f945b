package com.lanririo.dangtv.adapter;

import android.content.Context;

import com.lanririo.dangtv.model.MenuItem2;

import java.util.List;

/**
 * Rows of menu items. The row set by removeItem (the current one) is shown selected.
 */
public class MenuItemAdapter extends TextRowAdapter<MenuItem2> {

	public MenuItemAdapter(Context context, List<MenuItem2> items){
		super(context, items);
	}

	/**
	 * Marks item i as the current one (shown selected). Nothing is removed: positions keep
	 * matching the list given, which callers index by them.
	 */
	public void removeItem(int i){
		this.selectedPosition = i;
	}

	@Override
	protected String getText(MenuItem2 item) {
		return item.getName();
	}
}
