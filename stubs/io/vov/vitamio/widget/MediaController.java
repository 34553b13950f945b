/*
 * A plain stand-in for Vitamio's MediaController, not the real library: an empty FrameLayout
 * that keeps the listeners it is given. Nothing shows it, so isShowing() is false and its
 * listeners are never called.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.widget.FrameLayout;

import io.vov.vitamio.utils.OnPlayPauseListener;
import io.vov.vitamio.utils.OnZoomStretchListener;

public class MediaController extends FrameLayout {

	public interface OnShownListener {
		void onShown();
	}

	public interface OnHiddenListener {
		void onHidden();
	}

	private OnShownListener shownListener;
	private OnHiddenListener hiddenListener;
	private OnPlayPauseListener playPauseListener;
	private OnZoomStretchListener zoomStretchListener;

	/* the second argument is false for live channels and true for films; it changes nothing here */
	public MediaController(Context context, boolean fromFilm) {
		super(context);
	}

	public boolean isShowing() {
		return false;
	}

	public void setFileName(String name) {
	}

	public void setIsHtmlFileName(boolean isHtml) {
	}

	public void setOnShownListener(OnShownListener l) {
		shownListener = l;
	}

	public void setOnHiddenListener(OnHiddenListener l) {
		hiddenListener = l;
	}

	public void setOnPlayPauseListener(OnPlayPauseListener l) {
		playPauseListener = l;
	}

	public void setOnZoomStretchListener(OnZoomStretchListener l) {
		zoomStretchListener = l;
	}
}
