package com.lanririo.dangtv.adapter;

import android.content.Context;

import com.lanririo.dangtv.model.Film;

import java.util.List;

/**
 * Rows of films: thumbnail and title. Also the film search results.
 */
public class FilmAdapter extends ImageRowAdapter<Film> {

	public FilmAdapter(Context context, List<Film> items){
		super(context, items);
	}

	@Override
	protected String getTitle(Film item) {
		return item.getTitle();
	}

	@Override
	protected String getImageUrl(Film item) {
		return item.getImageUrl();
	}
}
