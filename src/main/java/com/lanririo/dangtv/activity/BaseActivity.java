/*
 * Helpers the app's screens inherit for starting other activities, with optional extras or for a
 * result, showing alert dialogs through DialogFactory, short toasts, and hiding or showing the
 * soft keyboard. The helpers keep no state between calls, so subclasses may call them in any
 * order.
 */
package com.lanririo.dangtv.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.lanririo.dangtv.R;
import com.lanririo.dangtv.listeners.ActionListener;
import com.lanririo.dangtv.util.DialogFactory;

/**
 * Common base of the app's screens: starting screens, dialogs, toasts and the soft keyboard.
 */
public class BaseActivity extends AppCompatActivity {

	public void openActivity(Activity activity, Class<?> cls) {
		openActivity(activity, cls, null);
	}

	/**
	 * The Intent is built on and started from the given activity, which need not be this one. A
	 * null bundle starts the screen with no extras.
	 */
	public void openActivity(Activity activity, Class<?> cls, Bundle extras) {
		Intent intent = new Intent(activity, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		activity.startActivity(intent);
	}

	public void openActivityForResult(Activity activity, Class<?> cls, int requestCode) {
		activity.startActivityForResult(new Intent(activity, cls), requestCode);
	}

	/**
	 * Alert with one OK button; OK finishes this screen when finishOnClose is set.
	 */
	public void showErrorDialog(String message, final boolean finishOnClose) {
		// finishOnClose is final so the anonymous listener can read it. finish() runs only from
		// onSecondaryAction, while onPrimaryAction does nothing.
		DialogFactory.createAlertDialog(this,
				getString(R.string.app_name),
				getString(R.string.txt_ok), null,
				message, false, false,
				new ActionListener() {

					@Override
					public void onPrimaryAction() {

					}

					@Override
					public void onSecondaryAction() {
						if (finishOnClose) {
							finish();
						}
					}
				});
	}

	public void showInfoDialog(String title, String text) {
		DialogFactory.createAlertDialog(this,
				title,
				getString(R.string.txt_ok), null,
				text, true, true,
				new ActionListener() {

					@Override
					public void onPrimaryAction() {

					}

					@Override
					public void onSecondaryAction() {

					}
				});
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Without a focused view there is no window token to close the keyboard from, so nothing
	 * happens.
	 */
	public void hideKeyboard(Activity activity) {
		View focused = activity.getCurrentFocus();
		if (focused != null) {
			hideKeyboard(focused);
		}
	}

	public void hideKeyboard(View view) {
		// The token of the given view's window tells the input method which window to close the
		// keyboard for.
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public void showKeyboard(Context context, EditText editText) {
		// Focus is taken first so the input method shows for this field.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}
}
