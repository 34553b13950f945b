package com.lanririo.dangtv.listeners;

import android.widget.EditText;

/**
 * The password dialog (password, confirm): its OK and Cancel buttons.
 */
public interface DoubleEditTextListener {
	public void onCancel(EditText firstField, EditText secondField);

	public void onConfirm(EditText firstField, EditText secondField);
}
