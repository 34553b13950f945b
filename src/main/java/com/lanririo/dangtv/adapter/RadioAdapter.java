package com.lanririo.dangtv.adapter;

import android.content.Context;

import com.lanririo.dangtv.model.Radio;

import java.util.List;

/**
 * Rows of radio stations. The row set by setSelectedPosition (the playing one) is shown selected.
 */
public class RadioAdapter extends TextRowAdapter<Radio> {

	public RadioAdapter(Context context, List<Radio> items){
		super(context, items);
	}

	public void setSelectedPosition(int position){
		this.selectedPosition = position;
	}

	@Override
	protected String getText(Radio item) {
		return item.getName();
	}
}
