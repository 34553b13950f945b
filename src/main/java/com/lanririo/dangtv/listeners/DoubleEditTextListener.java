package com.lanririo.dangtv.listeners;

import android.widget.EditText;

/**
 * The password dialog (password, confirm): onFieldsCleared is the OK button, onFieldsChanged the
 * second button.
 */
public interface DoubleEditTextListener {
	public void onFieldsChanged(EditText firstField, EditText secondField);

	public void onFieldsCleared(EditText firstField, EditText secondField);
}
