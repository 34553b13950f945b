/*
 * Shows plain strings in one-line text rows, each string as it stands.
 */
package com.lanririo.dangtv.adapter;

import android.content.Context;

import java.util.List;

/**
 * Rows of plain strings.
 */
public class StringListAdapter extends TextRowAdapter<String> {

	public StringListAdapter(Context context, List<String> items){
		super(context, items);
	}

	@Override
	protected String getText(String item) {
		return item;
	}
}
