/*
 * A plain stand-in for Vitamio's OnZoomStretchListener, not the real library: the callback the
 * players give their MediaController for its zoom/stretch button.
 */
package io.vov.vitamio.utils;

public interface OnZoomStretchListener {

	void setOnClickZoomStretchListener();
}
