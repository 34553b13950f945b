package com.lanririo.dangtv.listeners;

import android.widget.EditText;

/**
 * The login-password dialog: onTextCleared is the OK button, onTextChanged the second button.
 */
public interface EditTextListener {
	public void onTextChanged(EditText editText);

	public void onTextCleared(EditText editText);
}
