/*
 * Shows the title and content of the update info AppController holds, each rendered as HTML. A
 * button opens the info's link in whatever app handles a view intent. With no update info the
 * layout's own texts stay and the button does nothing.
 */
package com.lanririo.dangtv.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanririo.dangtv.R;
import com.lanririo.dangtv.application.AppController;
import com.lanririo.dangtv.model.AppUpdateInfo;

/**
 * Screen for an install the server does not call authentic: it shows the update info
 * AppController holds and a button to its link, and nothing of the main screen.
 */
public class BetaMainscreenActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beta_mainscreen);

		TextView titleText = (TextView) findViewById(R.id.text_beta_title);
		TextView contentText = (TextView) findViewById(R.id.text_beta_content);
		Button openButton = (Button) findViewById(R.id.button_beta_open);

		final AppUpdateInfo updateInfo = AppController.getInstance().getAppUpdateInfo();
		if (updateInfo != null) {
			if (updateInfo.getTitle() != null) {
				titleText.setText(Html.fromHtml(updateInfo.getTitleHtml()));
			}
			if (updateInfo.getContent() != null) {
				contentText.setText(Html.fromHtml(updateInfo.getContent()));
			}
		}

		openButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A missing link, or one of only spaces, leaves the tap without effect.
				if (updateInfo != null && updateInfo.getUrl() != null
						&& updateInfo.getUrl().trim().length() != 0) {
					// A failure to start the intent, such as no app handling it, is only printed.
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateInfo.getUrl())));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
