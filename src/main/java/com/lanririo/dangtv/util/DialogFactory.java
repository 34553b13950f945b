/*
 * Builds, shows and returns four dialogs: a two-button alert and three password-entry dialogs that
 * inflate their own layouts. The password dialogs come from showEditDialog, which creates the
 * buttons with null listeners and shows the dialog. Only after that are the buttons given View
 * click listeners. Those listeners replace the built-in dismiss-on-click, so a dialog stays open
 * until the caller dismisses the returned Dialog. The callbacks receive the EditText fields
 * themselves rather than their text, so a listener can read, clear or flag the fields directly.
 */
package com.lanririo.dangtv.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.lanririo.dangtv.R;
import com.lanririo.dangtv.listeners.ActionListener;
import com.lanririo.dangtv.listeners.DoubleEditTextListener;
import com.lanririo.dangtv.listeners.EditTextListener;
import com.lanririo.dangtv.listeners.TripleEditTextListener;

/**
 * Builds and shows the app's dialogs. In the password dialogs the OK button does not dismiss by
 * itself: the listener validates first and dismisses.
 */
public class DialogFactory {

	/**
	 * secondaryText's button calls onSecondaryAction, primaryText's (none when null)
	 * onPrimaryAction. Either button closes the dialog.
	 */
	public static Dialog createAlertDialog(Context context, String title,
			String secondaryText, String primaryText, String message,
			boolean cancelable, boolean cancelOnTouchOutside,
			final ActionListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		// Closing with back or an outside touch calls neither listener method.
		builder.setCancelable(cancelable);
		// The secondary action goes on the positive button and the primary action on the negative
		// one. Each button is placed by the platform's positive/negative rule, not by the order of
		// the parameter names.
		builder.setPositiveButton(secondaryText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onSecondaryAction();
			}
		});
		// When primaryText is null, the dialog shows only the secondary button.
		if (primaryText != null) {
			builder.setNegativeButton(primaryText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onPrimaryAction();
				}
			});
		}
		AlertDialog dialog = builder.create();
		// Passing true here also makes the dialog cancelable, even if cancelable was false.
		dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
		dialog.show();
		return dialog;
	}

	/**
	 * Password and confirm: OK -> onConfirm, Cancel -> onCancel.
	 */
	public static Dialog createPasswordDialog(Context context, boolean cancelable,
			boolean cancelOnTouchOutside, final DoubleEditTextListener listener) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_password, null);
		final EditText passwordEdit = (EditText) view.findViewById(R.id.edit_dialog_password);
		final EditText confirmEdit = (EditText) view.findViewById(R.id.edit_dialog_confirm_password);
		// In this dialog the second button reads Cancel. The dialog is already shown, so getButton
		// below returns the real buttons.
		AlertDialog dialog = showEditDialog(context, context.getString(R.string.app_set_password_title),
				view, context.getString(R.string.txt_cancel), cancelable, cancelOnTouchOutside);
		// Replaces the button's click handling, so a tap on OK only calls onConfirm. The dialog
		// stays open until the caller dismisses it, for example after the two fields match.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onConfirm(passwordEdit, confirmEdit);
			}
		});
		// Cancel does not close the dialog on its own either; onCancel decides whether to dismiss.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCancel(passwordEdit, confirmEdit);
			}
		});
		return dialog;
	}

	/**
	 * Password: OK -> onConfirm, "change password" -> onChangePassword.
	 */
	public static Dialog createLoginPasswordDialog(Context context, boolean cancelable,
			boolean cancelOnTouchOutside, final EditTextListener listener) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_login_password, null);
		final EditText passwordEdit = (EditText) view.findViewById(R.id.edit_dialog_password);
		// Here the second button is the change-password action, not a cancel.
		AlertDialog dialog = showEditDialog(context, context.getString(R.string.app_enter_password_title),
				view, context.getString(R.string.txt_change_password), cancelable, cancelOnTouchOutside);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onConfirm(passwordEdit);
			}
		});
		// Pressing change password leaves this dialog open; closing it or opening another dialog
		// is left to onChangePassword.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onChangePassword(passwordEdit);
			}
		});
		return dialog;
	}

	/**
	 * Old, new and retyped password: OK -> onConfirm, Cancel -> onCancel.
	 */
	public static Dialog createChangePasswordDialog(Context context, boolean cancelable,
			boolean cancelOnTouchOutside, final TripleEditTextListener listener) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_change_password, null);
		final EditText oldEdit = (EditText) view.findViewById(R.id.edit_dialog_old_password);
		final EditText newEdit = (EditText) view.findViewById(R.id.edit_dialog_new_password);
		final EditText retypeEdit = (EditText) view.findViewById(R.id.edit_dialog_retype_password);
		// The title reuses the change-password string that serves as a button label in the login
		// dialog.
		AlertDialog dialog = showEditDialog(context, context.getString(R.string.txt_change_password),
				view, context.getString(R.string.txt_cancel), cancelable, cancelOnTouchOutside);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All three fields are passed as they are, so onConfirm can compare the new and
				// retyped values and keep the dialog open on a mismatch.
				listener.onConfirm(oldEdit, newEdit, retypeEdit);
			}
		});
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCancel(oldEdit, newEdit, retypeEdit);
			}
		});
		return dialog;
	}

	/**
	 * Shows a dialog with the given fields, an OK button and a second button; the callers set the
	 * buttons' click listeners afterwards so that a click does not dismiss it.
	 */
	private static AlertDialog showEditDialog(Context context, String title, View view,
			String secondText, boolean cancelable, boolean cancelOnTouchOutside) {
		// The null listeners only make the builder create the two buttons. The callers install the
		// real handlers after show.
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setView(view)
				.setCancelable(cancelable)
				.setPositiveButton(context.getString(R.string.txt_ok), null)
				.setNegativeButton(secondText, null)
				.create();
		dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
		// show must come before the callers' getButton calls, because the buttons exist only once
		// the dialog has been shown.
		dialog.show();
		return dialog;
	}
}
