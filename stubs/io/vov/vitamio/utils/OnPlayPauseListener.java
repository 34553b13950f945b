/*
 * A plain stand-in for Vitamio's OnPlayPauseListener, not the real library: the callback the
 * players give their MediaController for its play/pause button.
 */
package io.vov.vitamio.utils;

public interface OnPlayPauseListener {

	void setOnClickPlayPauseListener(boolean isPlaying);
}
