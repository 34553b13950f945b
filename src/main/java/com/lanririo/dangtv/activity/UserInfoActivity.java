/*
 * Shows the signed-in user's profile from AppController's settings and closes at once when no
 * profile is stored. onCreate fills the name, phone and email fields, then builds an HTML
 * account-type line whose label and colour depend on getChannelName(). The end-date row is shown
 * only when getChannelName() is true. The edit button opens UserEditProfileActivity with request
 * code 101, and a RESULT_OK for that code rereads the settings and refreshes only name and phone.
 * The promotion-code button only shows a fixed toast.
 */
package com.lanririo.dangtv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanririo.dangtv.R;
import com.lanririo.dangtv.application.AppController;
import com.lanririo.dangtv.http.ForegroundAsyncTask;
import com.lanririo.dangtv.model.ProgramInfo;

import java.util.Locale;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

	/*** All components in layout */
	private EditText fullNameEdit;
	private EditText emailEdit;
	private EditText phoneEdit;
	
	private EditText endVipDateEdit;
	private EditText accountTypeEdit;
	private Button editButton, promotionCodeButton;

	private ProgramInfo userProfile;
	private Toast promotionCodeToast;
	
	/*** Requests load region */
	private ForegroundAsyncTask<Void, String[]> profileTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);

		// Views are set up only when a profile exists; with null the activity finishes without
		// calling initViews, so no fields or listeners are set.
		userProfile = AppController.getInstance().getSettings();
		if (userProfile == null) {
			finish();
		} else {		
			initViews();
			showProfile();
			bindListeners();
		}
	}

	private void initViews() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		fullNameEdit = (EditText)findViewById(R.id.edit_fullName);
		phoneEdit = (EditText)findViewById(R.id.edit_phone);
		emailEdit = (EditText)findViewById(R.id.edit_email);
		accountTypeEdit = (EditText)findViewById(R.id.edit_account_type);
		endVipDateEdit = (EditText)findViewById(R.id.edit_end_vip_date);
		
		editButton = (Button)findViewById(R.id.button_edit);
		promotionCodeButton = (Button)findViewById(R.id.button_promotion_code);
		
		// Built once here and reused by every tap on the promotion-code button.
		promotionCodeToast = Toast.makeText(this, getString(R.string.txt_empty_promotion_code), Toast.LENGTH_SHORT);
	}

	private void showProfile() {
		fullNameEdit.setText(userProfile.getFullName());
		phoneEdit.setText(userProfile.getPhone());
		emailEdit.setText(userProfile.getEmail());
		
		String accountType;
		// When getChannelName() is true, the VIP label is shown in red and the end-date row is
		// made visible; otherwise the free label is shown in green and the end-date row keeps its
		// layout visibility. The single format argument is the opening font tag plus the label,
		// and the closing tag is appended after formatting.
		if (userProfile.getChannelName()) {
			accountType = String.format(Locale.ENGLISH, 
						getString(R.string.txt_account_type), "<font style=\"color:red;\">" +
											getString(R.string.txt_vip)) + "</font>";
			
			String endTimeString = String.format(Locale.ENGLISH, 
							getString(R.string.txt_end_vip_date),"<font style=\"color:red;\">" +
									userProfile.isLive()) + "</font>";
			// Html.fromHtml turns the font markup into styled text before it reaches the EditText.
			endVipDateEdit.setText(Html.fromHtml(endTimeString));
			endVipDateEdit.setVisibility(View.VISIBLE);
		} else {
			
			accountType = String.format(Locale.ENGLISH, getString(R.string.txt_account_type), 
					"<font style=\"color:green;\">" + getString(R.string.txt_free)) + "</font>";
			
		}
		accountTypeEdit.setText(Html.fromHtml(accountType));
	}

	private void bindListeners() {
		editButton.setOnClickListener(this);
		promotionCodeButton.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 101 matches the request code used for UserEditProfileActivity in onClick; email and
			// account type are not refreshed here.
			case 101:
				ProgramInfo user = AppController.getInstance().getSettings();
				if (user != null) {
					fullNameEdit.setText(user.getFullName());
					phoneEdit.setText(user.getPhone());
				}
				break;
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void finish() {
		super.finish();
		try {
			if (profileTask != null) {
				if (!profileTask.isCancelled()) {
					profileTask.cancel(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.button_edit:
			openActivityForResult(this, UserEditProfileActivity.class, 101);
			break;
		case R.id.button_promotion_code:
			promotionCodeToast.show();
			break;

		default:
			break;
		}
	}
}
