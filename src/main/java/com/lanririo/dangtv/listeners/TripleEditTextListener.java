package com.lanririo.dangtv.listeners;

import android.widget.EditText;

/**
 * The change-password dialog (old, new, retype): onClear is the OK button, onConfirm the second
 * button.
 */
public interface TripleEditTextListener {
	public void onConfirm(EditText oldEdit, EditText newEdit, EditText retypeNewEdit);

	public void onClear(EditText oldEdit, EditText newEdit, EditText retypeNewEdit);
}
