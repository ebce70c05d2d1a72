/*
 * Shows the profile passed in the "userinfo" extra, and shows an edit button when that profile
 * belongs to the signed-in user. onCreate reads the extra and sets the edit button's visibility by
 * comparing the profile's id with SolraLixDragonApp.myuserid. onResume fills the views again each
 * time the screen comes to the front. For one's own page those views read the app-wide
 * SolraLixDragonApp.user rather than the copy passed in. finish always reports RESULT_OK to the
 * caller.
 */
package com.solralix.x63;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.x63.Analytics.AnalyticBaseActivity;
import com.solralix.x63.emoji.ParseMsgUtil;
import com.solralix.x63.entity.UserInfo;
import com.squareup.picasso.Picasso;

/**
 * A user's personal information ("userinfo"): face, nick, id, level and sign. On one's own page
 * "edit" opens UserInfoActivity, where nick, sign, face and background are changed; the result
 * goes back to the caller (request 333 of the mine page).
 */
public class PersonalInformationActivity extends AnalyticBaseActivity {

	/**
	 * The profile handed in by the caller; its id decides both the edit button and which object
	 * onResume displays.
	 */
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.personal_page);
		userInfo = (UserInfo) getIntent().getSerializableExtra("userinfo");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View edit = findViewById(R.id.personal_edit);
		// myuserid is the receiver of equals, so a null id in the profile just counts as someone
		// else's page.
		if (SolraLixDragonApp.myuserid.equals(userInfo.getId())) {
			edit.setVisibility(View.VISIBLE);
			edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(PersonalInformationActivity.this, UserInfoActivity.class));
				}
			});
		} else {
			edit.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Chosen again on every resume, so changes made while another screen was on top appear on
		// return; other users always show the passed copy.
		UserInfo shown = SolraLixDragonApp.myuserid.equals(userInfo.getId()) ? SolraLixDragonApp.user : userInfo;
		((TextView) findViewById(R.id.personal_nick)).setText(ParseMsgUtil.convetToHtml(shown.getNickname(), this));
		((TextView) findViewById(R.id.personal_id)).setText("ID:" + shown.getId());
		((TextView) findViewById(R.id.personal_level)).setText("LV" + shown.getUser_level());
		((TextView) findViewById(R.id.personal_sign)).setText(ParseMsgUtil.convetToHtml(shown.getSign(), this));
		// Picasso loads the face asynchronously and shows the default circle image until the
		// picture arrives.
		Picasso.with(this).load(shown.getHeadimage()).placeholder(R.drawable.default_circle_user_img)
				.into((ImageView) findViewById(R.id.personal_face));
	}

	@Override
	public void finish() {
		// Every exit, the back button included, returns RESULT_OK, so the caller cannot tell
		// whether anything was edited.
		setResult(RESULT_OK);
		super.finish();
	}
}
