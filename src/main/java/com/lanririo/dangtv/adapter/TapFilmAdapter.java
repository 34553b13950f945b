/*
 * Shows episodes in one-line text rows, with each episode's name as the row's text.
 */
package com.lanririo.dangtv.adapter;

import android.content.Context;

import com.lanririo.dangtv.model.TapFilm;

import java.util.List;

/**
 * Rows of a film's episodes.
 */
public class TapFilmAdapter extends TextRowAdapter<TapFilm> {

	public TapFilmAdapter(Context context, List<TapFilm> items){
		super(context, items);
	}

	@Override
	protected String getText(TapFilm item) {
		return item.getName();
	}
}
