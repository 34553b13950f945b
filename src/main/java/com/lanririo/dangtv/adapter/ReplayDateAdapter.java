/*
 * Shows replay dates in one-line text rows, each row's text being its item's date string; no row
 * starts selected.
 */
package com.lanririo.dangtv.adapter;

import android.content.Context;

import com.lanririo.dangtv.model.ReplayDate;

import java.util.List;

/**
 * Rows of replay dates (also the film categories).
 */
public class ReplayDateAdapter extends TextRowAdapter<ReplayDate> {

	public ReplayDateAdapter(Context context, List<ReplayDate> items){
		super(context, items);
	}

	@Override
	protected String getText(ReplayDate item) {
		return item.getDate();
	}
}
