package com.lanririo.dangtv.listeners;

/**
 * The two buttons of a DialogFactory alert dialog.
 */
public interface ActionListener {
	public void onPrimaryAction();

	public void onSecondaryAction();
}
