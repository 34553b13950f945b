package com.lanririo.dangtv.listeners;

import android.widget.EditText;

/**
 * The change-password dialog (old, new, retype): its OK and Cancel buttons.
 */
public interface TripleEditTextListener {
	public void onCancel(EditText oldEdit, EditText newEdit, EditText retypeNewEdit);

	public void onConfirm(EditText oldEdit, EditText newEdit, EditText retypeNewEdit);
}
