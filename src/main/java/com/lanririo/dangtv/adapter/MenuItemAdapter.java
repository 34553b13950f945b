package com.lanririo.dangtv.adapter;

import android.content.Context;

import com.lanririo.dangtv.model.ServerMenuItem;

import java.util.List;

/**
 * Rows of menu items. The row set by setSelectedPosition (the current one) is shown selected.
 */
public class MenuItemAdapter extends TextRowAdapter<ServerMenuItem> {

	public MenuItemAdapter(Context context, List<ServerMenuItem> items){
		super(context, items);
	}

	/**
	 * Marks item position as the current one (shown selected).
	 */
	public void setSelectedPosition(int position){
		this.selectedPosition = position;
	}

	@Override
	protected String getText(ServerMenuItem item) {
		return item.getName();
	}
}
