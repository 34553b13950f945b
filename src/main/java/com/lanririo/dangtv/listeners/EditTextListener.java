package com.lanririo.dangtv.listeners;

import android.widget.EditText;

/**
 * The login-password dialog: its OK and "change password" buttons.
 */
public interface EditTextListener {
	public void onChangePassword(EditText editText);

	public void onConfirm(EditText editText);
}
