package com.solralix.x63;

import android.os.Bundle;

/**
 * Search of the main app (groups and people of all star apps): GroupSearchActivity in its main
 * mode ("ismain").
 */
public class MainSearchActivity extends GroupSearchActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the parent already sees main mode when it reads its extras.
		getIntent().putExtra("ismain", true);
		super.onCreate(savedInstanceState);
	}
}
