package com.lanririo.dangtv.adapter;

import android.content.Context;

import com.lanririo.dangtv.model.Replay;

import java.util.List;

/**
 * Rows of replays (also the TV show lists): thumbnail and title.
 */
public class ReplayAdapter extends ImageRowAdapter<Replay> {

	public ReplayAdapter(Context context, List<Replay> items){
		super(context, items);
	}

	@Override
	protected String getTitle(Replay item) {
		return item.getTitle();
	}

	@Override
	protected String getImageUrl(Replay item) {
		return item.getThumbnail();
	}
}
