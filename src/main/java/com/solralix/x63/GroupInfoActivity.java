package com.solralix.x63;

import android.content.Intent;
import android.os.Bundle;

import com.solralix.x63.entity.Ftuan;

/**
 * A group's info ("ftuan", "ismember", "main_app"). For a member it is CreateGroupActivity's group
 * page: editable by the owner (action 1), read-only for others (action 2), with the member strip,
 * settings and quit or disband. A non-member gets the group's data page (GroupDataActivity), where
 * he can apply to join.
 */
public class GroupInfoActivity extends CreateGroupActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Ftuan ftuan = (Ftuan) getIntent().getSerializableExtra("ftuan");
		// A non-member never sees this screen. super.onCreate must still run before finish() or
		// the activity fails to start, and it runs as a read-only view (action 2).
		if (!getIntent().getBooleanExtra("ismember", false)) {
			getIntent().putExtra("action", 2);
			super.onCreate(savedInstanceState);
			Intent intent = new Intent(this, GroupDataActivity.class);
			intent.putExtra("ftuan", ftuan);
			intent.putExtra("main_app", getIntent().getBooleanExtra("main_app", false));
			startActivity(intent);
			finish();
			return;
		}
		// A group without user info has no owner here, so everyone gets action 2.
		boolean owner = ftuan.getUserInfo() != null
				&& SolraLixDragonApp.myuserid.equals(ftuan.getUserInfo().getId());
		// Written into the intent before super.onCreate so the parent finds it there.
		getIntent().putExtra("action", owner ? 1 : 2);
		super.onCreate(savedInstanceState);
	}
}
